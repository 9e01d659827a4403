/*
 * Renders the activity's KidData list, showing each student's name and class name on a row. It
 * keeps the caller's list reference, so rows show that list's contents at drawing time. Recycled
 * rows are reused through a ViewHolder stored as the view's tag.
 */
package com.syvitia.android.datastatistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

import java.util.List;

public class StatisticsAllStudentAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<StatisticsAllStudentActivity.KidData> kids;
	private Context mcontext;

	public StatisticsAllStudentAdapter(Context context, List<StatisticsAllStudentActivity.KidData> data) {
		mcontext = context;
		kids = data;
		mInflater = LayoutInflater.from(mcontext);
	}

	@Override
	public int getCount() {
		return kids.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Kid rather than the KidData wrapper, so the class name is not available
		// through getItem.
		return kids.get(position).kid;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		public TextView tv_student_name;
		public TextView tv_class_name;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder vholder;
		// A row is inflated only when there is no recycled view; otherwise its cached holder is
		// read back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_statistics_allstudent, null);
			vholder = new ViewHolder();

			vholder.tv_student_name = (TextView) convertView.findViewById(R.id.tv_statistics_student_name);
			vholder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_statistics_class_name);
			
			convertView.setTag(vholder);

		} else {
			vholder = (ViewHolder) convertView.getTag();
		}
		
		// Every entry's kid must be non-null, because its name is read directly.
		String kid_name = kids.get(position).kid.getName();
		vholder.tv_student_name.setText(kid_name);
		
		String class_name = kids.get(position).class_name;
		vholder.tv_class_name.setText(class_name);
		return convertView;
	}
}
