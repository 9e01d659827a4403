/*
 * Bus table row; no setters, values come only from parsed replies.
 */
package com.syvitia.android.map;

/**
 * 校车：云图校车表里的一条记录
 */
public class Bus {
	private String _id;
	private String bus_number;

	public String get_id() {
		return _id;
	}

	public String getbus_number() {
		return bus_number;
	}
}
