/*
 * Lets the teacher write a total comment for one homework and post it together with that
 * homework's id. The id comes from the launching intent. The result arrives later as the
 * "notify_hw_totalcomment" broadcast, which dismisses the progress dialog and then either closes
 * the screen on success or shows a message.
 */
package com.syvitia.android.homework;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the teacher's total comment on one homework; a new comment replaces the old one.
 */
public class PublishTotalCommentActivity extends BaseActivity {
	private ImageButton iback;
	private TextView titleName;
	private TextView isend;
	private EditText et_input_totalcomment;
	private ProgressDialog mProgress;
	/**
	 * From the "comment_homework_id" extra; 0 means it was absent and nothing is sent.
	 */
	private int homework_id;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_homework_publish_totalcomment;
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("notify_hw_totalcomment");
	}

	@Override
	protected void initTitle() {
		titleName.setText("总评");
	}

	@Override
	protected void findViewById() {
		iback = (ImageButton) findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(onClickListener);
		titleName = (TextView) findViewById(R.id.title_name);
		isend = (TextView) findViewById(R.id.tv_setting);
		isend.setText("发布");
		isend.setVisibility(View.VISIBLE);
		isend.setOnClickListener(onClickListener);
		et_input_totalcomment = (EditText) findViewById(R.id.et_input_totalcomment);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		homework_id = getIntent().getIntExtra("comment_homework_id", 0);
	}

	public void sendTotalComment() {
		String content = et_input_totalcomment.getText().toString().trim();
		// Empty or whitespace-only input is refused with a toast; with homework_id 0 the method
		// returns without a toast or a request.
		if (content.length() == 0) {
			ToastUtils.showLongToast(this, "请输入总评的内容！");
		} else if (homework_id != 0) {
			// The dialog stays up until the broadcast handler dismisses it.
			showProgressDialog();
			JSONObject json = new JSONObject();
			try {
				json.put("homework_id", homework_id);
				json.put("comment", content);
				AppContext.getInstance().mHomeNetManager.
					sendPostJsonRequest("/HomeworkService/v1/teacher/comment_homework", json, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tv_setting:
				sendTotalComment();
				break;
			}
		}
	};

	@Override
	public void onReceive(String action, int result, Bundle bundle) {
		super.onReceive(action, result, bundle);
		// Only this action is added in setBroadcastFilter, but the name is still checked before
		// the bundle is read.
		if (action.equalsIgnoreCase("notify_hw_totalcomment")) {
			dismessProgressDialog();
			// A result of 1048580 counts as failure without reading the bundle.
			if (result == 1048580) {
				ToastUtils.showLongToast(this, "发布作业总评失败！");
			} else {
				// The reply text under "bundle_hw_totalcomment" is parsed as a ResultHandler; a
				// null parse is reported as failure.
				String resultdata = (String) bundle.get("bundle_hw_totalcomment");
				ResultHandler resultHandler = new Gson().fromJson(resultdata, ResultHandler.class);
				if (resultHandler != null) {
					// Code 0 closes the screen; other codes show the server's message and keep the
					// typed text for another try.
					if (resultHandler.code == 0) {
						ToastUtils.showLongToast(this, "发布作业总评成功！");
						finish();
					} else {
						ToastUtils.showLongToast(this, resultHandler.message);
					}
				} else {
					ToastUtils.showLongToast(this, "发布作业总评失败！");
				}
			}
		}
	}

	private void showProgressDialog() {
		// Created on first use and reused afterwards.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}
		mProgress.show();
	}

	private void dismessProgressDialog() {
		// Acts only on a dialog that is showing, so extra calls do nothing.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
}
