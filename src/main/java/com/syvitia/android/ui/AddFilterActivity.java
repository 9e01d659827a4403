/*
 * Shows the filter words for a chat group and lets the user add one by typing it or delete one by
 * long-pressing it. onResume fetches the list with GetFilterTask while the adapter is empty. The
 * commit button sends the word with PostFilterTask and puts the returned entry at the top. The
 * delete dialog sends the chosen entry's id with DelFilterTask and removes that entry from the
 * adapter on success. The long-pressed entry is held in the key field between the press and the
 * dialog's button.
 */
package com.syvitia.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.FilterKey;
import com.syvitia.android.net.handler.FilterKeyHandler;
import com.syvitia.android.net.handler.FilterKeysHandler;
import com.syvitia.android.net.handler.JsonHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.AddFilterAdapter;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.TreeMap;

/**
 * Lets the user add and delete filter words for a chat group. Loading, adding and deleting each
 * run as an AsyncTask; each task's start calls showProgressDialog, and its finish dismisses the
 * dialog.
 */
public class AddFilterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemLongClickListener {

	private TextView mTitleNameTv;
	private EditText mFilterEv;
	private Button mCommitBt;
	private AddFilterAdapter mAdapter;
	private ListView mFilterLv;
	private ProgressDialog mProgress;
	private TextView mFilterListTipsTv;
	/**
	 * Read from the "group_id" extra, defaulting to 0 when the extra is absent.
	 */
	private int mGroupId;
	/**
	 * Read from the "group_name" extra in initData and shown as the title by initTitle.
	 */
	private String group_name;

	@Override
	public void onClick(View v) {
		if (R.id.bt_commit_filter == v.getId()) {
			// 提交
			String filter = mFilterEv.getText().toString();
			// TextUtils.isEmpty only checks for null or length zero, so text made only of spaces
			// passes this check and is sent.
			if (TextUtils.isEmpty(filter)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_is_null);
			} else {
				// The dialog is shown before the task starts and PostFilterTask.onPostExecute
				// dismisses it; because showProgressDialog toggles, a call made while another
				// task's dialog is still visible closes that dialog instead.
				showProgressDialog(R.string.add_filter_post);
				String[] params = new String[] { filter };
				new PostFilterTask().execute(params);
			}
		} else if (R.id.back == v.getId()) {
			onBackPressed();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_filter;
	}

	@Override
	protected void initTitle() {
		findViewById(R.id.title_class).setVisibility(View.GONE);
		mTitleNameTv = (TextView) findViewById(R.id.title_name);
		mTitleNameTv.setText(group_name);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// group_name is set here, so initTitle shows it only if initTitle runs after initData.
		group_name = intent.getExtras().getString("group_name");
		mGroupId = intent.getIntExtra("group_id", 0);
		// Uses mFilterLv, so findViewById must already have run.
		mAdapter = new AddFilterAdapter(mCurrentActivity);
		mFilterLv.setAdapter(mAdapter);
	}

