/*
 * Backs a list of Kid rows whose taps all go through this adapter's single onClick, which tells
 * the buttons apart by view id. It finds the kid through the R.id.tag_kidsrecord tag that getView
 * stores on the title and on each action button. A title tap adds or removes the kid's id in
 * mExpandedIds and calls notifyDataSetChanged, and getView then shows the action bar only for
 * confirmed kids whose id is in that list. The action buttons start other activities with the
 * kid's data as extras, and rows enter through addDatas or refershListView, both of which refresh
 * the list.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Kid;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.CalendarSelectActivity;
import com.syvitia.android.ui.CalendarTemperatureActivity;
import com.syvitia.android.ui.GroupsChatActivity;
import com.syvitia.android.ui.KidConfirmActivity;
import com.syvitia.android.ui.MeasureWeightActivity;
import com.syvitia.android.ui.SelectContactsActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.wifiSignIn.MeasureSignInActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 孩子列表：未确认的孩子点开去确认；已确认的孩子点开展开操作栏（详情、请假、聊天、体重、体温、考勤），
 * 同时展开的行数不超过 setLimit 的数目（0 为不限），最早展开的先收起。第一行上面是“添加手机联系人”。
 */
public class KidsRecordAdapter extends BaseAdapter implements View.OnClickListener {

	public List<Kid> kids = new ArrayList<Kid>();

	private Context mContext;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	/**
	 * Stays 0 until setLimit is called, and is read only when a title tap opens a row.
	 */
	private int mLimit;
	/** ids of the expanded kids, oldest first */
	private List<Long> mExpandedIds = new ArrayList<Long>();

