package com.syvitia.android.net.handler;

import com.syvitia.android.bean.FilterKey;

/**
 * Reply of chat_groups/filter_word: the word just added; code and message come from JsonHandler.
 */
public class FilterKeyHandler extends JsonHandler {
	private static final long serialVersionUID = 1L;

	public FilterKey data;
}
