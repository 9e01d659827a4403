package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * Entity mapped to table GROUPS_CHAT of a class's common database: one chat message of a group,
 * keyed by its server id g_chat_id; cgroup_id is the group's g_cgroup_id and text what was
 * written. image is the picture sent with the message; it and the sender fields below come with
 * the server's reply and are not stored.
 */
public class GroupsChat implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long g_chat_id;
    private Integer cgroup_id;
    private String text;

    public Media image;
    /** "teacher" or "parent" */
    public String sender_type;
    public int sender_id;
    public String sender_name;
    /** seconds */
    public long created_at;

    public GroupsChat() {
    }

    public GroupsChat(Long g_chat_id, Integer cgroup_id, String text) {
        this.g_chat_id = g_chat_id;
        this.cgroup_id = cgroup_id;
        this.text = text;
    }

    public Long getG_chat_id() {
        return g_chat_id;
    }

    public void setG_chat_id(Long g_chat_id) {
        this.g_chat_id = g_chat_id;
    }

    public Integer getCgroup_id() {
        return cgroup_id;
    }

    public void setCgroup_id(Integer cgroup_id) {
        this.cgroup_id = cgroup_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
