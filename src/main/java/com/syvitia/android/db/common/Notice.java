package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * Entity mapped to table NOTICE of a class's common database: a notice sent to the class, keyed
 * by its server id g_message_id. reads and discusses are the counts of parents who read it and of
 * discussions on it, which the messages/refresh reply brings up to date.
 */
public class Notice implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long g_message_id;
    private String title;
    private String url;
    private Integer reads;
    private Integer discusses;

    public Notice() {
    }

    public Notice(Long g_message_id, String title, String url, Integer reads, Integer discusses) {
        this.g_message_id = g_message_id;
        this.title = title;
        this.url = url;
        this.reads = reads;
        this.discusses = discusses;
    }

    public Long getG_message_id() {
        return g_message_id;
    }

    public void setG_message_id(Long g_message_id) {
        this.g_message_id = g_message_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getReads() {
        return reads;
    }

    public void setReads(Integer reads) {
        this.reads = reads;
    }

    public Integer getDiscusses() {
        return discusses;
    }

    public void setDiscusses(Integer discusses) {
        this.discusses = discusses;
    }
}
