package com.syvitia.android.homework.object;

import java.io.Serializable;
import java.util.List;

/**
 * One homework's details plus the kids who have and haven't completed it. The two lists feed
 * FinishKidsAdapter.
 */
public class TaskFinishStatus implements Serializable {
	public String teacher_name; //老师姓名
	public String teacher_image;  //老师头像
	public String title;    //作业标题
	public String content;   //作业内容
	public List<String> images;  //作业图片
	
	public int teacher_id;  //老师id
	public int completed;  //已完成人数
	public int uncompleted;  //未完成人数
	
	/**
	 * These are primitive longs, so a missing value reads as 0.
	 */
	public long create_time;  //作业发布日期
	public long comment_time;  //作业评论日期
	
	public List<completed> completed_list;  //已完成的宝宝列表
	public List<uncompleted> uncompleted_list; //未完成的宝宝列表
	
	public String total_comment;   //作业评语
}
