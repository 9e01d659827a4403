package com.syvitia.android.bean;

/**
 * Reply data of publishing or updating a notice.
 */
public class UpdateNoticeInfo extends BaseData {
	private static final long serialVersionUID = 1L;
}
