/*
 * Holds the notices shown by NotifyActivity and lets it change them: add a page at the top or
 * bottom, remove notices by g_message_id, and update read and comment counts. addData and
 * deleteData leave the refresh to the caller, while deleteDataByID and both count updates call
 * notifyDataSetChanged themselves. Each row's delete button hands its notice back to
 * NotifyActivity.deleteNotice.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.bean.Comment;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.schoolnotice.NotifyActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告列表：标题、已读人数、评论数，每行的删除按钮交给NotifyActivity.deleteNotice确认后删除。
 * notices按g_message_id从大到小排列，第0项是最新的公告。
 */
public class NotifyAdapter extends BaseAdapter {

	public List<Notice> notices = new ArrayList<Notice>();
	private Context mContext;
	private ImageLoader mImageLoader;
	/**
	 * Receives the delete taps; getView wires each row's button to its deleteNotice.
	 */
	private NotifyActivity mNotifyActivity;
	private LayoutInflater mInflater;

	public NotifyAdapter(Context context, ImageLoader imageLoader,
			NotifyActivity notifyActivity) {
		mContext = context;
		mImageLoader = imageLoader;
		mNotifyActivity = notifyActivity;
		mInflater = LayoutInflater.from(context);
	}

	class ViewHolder {
		TextView tv_title, tv_hasread, tv_comment;
		View iv_delete;
	}

	/**
	 * @param datas
	 * @param position 0：加在最前面（更新的公告），-1：加在最后（更早的一页）
	 */
	public void addData(List<Notice> datas, int position) {
		// Does not refresh the list, so the caller calls notifyDataSetChanged after adding; any
		// position other than 0 appends, not only -1.
		if (datas == null) {
			return;
		}
		if (position == 0) {
			notices.addAll(0, datas);
		} else {
			notices.addAll(datas);
		}
	}

	/**
	 * Removes only the first notice with the same g_message_id and, like addData, leaves the
	 * refresh to the caller.
	 */
	public void deleteData(Notice notice) {
		for (int i = 0; i < notices.size(); i++) {
			if (notices.get(i).getG_message_id().equals(notice.getG_message_id())) {
				notices.remove(i);
				break;
			}
		}
	}

	/**
	 * 删除服务器上已删除的公告
	 */
	public void deleteDataByID(List<Long> ids) {
		// Walks backwards so that a removal does not shift the next unchecked notice into the
		// index just checked.
		for (int i = notices.size() - 1; i >= 0; i--) {
			if (ids.contains(notices.get(i).getG_message_id())) {
				notices.remove(i);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 刷新已读人数和评论数
	 */
	public void refreshMessageReadsAndDiscusses(List<Notice> datas) {
		if (datas == null) {
			return;
		}
		// Every shown notice with a matching id is updated, and entries in datas that are not
		// shown are ignored; the work grows as the size of datas times the size of notices.
		for (Notice fresh : datas) {
			for (Notice notice : notices) {
				if (notice.getG_message_id().equals(fresh.getG_message_id())) {
					notice.setReads(fresh.getReads());
					notice.setDiscusses(fresh.getDiscusses());
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 刷新一条公告的评论数
	 */
	public void refreshMessageDiscusses(Comment comment) {
		for (Notice notice : notices) {
			// The notice's Long id is unboxed and compared as a number with the comment's
			// g_message_id.
			if (notice.getG_message_id().longValue() == comment.g_message_id) {
				notice.setDiscusses(comment.total_discussions);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Notice getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the layout params declared on the row layout's root are
			// not applied.
			convertView = mInflater.inflate(R.layout.listitem_notify_no_image, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_notify_item_title);
			holder.tv_hasread = (TextView) convertView.findViewById(R.id.tv_hasread);
			holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			holder.iv_delete = convertView.findViewById(R.id.iv_notify_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Notice notice = notices.get(position);
		holder.tv_title.setText(notice.getTitle());
		holder.tv_hasread.setText(mContext.getString(R.string.notice_hasread,
				notice.getReads() != null ? notice.getReads() : 0));
		holder.tv_comment.setText(mContext.getString(R.string.notice_discusses,
				notice.getDiscusses() != null ? notice.getDiscusses() : 0));
		// A new listener is set on every bind so that a recycled row deletes the notice it now
		// shows, not the one it showed before.
		holder.iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNotifyActivity.deleteNotice(notice);
			}
		});
		return convertView;
	}
}
