/*
 * A ListView that adds no behaviour and only offers the two standard constructors, so it can be
 * built from code or inflated from XML.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** The list a PullToRefreshListView wraps. */
public class RefreshListView extends ListView {

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
