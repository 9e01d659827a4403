/*
 * Holds one photo or video as a MEDIA row. MediaDao builds it from a cursor through the
 * twelve-argument constructor and binds its getters back into the row in column order.
 * MediaDbUtils finds rows by albumId, client_album_id, g_media_id and g_album_id, and ranks them
 * by total_discussions. filelength is the only field with no column.
 */
package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * Entity mapped to table MEDIA.
 * One photo or video of an album. albumId is the row id of the owning ALBUM row (local only);
 * g_* ids come from the server, client_* ids are given on this device before upload.
 */
public class Media implements Serializable {

    private Long id;
    private Long albumId;
    /**
     * These four ids start at 0 on an object made with new Media(). MediaDbUtils treats a
     * g_media_id that is null or not above 0 as not yet uploaded: it deletes such a media by row
     * id and lists it after the uploaded ones.
     */
    private Integer g_media_id = 0;
    private Integer g_album_id = 0;
    private Integer client_media_id = 0;
    private Integer client_album_id = 0;
    private String url;
    private String cover_url;
    private String type;
    private String localpath;
    /**
     * This is a primitive, so it is never null. The PICKABLE column is NOT NULL, and MediaDao
     * always binds it as 1 or 0.
     */
    private boolean pickable;
    /**
     * MediaDbUtils.getMaxCommentMedia sorts on this count to pick an album's most discussed media.
     * It is null when the column holds NULL.
     */
    private Integer total_discussions;

    private static final long serialVersionUID = 1L;

    /** Size in bytes of the upload body, set while the file is being uploaded. Not a column. */
    public long filelength;

    /**
     * Leaves id null, so an insert lets the table assign a new _id. The four server and client ids
     * stay at their field default of 0.
     */
    public Media() {
    }

    /**
     * MediaDao.readEntity uses this constructor. It stores the ids exactly as given, so a NULL
     * column yields a null id here instead of the 0 the empty constructor gives.
     */
    public Media(Long id, Long albumId, Integer g_media_id, Integer g_album_id, Integer client_media_id, Integer client_album_id, String url, String cover_url, String type, String localpath, boolean pickable, Integer total_discussions) {
        this.id = id;
        this.albumId = albumId;
        this.g_media_id = g_media_id;
        this.g_album_id = g_album_id;
        this.client_media_id = client_media_id;
        this.client_album_id = client_album_id;
        this.url = url;
        this.cover_url = cover_url;
        this.type = type;
        this.localpath = localpath;
        this.pickable = pickable;
        this.total_discussions = total_discussions;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public Integer getG_media_id() {
        return g_media_id;
    }

    public void setG_media_id(Integer g_media_id) {
        this.g_media_id = g_media_id;
    }

    public Integer getG_album_id() {
        return g_album_id;
    }

    public void setG_album_id(Integer g_album_id) {
        this.g_album_id = g_album_id;
    }

    public Integer getClient_media_id() {
        return client_media_id;
    }

    public void setClient_media_id(Integer client_media_id) {
        this.client_media_id = client_media_id;
    }

    public Integer getClient_album_id() {
        return client_album_id;
    }

    public void setClient_album_id(Integer client_album_id) {
        this.client_album_id = client_album_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLocalpath() {
        return localpath;
    }

    public void setLocalpath(String localpath) {
        this.localpath = localpath;
    }

    public boolean getPickable() {
        return pickable;
    }

    public void setPickable(boolean pickable) {
        this.pickable = pickable;
    }

    public Integer getTotal_discussions() {
        return total_discussions;
    }

    public void setTotal_discussions(Integer total_discussions) {
        this.total_discussions = total_discussions;
    }

}
