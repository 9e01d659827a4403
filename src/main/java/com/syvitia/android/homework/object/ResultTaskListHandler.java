package com.syvitia.android.homework.object;

import java.util.List;

/**
 * JSON response wrapper: one page of the class's homework in data, plus a status code and message.
 */
public class ResultTaskListHandler {
	public int code;
	public String message;
	public List<Task> data;
}
