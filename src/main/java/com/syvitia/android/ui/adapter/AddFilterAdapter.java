/*
 * Holds FilterKey entries in a list and binds each entry's name to a recycled row.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.bean.FilterKey;
import com.syvitia.android.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the filter words by name. addTop and addDatas leave notifyDataSetChanged to the caller;
 * removeFilterKey is called from a worker thread, so it posts the removal and its notify to the
 * main thread.
 */
public class AddFilterAdapter extends BaseAdapter {

	private List<FilterKey> mFilterKeys = new ArrayList<FilterKey>();
	private LayoutInflater mInflater;
	/**
	 * Tied to the main looper, so posted removals run on the UI thread no matter which thread
	 * calls removeFilterKey.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public AddFilterAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void addTop(FilterKey key) {
		// Index 0 puts the new key at the top of the list.
		mFilterKeys.add(0, key);
	}

	public void addDatas(List<FilterKey> keys) {
		mFilterKeys.addAll(keys);
	}

	public void removeFilterKey(final FilterKey key) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// remove uses FilterKey.equals and drops only the first equal key. A key that is
				// not present leaves the list unchanged, but the list is still notified.
				mFilterKeys.remove(key);
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return mFilterKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilterKeys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView filterKeyTv;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_add_filter_layout, parent, false);
			filterKeyTv = (TextView) convertView.findViewById(R.id.tv_filter_key);
			// The TextView itself is stored as the tag, so a recycled row skips findViewById.
			convertView.setTag(filterKeyTv);
		} else {
			filterKeyTv = (TextView) convertView.getTag();
		}
		filterKeyTv.setText(mFilterKeys.get(position).name);
		return convertView;
	}
}
