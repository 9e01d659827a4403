/*
 * Feeds a list of kids for one homework, switching between the finished and unfinished lists by a
 * tag string. The tag "finish" selects the completed list and "unfinish" the uncompleted one;
 * getCount and getView both branch on it, so updateList swaps tag and lists together before
 * notifying the view. Any other tag shows zero rows.
 */
package com.syvitia.android.homework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.homework.object.completed;
import com.syvitia.android.homework.object.uncompleted;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.RoundedImageView;

import java.util.List;

public class FinishKidsAdapter  extends BaseAdapter{

	private List<completed> mcompletedList;
	private List<uncompleted> muncompletedList;
	private Context mcontext;
	private LayoutInflater mInflater;
	private String tag;
	
	/**
	 * Both lists are kept by reference, and flag must be non-null because getCount and getView
	 * call equals on it.
	 */
	public FinishKidsAdapter(Context context,List<completed> list1,List<uncompleted> list2,String flag){
		this.mcontext = context;
		this.mcompletedList = list1;
		this.muncompletedList = list2;
		this.tag = flag;
		this.mInflater = LayoutInflater.from(mcontext);
	}
	
	public void updateList(String flag, List<completed> list1,List<uncompleted> list2){
		this.tag = flag;
		this.mcompletedList = list1;
		this.muncompletedList = list2;
		// Notifying only after all three fields change keeps getCount and getView reading the same
		// tag and list.
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int len = 0;
		// A null list under a valid tag also yields 0 rows, so getView is never asked for a
		// position in it.
		if(tag.equals("finish")){
			if(mcompletedList != null){
				len = mcompletedList.size();
			}
		}else if(tag.equals("unfinish")){
			if(muncompletedList != null){
				len = muncompletedList.size();
			}
		}
		return len;
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; callers must read the lists they passed in instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Rows are recycled: only a new view inflates the layout and stores its holder in the tag,
		// and reused views fetch it back.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listitem_homework_finish_status, null);
			viewholder = new ViewHolder();
			
			viewholder.iavater = (RoundedImageView)convertView.findViewById(R.id.iv_kid_avatar);
			viewholder.tv_kid_name = (TextView)convertView.findViewById(R.id.tv_kid_name);
			viewholder.tv_finish_status = (TextView)convertView.findViewById(R.id.tv_finish_status);
			
			convertView.setTag(viewholder);
		}else{
			viewholder = (ViewHolder)convertView.getTag();
		}
		
		// Both branches set text and background, so a recycled row never keeps the other mode's
		// look.
		if(tag.equals("finish")){
			String name = mcompletedList.get(position).kid_name;
			viewholder.tv_kid_name.setText(name);
			viewholder.tv_finish_status.setText("查看");
			viewholder.tv_finish_status.setBackgroundResource(R.drawable.setting_single_normal);
		}
		else if(tag.equals("unfinish")){
			String name = muncompletedList.get(position).kid_name;
			viewholder.tv_kid_name.setText(name);
			viewholder.tv_finish_status.setText("未完成");
			viewholder.tv_finish_status.setBackgroundResource(R.color.white);
		}
		
		return convertView;
	}
	
	public class ViewHolder
	{
		public RoundedImageView iavater;
		public TextView tv_kid_name;
		public TextView tv_finish_status;

	}

}
