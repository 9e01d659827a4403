/*
 * Backs the school tab grid from two parallel arrays: names gives the cell count and label, icons
 * the drawable resource id for the same index. Rows are recycled through a holder kept in the
 * view's tag.
 */
package com.syvitia.android.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

/**
 * School tab grid: cell i shows icons[i] above names[i].
 */
public class GridViewAdapter extends BaseAdapter {

	private String[] mNames;
	private int[] mIcons;
	private LayoutInflater mInflater;

	public GridViewAdapter(Context context, String[] names, int[] icons) {
		mNames = names;
		mIcons = icons;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count comes from names only, so icons must be at least as long or binding the last
		// cells fails.
		return mNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		// A recycled view already carries its holder in the tag, which saves the findViewById
		// lookups on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item_school, parent, false);
			holderView = new HolderView();
			holderView.icon = (ImageView) convertView.findViewById(R.id.image);
			holderView.name = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Throws ArrayIndexOutOfBoundsException when icons is shorter than names.
		holderView.icon.setImageResource(mIcons[position]);
		holderView.name.setText(mNames[position]);
		return convertView;
	}

	private class HolderView {
		public ImageView icon;
		public TextView name;
	}
}
