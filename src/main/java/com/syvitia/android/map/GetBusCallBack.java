/*
 * Reply of the bus list: status and the Bus rows.
 */
package com.syvitia.android.map;

import java.util.List;

/**
 * 获取校车列表返回的信息，status为1表示成功
 */
public class GetBusCallBack {
	public int status;
	public List<Bus> datas;
}
