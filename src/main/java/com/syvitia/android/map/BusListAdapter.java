/*
 * Shows bus numbers as plain strings, one TextView per row, in list order. A new row view is
 * inflated only when there is none to recycle.
 */
package com.syvitia.android.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

import java.util.ArrayList;

/**
 * 地图上的校车列表，每行一个车牌号
 */
public class BusListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<String> bus_numbers;

	public BusListAdapter(Context context, ArrayList<String> bus_numbers) {
		this.mInflater = LayoutInflater.from(context);
		this.bus_numbers = bus_numbers;
	}

	@Override
	public int getCount() {
		return bus_numbers.size();
	}

	@Override
	public Object getItem(int position) {
		return bus_numbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_bus_list, null);
		}
		// No holder is kept, so the TextView is looked up again on each bind.
		TextView tv_bus_number = (TextView) convertView.findViewById(R.id.tv_map_bus_number);
		tv_bus_number.setText(bus_numbers.get(position));
		return convertView;
	}
}
