/*
 * Shows one school notice: its page in a WebView, its comments with a box to post a new one, and
 * how many parents have read it. initData fires the comment and read-list requests, and their
 * replies come back as the notify_discuss and get_parentlist broadcasts handled in onReceive. The
 * read-list reply is kept in mParentList so a tap on the counts can open a dialog of the parents.
 * A comment post sets isSending. The next notify_discuss reply clears that flag and, on success,
 * empties the input and rebroadcasts the comment data as message_refresh_discuss.
 */
package com.syvitia.android.schoolnotice;

import android.app.AlertDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AlbumWall.AlbumDiscussion;
import com.syvitia.android.AppContext;
import com.syvitia.android.bean.Comment;
import com.syvitia.android.bean.ParentListWrapper;
import com.syvitia.android.db.common.Parent;
import com.syvitia.android.net.handler.CommentHandler;
import com.syvitia.android.net.handler.ParentListHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 公告详情：公告页面（notice_url），公告的评论和发表评论，已读/未读的家长。
 * 发表评论成功后发出message_refresh_discuss，公告列表据此刷新这条公告的评论数。
 */
public class NotifyDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the notice_id extra, 0 when the extra is absent, and sent as message_id with every
	 * request.
	 */
	private long mNoticeId;
	private String mNoticeUrl;
	private FrameLayout fl_content;
	private WebView mWebView;
	private ListView lv_content;
	private TextView tv_hasread;
	private EditText et_sendmessage;
	private ArrayAdapter<String> mCommentAdapter;
	/**
	 * Last successful read/unread reply. It stays null until one arrives, and showParentList does
	 * nothing while it is null.
	 */
	private ParentListWrapper mParentList;
	/**
	 * 发表评论的请求还没有返回
	 */
	private boolean isSending = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_notify_detail;
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		View iback = findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(this);
		fl_content = (FrameLayout) findViewById(R.id.fl_content);
		// The WebView is created here rather than inflated, so onDestroy can detach it from
		// fl_content before destroying it. A plain WebViewClient keeps links on the notice page
		// loading inside this view instead of handing them to another app.
		mWebView = new WebView(this);
		mWebView.setWebViewClient(new WebViewClient());
		fl_content.addView(mWebView);
		lv_content = (ListView) findViewById(R.id.lv_content);
		tv_hasread = (TextView) findViewById(R.id.tv_hasread);
		tv_hasread.setOnClickListener(this);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		((TextView) findViewById(R.id.title_name)).setText(R.string.title_notify_detial);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mNoticeId = getIntent().getLongExtra("notice_id", 0);
		mNoticeUrl = getIntent().getStringExtra("notice_url");
		mCommentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		lv_content.setAdapter(mCommentAdapter);
		// Without a notice_url the page area stays blank, but comments and read counts are still
		// requested.
		if (mNoticeUrl != null) {
			mWebView.loadUrl(mNoticeUrl);
		}
		// Both requests go out at once and may answer in either order; onReceive handles each
		// reply on its own.
		getDiscussions();
		getParentList();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("notify_discuss");
		filter.addAction("get_parentlist");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	private void getDiscussions() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		// The id is turned into text by concatenation, e.g. 42 becomes "42".
		params.put("message_id", "" + mNoticeId);
		AppContext.getInstance().mHomeNetManager.nSendGetRequest(
				"/api/v1704t/messages/discussions", params, 1048584);
	}

	private void getParentList() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("message_id", "" + mNoticeId);
		AppContext.getInstance().mHomeNetManager.nSendGetRequest(
				"/api/v1704t/messages/access_list", params, 1048581);
	}

	/**
	 * 发表评论，回复的是公告的全部评论
	 */
	private void postDiscussion() {
		// Trimmed first, so input of only spaces counts as empty and sends nothing.
		String content = et_sendmessage.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtils.showShortToast(this, R.string.comment_content_is_null);
			return;
		}
		// Set before the request goes out. The next notify_discuss reply resets it, whatever its
		// outcome.
		isSending = true;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("message_id", "" + mNoticeId);
		params.put("content", content);
		AppContext.getInstance().mHomeNetManager.sendPostRequest(
				"/api/v1704t/messages/discussion", params, 1048585);
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if (action.equals("notify_discuss")) {
			// The reply is read only when type is 1048581. Any other type leaves handler null and
			// ends in the network-error toast.
			CommentHandler handler = type == 1048581 ? (CommentHandler) bundle
					.getSerializable("notify_discuss") : null;
			if (handler != null && handler.code == 0 && handler.data != null) {
				showDiscussions(handler.data.discussions);
				// Only a reply that follows a post clears the input and tells the notice list to
				// update, so the initial load sends no broadcast.
				if (isSending) {
					et_sendmessage.setText("");
					Bundle data = new Bundle();
					data.putSerializable("message_refresh_discuss", handler.data);
					AppContext.getInstance().sendBroadcast("message_refresh_discuss",
							1048581, data);
				}
			} else if (handler != null && handler.message != null) {
				// A failed reply shows the server's own message when it has one, otherwise the
				// generic network error.
				ToastUtils.showShortToast(this, handler.message);
			} else {
				ToastUtils.showShortToast(this, R.string.tips_network_error);
			}
			// Cleared on success and failure alike, so a failed post can be tried again.
			isSending = false;
		} else if (action.equals("get_parentlist")) {
			ParentListHandler handler = type == 1048581 ? (ParentListHandler) bundle
					.getSerializable("parent_list") : null;
			if (handler != null && handler.code == 0 && handler.data != null) {
				mParentList = handler.data;
				// size() counts a missing list as 0, e.g. reads null and three unread parents give
				// counts 0 and 3.
				tv_hasread.setText(getString(R.string.notice_read_unread,
						size(mParentList.reads), size(mParentList.unreads)));
			} else {
				ToastUtils.showShortToast(this, R.string.tips_network_error);
			}
		}
	}

	private void showDiscussions(List<AlbumDiscussion> discussions) {
		// The list is rebuilt from scratch on each reply, and a null list leaves it empty.
		// ArrayAdapter refreshes the ListView on each clear and add.
		mCommentAdapter.clear();
		if (discussions != null) {
			for (AlbumDiscussion discussion : discussions) {
				mCommentAdapter.add(discussion.name + "：" + discussion.text);
			}
		}
	}

	private int size(List<Parent> parents) {
		return parents != null ? parents.size() : 0;
	}

	/**
	 * 已读和未读的家长
	 */
	private void showParentList() {
		if (mParentList == null) {
			return;
		}
		// Items run in this order: read heading, read parents, unread heading, unread parents. An
		// empty group gets one placeholder line, so every heading has something under it.
		List<String> items = new ArrayList<String>();
		items.add(getString(R.string.title_parentlist_hasreads));
		addParents(items, mParentList.reads);
		items.add(getString(R.string.title_parentlist_unreads));
		addParents(items, mParentList.unreads);
		new AlertDialog.Builder(this).setTitle(R.string.title_parentlist)
				.setItems(items.toArray(new String[items.size()]), null)
				.setPositiveButton(R.string.btn_dialog_sure, null).show();
	}

	private void addParents(List<String> items, List<Parent> parents) {
		// Null and empty lists are treated alike.
		if (parents == null || parents.size() == 0) {
			items.add(getString(R.string.tips_parentlist_null));
			return;
		}
		for (Parent parent : parents) {
			// Each parent shows as role and mobile number separated by two spaces.
			items.add(parent.role + "  " + parent.mobile);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_send:
			postDiscussion();
			break;
		case R.id.tv_hasread:
			showParentList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Removed from its parent before destroy(), since a WebView is meant to be detached before
		// it is destroyed.
		fl_content.removeView(mWebView);
		mWebView.destroy();
		super.onDestroy();
	}
}
