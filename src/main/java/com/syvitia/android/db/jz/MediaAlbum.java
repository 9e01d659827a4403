/*
 * Holds one MEDIA_ALBUM row: MediaAlbumDao writes and reads the six scalar fields as columns,
 * while the track list and the current track live only in memory. Equality and hashing use only
 * cp_media_album_id, so an album loaded anew from the table matches one already held elsewhere.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table MEDIA_ALBUM.
 * An expert album (专家课堂) of audio or video lessons; media_type is "audio" or "video".
 */
public class MediaAlbum implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long cp_media_album_id;
    public String title;
    public String author;
    public String cover_url;
    public String media_type;
    public Integer updated_at;

    /** The lessons, in the order the server gives them. Not a column: stored in MEDIA_ALBUM_TRACK. */
    public List<MediaAlbumTrack> data;

    /** Not a column: the track MediaPlayManager holds for this album. */
    private MediaAlbumTrack currentPlayingTrack;

    public MediaAlbum() {
    }

    /**
     * Arguments follow the column order that MediaAlbumDao.readEntity reads, 0 to 5; data and
     * currentPlayingTrack start as null.
     */
    public MediaAlbum(Long cp_media_album_id, String title, String author, String cover_url, String media_type, Integer updated_at) {
        this.cp_media_album_id = cp_media_album_id;
        this.title = title;
        this.author = author;
        this.cover_url = cover_url;
        this.media_type = media_type;
        this.updated_at = updated_at;
    }

    public Long getCp_media_album_id() {
        return cp_media_album_id;
    }

    public void setCp_media_album_id(Long cp_media_album_id) {
        this.cp_media_album_id = cp_media_album_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public Integer getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Integer updated_at) {
        this.updated_at = updated_at;
    }

    public MediaAlbumTrack getCurrentPlayingTrack() {
        return currentPlayingTrack;
    }

    public void setCurrentPlayingTrack(MediaAlbumTrack currentPlayingTrack) {
        this.currentPlayingTrack = currentPlayingTrack;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: albums with equal ids share a hash, and every album without an
        // id hashes to 0.
        return cp_media_album_id == null ? 0 : cp_media_album_id.hashCode();
    }

    /** Albums are the same album when their cp_media_album_id is. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Uses an exact class check rather than instanceof, so a subclass instance never equals a
        // MediaAlbum.
        if (obj == null || getClass() != obj.getClass())
            return false;
        MediaAlbum other = (MediaAlbum) obj;
        // Two albums without an id count as equal, so putting several unsaved albums in a HashSet
        // keeps only one.
        if (cp_media_album_id == null) {
            return other.cp_media_album_id == null;
        }
        // Title, tracks and currentPlayingTrack are ignored: an album with id 7 equals any other
        // album with id 7, even when its playing track differs.
        return cp_media_album_id.equals(other.cp_media_album_id);
    }
}
