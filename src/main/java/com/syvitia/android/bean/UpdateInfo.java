/*
 * Data holder for an update notice: whether it is forced, the message to show and the package's
 * download address.
 */
package com.syvitia.android.bean;

public class UpdateInfo extends  BaseData{
	private static final long serialVersionUID = 7820930858887236644L;
	/**
	    * 是否强制更新
	    */
	   public boolean force;
	   /**
	    * 更新语
	    */
	   public String message;
	   /**
	    * apk地址
	    */
	   public String url;
}
