/*
 * Holds a parsed server reply: a status code, a message, and a data object carrying one file path.
 */
package com.syvitia.android.homework.object;

public class ResultFileHandler {
	
	public int code;
	public String message;
	public FileUrl data;
    
	
	public class FileUrl {
		public String path;
		public String getPath() {
			return path;
		}
	}
	
	public int getcode(){
		return code;
	}
	
	public String getMessage(){
		return message;
	}
	
	public FileUrl getUrl(){
		return data;
	}

}
