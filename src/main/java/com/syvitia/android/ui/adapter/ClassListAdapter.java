/*
 * Shows one row per Classes entry, with the class name and a selection icon. A holder is cached in
 * each row's tag.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.account.Classes;
import com.syvitia.android.teacher.R;

import java.util.List;

/**
 * Lists classes by name; the class whose isselected is 1 shows the selected icon. Callers change
 * the flags in the same list and call notifyDataSetChanged.
 */
public class ClassListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied: getCount and getView read the caller's list directly, so
	 * entries added or removed there show after the next refresh.
	 */
	private List<Classes> mClasses;
	private LayoutInflater mInflater;

	public ClassListAdapter(Context context, List<Classes> classes) {
		mClasses = classes;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}

	@Override
	public Object getItem(int position) {
		return mClasses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_classlist_layout, parent, false);
			holderView = new HolderView();
			holderView.class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
			holderView.selected_icon = (ImageView) convertView.findViewById(R.id.iv_selected_icon);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		Classes classes = mClasses.get(position);
		holderView.class_name.setText(classes.getName());
		// Only an isselected of exactly 1 shows the icon; null or any other value hides it.
		// INVISIBLE keeps the icon's space in the row.
		holderView.selected_icon.setVisibility(classes.getIsselected() != null && classes.getIsselected().intValue() == 1
				? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	private class HolderView {
		public TextView class_name;
		public ImageView selected_icon;
	}
}
