/*
 * Lets a teacher post a question with a required title and an optional description. Pressing
 * publish shows a progress dialog and runs PublishQuestionTask. The task posts the title, text and
 * the account's uuid and stores the returned question locally through QaDbUtils. On success the
 * activity finishes; on failure it stays open with a toast.
 */
package com.syvitia.android.ui;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.QaDbUtils;
import com.syvitia.android.net.handler.PostQaHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TreeMap;

public class AskActivity extends BaseActivity implements View.OnClickListener {
	private EditText mAskTitle;
	private EditText mAskDescription;
	private TextView mTitleName;
	private ImageButton mBackBtn;
	private Button mPublicBtn;
	private ProgressDialog mProgress;
	private QaDbUtils mQaDbUtils;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ask_layout;
	}

	@Override
	protected void findViewById() {
		mAskTitle = (EditText) findViewById(R.id.et_ask_title);
		mAskDescription = (EditText) findViewById(R.id.et_ask_text);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mBackBtn = (ImageButton) findViewById(R.id.back);
		mPublicBtn = (Button) findViewById(R.id.jz_ask_public);
		mBackBtn.setVisibility(View.VISIBLE);
		mPublicBtn.setVisibility(View.VISIBLE);
		mBackBtn.setOnClickListener(this);
		mPublicBtn.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.jz_titlename_ask);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// One dialog is built here and reused for every publish; back can cancel it, but the task
		// keeps running and its later dismiss has nothing to close.
		mProgress = new ProgressDialog(mCurrentActivity);
		mProgress.setMessage(getString(R.string.jz_dialog_messag_ask));
		mProgress.setCancelable(true);
		mProgress.setCanceledOnTouchOutside(false);
		mQaDbUtils = new QaDbUtils();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.jz_ask_public:
			String title = mAskTitle.getEditableText().toString();
			String description = mAskDescription.getEditableText().toString();
			// Only the title is required; an empty description is still sent as an empty "text"
			// value.
			if (!TextUtils.isEmpty(title)) {
				mProgress.show();
				new PublishQuestionTask().execute(new String[] { title, description });
			} else {
				ToastUtils.showShortToast(mCurrentActivity, R.string.jz_tips_qatab_cannot_null);
			}
			break;
		}
	}

	class PublishQuestionTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isTrue = false;
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("title", params[0]);
			paramsMap.put("text", params[1]);
			// The account uuid is sent as text under "teacher_id".
			paramsMap.put("teacher_id", AppContext.getInstance().mAccountManager.getUUid() + "");
			String result = AppContext.getInstance().mHomeNetManager.sendHttpPostRequest("/api/v1704t/qa", paramsMap);
			if (!TextUtils.isEmpty(result)) {
				Gson gson = new Gson();
				PostQaHandler handler;
				try {
					// Malformed JSON becomes null and counts as a failure.
					handler = gson.fromJson(result, PostQaHandler.class);
				} catch (JsonParseException e) {
					handler = null;
				}
				if (handler != null) {
					// Success needs code 0 and non-null data; the question is saved to the local
					// database here, off the UI thread, before the task reports true.
					if (handler.code == 0 && handler.data != null) {
						mQaDbUtils.insertQa(handler.data);
						isTrue = true;
					}
				}
			}
			return isTrue;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgress.dismiss();
			// Success closes the screen with no toast; failure keeps it open so the same text can
			// be published again.
			if (result) {
				finish();
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.jz_ask_publish_fail);
			}
		}
	}
}