	public KidsRecordAdapter(Context context, ImageLoader imageLoader) {
		mContext = context;
		mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * @param index where the kids go; -1 appends them
	 */
	public void addDatas(List<Kid> datas, int index) {
		// -1 appends; any other index goes to List.addAll(int, ...), which needs a value from 0 to
		// kids.size() or throws IndexOutOfBoundsException.
		if (index == -1) {
			kids.addAll(datas);
		} else {
			kids.addAll(index, datas);
		}
		notifyDataSetChanged();
	}

	/**
	 * The limit only takes effect on a later title tap that opens a row, and each such tap closes
	 * just one oldest row: with 5 rows open and a new limit of 2, opening a sixth closes one and
	 * adds one, so 5 stay open.
	 */
	public void setLimit(int limit) {
		mLimit = limit;
	}

	/**
	 * Replaces every row but keeps mExpandedIds, so a kid that was open stays open if the new data
	 * still holds its id.
	 */
	public void refershListView(List<Kid> datas) {
		kids.clear();
		kids.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return kids.size();
	}

	@Override
	public Object getItem(int position) {
		return kids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Views are inflated and wired once per recycled row; every listener is this adapter, so
		// only the tags set further down change from one bind to the next.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_kids_record, parent, false);
			holder = new HolderView();
			holder.addContacts = convertView.findViewById(R.id.add_contacts);
			holder.title = convertView.findViewById(R.id.layout_kidsrecord_title);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_list_kid_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.tv_kid_name);
			holder.status = (TextView) convertView.findViewById(R.id.tv_kid_status);
			holder.detail = convertView.findViewById(R.id.layout_kidsrecord_detail);
			holder.actions = new View[] { convertView.findViewById(R.id.tv_kidsrecord_detail),
					convertView.findViewById(R.id.tv_kidsrecord_leave), convertView.findViewById(R.id.tv_kidsrecord_chat),
					convertView.findViewById(R.id.tv_kidsrecord_weight),
					convertView.findViewById(R.id.tv_kidsrecord_temperature),
					convertView.findViewById(R.id.tv_kidsrecord_signin) };
			holder.addContacts.setOnClickListener(this);
			holder.title.setOnClickListener(this);
			for (View action : holder.actions) {
				action.setOnClickListener(this);
			}
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		Kid kid = kids.get(position);
		// The add-contacts entry sits above the first row only, and is hidden again when a
		// recycled view is bound to any other position.
		holder.addContacts.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		holder.name.setText(kid.getName());
		holder.status.setVisibility(kid.confirmed ? View.GONE : View.VISIBLE);
		mImageLoader.get(kid.getAvatar(), holder.avatar);
		// A kid whose id is in mExpandedIds but who is not confirmed still gets no action bar.
		holder.detail.setVisibility(kid.confirmed && mExpandedIds.contains(kid.getId()) ? View.VISIBLE : View.GONE);
		// 没有家庭聊天群的孩子不能聊天
		holder.actions[2].setVisibility(kid.getCgroup_id() != null ? View.VISIBLE : View.GONE);
		// The kid is tagged again on every bind, because a recycled view would otherwise hand
		// onClick the kid it showed before.
		holder.title.setTag(R.id.tag_kidsrecord, kid);
		for (View action : holder.actions) {
			action.setTag(R.id.tag_kidsrecord, kid);
		}
		return convertView;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The add-contacts view carries no kid tag, so it is handled before the tag is read.
		if (id == R.id.add_contacts) {
			mContext.startActivity(new Intent(mContext, SelectContactsActivity.class));
			return;
		}
		Kid kid = (Kid) view.getTag(R.id.tag_kidsrecord);
		if (id == R.id.layout_kidsrecord_title) {
			if (!kid.confirmed) {
				startKidConfirm(kid, "from_title");
			} else if (mExpandedIds.remove(kid.getId())) {
				notifyDataSetChanged();
			} else {
				// Closes the oldest open row when the limit is reached: with a limit of 2 and [A,
				// B] open, tapping C leaves [B, C].
				if (mLimit > 0 && mExpandedIds.size() >= mLimit) {
					mExpandedIds.remove(0);
				}
				mExpandedIds.add(kid.getId());
				notifyDataSetChanged();
			}
		} else if (id == R.id.tv_kidsrecord_detail) {
			// Opens the same confirm screen as a tap on an unconfirmed title, but tagged
			// "from_content".
			startKidConfirm(kid, "from_content");
		} else if (id == R.id.tv_kidsrecord_weight) {
			Intent intent = new Intent(mContext, MeasureWeightActivity.class);
			intent.putExtra("kids_info", kid);
			mContext.startActivity(intent);
		} else if (id == R.id.tv_kidsrecord_signin) {
			Intent intent = new Intent(mContext, MeasureSignInActivity.class);
			intent.putExtra("kids_info", kid);
			mContext.startActivity(intent);
		} else if (id == R.id.tv_kidsrecord_leave) {
			startCalendar(kid, CalendarSelectActivity.class);
		} else if (id == R.id.tv_kidsrecord_temperature) {
			startCalendar(kid, CalendarTemperatureActivity.class);
		} else if (id == R.id.tv_kidsrecord_chat) {
			Intent intent = new Intent(mContext, GroupsChatActivity.class);
			// getView hides the chat button for kids without a cgroup_id, so this runs only for
			// kids that have one; the group id is passed as an int.
			intent.putExtra("group_id", kid.getCgroup_id().intValue());
			intent.putExtra("group_name", kid.getName());
			mContext.startActivity(intent);
		}
	}

	/**
	 * The tag goes in the kids_confirm_tag extra; the callers pass "from_title" for an unconfirmed
	 * title tap and "from_content" for the detail button.
	 */
	private void startKidConfirm(Kid kid, String tag) {
		Intent intent = new Intent(mContext, KidConfirmActivity.class);
		intent.putExtra("kids_info", kid);
		intent.putExtra("kids_confirm_tag", tag);
		mContext.startActivity(intent);
	}

	/**
	 * The calendars read kid_id as a long and class_id as an int.
	 */
	private void startCalendar(Kid kid, Class<?> calendar) {
		Intent intent = new Intent(mContext, calendar);
		// The id is unboxed here so the extra is stored as a primitive long.
		intent.putExtra("kid_id", kid.getId().longValue());
		intent.putExtra("kid_name", kid.getName());
		intent.putExtra("class_id", AppContext.getInstance().mAccountManager.getClassId());
		mContext.startActivity(intent);
	}

	/**
	 * Holds one row's views; actions keeps the order detail, leave, chat, weight, temperature,
	 * sign-in, so index 2 is the chat button that getView hides.
	 */
	private class HolderView {
		public View addContacts;
		public View title;
		public ImageView avatar;
		public TextView name;
		public TextView status;
		public View detail;
		public View[] actions;
	}
}
