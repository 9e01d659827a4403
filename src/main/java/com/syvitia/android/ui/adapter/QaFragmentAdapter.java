/*
 * Holds Qa rows in a single list that appendQas extends without repeats and sorts by qa_post_id
 * from largest to smallest, and that clear empties. getSmallerQaPostId relies on that order to
 * read the last row. getView binds each row's avatar, poster, title, text, answer count and time.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 育儿问答列表：最新、我的（type "type_newest"/"type_my"）或搜索结果（type null）。
 * Rows are kept newest first (largest qa_post_id first), each question once.
 */
public class QaFragmentAdapter extends BaseAdapter {

	public List<Qa> datas = new ArrayList<Qa>();
	private ImageLoader mImageLoader;
	private Context mContext;
	private LayoutInflater mInflater;
	private String mType;

	public QaFragmentAdapter(ImageLoader imageLoader, Context context, String type) {
		mImageLoader = imageLoader;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mType = type;
	}

	/**
	 * Adds the questions not shown yet and refreshes the list; null adds nothing.
	 */
	public void appendQas(List<Qa> qas) {
		if (qas != null) {
			for (Qa qa : qas) {
				// Repeats are found with Qa.equals, so whether a reloaded question is dropped
				// depends on that method.
				if (!datas.contains(qa)) {
					datas.add(qa);
				}
			}
			Collections.sort(datas, new Comparator<Qa>() {
				@Override
				public int compare(Qa lhs, Qa rhs) {
					// Putting rhs before lhs sorts descending: qa_post_ids 12, 30, 21 become 30,
					// 21, 12.
					return rhs.getQa_post_id().compareTo(lhs.getQa_post_id());
				}
			});
		}
		notifyDataSetChanged();
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	/**
	 * @return the smallest qa_post_id shown, 0 when the list is empty
	 */
	public long getSmallerQaPostId() {
		// The last row holds the smallest id only because appendQas keeps the list sorted
		// descending.
		return datas.size() > 0 ? datas.get(datas.size() - 1).getQa_post_id() : 0;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jz_listitem_qa, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.jz_iv_qa_avatar);
			holder.poster = (TextView) convertView.findViewById(R.id.jz_tv_poster);
			holder.title = (TextView) convertView.findViewById(R.id.jz_tv_qa_title);
			holder.content = (TextView) convertView.findViewById(R.id.jz_tv_qa_content);
			holder.counter = (TextView) convertView.findViewById(R.id.jz_tv_counter);
			holder.time = (TextView) convertView.findViewById(R.id.jz_tv_qaask_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Qa qa = datas.get(position);
		mImageLoader.get(qa.getAvatar_url(), holder.avatar);
		holder.poster.setText(qa.getPost_by());
		holder.title.setText(qa.getTitle());
		holder.content.setText(qa.getText());
		// Null or empty text hides the content line; visibility is set both ways because rows are
		// recycled.
		holder.content.setVisibility(TextUtils.isEmpty(qa.getText()) ? View.GONE : View.VISIBLE);
		// The answer count arrives as a string; null or empty shows as "0".
		holder.counter.setText(mContext.getString(R.string.qa_answer_number, TextUtils.isEmpty(qa.getCounter()) ? "0" : qa.getCounter()));
		// updated_at is unboxed for the date text, so every Qa shown needs one set.
		holder.time.setText(mContext.getString(R.string.jz_qa_ask_time,
				TimeUtils.TimeStempTODate(qa.getUpdated_at().longValue(), "yyyy-MM-dd HH:mm")));
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView poster;
		TextView title;
		TextView content;
		TextView counter;
		TextView time;
	}
}
