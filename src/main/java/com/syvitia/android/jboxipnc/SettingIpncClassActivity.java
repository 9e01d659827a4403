/*
 * Shows the current account's classes in a list; tapping one copies that class's id and name and
 * its school's id and name into the camera object received under the "box_ipnc" extra. It then
 * marks the camera as type "jbox" with status "on", returns it as the result with RESULT_OK and
 * closes. initData reads the current account and the camera, and attaches the adapter to the list
 * view found in findViewById. initTitle dereferences mAccount, so it relies on initData having set
 * it first.
 */
package com.syvitia.android.jboxipnc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.db.common.BoxIpncDbUtils;
import com.syvitia.android.manager.AccountManager;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.adapter.ClassListAdapter;
import com.syvitia.android.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the current account pick one of its classes for the camera passed in as "box_ipnc"; picking
 * a class fills that camera's class and school fields and returns the camera.
 */
public class SettingIpncClassActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private TextView mTitleName;
	private ListView mClassList;
	private Button mLoginClass;
	private TextView mTips;
	private AlertDialog mAlertDialog;

	private Account mAccount;
	/**
	 * The account's own class list; onItemClick indexes it with the tapped row's position, so it
	 * must stay the same list handed to the adapter.
	 */
	private ArrayList<Classes> mClasses;
	private ClassListAdapter mAdapter;
	private AccountManager mAccountManager;
	/**
	 * Camera being configured; null when the caller sent no "box_ipnc" extra, in which case taps
	 * only show an error toast.
	 */
	private IpncInfo ipnc;
	private Account currentAccount;

	private BoxIpncDbUtils boxIpncDbUtils;
	private List<String> list_url;
	private File file;

	private int pos = 0;
	private int inum = 0;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_ipnclist_layout;
	}

	@Override
	protected void findViewById() {
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTips = (TextView) findViewById(R.id.tv_tips);
		mClassList = (ListView) findViewById(R.id.lv_classes_list);
		mClassList.setOnItemClickListener(this);
		mLoginClass = (Button) findViewById(R.id.bt_login_class);
		mLoginClass.setOnClickListener(this);

	}

	protected void initTitle() {
		mTitleName.setText(R.string.title_classeslist);
		// The tips string takes the account name as its format argument; mAccount is null until
		// initData runs, so calling this earlier throws NullPointerException.
		mTips.setText(getResources().getString(R.string.tips_classeslist,mAccount.getName()));

	}

	@Override
	protected void initData(Bundle saveInstanceSate) {

		boxIpncDbUtils = new BoxIpncDbUtils();
		list_url = new ArrayList<String>();

		Intent intent = getIntent();
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		mClasses = (ArrayList<Classes>) mAccount.classes;
		ipnc = (IpncInfo) intent.getSerializableExtra("box_ipnc");

		// Without a class list no adapter is set, the list stays empty and onItemClick can never
		// fire.
		if (mClasses != null) {
			mAdapter = new ClassListAdapter(mCurrentActivity, mClasses);
			mClassList.setAdapter(mAdapter);
		}
		mAccountManager = AppContext.getInstance().mAccountManager;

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
		int viewid = v.getId();
		switch (viewid) {
		case R.id.bt_login_class:
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// A null class entry and a missing camera end in the same error toast, and the screen
		// stays open.
		Classes mClass = mClasses.get(position);
		if (mClass != null) {
			if(ipnc!=null){
				updataData(mClass);
			}else{
				ToastUtils.showLongToast(mCurrentActivity,"数据错误！");
			}
		} else {
			ToastUtils.showLongToast(mCurrentActivity,"数据错误！");
		}
	}

	/**
	 * Fills the camera's class and school, sets type and status to "jbox" and "on", and hands the
	 * camera back as the result "box_ipnc".
	 */
	public void updataData(Classes selectedClasses) {

		// String.valueOf never returns null, so the check below only skips the update when the id
		// text is empty.
		String class_id = String.valueOf(selectedClasses.getClase_id());
		if (class_id != null && class_id.length() > 0) {

			ipnc.setClassID(class_id);
			ipnc.setClassName(selectedClasses.getName());
			ipnc.setSchoolID(String.valueOf(selectedClasses.getSchool_id()));
			ipnc.setSchoolName(selectedClasses.getSchool_name());
			ipnc.setType("jbox");
			ipnc.setStatus("on");
			// The caller reads the updated camera back from the result extra "box_ipnc"; finish()
			// then closes this list.
			setResult(RESULT_OK, new Intent().putExtra("box_ipnc", ipnc));
			finish();

		}

	}

	/**
	 * Shows a one-button tip; with tag 1 the button also closes the activity, and with any other
	 * tag it only dismisses the dialog.
	 */
	public void showDialog(String msg,final int tag) {

		mAlertDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips).setMessage(msg)
				.setNegativeButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mAlertDialog.dismiss();
						if(tag == 1){
							finish();
						}
					}
				}).create();
		mAlertDialog.show();
	}
	
	
}
