/*
 * Holds a request reply: status, info text, info code, id.
 */
package com.syvitia.android.map;

/**
 * 请求返回的信息
 *
 */
public class PostCallBack {
	public int status;
	public String info;
	public String infocode;
	public String _id;
}
