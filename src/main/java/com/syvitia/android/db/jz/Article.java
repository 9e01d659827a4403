/*
 * Holds one ARTICLE row as a plain Serializable object whose public fields and getter/setter pairs
 * are read and written by ArticleDao, with id as the row key and cp_issue_id linking the article
 * to its ISSUE row.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;

/**
 * Entity mapped to table ARTICLE.
 * One article of an issue: a web page (url) with a title image of image_w x image_h pixels.
 */
public class Article implements Serializable {

    /**
     * Fixed so that instances serialized by one build still deserialize after field changes that
     * Java serialization treats as compatible.
     */
    private static final long serialVersionUID = 1L;

    public Long id; // JZ_DB库中的id
    /**
     * IssueDbUtils overwrites this with the owning issue's id before each insert, so a value that
     * came from the server is not kept.
     */
    public Long cp_issue_id;
    public String title;
    public String title_image_url;
    public Integer image_w;
    public Integer image_h;
    public String url;
    public String author;

    public Article() {
    }

    /**
     * Arguments follow the column order, which is the order in which ArticleDao.readEntity reads
     * cursor columns 0 to 7.
     */
    public Article(Long id, Long cp_issue_id, String title, String title_image_url, Integer image_w, Integer image_h, String url, String author) {
        this.id = id;
        this.cp_issue_id = cp_issue_id;
        this.title = title;
        this.title_image_url = title_image_url;
        this.image_w = image_w;
        this.image_h = image_h;
        this.url = url;
        this.author = author;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCp_issue_id() {
        return cp_issue_id;
    }

    public void setCp_issue_id(Long cp_issue_id) {
        this.cp_issue_id = cp_issue_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle_image_url() {
        return title_image_url;
    }

    public void setTitle_image_url(String title_image_url) {
        this.title_image_url = title_image_url;
    }

    public Integer getImage_w() {
        return image_w;
    }

    public void setImage_w(Integer image_w) {
        this.image_w = image_w;
    }

    public Integer getImage_h() {
        return image_h;
    }

    public void setImage_h(Integer image_h) {
        this.image_h = image_h;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
