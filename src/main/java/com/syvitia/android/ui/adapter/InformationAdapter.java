/*
 * Shows Issue entries, one row each, with the publish date and a CustomAutoLinearLayout filled
 * from issue.data on every bind. appendIssues merges new pages into datas, skipping issues that
 * are already present, and re-sorts the list. getSmallerIssueId reads the last entry's id.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.db.jz.Issue;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.CustomAutoLinearLayout;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 育儿资讯列表：每期一行，发布日期下面是这一期的文章卡片（CustomAutoLinearLayout）。
 * Issues are kept newest first (largest cp_issue_id first), each once.
 */
public class InformationAdapter extends BaseAdapter {

	/**
	 * Public field. appendIssues and clear are the methods here that keep it ordered and refresh
	 * the list.
	 */
	public List<Issue> datas = new ArrayList<Issue>();
	private ImageLoader mImageLoader;
	private Context mContext;
	private LayoutInflater mInflater;

	public InformationAdapter(ImageLoader imageLoader, Context context) {
		mImageLoader = imageLoader;
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Adds the issues not shown yet and refreshes the list; null or empty adds nothing.
	 */
	public void appendIssues(List<Issue> issues) {
		if (issues != null) {
			for (Issue issue : issues) {
				// contains uses Issue.equals and scans the whole list, so merging n issues into m
				// shown ones takes about n times m checks.
				if (!datas.contains(issue)) {
					datas.add(issue);
				}
			}
			// Re-sorted after every merge, so issues arriving out of order still end up sorted.
			// For example, ids 5,3 followed by 8 give 8,5,3.
			Collections.sort(datas, new Comparator<Issue>() {
				@Override
				public int compare(Issue lhs, Issue rhs) {
					// Comparing rhs to lhs gives descending order by cp_issue_id.
					return rhs.cp_issue_id.compareTo(lhs.cp_issue_id);
				}
			});
		}
		// Refreshes even when issues is null, so the call also works as a plain redraw.
		notifyDataSetChanged();
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	/**
	 * @return the smallest cp_issue_id shown, 0 when the list is empty
	 */
	public long getSmallerIssueId() {
		// Because of the descending order, the last entry holds the smallest id; for example,
		// 8,5,3 gives 3.
		return datas.size() > 0 ? datas.get(datas.size() - 1).cp_issue_id : 0;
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jz_listitem_information, parent, false);
		}
		Issue issue = datas.get(position);
		TextView issueTime = (TextView) convertView.findViewById(R.id.jz_tv_issue_data);
		// longValue unboxes published_at, which is then formatted with the pattern yyyy-MM-dd into
		// jz_issue_publish_time.
		issueTime.setText(mContext.getString(R.string.jz_issue_publish_time,
				TimeUtils.TimeStempTODate(issue.getPublished_at().longValue(), "yyyy-MM-dd")));
		// 重用的行先清掉上一期的文章
		CustomAutoLinearLayout content = (CustomAutoLinearLayout) convertView.findViewById(R.id.jz_information_content);
		content.removeAllViews();
		// The loader and the issue's data are passed in before autoLayoutChild is called.
		content.setImageLoader(mImageLoader);
		content.setDatas(issue.data);
		content.autoLayoutChild();
		return convertView;
	}
}
