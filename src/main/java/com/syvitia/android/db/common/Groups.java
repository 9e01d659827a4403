package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * Entity mapped to table GROUPS of a class's common database: a chat group of the teacher, keyed
 * by its server id g_cgroup_id. unread is the server's count of chats newer than the last one
 * stored here; local_unread is kept on this device only and shown in the group list. p2p is 1
 * for a chat with a single person.
 */
public class Groups implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long g_cgroup_id;
    private String title;
    private String avatar;
    /**
     * Both counts start at 0 rather than null, because callers unbox them.
     */
    private Integer unread = 0;
    private Integer local_unread = 0;
    private Integer p2p;

    public Groups() {
    }

    public Groups(Long g_cgroup_id, String title, String avatar, Integer unread, Integer local_unread, Integer p2p) {
        this.g_cgroup_id = g_cgroup_id;
        this.title = title;
        this.avatar = avatar;
        this.unread = unread;
        this.local_unread = local_unread;
        this.p2p = p2p;
    }

    public Long getG_cgroup_id() {
        return g_cgroup_id;
    }

    public void setG_cgroup_id(Long g_cgroup_id) {
        this.g_cgroup_id = g_cgroup_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getUnread() {
        return unread;
    }

    public void setUnread(Integer unread) {
        this.unread = unread;
    }

    public Integer getLocal_unread() {
        return local_unread;
    }

    public void setLocal_unread(Integer local_unread) {
        this.local_unread = local_unread;
    }

    public Integer getP2p() {
        return p2p;
    }

    public void setP2p(Integer p2p) {
        this.p2p = p2p;
    }
}
