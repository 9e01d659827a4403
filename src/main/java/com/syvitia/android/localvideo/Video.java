/*
 * Holds one MediaStore video row (id, title, file path, duration in milliseconds, size in bytes);
 * set once in the constructor, read through getters only.
 */
package com.syvitia.android.localvideo;

/**
 * 手机上的一个视频（来自MediaStore）
 */
public class Video {
	private int id;
	private String title;
	private String path;
	/** 时长，毫秒 **/
	private long duration;
	/** 大小，字节 **/
	private long size;

	public Video(int id, String title, String path, long duration, long size) {
		this.id = id;
		this.title = title;
		this.path = path;
		this.duration = duration;
		this.size = size;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public long getDuration() {
		return duration;
	}

	public long getSize() {
		return size;
	}
}
