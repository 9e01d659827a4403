package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * One filter word of the teacher's chat groups, as chat_groups/filter_word(s) return it.
 */
public class FilterKey implements Serializable {
	private static final long serialVersionUID = 1L;

	public int filter_word_id;
	public String name;
}
