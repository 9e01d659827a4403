/*
 * Form for registering a camera with the server: it shows the camera id, locked when a camera
 * arrives as "box_ipnc", and its label, and lets the user pick class or school visibility and a
 * class. Pressing add builds a JSON request, shows a progress dialog and posts it. The reply
 * arrives as a "notify_camera_add" broadcast in onReceive, which passes a what-code to the
 * handler. The handler dismisses the dialog, toasts the outcome and closes the screen on success.
 * initView needs the views found in findViewById, and addClassCamera needs the class_names list
 * built by initSpinner.
 */
package com.syvitia.android.jboxipnc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingIpncMessageActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mImageBtnBack;
	private TextView mTitleView;
	private TextView mTitleClass;
	private ImageButton mImageBtnScan;
	private Button btn_add;
	private LinearLayout ll_select_classid;
	private ProgressDialog mProgress;
	private EditText et_cam_id;
	private EditText et_cam_desc;
	private Spinner sp_classid;
	/**
	 * Index into class_names, not mClasses; starts at 0 and is updated by the spinner listener.
	 */
	private int pos_classid = 0;
	private IpncInfo ipnc;
	private Account mAccount;
	private ArrayList<Classes> mClasses;
	/**
	 * Spinner labels: classes with a nonzero isselected come first, then the others, and each
	 * group keeps mClasses order.
	 */
	private List<String> class_names;
	/**
	 * Server message from the last rejected add, shown when the handler gets ADD_CAMERA_ERROR.
	 */
	private String message_error="";
	
	/**
	 * 1 for class-level visibility, 2 for school-level; set by the radio group and read in
	 * addClassCamera, which treats any value other than 2 as class.
	 */
	private int public_tag = 1 ;

	/**
	 * What-codes for handle: success toasts and closes the screen, while fail and error only toast
	 * and leave the form open.
	 */
	private static final int ADD_CAMERA_SUCCESS = 1;
	private static final int ADD_CAMERA_FAIL = 2;
	private static final int ADD_CAMERA_ERROR = 3;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_qycam_message;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.qycam_msg_title);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mImageBtnBack = (ImageButton) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		et_cam_id = (EditText) findViewById(R.id.ed_cam_id);
		et_cam_desc = (EditText) findViewById(R.id.ed_cam_desc);
		mImageBtnScan = (ImageButton) findViewById(R.id.iv_scan_qrcode);
		mImageBtnScan.setVisibility(View.INVISIBLE);
		ll_select_classid = (LinearLayout) findViewById(R.id.ll_cam_select_classid);
		sp_classid = (Spinner) findViewById(R.id.sp_classid);
		btn_add = (Button) findViewById(R.id.bt_add_qycam_msg);
		btn_add.setOnClickListener(this);
		
		RadioGroup radiogroup = (RadioGroup)findViewById (R.id.radioGroup);
		// School mode hides the class picker but keeps its space (INVISIBLE); a class must still
		// resolve, because the owner's school id is taken from the selected class.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_class:
					public_tag = 1;
					ll_select_classid.setVisibility(View.VISIBLE);
					break;
				case R.id.radio_school:
					public_tag = 2;
					ll_select_classid.setVisibility(View.INVISIBLE);
					break;
				}
			}
		});

	}

	protected void initData(Bundle savedInstanceState) {
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		mClasses = (ArrayList<Classes>) mAccount.classes;
		// When no camera is passed, the id and label fields stay empty and editable.
		ipnc = (IpncInfo) getIntent().getSerializableExtra("box_ipnc");
		initView();
	}

	private void initView() {
		if (ipnc != null) {
			// 设置相机ID
			String ipncid = ipnc.getCameraID();
			et_cam_id.setText(ipncid);
			// Removing focusability and the key listener keeps the shown camera id from being
			// edited.
			et_cam_id.setFocusable(false);
			et_cam_id.setFocusableInTouchMode(false);
			et_cam_id.setKeyListener(null);
			// 设置相机标签
			String des = ipnc.getDesc();
			et_cam_desc.setText(des);
		}

		initSpinner();
	}

	private void initSpinner() {

		class_names = new ArrayList<String>();
		List<String> class_names_nuselected = new ArrayList<String>();
		// The account's class list must be non-null here; a null list throws at size().
		for (int i = 0; i < mClasses.size(); i++) {
			String name = mClasses.get(i).getName();
			int isselected = mClasses.get(i).getIsselected();
			// Example: classes A (isselected 0), B (1) and C (0) give the labels B, A, C.
			if (isselected == 0) {
				class_names_nuselected.add(name);
			} else {
				class_names.add(name);
			}
		}
		class_names.addAll(class_names_nuselected);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				class_names);// 创建一个数组适配器

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);// 设置下拉列表框的下拉选项样式
		sp_classid.setAdapter(adapter);// 为下拉列表框设置数据

		// 注册监听函数
		sp_classid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Only the position is kept; addClassCamera maps it back to a class through its
				// label.
				pos_classid = pos;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	
	
	

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("notify_camera_add");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int attribute, Bundle data) {
		super.onReceive(action, attribute, data);
		if (action.equalsIgnoreCase("notify_camera_add")) {
			// Any attribute other than 1048580 carries a ResultHandler under "bundle_camera_add";
			// that one value is handled as a failed request and nothing in the bundle is read.
			if (attribute != 1048580) {
				Log.i("HOME", "--------add camera get return data!------------");
				ResultHandler resulthandler = (ResultHandler) data.get("bundle_camera_add");
				Log.i("HOME", "------code----- " + resulthandler.code);
				Log.i("HOME", "------message---- " + resulthandler.message);
				// Code 0 is success; any other code stores the server message so the handler can
				// show it.
				if (resulthandler.code == 0) {
					// message add camera success!
					handle.sendEmptyMessage(ADD_CAMERA_SUCCESS);
				} else {
					message_error = resulthandler.message;
					handle.sendEmptyMessage(ADD_CAMERA_ERROR);
				}
			} else {
				// http addCamera request fail
				handle.sendEmptyMessage(ADD_CAMERA_FAIL);
			}

		}
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		switch (viewid) {
		case R.id.back:
			finish();
			break;
		case R.id.bt_add_qycam_msg:
			handleData();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Fills the id from the "qrcodedata" extra of a successful request-code-1000 result.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			CharSequence qrCode = data.getCharSequenceExtra("qrcodedata");
			et_cam_id.setText((String) qrCode);
		}
	}

	public void handleData() {
		// getText().toString() never yields null, so only empty or whitespace-only ids are
		// rejected, with a toast and no request.
		String camid = et_cam_id.getText().toString().trim();
		if (camid != null && camid.length() > 0) {
			addClassCamera(camid);
		} else {
			ToastUtils.showLongToast(mCurrentActivity, "请输入正确的相机ID！");
		}
	}

	private void addClassCamera(String camid) {
		try {
			Classes class_Selected = null;
			// Matched by name because the spinner order differs from mClasses. With duplicate
			// names the last match wins, and with no match nothing is sent. An empty spinner gives
			// no name, so nothing is sent either.
			String class_name = pos_classid < class_names.size() ? class_names.get(pos_classid) : null;
			for (int i = 0; i < mClasses.size(); i++) {
				if (mClasses.get(i).getName().equals(class_name)) {
					class_Selected = mClasses.get(i);
				}
			}
			if (class_Selected != null) {
				// Request body: camera_id, camera_name (may be empty), an owner that is always the
				// selected class's school with an empty name, and a single authority granting GET.
				JSONObject data = new JSONObject();
				data.put("camera_id", camid);
				// camera_name
				String name = et_cam_desc.getText().toString().trim();
				data.put("camera_name", name);

				JSONObject owner = new JSONObject();
				owner.put("type", "school");
				owner.put("name", "");
				String schoolid = String.valueOf(class_Selected.getSchool_id());
				owner.put("id", schoolid);
				data.put("owner", owner);

				JSONArray authoritie = new JSONArray();
				JSONObject auth = new JSONObject();
				
				// Example: school 7 and class 42 give public_level "school" with authority_id "7"
				// when public_tag is 2, and otherwise "class" with "42".
				if(public_tag==2){
					auth.put("public_level", "school");
					auth.put("authority_id", schoolid);
				}else{
					auth.put("public_level", "class");
					String classid = String.valueOf(class_Selected.getClase_id());
					auth.put("authority_id", classid);
				}
				JSONArray action = new JSONArray();
				action.put("GET");
				auth.put("actions", action);
				authoritie.put(auth);
				data.put("authorities", authoritie);

				Log.i("HOME", "----add personal camera request json data-----" + data.toString());
				// The dialog is dismissed only by the handler, so it stays up until a
				// "notify_camera_add" broadcast arrives.
				showProgressDialog();
				AppContext.getInstance().mHomeNetManager.sendPostJsonRequest("/CameraService/v1/cameras/", data,
						Config.AddCameraState.STATE_ADDCAMERA_ADD_CAMERA);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void showProgressDialog() {
		// The dialog is built once and reused by later adds.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}
		mProgress.show();
	}

	// Handler Manage
	final Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message dismisses the progress dialog before its outcome toast is shown.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (msg.what) {
			case ADD_CAMERA_SUCCESS:
				ToastUtils.showLongToast(mCurrentActivity, "添加相机成功！");
				finish();
				break;
			case ADD_CAMERA_FAIL:
				ToastUtils.showLongToast(mCurrentActivity, "添加相机失败,请重试！");
				break;
			case ADD_CAMERA_ERROR:
				ToastUtils.showLongToast(mCurrentActivity, message_error);
				break;
			}
		}
	};

}
