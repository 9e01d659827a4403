/*
 * Shows a teacher's notice list by combining a local database cache with server requests. initData
 * fills the adapter from cache. Each onResume runs GetDataTask, which prepends newer cached rows
 * and then asks the server for anything above the database's highest id. Server replies arrive as
 * broadcasts in onReceive, which stores them and adds them to the adapter. Pulling up pages older
 * rows from the database first and only queries the server when none remain, while CheckDeleteTask
 * removes shown notices the server reports deleted. Deleting goes deleteNotice, then the dialog,
 * then handleDeleteNotice, and the notice_delete broadcast, all sharing the notice field.
 */
package com.syvitia.android.schoolnotice;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.Comment;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.manager.AppTipsManager;
import com.syvitia.android.net.handler.MessageRrefreshHanlder;
import com.syvitia.android.net.handler.NotifyHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.service.RefreshMessageService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.SendNoticeActivity;
import com.syvitia.android.ui.adapter.NotifyAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NotifyActivity extends BaseActivity implements
		ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener ,View.OnClickListener{

	private List<Notice> notices;
	private PullToRefreshListView mPTRListview;
	private NotifyAdapter mAdapter;
	public ImageLoader mImageLoader;
	private NoticeDbUtils mNoticeDbUtils;
	private View iback;
	private View mTitleBar;
	private View mDefaultPage;
	private AppTipsManager mAppTipsManager;
	/**
	 * Notice waiting to be deleted: deleteNotice sets it, handleDeleteNotice sends it, and the
	 * notice_delete branch of onReceive removes it. Only one is tracked, so a second deleteNotice
	 * before the reply replaces the first.
	 */
	private Notice notice;
	private boolean isRequestNew = true;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_notify;
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mPTRListview = (PullToRefreshListView) findViewById(R.id.lv_notify);
		mTitleBar = findViewById(R.id.title_bar);
		mDefaultPage = findViewById(R.id.default_page);
		iback = (ImageButton) findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(this);
		Button send_notice = (Button) findViewById(R.id.send_notice);
		send_notice.setVisibility(View.VISIBLE);
		send_notice.setOnClickListener(this);
		// Must run after mPTRListview is assigned above, because it attaches the listeners to that
		// view.
		initListView();
	}

	@Override
	protected void initTitle() {
		((TextView) mTitleBar.findViewById(R.id.title_name))
				.setText(R.string.title_notify);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mNoticeDbUtils = new NoticeDbUtils();
		mImageLoader = new ImageLoader(mCurrentActivity, -1);
		mImageLoader.setFadeInImage(true);
		mAdapter = new NotifyAdapter(mCurrentActivity, mImageLoader,
				this);
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(mDefaultPage);
		// Cached notices are shown at once, before any network reply; CheckDeleteTask then drops
		// any the server has removed.
		List<Notice> cacheNotices = mNoticeDbUtils.queryLatestNotice();
		if (cacheNotices.size() != 0) {
			mAdapter.notices.addAll(cacheNotices);
			new CheckDeleteTask(cacheNotices).execute();
		} else {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING,
					R.string.tips_in_loading, false);
		}
		mPTRListview.getRefreshableView().setAdapter(mAdapter);
	}

	private void initListView() {
		// Only pull-up is enabled, so loading older pages is the only refresh gesture;
		// onPullDownToRefresh just updates the label.
		mPTRListview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		// ADD Pull Refresh listener
		PullToRefreshBase.OnRefreshListener2<RefreshListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				setPulltoRefreshTime(refreshView);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				setPulltoRefreshTime(refreshView);
				new GetNextPageTask().execute();
			}

		};
		mPTRListview.setOnRefreshListener(onRefreshListener2);

		mPTRListview.setOnItemClickListener(this);
	}

	private void setPulltoRefreshTime(
			PullToRefreshBase<RefreshListView> refreshView) {
		// Label is the current date and time in abbreviated form, shown as the last-updated text
		// of the refresh header.
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These six actions are the ones onReceive branches on.
		filter.addAction("notice");
		filter.addAction("switch_classes");
		filter.addAction("message_refresh");
		filter.addAction("message_refresh_discuss");
		filter.addAction("cache_clear");
		filter.addAction("notice_delete");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An adapter that already has items hides the tip; an empty one keeps the loading tip
		// until a reply arrives.
		if (mAdapter.getCount() > 0) {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
		} else {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING,
					R.string.tips_in_loading, true);
		}
		Intent intent = new Intent(mCurrentActivity, RefreshMessageService.class);
		// Every return to the foreground restarts the refresh service and GetDataTask, so the
		// local cache and the server are both checked again each time.
		startService(intent);
		new GetDataTask().execute();
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		// Called for every broadcast, whatever its action, so any pull-up spinner stops even when
		// the broadcast is unrelated.
		mPTRListview.onRefreshComplete();
		// 1048582: latest notices, 1048583: next page
		if (action.equals("notice") && type != 1048580) {
			NotifyHandler handler = (NotifyHandler) bundle
					.get("notify");
			List<Notice> datas = handler.data;
			// A successful reply with data is saved to the database and prepended at index 0. An
			// empty reply shows the no-data tip, and only its last argument depends on whether
			// items are already shown.
			if (type == Config.RequestAction.NOTIFY_NEW) {
				if (handler.code == 0) {
					if (datas != null && datas.size() > 0) {
						mNoticeDbUtils.insertNotices(datas);
						mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS,
								-1, true);
						mAdapter.addData(datas, 0);
						mAdapter.notifyDataSetChanged();
					} else {
						if (mAdapter.getCount() > 0) {
							mAppTipsManager.showTips(
									Config.AppTipsState.STATE_NO_DATA,
									R.string.tips_data_null, true);
						} else {
							mAppTipsManager.showTips(
									Config.AppTipsState.STATE_NO_DATA,
									R.string.tips_data_null, false);
						}
					}
				} else {
					// On a server error, a list that already shows cached items just hides the tip
					// rather than replacing the list with an error page.
					if (mAdapter.getCount() > 0) {
						mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS,
								-1, true);
					} else {
						mAppTipsManager.showTips(
								Config.AppTipsState.STATE_SERVIER_ERROR,
								R.string.tips_server_error, false);
					}
				}
			}
			// Older pages are appended at the end (index -1). Any non-null list is stored, even an
			// empty one, and errors show a toast instead of a page tip.
			if (type == Config.RequestAction.NOTIFY_OLD) {
				if (type == Config.RequestAction.NOTIFY_OLD) {
					if (handler.code == 0) {
						if (datas != null) {
							mNoticeDbUtils.insertNotices(datas);
							mAdapter.addData(datas, -1);
							mAdapter.notifyDataSetChanged();
						}
					} else {
						ToastUtils.showLongToast(mCurrentActivity,
								R.string.tips_server_error);
					}
				}
			}
		}else if (action.equalsIgnoreCase("switch_classes")) {
			onSwitchClasses();
		}else if (action.equals("message_refresh")) {
			MessageRrefreshHanlder handler = (MessageRrefreshHanlder) bundle
			.getSerializable("message_refresh");
			if (handler != null) {
				mAdapter.refreshMessageReadsAndDiscusses(handler
						.data);
			}
		}else if (action.equalsIgnoreCase("message_refresh_discuss")) {
			Comment comment = (Comment) bundle
			.getSerializable("message_refresh_discuss");
			if (comment != null) {
				mAdapter.refreshMessageDiscusses(comment);
			}
		}else if (action.equalsIgnoreCase("cache_clear")) {
			clearCache();
		}else if (action.equalsIgnoreCase("notice_delete")) {
			// Only type 1048581 is handled as a delete reply; any other type shows the
			// server-error tip. Code 0 removes the stored notice from adapter and database, code
			// -1 shows the server-error tip, and any other result shows the server's message or a
			// fallback string as a toast.
			if(type == 1048581){
				ResultHandler handler = (ResultHandler) bundle.get("notify_delete");
				if(handler!=null && handler.code == 0){
					mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS,
							-1, true);
					// The entry removed is whatever the notice field holds when the reply arrives,
					// not an id carried in the reply.
					if(notice!=null){
						mAdapter.deleteData(notice);
						mAdapter.notifyDataSetChanged();
						mNoticeDbUtils.deleteNotice(notice);
					}
				}else if(handler != null && handler.code == -1){
					mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR,
							R.string.tips_server_error, true);
				}else {
					mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS,
							-1, true);
					if(handler != null && handler.message!=null){
						ToastUtils.showShortToast(NotifyActivity.this, handler.message);
					}else {
						ToastUtils.showShortToast(NotifyActivity.this, R.string.tips_server_error);
					}
				}
			}else {
				mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR,
						R.string.tips_server_error, true);
			}
		}
		else {
			// Any other action ends here with the network-error tip, including a "notice"
			// broadcast of type 1048580.
			if (mAdapter.getCount() > 0) {
				mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR,
						R.string.tips_network_error, true);
			} else {
				mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR,
						R.string.tips_network_error, false);
			}
		}
	}

	/**
	 * Reads cached notices whose id is above the newest one shown (index 0), or above 0 when the
	 * adapter is empty, and prepends them.
	 */
	class GetDataTask extends AsyncTask<Void, Void, List<Notice>> {

		@Override
		protected List<Notice> doInBackground(Void... arg0) {
			List<Notice> noticelist = mNoticeDbUtils
					.queryNoticesGtMessageId(mAdapter.getCount() > 0 ? mAdapter
							.getItem(0).getG_message_id() : 0);
			return noticelist;
		}

		@Override
		protected void onPostExecute(List<Notice> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				mAdapter.addData(result, 0);
				mAdapter.notifyDataSetChanged();
				new CheckDeleteTask(result).execute();
			}
			// Always runs, even when the cache gave nothing new, and uses the database's highest
			// id rather than the adapter's. The reply comes back through onReceive.
			getNotice(mNoticeDbUtils.getMaxNoticeId(),
					Config.RequestAction.NOTIFY_NEW);
		}

	}

	/**
	 * Asks the server which of the given message ids were deleted, then removes those from the
	 * database and the adapter.
	 */
	class CheckDeleteTask extends AsyncTask<Void, Void, List<Long>> {

		List<Notice> notices = new ArrayList<Notice>();;

		public CheckDeleteTask(List<Notice> mlist) {
			// The ids to send are copied into this task's own list, so later changes to the
			// caller's list do not change them.
			notices.addAll(mlist);
		}

		@Override
		protected List<Long> doInBackground(Void... voids) {
			List<Long> data = null;
			if (notices != null && notices.size() > 0) {
				TreeMap<String, String> params_map = new TreeMap<String, String>();
				String message_ids = "";
				// Builds a comma-separated id list; for notices with ids 12, 9 and 5 the parameter
				// becomes "12,9,5".
				for (int i = 0; i < notices.size(); i++) {
					if (i == 0) {
						message_ids = notices.get(i).getG_message_id() + "";
					} else {
						message_ids += ("," + notices.get(i).getG_message_id());
					}
				}
				params_map.put("message_ids", message_ids);
				String result = AppContext.getInstance().mHomeNetManager
						.sendHttpGetRequest(
								"/api/v1704t/messages/fresh_delete_message", params_map);
				Log.i("notice", "-----aaaaaaaaa--------" + result);
				CheckDeleteHandle handle = new Gson().fromJson(result,
						CheckDeleteHandle.class);
				// A null parse result or a non-zero code leaves data null, and onPostExecute then
				// removes nothing.
				if (handle != null && handle.code == 0) {
					data = handle.data;
				}
			}
			return data;
		}

		@Override
		protected void onPostExecute(List<Long> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				// Each reported id is deleted from the database one at a time, then all of them
				// are removed from the adapter in one call.
				for (int i = 0; i < result.size(); i++) {
					mNoticeDbUtils.deleteNoticeByMessageID(result.get(i));
				}
				mAdapter.deleteDataByID(result);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> mAdapterView, View view, int position,
			long arg3) {
		// The adapter item is read at position - 1, so list position 1 maps to adapter index 0.
		Notice notice = mAdapter.getItem(position - 1);
		Intent intent = new Intent(NotifyActivity.this, NotifyDetailActivity.class);
		intent.putExtra("notice_id", notice.getG_message_id());
		intent.putExtra("notice_url", notice.getUrl());
		System.out.println(notice.getUrl());
		intent.putExtra("isNotification", false);
		startActivity(intent);
	}

	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}

	/**
	 * 分页取数据
	 */
	class GetNextPageTask extends AsyncTask<Void, Void, List<Notice>> {

		@Override
		protected List<Notice> doInBackground(Void... arg0) {
			List<Notice> list = null;
			// The id of the last shown notice is the paging cursor; an empty adapter gives a null
			// result and no request.
			if (mAdapter.notices != null && mAdapter.getCount() > 0) {
				long message_id = mAdapter.notices
						.get(mAdapter.getCount() - 1).getG_message_id();
				list = getDatasFromDB(message_id);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Notice> result) {
			super.onPostExecute(result);
			mPTRListview.onRefreshComplete();
			// A null result only stops the spinner.
			if (result != null) {
				if (result.size() > 0) {
					mAdapter.addData(result, -1);
					mAdapter.notifyDataSetChanged();
					new CheckDeleteTask(result).execute();
				} else {
					// Example: the last shown id is 40 and the database has nothing below 40, so
					// getNotice(40, NOTIFY_OLD) sends old=40 and the reply is appended in
					// onReceive.
					getNotice(
							mAdapter.notices.get(mAdapter.getCount() - 1)
									.getG_message_id(),
							Config.RequestAction.NOTIFY_OLD);
				}
			}
		}

	}

	/**
	 * 从这个id以前取数据,分页
	 * 
	 * @param append_mess_id
	 */
	private List<Notice> getDatasFromDB(long append_mess_id) {
		return mNoticeDbUtils.queryByIdLess(append_mess_id);
	}

	/**
	 * 请求公告数据
	 * 
	 * @param g_message_id
	 * @param type
	 */
	private void getNotice(long g_message_id, int type) {
		// Only "new" or "old" is added, depending on type; any other type sends just teacher_id
		// and clase_id. The type passed on to nSendGetRequest is what onReceive matches against.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("teacher_id", ""
				+ AppContext.getInstance().mAccountManager.getUUid());
		params.put("clase_id", ""
				+ AppContext.getInstance().mAccountManager.getClassId());
		if (type == Config.RequestAction.NOTIFY_NEW) {
			params.put("new", "" + g_message_id);
		} else if (type == Config.RequestAction.NOTIFY_OLD) {
			params.put("old", "" + g_message_id);
		}
		AppContext.getInstance().mHomeNetManager.nSendGetRequest(
				"/api/v1704t/messages", params, type);
	}

	private Dialog SendTypedialog;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_notice:
			Intent intent = new Intent(mCurrentActivity, SendNoticeActivity.class);
			startActivity(intent);
			break;
		case R.id.back://返回
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onSwitchClasses() {
		super.onSwitchClasses();
		setClassesName(AppContext.getInstance().mAccountManager.getCurrentClassesName());
		mAdapter.notices.clear();
		mNoticeDbUtils = new NoticeDbUtils();
		List<Notice> cacheNotices = mNoticeDbUtils.queryLatestNotice();
		if (cacheNotices.size() != 0) {
			mAdapter.notices.addAll(cacheNotices);
			mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS,
					-1, true);
			new CheckDeleteTask(cacheNotices).execute();
		} else {
			mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING,
					R.string.tips_in_loading, false);
		}
		// Notifies in both branches, because the list was cleared even when the cache is empty.
		mAdapter.notifyDataSetChanged();
		getNotice(mNoticeDbUtils.getMaxNoticeId(), Config.RequestAction.NOTIFY_NEW);
	}
	@Override
	public void clearCache() {
		super.clearCache();
		// Only the in-memory list is emptied and redrawn here.
		mAdapter.notices.clear();
		mAdapter.notifyDataSetChanged();
	}
	public void deleteNotice(Notice notice_delete) {
		// A null argument does nothing, and no dialog is shown.
		if(notice_delete!=null){
			notice = notice_delete;
			showDeleatDialog();
		}
	}
	private void showDeleatDialog() {
		// The message fills the format argument with "公告". The negative button has no listener, so
		// it only closes the dialog.
		AlertDialog mDeleateDialog = new AlertDialog.Builder(mCurrentActivity)
		.setTitle(R.string.btn_delete)
		.setMessage(getString(R.string.add_filter_del_dialog_message,"公告"))
		.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleDeleteNotice();
			}
		})
		.setNegativeButton(R.string.btn_dialog_dismiss, null)
		.create();
		mDeleateDialog.show();
	}
	/**
	 * 删除公告
	 */
	public void handleDeleteNotice() {
		if(notice!=null){
			long messid = notice.getG_message_id();
			mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING,
					R.string.add_filter_del, false);
			String teacher_id = "teacher_id="+AppContext.getInstance().mAccountManager.getUUid();
			// Example: message id 57 and teacher uuid u give the path "/57?teacher_id=u".
			String path = "/"+messid +"?"+teacher_id;
			// The loading tip shown above stays until the notice_delete broadcast replaces it in
			// onReceive.
			AppContext.getInstance().mHomeNetManager.sendDeleteRequest(
					"/api/v1704t/messages", path, Config.RequestAction.NOTIFY_DELETE);
		}
	}

}
