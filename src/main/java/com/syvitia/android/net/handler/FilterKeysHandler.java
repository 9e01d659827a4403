package com.syvitia.android.net.handler;

import com.syvitia.android.bean.FilterKey;

import java.util.List;

/**
 * Reply of chat_groups/filter_words: every filter word of the teacher; code and message come from
 * JsonHandler.
 */
public class FilterKeysHandler extends JsonHandler {
	private static final long serialVersionUID = 1L;

	public List<FilterKey> data;
}
