/*
 * Data holder for pushed content. Group chat, album and comment entries all share the GroupsChat
 * type, alongside notices and classes. Only group_chat has a getter and setter; the other fields
 * are used directly.
 */
package com.syvitia.android.bean;

import com.syvitia.android.db.account.Classes;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.Notice;

import java.util.ArrayList;

public class PushInfo extends BaseData{

	private static final long serialVersionUID = 1L;
	public ArrayList<GroupsChat> group_chat;
	public ArrayList<GroupsChat> albums;
	public ArrayList<GroupsChat> comments;
	// 通知接口
	public ArrayList<Notice> notices;
	
	public ArrayList<Classes> classes;
	
	
	
	public ArrayList<GroupsChat> getGroup_chat() {
		return group_chat;
	}
	public void setGroup_chat(ArrayList<GroupsChat> group_chat) {
		this.group_chat = group_chat;
	}
	
	

}
