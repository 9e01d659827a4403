/*
 * Builds query strings for the cloud map API. Each starts with the key and a table id, then adds
 * one filter, data or ids parameter. A null argument returns null instead of a query.
 */
package com.syvitia.android.map;

/**
 * 拼接云图接口的请求参数。筛选条件为"字段:值+字段2:值2"，值由调用者先做URL编码；
 * 新增的数据为JSON字符串。参数为null时返回null，不发送请求。
 */
public class HandlerMapData {

	/** 云图的key和三张表的id，此处为占位值 */
	static final String KEY = "YOUR_AMAP_YUNTU_KEY";
	static final String TABLE_BUS = "YOUR_BUS_TABLE_ID";
	static final String TABLE_LABEL = "YOUR_LABEL_TABLE_ID";
	static final String TABLE_LOCATION = "YOUR_LOCATION_TABLE_ID";

	/**
	 * 学校的校车
	 */
	public static String HandleGetBusData(String school_id) {
		if (school_id == null) {
			return null;
		}
		// school_id is appended as given, e.g. "42" gives
		// "key=...&tableid=...&filter=school_id:42".
		return getParams(TABLE_BUS) + "&filter=school_id:" + school_id;
	}

	/**
	 * 校车路线的站点，filter如"car_number:xxx+route_label:am"
	 */
	public static String HandleGetLabelData(String filter) {
		if (filter == null) {
			return null;
		}
		return getParams(TABLE_LABEL) + "&filter=" + filter;
	}

	/**
	 * 校车的实时位置，filter如"_name:xxx"
	 */
	public static String HandleGetLocationData(String filter) {
		if (filter == null) {
			return null;
		}
		return getParams(TABLE_LOCATION) + "&filter=" + filter;
	}

	/**
	 * 新增一辆校车，坐标在data的_location中（"经度,纬度"）
	 */
	public static String HandlePostLabelData(String data) {
		if (data == null) {
			return null;
		}
		// data goes in unchanged, so the caller must URL-encode the JSON first.
		return getParams(TABLE_BUS) + "&loctype=1&data=" + data;
	}

	/**
	 * 按_id删除一辆校车
	 */
	public static String HandleDeleteLabelData(String id) {
		if (id == null) {
			return null;
		}
		// id is appended unchanged as the ids parameter.
		return getParams(TABLE_BUS) + "&ids=" + id;
	}

	private static String getParams(String tableid) {
		return "key=" + KEY + "&tableid=" + tableid;
	}
}
