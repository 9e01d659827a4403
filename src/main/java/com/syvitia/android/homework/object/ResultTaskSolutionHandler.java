/*
 * Response wrapper holding one Solution plus a status code and message.
 */
package com.syvitia.android.homework.object;

public class ResultTaskSolutionHandler {
	public Solution data;
	public int code;
	public String message;
}
