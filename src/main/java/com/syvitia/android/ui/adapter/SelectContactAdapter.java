/*
 * Shows ContactBean rows from mContacts, which addDatas extends. getView compares each contact's
 * initial with the previous row's to decide whether a letter header shows, and marks contacts that
 * are selected or already invited.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.bean.ContactBean;
import com.syvitia.android.teacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机联系人列表：首字母相同的联系人前显示一次首字母；选中的打勾，已发过邀请的标出“已邀请”
 */
public class SelectContactAdapter extends BaseAdapter {

	private List<ContactBean> mContacts = new ArrayList<ContactBean>();
	private LayoutInflater mInflater;

	public SelectContactAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Does not call notifyDataSetChanged; the caller refreshes the list after adding.
	 */
	public void addDatas(ArrayList<ContactBean> contacts) {
		mContacts.addAll(contacts);
	}

	@Override
	public int getCount() {
		return mContacts.size();
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_select_contact, parent, false);
			holder = new HolderView();
			holder.header = (TextView) convertView.findViewById(R.id.section_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_contact_name);
			holder.phone = (TextView) convertView.findViewById(R.id.tv_contact_phone);
			holder.selected = convertView.findViewById(R.id.iv_isselected_tag);
			holder.hasSended = convertView.findViewById(R.id.tv_hassend_tag);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		ContactBean contact = mContacts.get(position);
		// A header shows only where the initial changes, so contacts must come grouped by initial:
		// initials a, a, b put headers on rows 0 and 2, while a, b, a show "A" twice, and since
		// equals is case-sensitive, "a" then "A" also give two "A" headers.
		boolean newSection = position == 0 || !contact.initial.equals(mContacts.get(position - 1).initial);
		holder.header.setVisibility(newSection ? View.VISIBLE : View.GONE);
		holder.header.setText(contact.initial.toUpperCase());
		holder.name.setText(contact.desplayName);
		holder.phone.setText(contact.phoneNumber);
		// INVISIBLE keeps the tick's space so rows line up whether or not a contact is selected,
		// while the invited tag uses GONE and frees its space.
		holder.selected.setVisibility(contact.isSelected ? View.VISIBLE : View.INVISIBLE);
		holder.hasSended.setVisibility(contact.hasSended ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private class HolderView {
		public TextView header;
		public TextView name;
		public TextView phone;
		public View selected;
		public View hasSended;
	}
}
