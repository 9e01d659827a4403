/*
 * Reply of a bus position query: the Location rows.
 */
package com.syvitia.android.map;

import java.util.List;

/**
 * 获取校车位置返回的信息
 */
public class LocationRequestBack {
	public List<Location> datas;
}
