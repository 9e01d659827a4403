/*
 * Shows one row per Parent, with the role formatted through kid_confirm_keyfomart and the mobile
 * number. A tap on a row hands that number and the context to UIUtils.callPhone. resetDatas swaps
 * in a new list and refreshes.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.db.common.Parent;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.UIUtils;

import java.util.List;

/**
 * 孩子的家长信息：称呼和手机号，点一行给这位家长打电话
 */
public class FamilyListAdapter extends BaseAdapter implements View.OnClickListener {

	private List<Parent> mParents;
	private Context mContext;
	private LayoutInflater mInflater;

	public FamilyListAdapter(List<Parent> parents, Context context) {
		mParents = parents;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void resetDatas(List<Parent> parents) {
		// Keeps the given list by reference, without copying it.
		mParents = parents;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mParents.size();
	}

	@Override
	public Object getItem(int position) {
		return mParents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_familyinfo_layout, parent, false);
			// The click listener is set once at inflation. The tag is refreshed on every bind, so
			// a recycled row always calls the parent it currently shows.
			convertView.setOnClickListener(this);
		}
		Parent mParent = mParents.get(position);
		((TextView) convertView.findViewById(R.id.tv_kid_key)).setText(mContext.getString(R.string.kid_confirm_keyfomart, mParent.role));
		((TextView) convertView.findViewById(R.id.tv_kid_value)).setText(mParent.mobile);
		// The tag carries the Parent that onClick reads. No holder is cached, so both TextViews
		// are looked up on every bind.
		convertView.setTag(mParent);
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Every clicked view is a row from getView, so its tag is the Parent bound last.
		UIUtils.callPhone(((Parent) view.getTag()).mobile, mContext);
	}
}
