package com.syvitia.android.bean;

/**
 * A discussion entry posted on a notice or an album.
 */
public class Comment extends BaseData {
	private static final long serialVersionUID = 1L;
}
