/*
 * Serializable pair of parent lists, one for unread entries and one for read entries, with no
 * logic of its own.
 */
package com.syvitia.android.bean;

import java.io.Serializable;
import java.util.List;

public class ParentListWrapper implements Serializable{

	private static final long serialVersionUID = 2159255150340343549L;
	
	public List<com.syvitia.android.db.common.Parent> unreads;
	
	public List<com.syvitia.android.db.common.Parent> reads;
}
