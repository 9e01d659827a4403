/*
 * Holds one lesson of an expert album as a serializable bean. It has a getter and setter for each
 * column, plus a public playing flag that has no column. Identity rests on cp_media_track_id
 * alone: equals and hashCode ignore every other field, so two copies of a track loaded at
 * different times compare equal and act as the same key in sets and maps.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;

/**
 * Entity mapped to table MEDIA_ALBUM_TRACK.
 * One lesson of an expert album: an audio track (audio_url) or a video (video_url), as the server
 * sends it. cp_media_album_id is the album it belongs to.
 */
public class MediaAlbumTrack implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes instances serialized earlier
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Long cp_media_track_id;
    private String title;
    /** seconds */
    private Integer duration;
    private String audio_url;
    private Integer play_times;
    private Integer updated_at;
    /**
     * Link to the owning album; MediaAlbumDbUtils.bulkInsert overwrites it with the album's id
     * before storing, and queryTracks selects tracks on it.
     */
    private Long cp_media_album_id;
    private String media_type;
    private String video_url;

    /** Not a column: true while MediaPlayManager holds this track (playing or paused). */
    public boolean isCurrentPlayingTrack;

    /**
     * No-argument constructor that leaves every field null.
     */
    public MediaAlbumTrack() {
    }

    public MediaAlbumTrack(Long cp_media_track_id, String title, Integer duration, String audio_url, Integer play_times, Integer updated_at, Long cp_media_album_id, String media_type, String video_url) {
        this.cp_media_track_id = cp_media_track_id;
        this.title = title;
        this.duration = duration;
        this.audio_url = audio_url;
        this.play_times = play_times;
        this.updated_at = updated_at;
        this.cp_media_album_id = cp_media_album_id;
        this.media_type = media_type;
        this.video_url = video_url;
    }

    public Long getCp_media_track_id() {
        return cp_media_track_id;
    }

    public void setCp_media_track_id(Long cp_media_track_id) {
        this.cp_media_track_id = cp_media_track_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public Integer getPlay_times() {
        return play_times;
    }

    public void setPlay_times(Integer play_times) {
        this.play_times = play_times;
    }

    public Integer getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Integer updated_at) {
        this.updated_at = updated_at;
    }

    public Long getCp_media_album_id() {
        return cp_media_album_id;
    }

    public void setCp_media_album_id(Long cp_media_album_id) {
        this.cp_media_album_id = cp_media_album_id;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    @Override
    public int hashCode() {
        // Hashes only the track id, with a null id giving 0, so it agrees with equals;
        // isCurrentPlayingTrack and the other fields play no part.
        return cp_media_track_id == null ? 0 : cp_media_track_id.hashCode();
    }

    /** Tracks are the same track when their cp_media_track_id is. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // Requires exactly the same class, so an instance of a subclass never equals a
        // MediaAlbumTrack.
        if (obj == null || getClass() != obj.getClass())
            return false;
        MediaAlbumTrack other = (MediaAlbumTrack) obj;
        // Two tracks that both lack an id count as equal; for example, two unsaved tracks with
        // null ids but different titles are equal.
        if (cp_media_track_id == null) {
            return other.cp_media_track_id == null;
        }
        return cp_media_track_id.equals(other.cp_media_track_id);
    }
}
