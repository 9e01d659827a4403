/*
 * Wraps one CheckCamID with a numeric code and a message.
 */
package com.syvitia.android.addcamera;

public class CheckCamIDHandler {
	public int code; // 返回code
	public String message; // 返回message
	public CheckCamID data;

}
