/*
 * Serializable wrapper that pairs a numeric code and a message with a list of CaiHongCamera
 * entries.
 */
package com.syvitia.android.addcamera;

import java.io.Serializable;
import java.util.List;

public class CaiHongCameraListHandler implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public List<CaiHongCamera> data;
	public String message;
}
