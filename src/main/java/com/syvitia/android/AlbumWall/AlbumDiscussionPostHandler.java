/*
 * Response wrapper with status code, message and one posted discussion.
 */
package com.syvitia.android.AlbumWall;

import java.io.Serializable;

public class AlbumDiscussionPostHandler implements Serializable {
    public int code;
    public AlbumDiscussion data;
    public String message;
}
