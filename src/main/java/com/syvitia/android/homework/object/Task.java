/*
 * Serializable homework record: title, content, images, publishing teacher, completion counts and
 * creation time. Only homework_id has a setter; the other fields are private with getters only, so
 * numbers read 0 and references null until something outside these methods sets them.
 */
package com.syvitia.android.homework.object;

import java.io.Serializable;
import java.util.List;

public class Task implements Serializable{
	private static final long serialVersionUID = 1L;

	public void setHomework_id(int i){
		homework_id = i;
	}
	
	public int gethomework_id(){
		return homework_id;
	}
	
	private int teacher_id;   //id
	private String title;     //标题
	private String content;   //内容
	private List<String> images; //图片
	
	private int completed = 0; 	 //已经完成人数
	private int uncompleted = 0;	 //未完成人数
	private Long create_time;   //创建时间
	
	public int homework_id;     //此作业的id
	
	public int getTeacher_id(){
		return teacher_id;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getcontent(){
	     return content;
	}
	
	public List<String> getimages(){
		return images;
	}
	
	public int getCompleted(){
		return completed;
	}
	
	public int getUncompleted(){
		return uncompleted;
	}

	public Long getcreattime(){
		return create_time;
	}
}
