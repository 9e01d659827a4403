package com.syvitia.android.pulltolistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.syvitia.android.ui.widget.RefreshListView;

/**
 * A RefreshListView that can be pulled to refresh. The pull-down indicator is the list's one
 * header row, so item positions passed to listeners start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<RefreshListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected RefreshListView createRefreshableView(Context context, AttributeSet attrs) {
		RefreshListView listView = new RefreshListView(context);
		listView.setId(android.R.id.list);
		listView.addHeaderView(mHeaderLayout, null, false);
		listView.addFooterView(mFooterLayout, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		RefreshListView listView = getRefreshableView();
		if (listView.getChildCount() == 0 || listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
			return true;
		}
		// the indicator rows have no height while idle, so the list may start at the first item
		return listView.getFirstVisiblePosition() <= listView.getHeaderViewsCount()
				&& listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		RefreshListView listView = getRefreshableView();
		if (listView.getChildCount() == 0 || listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
			return true;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		return listView.getLastVisiblePosition() >= listView.getCount() - 1 - listView.getFooterViewsCount()
				&& last.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}
}
