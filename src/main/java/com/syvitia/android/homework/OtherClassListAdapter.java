/*
 * Backs a list of classes in which each row shows a class name and a checkbox, and records which
 * rows are ticked. The constructor fills a map from row position to 0. getView restores each
 * recycled checkbox from that map, and the shared checkbox listener writes 1 or 0 back under the
 * position stored in the checkbox tag. Callers read the choices through getSeletedClasses, which
 * hands out that same live map.
 */
package com.syvitia.android.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.syvitia.android.db.account.Classes;
import com.syvitia.android.teacher.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OtherClassListAdapter extends BaseAdapter {

	private Context mcontext;
	private List<Classes>  class_list;
	private LayoutInflater mInflater;
	
	/**
	 * Keys are list positions and values are 1 for ticked and 0 for not; the map is built once,
	 * from the size of the list given to the constructor.
	 */
	private Map<Integer, Integer> selected_classes; //班级列表中表示选择班级列表
	
	public OtherClassListAdapter(Context context, List<Classes> list) {
		mcontext = context;
		class_list = list;
		
		mInflater = LayoutInflater.from(mcontext);
		
		initMap();
	}

	private void initMap() {
		selected_classes = new HashMap<Integer, Integer>();
		for (int i = 0; i < class_list.size(); i++) {
			selected_classes.put(i, 0);
		}
	}
	
	public Map<Integer, Integer> getSeletedClasses() {
		return selected_classes;
	}
	
	@Override
	public int getCount() {
		return class_list.size();
	}

	@Override
	public Object getItem(int position) {
		return class_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView; 
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_other_class, null);
			holderView = new HolderView();
			holderView.class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
			holderView.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		Classes classes = (Classes)class_list.get(position);
		
		String class_name = classes.getName();
		// A null or empty name clears the text, so a recycled row does not keep the previous class
		// name.
		if (class_name != null && class_name.length() > 0) {
			holderView.class_name.setText(class_name);
		} else {
			holderView.class_name.setText("");
		}
		
		// restore the stored state of a recycled checkbox without triggering the listener
		holderView.cb_select.setOnCheckedChangeListener(null);
		// A position missing from the map yields null, which is not equal to 1, so the box shows
		// unchecked.
		holderView.cb_select.setChecked(Integer.valueOf(1).equals(selected_classes.get(position)));
		holderView.cb_select.setOnCheckedChangeListener(listener);
		// The tag carries the row position for the listener, since one listener instance serves
		// every checkbox.
		holderView.cb_select.setTag(Integer.valueOf(position));
		
		return convertView;
	}
	
	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			int pos = (Integer)buttonView.getTag();
			
			if (isChecked) {
				selected_classes.put(pos, 1);
			} else {
				selected_classes.put(pos, 0);
			}
			
		}
	};
	
	private class HolderView {
		public CheckBox cb_select;
		public TextView class_name;
	}

}
