package com.syvitia.android.bean;

import java.io.Serializable;

/**
 * Sent to the WebSocketService under "websocketservice_helper": which screen registers
 * (activityStatus true) or leaves (false), and the chat group it shows (-1 for none).
 */
public class WebSocketServiceHelper implements Serializable {
	private static final long serialVersionUID = 1L;

	public String activity;
	public boolean activityStatus;
	public int groupId;
}
