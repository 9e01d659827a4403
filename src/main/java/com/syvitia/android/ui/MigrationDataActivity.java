/*
 * Asks the user to authorize moving an account's data, posts the request and handles the reply,
 * which arrives as a broadcast. initData reads the Account from the intent. The agree button shows
 * a loading dialog and sends a teacher_id POST, while refuse just closes the screen. The
 * notify_nigration_data broadcast, registered through setBroadcastFilter and registerReceiver,
 * reaches onReceive. onReceive hides the dialog and, on a zero result code, logs the account in
 * and opens the class list with its classes.
 */
package com.syvitia.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class MigrationDataActivity extends BaseActivity{
	private ProgressDialog mLoadingDialog;
	private TextView tv_title_name;
	private Button btn_refuse;
	private Button btn_agree;
	private Account mAccount;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_migration_data;
	}

	@Override
	protected void initTitle() {
		tv_title_name.setText("迁移数据授权");
	}

	@Override
	protected void findViewById() {
		View titleView = findViewById(R.id.migration_title_bar);
		tv_title_name = (TextView) titleView.findViewById(R.id.title_name);
		
		btn_refuse = (Button) findViewById(R.id.btn_migration_refuse);
		btn_refuse.setOnClickListener(mOnClickListener);
		btn_agree = (Button) findViewById(R.id.btn_migration_agree);
		btn_agree.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAccount = (Account) getIntent().getSerializableExtra("appaccount_message");
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("notify_nigration_data");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
	@Override
	public void onReceive(String action, int total, Bundle bundle) {
		super.onReceive(action, total, bundle);
		if(action.equalsIgnoreCase("notify_nigration_data")){
			// Hides the dialog shown by handlePostData, if it is still showing.
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.cancel();
			}
	    	 // When total equals 1048580 only the network-error toast is shown; otherwise the
	    	 // ResultHandler is read from the bundle.
	    	 if (total != 1048580) {
	               	// A null result shows no toast; code -1 gets the invalid-request message and
	               	// other nonzero codes the generic failure text.
	               	ResultHandler result = (ResultHandler) bundle.get("bundle_migration_data");
	               	//迁移数据成功
	               	if (result != null && result.code == 0) {
	               		ToastUtils.showLongToast(mCurrentActivity, "迁移数据成功！");
	               		// Copies the account's classes into an ArrayList so they can travel as an
	               		// intent extra to ClassListActivity before this screen finishes.
	               		ArrayList<Classes> allclasses= new ArrayList<Classes>();
	               		allclasses.addAll(mAccount.classes);
	               		AppContext.getInstance().mAccountManager.LoginSuccess(mAccount,false);
	               		Intent intent = new Intent(mCurrentActivity, ClassListActivity.class);
	               		intent.putExtra("classes_list", allclasses);
	               		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	               		finish();
	               	}else if(result != null && result.code == -1){
	               		ToastUtils.showLongToast(mCurrentActivity, R.string.invalid_request);
	               	}else if(result != null){
	               		ToastUtils.showLongToast(mCurrentActivity, "迁移数据失败,请稍后重试！");
	               	}
	               } else {
	            	   ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
	           }
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_migration_refuse:
				finish();
				break;
			case R.id.btn_migration_agree:
				handlePostData();
				break;
			default:
				break;
			}
		}
	};
	
	private void handlePostData(){
		// Without an account nothing is sent and the loading dialog is not shown.
		if (mAccount != null) {
			switchLoadingDialog(R.string.tips_in_loading);
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("teacher_id", ""+mAccount.getUser_id());
			// No reply is returned here; it comes back through onReceive, which cancels the dialog
			// opened just above.
			AppContext.getInstance().mHomeNetManager.sendPostRequest("/api/v1704t/users/welcome_to_chbb", params);
		}else{
			ToastUtils.showLongToast(mCurrentActivity, "账户信息错误！");
		}
	}
	
	 // Toggles the loading dialog: hides it if showing, otherwise shows it with the given tip
	 private void switchLoadingDialog(int lodingTipsId) {
			// Created once and kept; touches outside do not dismiss it, so the user waits for the
			// broadcast.
			if (mLoadingDialog == null) {
				mLoadingDialog = new ProgressDialog(mCurrentActivity);
				mLoadingDialog.setCanceledOnTouchOutside(false);
			}
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.cancel();
			} else {
				mLoadingDialog.setMessage(getResources().getString(lodingTipsId));
				mLoadingDialog.show();
			}
		}

}
