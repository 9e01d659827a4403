/*
 * Serializable value object for a question-and-answer post, with public fields and matching
 * getters and setters. Most fields start as empty strings or zero, so only id, type and post_by_id
 * are null unless set. equals and hashCode look only at qa_post_id, so two objects with the same
 * post id but different local id, title or text count as equal; a HashSet keeps just the first.
 */
package com.syvitia.android.db.jz;

import java.io.Serializable;

public class Qa implements Serializable {
	/**
	 * Fixed so serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Values for the type field; nothing in this class checks type against them.
	 */
	public static final String TYPE_MY = "type_my";
	public static final String TYPE_NEWEST = "type_newest";
	
	public Qa() {}
	
	/**
	 * Sets only id; every other field keeps its default, so qa_post_id is 0 and any two objects
	 * built this way are equal.
	 */
	public Qa(Long qaId) {
		this.id = qaId;
	}
	
	
	/**
	 * Copies every argument as given, so a null argument replaces the empty-string or zero
	 * default.
	 */
	public Qa(Long id, Long qa_post_id, String title, String text,
			Integer updated_at, String post_by, String avatar_url,
			String birth, String gender, String counter, String type,
			Integer post_by_id) {
		super();
		this.id = id;
		this.qa_post_id = qa_post_id;
		this.title = title;
		this.text = text;
		this.updated_at = updated_at;
		this.post_by = post_by;
		this.avatar_url = avatar_url;
		this.birth = birth;
		this.gender = gender;
		this.counter = counter;
		this.type = type;
		this.post_by_id = post_by_id;
	}

	public Long id; // JZ_DB库中的id
	/**
	 * Default 0L: two objects whose post id was never set compare equal.
	 */
	public Long qa_post_id = (long) 0;
	public String title = "";
	public String text = "";
	public Integer updated_at = 0;
	public String post_by = "";
	public String avatar_url = "";
	public String birth = "";
	public String gender = "";
	public String counter = "";
	public String type;
	/**
	 * The only private field; reach it through getPost_by_id and setPost_by_id.
	 */
	private Integer post_by_id;

	

	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getQa_post_id() {
		return qa_post_id;
	}

	public void setQa_post_id(Long qa_post_id) {
		this.qa_post_id = qa_post_id;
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

	public Integer getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(Integer updated_at) {
		this.updated_at = updated_at;
	}

	public String getPost_by() {
		return post_by;
	}

	public void setPost_by(String post_by) {
		this.post_by = post_by;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCounter() {
		return counter;
	}

	public void setCounter(String counter) {
		this.counter = counter;
	}

	public String getType() {
		return type;
	}
	

	public void setType(String type) {
		this.type = type;
	}
	

	public Integer getPost_by_id() {
		return post_by_id;
	}

	public void setPost_by_id(Integer post_by_id) {
		this.post_by_id = post_by_id;
	}

	@Override
	public int hashCode() {
		// consistent with equals(), which compares qa_post_id
		return qa_post_id == null ? 0 : qa_post_id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		final Qa other = (Qa) obj;
		// Null-safe comparison: two null post ids are equal, and a null and a non-null one are
		// not.
		if (this.qa_post_id == null) {
			if (other.qa_post_id != null)
				return false;
		} else if (!this.qa_post_id.equals(other.qa_post_id))
			return false;

		return true;
	}
	
	

}
