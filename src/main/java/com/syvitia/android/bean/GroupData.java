package com.syvitia.android.bean;

import com.syvitia.android.db.common.Groups;

import java.util.List;

/**
 * The chat groups list inside a chat_groups reply.
 */
public class GroupData extends BaseData {
	private static final long serialVersionUID = 1L;

	public List<Groups> data;
}