	@Override
	protected void findViewById() {
		mFilterEv = (EditText) findViewById(R.id.et_filter);
		mCommitBt = (Button) findViewById(R.id.bt_commit_filter);
		mCommitBt.setOnClickListener(this);
		mFilterLv = (ListView) findViewById(R.id.filter_list);
		mFilterLv.setOnItemLongClickListener(this);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		mFilterListTipsTv = (TextView) findViewById(R.id.filter_list_tips);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading runs only while the list is empty, so returning to a loaded screen keeps its
		// entries, while a group with no words or a failed load is fetched again on every resume.
		if (mAdapter.getCount() == 0) {
			// -1 selects the default loading message in showProgressDialog.
			showProgressDialog(-1);
			new GetFilterTask().execute();
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	/**
	 * Toggles the one shared dialog. If it is showing, it is cancelled and stringId is ignored.
	 * Otherwise it is shown with the given message, or with the loading message when stringId is
	 * -1.
	 */
	private void showProgressDialog(int stringId) {
		// Created lazily and reused by every task; being cancelable lets back close it while the
		// task keeps running, and the task's later dismiss then finds nothing to close.
		if (mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setCancelable(true);
			mProgress.setCanceledOnTouchOutside(false);
		}

		if (mProgress.isShowing()) {
			mProgress.cancel();
		} else {
			if (stringId != -1) {
				mProgress.setMessage(getString(stringId));
			} else {
				mProgress.setMessage(getString(R.string.add_filter_loading));
			}
			mProgress.show();
		}
	}

	class PostFilterTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			// The word goes to the server under the "name" key; the reply is parsed in
			// onPostExecute on the UI thread.
			paramsMap.put("name", params[0]);
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/filter_word", paramsMap);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Closes the dialog opened in onClick, if the user has not cancelled it already.
			mProgress.dismiss();
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				FilterKeyHandler handler = gson.fromJson(result, FilterKeyHandler.class);
				if (handler != null) {
					// "e0000" means added and "e2026" means the word already exists, both compared
					// ignoring case; any other code gets the generic failure toast, and a null
					// parse result shows no toast at all.
					if ("e0000".equalsIgnoreCase(handler.code)) {
						// 添加成功，显示在列表 并toast 提示
						ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_success);
						// The input is cleared only on success, so a word that failed to post
						// stays in the field for another try.
						mAdapter.addTop(handler.data);
						mAdapter.notifyDataSetChanged();
						mFilterEv.setText("");
					} else if ("e2026".equalsIgnoreCase(handler.code)) {
						ToastUtils.showLongToast(mCurrentActivity, R.string.filter_word_exists);
					} else {
						ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_failed);
					}
				}
			} else {
				// An empty reply is split by connectivity: with a network the toast reports a
				// network exception, without one it asks the user to check the network.
				if (NetUtils.hasNetwork(mCurrentActivity)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.network_exception);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
				}
			}
		}
	}

	class GetFilterTask extends AsyncTask<Void, Void, FilterKeysHandler> {
		@Override
		protected FilterKeysHandler doInBackground(Void... params) {
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("chat_groups/filter_words", null);
			Gson gson = new Gson();
			FilterKeysHandler handler;
			try {
				// Malformed JSON becomes null, so onPostExecute takes the failure branch instead
				// of the task throwing.
				handler = gson.fromJson(result, FilterKeysHandler.class);
			} catch (JsonSyntaxException e) {
				handler = null;
			}
			LogUtils.e("chat", "get = " + result);
			return handler;
		}

		@Override
		protected void onPostExecute(FilterKeysHandler result) {
			super.onPostExecute(result);
			mProgress.dismiss();
			// Success needs both a parsed handler and code "e0000"; the tip view then shows one of
			// two texts depending on whether data has any entries, while on failure it is hidden
			// and the toast is chosen by connectivity as in PostFilterTask.
			if (result != null && "e0000".equalsIgnoreCase(result.code)) {
				// 成功
				mFilterListTipsTv.setVisibility(View.VISIBLE);
				if (result.data != null && result.data.size() > 0) {
					mFilterListTipsTv.setText(R.string.add_filter_list_tips);
					mAdapter.addDatas(result.data);
					mAdapter.notifyDataSetChanged();
				} else {
					mFilterListTipsTv.setText(R.string.add_filter_list_null_tips);
				}
			} else {
				mFilterListTipsTv.setVisibility(View.GONE);
				// 失败
				if (NetUtils.hasNetwork(mCurrentActivity)) {
					ToastUtils.showLongToast(mCurrentActivity, R.string.network_exception);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The pressed entry is kept in key for the dialog's delete button; returning true consumes
		// the long press.
		key = (FilterKey) mAdapter.getItem(position);
		showDeleteDialog();
		return true;
	}

	private AlertDialog deleteDialog;
	private FilterKey key;

	public void showDeleteDialog() {
		// Built once and reused; its buttons read the key field when clicked, so they act on the
		// most recently long-pressed entry.
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips).setPositiveButton(R.string.btn_delete, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the id is sent; the task captures key itself for the later removal.
					Integer[] params = new Integer[] { key.filter_word_id };
					new DelFilterTask().execute(params);
					showProgressDialog(R.string.add_filter_del);
					deleteDialog.cancel();
				}

			}).setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteDialog.cancel();
				}
			}).create();
		}
		// Toggles like showProgressDialog: a call while visible closes it, otherwise the message
		// is refreshed with the current entry's name before showing.
		if (deleteDialog.isShowing()) {
			deleteDialog.cancel();
		} else {
			deleteDialog.setMessage(getString(R.string.add_filter_del_dialog_message, key.name));
			deleteDialog.show();
		}
	}

	class DelFilterTask extends AsyncTask<Integer, Void, Boolean> {
		/**
		 * Captured when the task is constructed, so a later long press that replaces key does not
		 * change which entry is removed.
		 */
		private final FilterKey mKey = key;

		@Override
		protected Boolean doInBackground(Integer... params) {
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("filter_word_id", "" + params[0].intValue());
			String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("chat_groups/del_filterword", paramsMap);
			LogUtils.e("chat", "del = " + result);
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				JsonHandler handler = gson.fromJson(result, JsonHandler.class);
				if (handler != null) {
					// Only "e0000" yields true; any other code, an empty reply or a null parse
					// yields false and leaves the list unchanged.
					if ("e0000".equalsIgnoreCase(handler.code)) {
						ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_del_success);
						return true;
					} else {
						ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_del_failed);
					}
				}
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.add_filter_filter_del_failed);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgress.dismiss();
			// Removes the captured mKey, not whatever key holds now.
			if (result) {
				mAdapter.removeFilterKey(mKey);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
