/*
 * One live bus position; _location holds "longitude,latitude".
 */
package com.syvitia.android.map;

/**
 * 校车的实时位置，_location为"经度,纬度"
 */
public class Location {
	public String _location;
	public String _name;
	public String _address;
	public String real_time;
	public String _createtime;
	public String driver_number;
}
