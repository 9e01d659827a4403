/*
 * Loads one question with its replies and shows them in a list. initData shows a progress dialog
 * and sends the request for qa_id. onReceive later parses the qa_post broadcast, fills the header
 * view with the first post and hands the remaining posts to ReplyAdapter. The header is added in
 * findViewById before setAdapter runs in initData, which ListView needs on older Android versions.
 * It stays invisible until setQuestion runs.
 */
package com.syvitia.android.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.net.handler.QaHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.TimeUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 问题详情：一个问题（extra qa_id）和它的回答。GET /api/v1704t/qa/replies {qa_id} answers with the
 * question's posts, the question first and then its replies; the reply comes back through
 * CustomResponseListener as broadcast qa_post (the raw JSON).
 */
public class QaDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTitleName;
	private ListView mQaDetailLv;
	private View mQuestionView;
	private ReplyAdapter mAdapter;
	private ProgressDialog mProgress;
	private ImageLoader mImageLoader;
	private int mQaId;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qadetail_layout;
	}

	@Override
	protected void findViewById() {
		mTitleName = (TextView) findViewById(R.id.title_name);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mQaDetailLv = (ListView) findViewById(R.id.jz_lv_qadetail);
		mQuestionView = LayoutInflater.from(this).inflate(R.layout.jz_listitem_qa, mQaDetailLv, false);
		mQuestionView.setVisibility(View.INVISIBLE);
		// Added as a non-selectable header, so taps on the question do nothing and adapter
		// positions count only replies.
		mQaDetailLv.addHeaderView(mQuestionView, null, false);
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.jz_title_qa_detail);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// A missing extra sends qa_id 0.
		mQaId = getIntent().getIntExtra("qa_id", 0);
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		mAdapter = new ReplyAdapter(this);
		mQaDetailLv.setAdapter(mAdapter);
		mProgress = new ProgressDialog(this);
		mProgress.setTitle(R.string.jz_dialog_title_qadetail);
		mProgress.setMessage(getString(R.string.jz_dialog_message_inloading));
		// Back can dismiss the dialog, but a touch outside cannot; onReceive still handles any
		// later reply.
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.show();

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("qa_id", mQaId + "");
		AppContext.getInstance().mNetManager.nSendGetRequest("/api/v1704t/qa", "/replies", params, 1048582);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("qa_post");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if ("qa_post".equalsIgnoreCase(action)) {
			mProgress.dismiss();
			QaHandler handler = null;
			// A missing bundle, an empty string or JSON that Gson cannot map all leave handler
			// null and fall through to the generic server error tip.
			if (bundle != null && !TextUtils.isEmpty(bundle.getString("qa_post"))) {
				try {
					handler = new Gson().fromJson(bundle.getString("qa_post"), QaHandler.class);
				} catch (Exception e) {
					handler = null;
				}
			}
			// Success needs code 0 and at least one post. With 3 posts, the first fills the header
			// and the other 2 become replies. With 1 post, subList(1, 1) is empty and only the
			// question shows.
			if (handler != null && handler.code == 0 && handler.data != null && handler.data.size() > 0) {
				setQuestion(handler.data.get(0));
				mAdapter.setReplies(handler.data.subList(1, handler.data.size()));
			} else if (handler != null && !TextUtils.isEmpty(handler.message)) {
				ToastUtils.showLongToast(mCurrentActivity, handler.message);
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.jz_tips_server_error);
			}
		}
	}

	private void setQuestion(Qa qa) {
		mQuestionView.setVisibility(View.VISIBLE);
		// An empty counter shows as 0 answers, and the time is formatted as yyyy-MM-dd HH:mm by
		// TimeUtils.
		mImageLoader.get(qa.getAvatar_url(), (ImageView) mQuestionView.findViewById(R.id.jz_iv_qa_avatar));
		((TextView) mQuestionView.findViewById(R.id.jz_tv_poster)).setText(qa.getPost_by());
		((TextView) mQuestionView.findViewById(R.id.jz_tv_qa_title)).setText(qa.getTitle());
		((TextView) mQuestionView.findViewById(R.id.jz_tv_qa_content)).setText(qa.getText());
		((TextView) mQuestionView.findViewById(R.id.jz_tv_counter)).setText(getString(R.string.qa_answer_number,
				TextUtils.isEmpty(qa.getCounter()) ? "0" : qa.getCounter()));
		((TextView) mQuestionView.findViewById(R.id.jz_tv_qaask_time)).setText(getString(R.string.jz_qa_ask_time,
				TimeUtils.TimeStempTODate(qa.getUpdated_at().longValue(), "yyyy-MM-dd HH:mm")));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	/**
	 * 回答列表，按回答的先后
	 */
	class ReplyAdapter extends BaseAdapter {
		/**
		 * Starts empty, so the list shows only the hidden header until the response arrives.
		 */
		private List<Qa> mReplies = new ArrayList<Qa>();
		private LayoutInflater mInflater;

		ReplyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		void setReplies(List<Qa> replies) {
			// Copied because the caller passes a subList view of the parsed data.
			mReplies = new ArrayList<Qa>(replies);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mReplies.size();
		}

		@Override
		public Object getItem(int position) {
			return mReplies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.jz_listitem_qa_detail, parent, false);
			}
			Qa reply = mReplies.get(position);
			// Rows are recycled, so every field is set on each call.
			mImageLoader.get(reply.getAvatar_url(), (ImageView) convertView.findViewById(R.id.jz_iv_answer_avatar));
			((TextView) convertView.findViewById(R.id.jz_tv_answer_name)).setText(reply.getPost_by());
			((TextView) convertView.findViewById(R.id.jz_tv_answer_time)).setText(
					TimeUtils.TimeStempTODate(reply.getUpdated_at().longValue(), "yyyy-MM-dd HH:mm"));
			((TextView) convertView.findViewById(R.id.jz_tv_qa_content)).setText(reply.getText());
			return convertView;
		}
	}
}
