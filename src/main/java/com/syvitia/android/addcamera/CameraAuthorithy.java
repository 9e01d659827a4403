/*
 * Serializable holder for one camera authority entry: its id, public level and list of action
 * strings.
 */
package com.syvitia.android.addcamera;

import java.io.Serializable;
import java.util.List;

public class CameraAuthorithy implements Serializable{
	private static final long serialVersionUID = 1L;
	public String authority_id;// authority_id
	public String public_level;// public_level
	public List<String> actions;// action
}
