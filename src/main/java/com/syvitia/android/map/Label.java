/*
 * One route stop; _location holds "longitude,latitude".
 */
package com.syvitia.android.map;

/**
 * 路线标签：一个站点，_location为"经度,纬度"
 */
public class Label {
	public String _location;
	public String _name;
	public String _address;
}
