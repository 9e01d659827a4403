/*
 * One comment on an album: author, creation time, optional photo, text or fallback Title.
 */
package com.syvitia.android.AlbumWall;

import java.io.Serializable;

public class AlbumDiscussion implements Serializable {
    public Integer discussion_id;
    public String text;
    public String Title;//当text为空的时候显示的Title
    public String created_at;
    public String avatar;
    public String name;
    public String photo_url;
}
