/*
 * Response wrapper holding one TaskFinishStatus plus a status code and message.
 */
package com.syvitia.android.homework.object;

public class TaskFinishStatusHandler {
	public TaskFinishStatus data;
	public int code;
	public String message;
}
