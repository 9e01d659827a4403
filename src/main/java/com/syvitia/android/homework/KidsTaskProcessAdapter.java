/*
 * Feeds an ExpandableListView with two fixed groups: position 0 lists the finished children and
 * position 1 the unfinished ones. It keeps the lists it is given by reference, so the caller's
 * later additions show after notifyDataSetChanged, and updateExpandableList swaps in other lists.
 * Group rows show a title, the child count and an arrow pointing up or down with the expansion
 * state. Child rows show the name, plus the praise count for finished children only.
 */
package com.syvitia.android.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.homework.object.ResultTaskStatisticsHandler.childFinish;
import com.syvitia.android.teacher.R;

import java.util.List;

public class KidsTaskProcessAdapter extends BaseExpandableListAdapter {
	private Context mcontext;
	private List<childFinish> mlist_finish;
	private List<childFinish> mlist_unfinish;
	public KidsTaskProcessAdapter(Context context,List<childFinish> list_child_finish,List<childFinish> list_child_unfinish){
		mcontext = context;
		mlist_finish = list_child_finish;
		mlist_unfinish = list_child_unfinish;
	}
	public void updateExpandableList(List<childFinish> list_child_finish,List<childFinish> list_child_unfinish){
		mlist_finish = list_child_finish;
		mlist_unfinish = list_child_unfinish;
	}
	@Override
	public int getGroupCount() {
		// Both groups are always shown; an empty list gives a group with count 0 and no children.
		return 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions other than 0 and 1 report no children.
		int count = 0;
		if(groupPosition == 0){
			count = mlist_finish.size();
		}else if(groupPosition == 1){
			count = mlist_unfinish.size();
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// getGroup and getChild return null; the row views read the lists directly instead.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the position within its group, so ids repeat across the two groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		// Recycled rows are reused; the title, count and arrow are set on every call, so no stale
		// state carries over.
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_kidtask_process_group, null);
		}
		TextView tv_title = (TextView)convertView.findViewById(R.id.tv_title);
		TextView tv_number = (TextView)convertView.findViewById(R.id.tv_number);
		if(groupPosition == 0){
			tv_title.setText(mcontext.getString(R.string.hw_finish_kids_title));
			String count = mlist_finish.size() + "";
			tv_number.setText(count);
		}else if(groupPosition == 1){
			tv_title.setText(mcontext.getString(R.string.hw_unfinish_kids_title));
			String count = mlist_unfinish.size() + "";
			tv_number.setText(count);
		}
		ImageView iv_direction = (ImageView)convertView.findViewById(R.id.iv_direction);
		if(isExpanded){	//展开
			iv_direction.setImageResource(R.drawable.direction_up);
		}else{
			iv_direction.setImageResource(R.drawable.direction_down);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listitem_kidtask_process_child, null);
		}
		TextView kid_name = (TextView)convertView.findViewById(R.id.tv_kid_name);
		TextView tv_kid_like = (TextView)convertView.findViewById(R.id.tv_kid_like);
		if(groupPosition == 0){
			kid_name.setText(mlist_finish.get(childPosition).child_name);
			// Visibility is set in both branches because a row recycled from group 0 can be reused
			// in group 1; INVISIBLE keeps the layout space.
			tv_kid_like.setVisibility(View.VISIBLE);
			tv_kid_like.setText(mlist_finish.get(childPosition).praise_number +"");
		}else if(groupPosition == 1){
			kid_name.setText(mlist_unfinish.get(childPosition).child_name);
			tv_kid_like.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
