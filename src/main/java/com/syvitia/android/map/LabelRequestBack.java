/*
 * Reply of a route stop query: the Label rows.
 */
package com.syvitia.android.map;

import java.util.List;

/**
 * 获取路线标签返回的信息
 */
public class LabelRequestBack {
	public List<Label> datas;
}
