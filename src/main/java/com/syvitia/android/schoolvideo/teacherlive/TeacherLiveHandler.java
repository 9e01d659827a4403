package com.syvitia.android.schoolvideo.teacherlive;

import java.io.Serializable;
import java.util.List;

/**
 * Reply wrapper for the live list: status code, the live rooms in data, and a message.
 */
public class TeacherLiveHandler implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public List<TeacherLiveEntity> data;
	public String message;
}
