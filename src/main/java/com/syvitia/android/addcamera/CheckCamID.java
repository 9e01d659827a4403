/*
 * Plain holder for a camera id with its name, owner details and bind flag.
 */
package com.syvitia.android.addcamera;

public class CheckCamID {
	public String camera_id;
	public String name;
	public String owner_name;
	public String mobile;
	public String owner_type;
	public String is_bind; // 是否绑定

}
