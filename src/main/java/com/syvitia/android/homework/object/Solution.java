/*
 * Serializable record of one kid's submission (text, images, video) with the teacher's score and
 * comment; comment_time is boxed and may be null.
 */
package com.syvitia.android.homework.object;

import java.io.Serializable;
import java.util.List;

public class Solution implements Serializable{
	public String kid_image;
	public String kid_name;
	public boolean is_commented;
	public int score;
	public String comment;
	public Long comment_time;
	public String content;
	public List<String> images;
	public String video;
	public int teacher_id;
	
}
