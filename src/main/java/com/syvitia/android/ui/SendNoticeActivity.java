package com.syvitia.android.ui;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.net.handler.UpdateNoticeHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 给当前班级发通知：标题、内容。通知发到/api/v1704t/messages，结果是广播messages（UpdateNoticeHandler）。
 */
public class SendNoticeActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_title;
	private EditText et_text;
	private ProgressDialog mProgress;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sendnotice_layout;
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send_notice).setOnClickListener(this);
		et_title = (EditText) findViewById(R.id.et_title);
		et_text = (EditText) findViewById(R.id.et_text);
	}

	@Override
	protected void initTitle() {
		((TextView) findViewById(R.id.title_name)).setText(R.string.title_send_notice);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("messages");
		filter.addAction("switch_classes");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send_notice:
			sendNotice();
			break;
		default:
			break;
		}
	}

	private void sendNotice() {
		String title = et_title.getText().toString().trim();
		String content = et_text.getText().toString().trim();
		if (title.length() == 0) {
			ToastUtils.showShortToast(this, R.string.tips_title_null);
		} else if (content.length() == 0) {
			ToastUtils.showShortToast(this, R.string.tips_notice_content_null);
		} else {
			showProgressDialog();
			publishNotice(title, content, new ArrayList<String>());
		}
	}

	/**
	 * 发布通知：内容转成html，图片接在文字后面，第一张图片作封面
	 */
	private void publishNotice(String title, String content, List<String> urls) {
		StringBuilder html = new StringBuilder(TextUtils.htmlEncode(content).replace("\n", "<br/>"));
		for (String url : urls) {
			html.append("<br/><img src=\"").append(url).append("\"/>");
		}
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
		params.put("clase_id", "" + AppContext.getInstance().mAccountManager.getClassId());
		params.put("title", title);
		params.put("content", html.toString());
		if (urls.size() > 0) {
			params.put("image_url", urls.get(0));
		}
		AppContext.getInstance().mHomeNetManager.sendPostRequest("/api/v1704t/messages", params, 1048584);
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if (action.equals("messages")) {
			dismissProgressDialog();
			UpdateNoticeHandler handler = type == 1048581 ? (UpdateNoticeHandler) bundle
					.getSerializable("update_notice_key") : null;
			if (handler != null && handler.code == 0) {
				ToastUtils.showShortToast(this, R.string.tips_notice_send_success);
				finish();
			} else if (handler != null && handler.message != null) {
				ToastUtils.showShortToast(this, handler.message);
			} else {
				ToastUtils.showShortToast(this, R.string.tips_notice_send_false);
			}
		} else if (action.equals("switch_classes")) {
			onSwitchClasses();
		}
	}

	private void showProgressDialog() {
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setMessage(getString(R.string.tips_submiting));
			mProgress.setCancelable(false);
		}
		mProgress.show();
	}

	private void dismissProgressDialog() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
}
