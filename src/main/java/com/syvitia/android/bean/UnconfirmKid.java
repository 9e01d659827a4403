package com.syvitia.android.bean;

/**
 * A kid added by a parent and not yet confirmed by the teacher.
 */
public class UnconfirmKid extends BaseData {
	private static final long serialVersionUID = 1L;

	private Long kid_id;
	private String kid_name;
	private String avatar_url;

	public Long getKid_id() {
		return kid_id;
	}

	public String getKid_name() {
		return kid_name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}
}
