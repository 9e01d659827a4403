/*
 * Serializable camera record passed between the local camera table, the settings list and, as an
 * intent extra, the camera detail screen. Every string field starts as an empty string, so getters
 * return "" until a setter or the nine-argument constructor supplies another value; id is a boxed
 * Long and stays null unless set.
 */
package com.syvitia.android.jboxipnc;

import java.io.Serializable;

public class IpncInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds that keep this
	 * value and a matching field layout.
	 */
	private static final long serialVersionUID = 1L;
	private Long id;	
	private String camera_id = "";
	private String teacher = "";
	private String classid = "";
	private String desc = "";
	private String sessionid = "";
	private String play_url = "";
	private String online = "";
	private String type = "";
	private String status = "";
	private String school_name = "";
	private String school_id = "";
	private String class_name = "";
	private String last_update = "";
	
	public IpncInfo() {
	}	
	
	/**
	 * Sets only id; every string field keeps its empty default.
	 */
	public IpncInfo(Long id) {
		this.id = id;
	}	
	
	/**
	 * Sets id and eight string fields; status, school_name, school_id, class_name and last_update
	 * keep their empty defaults. Passing null for a string replaces its default with null.
	 */
	public IpncInfo(Long id, String cameraid, String teacher, String classid, 
			String desc, String sessionid, String play_url, String online, String type) {
		this.id = id;
		this.camera_id = cameraid;
		this.teacher = teacher;
		this.classid = classid;
		this.desc = desc;
		this.sessionid = sessionid;
		this.play_url = play_url;
		this.online = online;
		this.type = type;
	}	

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}	

	public void setCameraID(String cameraID) {
		this.camera_id = cameraID;
	}

	public String getCameraID() {
		return camera_id;
	}
	
	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}
	
	public String getTeacher() {
		return teacher;
	}
	
	public void setClassID(String classID) {
		this.classid = classID;
	}

	public String getClassID() {
		return classid;
	}
	/**
	 * SettingBoxIpncAdapter shows this value and falls back to the camera id when it is empty.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setsessionid(String sessionid) {
		this.sessionid = sessionid;
	}
	
	public String getsessionid() {
		return sessionid;
	}
	
	
	public void setPlayURL(String playURL) {
		this.play_url = playURL;
	}
	
	public String getPlayURL() {
		return play_url;
	}
	
	public void setOnline(String online) {
		this.online = online;
	}
	
	public String getOnline() {
		return online;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getType() {
		return type;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setSchoolName(String schoolName) {
		this.school_name = schoolName;
	}
	
	public String getSchoolName() {
		return school_name;
	}
	
	public void setSchoolID(String schoolID) {
		this.school_id = schoolID;
	}
	
	public String getSchoolID() {
		return school_id;
	}
	
	public void setClassName(String className) {
		this.class_name = className;
	}
	
	public String getClassName() {
		return class_name;
	}
	
	public void setLastUpdate(String lastUpdate) {
		this.last_update = lastUpdate;
	}

	public String getLastUpdate() {
		return last_update;
	}
}
