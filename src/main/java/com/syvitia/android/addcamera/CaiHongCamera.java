/*
 * Serializable value holder for one camera: its id, name, audio, public, admin and availability
 * flags, state, stream address, thumbnail and list of authority entries.
 */
package com.syvitia.android.addcamera;

import java.io.Serializable;
import java.util.List;

public class CaiHongCamera implements Serializable {
	private static final long serialVersionUID = 1L;
	public String camera_id;// camera id
	public String camera_name;
	public boolean enable_audio;
	public boolean is_public;
	public List<CameraAuthorithy> authorities;
	public String camera_state;
	public boolean is_admin;
	public boolean available;
	public String RtmpUrl;
	public String thumbnail;

}
