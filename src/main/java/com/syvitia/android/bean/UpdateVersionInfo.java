/*
 * Serializable description of a released version: identifiers, current version number, download
 * address, release notes, creation and update times as strings, and a forced-upgrade flag.
 */
package com.syvitia.android.bean;

import java.io.Serializable;

public class UpdateVersionInfo implements Serializable{
	private static final long serialVersionUID = 7820930858887236644L;
	/**
	    * 应用ID标识符
	    */
	   public String _id;
	   /**
	    * 识别符
	    */
	   public String identifier;
	   /**
	    * 当前版本号
	    */
	   public String current_version;
	   /**
	    * 下载地址
	    */
	   public String download_url;
	   /**
	    * 版本更新说明
	    */
	   public String update_discription;
	   
	   public String updated_at;
	   
	   public String created_at;
	   /**
	    * 是否强制更新
	    */
	   public boolean force_upgrade;
	   

}
