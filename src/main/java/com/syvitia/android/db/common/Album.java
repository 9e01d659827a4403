package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.manager.AccountManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Entity mapped to table ALBUM.
 * One post of the class photo wall, as sent by the server (Gson) or built locally before upload.
 * A server album has client_album_id 0; an album published from this device keeps its row id as
 * client_album_id. status 0 means "not published yet" (uploading), 1 published.
 */
public class Album implements Serializable {

    private Long id;
    private Integer g_album_id = 0;
    private Integer client_album_id = 0;
    private Integer status;
    private String title;
    private String text;
    private String type;
    private Integer teacher_id;
    private String teacher_name;
    private String teacher_avatar;
    private String school_name;
    private Long created_at;
    private Integer total_discussions;
    private Integer numbers;
    private String scope;
    private Integer clase_id;

    private static final long serialVersionUID = 1L;

    /** Media of the album, oldest first (ascending g_media_id). Not a column: stored in MEDIA. */
    public List<Media> data;

    public Album() {
    }

    public Album(Long id, Integer g_album_id, Integer client_album_id, Integer status, String title, String text, String type, Integer teacher_id, String teacher_name, String teacher_avatar, String school_name, Long created_at, Integer total_discussions, Integer numbers, String scope, Integer clase_id) {
        this.id = id;
        this.g_album_id = g_album_id;
        this.client_album_id = client_album_id;
        this.status = status;
        this.title = title;
        this.text = text;
        this.type = type;
        this.teacher_id = teacher_id;
        this.teacher_name = teacher_name;
        this.teacher_avatar = teacher_avatar;
        this.school_name = school_name;
        this.created_at = created_at;
        this.total_discussions = total_discussions;
        this.numbers = numbers;
        this.scope = scope;
        this.clase_id = clase_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getG_album_id() {
        return g_album_id;
    }

    public void setG_album_id(Integer g_album_id) {
        this.g_album_id = g_album_id;
    }

    public Integer getClient_album_id() {
        return client_album_id;
    }

    public void setClient_album_id(Integer client_album_id) {
        this.client_album_id = client_album_id;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getTeacher_id() {
        return teacher_id;
    }

    public void setTeacher_id(Integer teacher_id) {
        this.teacher_id = teacher_id;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getTeacher_avatar() {
        return teacher_avatar;
    }

    public void setTeacher_avatar(String teacher_avatar) {
        this.teacher_avatar = teacher_avatar;
    }

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public Long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Long created_at) {
        this.created_at = created_at;
    }

    public Integer getTotal_discussions() {
        return total_discussions;
    }

    public void setTotal_discussions(Integer total_discussions) {
        this.total_discussions = total_discussions;
    }

    public Integer getNumbers() {
        return numbers;
    }

    public void setNumbers(Integer numbers) {
        this.numbers = numbers;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public Integer getClase_id() {
        return clase_id;
    }

    public void setClase_id(Integer clase_id) {
        this.clase_id = clase_id;
    }


    /** Copies the album's global id onto each of its media, e.g. once the server has assigned it. */
    public void resetGalbumId() {
        if (data != null) {
            for (Media media : data) {
                media.setG_album_id(g_album_id);
            }
        }
    }

    /** Numbers the media 1..n as client media ids, in their current order. */
    public void resetMediaClentId() {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setClient_media_id(i + 1);
            }
        }
    }

    /**
     * Two albums are the same post when both have the same global id, or, before it is published,
     * the same client id.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Album other = (Album) obj;
        if (g_album_id != null && g_album_id > 0 && g_album_id.equals(other.g_album_id))
            return true;
        return client_album_id != null && client_album_id > 0 && client_album_id.equals(other.client_album_id);
    }

    @Override
    public int hashCode() {
        // equals may match on either id, so only a constant hash is consistent with it
        return 0;
    }

    /** A local photo album (not stored yet) made of the picked picture files. */
    public static Album getLocalAlbumByLocalMedia(List<String> paths) {
        Album album = newLocalAlbum("photo_album");
        for (String path : paths) {
            album.data.add(newLocalMedia("photo", path, null));
        }
        album.setNumbers(album.data.size());
        album.resetMediaClentId();
        return album;
    }

    /** A local video album (not stored yet) made of one video file and its cover picture. */
    public static Album getLocalAlbumByLocalMedia(String videoPath, String coverPath) {
        Album album = newLocalAlbum("video_album");
        album.data.add(newLocalMedia("video", videoPath, coverPath));
        album.setNumbers(album.data.size());
        album.resetMediaClentId();
        return album;
    }

    private static Album newLocalAlbum(String type) {
        Album album = new Album();
        album.setType(type);
        album.setStatus(0);
        album.setG_album_id(0);
        album.setClient_album_id(0);
        album.setTotal_discussions(0);
        album.setCreated_at(System.currentTimeMillis() / 1000L);
        AccountManager accountManager = AppContext.getInstance().mAccountManager;
        album.setTeacher_id(accountManager.getUUid());
        Account account = accountManager.getCurrentAccount();
        if (account != null) {
            album.setTeacher_name(account.getName());
            album.setTeacher_avatar(account.getAvatar_url());
        }
        album.data = new ArrayList<Media>();
        return album;
    }

    private static Media newLocalMedia(String type, String localpath, String coverPath) {
        Media media = new Media();
        media.setType(type);
        media.setLocalpath(localpath);
        media.setCover_url(coverPath);
        media.setG_media_id(0);
        media.setG_album_id(0);
        media.setClient_album_id(0);
        media.setPickable(false);
        return media;
    }

}
