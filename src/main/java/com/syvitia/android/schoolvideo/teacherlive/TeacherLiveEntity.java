/*
 * Serializable record of one live session, passed to SetPushLiveActivity as an Intent extra and
 * rendered by TeacherLiveAdapter; it exposes read-only getters.
 */
package com.syvitia.android.schoolvideo.teacherlive;

import java.io.Serializable;
import java.util.List;

public class TeacherLiveEntity implements Serializable{
	private String id;
	private String name;
	private String thumbnail;
	private String status;
	private Integer teacher_id;
	private Long create_time;
	private Long start_time;
	private Long end_time;
	private Integer school_id;
	private String teacher_name;
	private String school_name;
	private String rtmp_url;
	private String push_url;
	private List<Integer> class_id;
	private List<String> class_name;
	
	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public String getStatus() {
		return status;
	}
	/**
	 * Unboxes the Integer field, so a null teacher_id throws NullPointerException; getSchool_id
	 * behaves the same way.
	 */
	public int getTeacher_id() {
		return teacher_id;
	}
	/**
	 * The Long getters return the boxed value, so a null passes through to the caller.
	 */
	public Long getStart_time() {
		return start_time;
	}
	public Long getEnd_time() {
		return end_time;
	}
	public int getSchool_id() {
		return school_id;
	}
	public String getSchool_name() {
		return school_name;
	}
	public String getRtmp_url() {
		return rtmp_url;
	}
	public String getPush_url() {
		return push_url;
	}

}
