/*
 * Response wrapper carrying a status code, message and a list of discussions.
 */
package com.syvitia.android.AlbumWall;

import java.io.Serializable;
import java.util.List;

public class AlbumDiscussionHandler implements Serializable {
    public int code;
    public List<AlbumDiscussion> data;
    public String message;
}
