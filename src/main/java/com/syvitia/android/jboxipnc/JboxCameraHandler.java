/*
 * Gson target for the camera list response: status code, message and camera entries.
 */
package com.syvitia.android.jboxipnc;

import java.util.List;

public class JboxCameraHandler {
	public class JboxCam{
		public String description;
		public String device_id;
	} 
	public List<JboxCam> data;
	public int code;
	public String message;
}
