package com.syvitia.android.db.jz;

import java.io.Serializable;
import java.util.List;

/**
 * Entity mapped to table ISSUE.
 * One issue of the parenting news (育儿资讯): the articles published together on one day.
 */
public class Issue implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long cp_issue_id;
    /** epoch seconds */
    public Integer published_at;

    /** The issue's articles, the first one shown as its cover. Not a column: stored in ARTICLE. */
    public List<Article> data;

    public Issue() {
    }

    public Issue(Long cp_issue_id, Integer published_at) {
        this.cp_issue_id = cp_issue_id;
        this.published_at = published_at;
    }

    public Long getCp_issue_id() {
        return cp_issue_id;
    }

    public void setCp_issue_id(Long cp_issue_id) {
        this.cp_issue_id = cp_issue_id;
    }

    public Integer getPublished_at() {
        return published_at;
    }

    public void setPublished_at(Integer published_at) {
        this.published_at = published_at;
    }

    @Override
    public int hashCode() {
        return cp_issue_id == null ? 0 : cp_issue_id.hashCode();
    }

    /** Issues are the same issue when their cp_issue_id is. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Issue other = (Issue) obj;
        if (cp_issue_id == null) {
            return other.cp_issue_id == null;
        }
        return cp_issue_id.equals(other.cp_issue_id);
    }
}
