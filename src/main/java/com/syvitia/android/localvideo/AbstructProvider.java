/*
 * Contract for any source that supplies the list of Video entries to show.
 */
package com.syvitia.android.localvideo;

import java.util.List;

public interface AbstructProvider {
	
	public List<Video> getList();
}
