/*
 * Shows and edits the signed-in teacher's settings screen: profile details (name, phone, school,
 * avatar), the version text, and switches for image download, video download and data upload over
 * the mobile network, plus two kinds of push notification. Views are bound in findViewById.
 * initData, which needs those views, then loads the current account from AppContext, copies the
 * server-side push settings into the setting manager and draws the switches. onResume asks the
 * server for the profile again, and onReceive applies a "profile" broadcast to the same views and
 * the stored account. All clicks go through one listener that dispatches on the view id, and
 * network work runs in AsyncTasks whose onPostExecute methods touch views and fields on the main
 * thread.
 */
package com.syvitia.android.main.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.AppContext;
import com.syvitia.android.datastatistics.StatisticsAllStudentActivity;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.net.handler.JsonHandler;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.SettingHandler;
import com.syvitia.android.net.handler.UpdateHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.RegistActivity;
import com.syvitia.android.ui.fragment.BaseFragment;
import com.syvitia.android.utils.DbUtils;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;
import com.umeng.fb.FeedbackAgent;

import java.util.TreeMap;

public class SettingFragment extends BaseFragment {

	public TextView title_name;

	/**
	 * Switch code used when the account has no stored setting value; initSwitchState also writes
	 * it back into the account.
	 */
	public int default_mark = 1;

	private TextView mVersionInfo;// 显示版本信息

	private ImageView babyAvatar;// 宝宝头像

	private TextView babyName;// 宝宝的名字

	private TextView schoolname;// 宝贝所在的学校名字
	
	private TextView phoneInfo;// 显示用户的电话号码

	private TextView feedbackPhone;// 反馈电话

	private Button exitBtn;// 退出按钮

	private Button mDeleateCacheBtn; 
	
	/**
	 * Progress shown while a push-switch update runs. It is created lazily on the first push click
	 * and dismissed in UpdatePushSatusTask.onPostExecute.
	 */
	private ProgressDialog mProgress;
	
	/**
	 * Logout progress dialog, created lazily by showProgressDialog and cancelled when LogoutTask
	 * finishes.
	 */
	private ProgressDialog mExitingDialog;

	/**
	 * These five flags mirror the five switch images, where image level 1 draws on and 0 draws
	 * off. The three mobile-network flags come from the account's switch code via mSettingManager;
	 * the two push flags come from the account's server settings.
	 */
	private boolean mUseMoblieNetDImg; 

	private boolean mUseMobileNetDVdo;

	private boolean mUseMobileNetUploadData;

	private boolean mOpenGpush;

	private boolean mOpenGpushSingle;

	/**
	 * Blocking progress for cache clearing, built once in initData.
	 */
	private ProgressDialog mDialog;

	private ImageView mDownloadImageSwatch;

	private ImageView mDownloadVideoSwatch;

	private ImageView mUploadDataSwitch;

	/**
	 * Read once in initData; setAvatar, initSwitchByServer and initSwitchState read it without a
	 * check, so it must be non-null from then on.
	 */
	private Account mAccount;

	private AccountDbUtils mAccountDbUtils;

	/**
	 * Request codes for the gallery pick and the crop step; onActivityResult tells the two steps
	 * apart by these.
	 */
	public static final int RESULT_LOAD_IMAGE = 120;

	public static final int RESULT_CROP_IMAGE = 121;

	private ImageLoader mImageLoader;

	private SettingManager mSettingManager;

	private int code;

	private ImageView mGroupPushSwatch;

	private ImageView mGroupPushSwatchSingle;

	/**
	 * Tags passed to UpdatePushSatusTask; each one picks which push flag, server parameter and
	 * switch image a task works on.
	 */
	public static int TAG_SET_PUSH_GROUP = 101;

	public static int TAG_SET_SINGLE_PUSH_GROUP = 102;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_maintab_setting;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		// The title text lives inside the included title bar, so it is found in two steps.
		title_name = (TextView) viewcontainer.findViewById(R.id.setting_title_bar).findViewById(R.id.title_name);
		mVersionInfo = (TextView) viewcontainer.findViewById(R.id.tv_setting_version_info);// 显示版本信息
		babyAvatar = (ImageView) viewcontainer.findViewById(R.id.iv_setting_avatar); //得到头像
		babyName = (TextView) viewcontainer.findViewById(R.id.tv_babyname);
		schoolname = (TextView) viewcontainer.findViewById(R.id.tv_schoolname);
		
		
		phoneInfo = (TextView) viewcontainer.findViewById(R.id.tv_setting_phone_number);
		feedbackPhone = (TextView) viewcontainer.findViewById(R.id.tv_setting_feedback_phonenumber);
		// Every clickable view shares mOnClickListener. It is a field initializer, so it is
		// already set when this method runs, and onClick tells the views apart by id.
		feedbackPhone.setOnClickListener(mOnClickListener);
		
		viewcontainer.findViewById(R.id.rl_data_statistics).setOnClickListener(mOnClickListener);
		
		
		viewcontainer.findViewById(R.id.bt_setting_feedback).setOnClickListener(mOnClickListener); // 反馈
		exitBtn = (Button) viewcontainer.findViewById(R.id.bt_setting_exit);

		mDeleateCacheBtn = (Button) viewcontainer.findViewById(R.id.bt_setting_deleteCache);
		
		mDownloadImageSwatch = (ImageView) viewcontainer.findViewById(R.id.iv_download_image);
		
		viewcontainer.findViewById(R.id.rl_reset_password).setOnClickListener(mOnClickListener);
		
        mDeleateCacheBtn.setOnClickListener(mOnClickListener);
        
		exitBtn.setOnClickListener(mOnClickListener);
		
		babyAvatar.setOnClickListener(mOnClickListener);
		
		mUploadDataSwitch = (ImageView) viewcontainer.findViewById(R.id.iv_uploaddata);
		mUploadDataSwitch.setOnClickListener(mOnClickListener);
		
		mDownloadImageSwatch.setOnClickListener(mOnClickListener);
	
		mDownloadVideoSwatch = (ImageView) viewcontainer.findViewById(R.id.iv_download_video);
		mDownloadVideoSwatch.setOnClickListener(mOnClickListener);
		
		mGroupPushSwatch = (ImageView) viewcontainer.findViewById(R.id.iv_gpush_switch);
		mGroupPushSwatch.setOnClickListener(mOnClickListener);
		
		mGroupPushSwatchSingle = (ImageView) viewcontainer.findViewById(R.id.iv_gpush_switch_single);
		mGroupPushSwatchSingle.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void initTitle() {
		title_name.setText(R.string.tab_display_setting);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		requestProfile();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
		
		mImageLoader = new ImageLoader(getActivity(), R.drawable.image_in_loading);
		
		mSettingManager = AppContext.getInstance().mSettingManager;
		
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		
		// Built here once; clearCache only shows it and ClearCacheTask dismisses it.
		mDialog = new ProgressDialog(mCurrentActivity);
		mDialog.setTitle(getString(R.string.cache_clear));
		mDialog.setMessage(getString(R.string.cache_clear_in_working));
		mDialog.setIndeterminate(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() { 
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		// Order matters here. Server push settings are handed to mSettingManager first, so that
		// initView's initSwitchState, which reads the push states back from mSettingManager,
		// starts the push switches from the account's settings whenever the account has them.
		initSwitchByServer();
		initView();
		setAvatar();
		
	}
	
	private void setAvatar() {
		// Without an avatar URL the layout's default image stays.
		if(!TextUtils.isEmpty(mAccount.getAvatar_url())) {
			mImageLoader.get(mAccount.getAvatar_url(), babyAvatar);
		}
	}
	
	private void initView() {

		/** 显示版本信息 */
		try {
			ApplicationInfo appInfo = getActivity().getPackageManager().getApplicationInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
			String debug_date = appInfo.metaData.getString("RELESE_DATE");
			boolean isDebug = appInfo.metaData.getBoolean("DEBUG");
			String versionCode = "";

			// With the DEBUG meta-data true, two spaces and the RELESE_DATE value follow the
			// version name. For example, version name "2.1" becomes "2.1", two spaces, then that
			// value; otherwise only the version name shows.
			if (isDebug) {
				versionCode = UIUtils.getAppVersionName(getActivity()) + "  " + debug_date;
			} else {

				versionCode = UIUtils.getAppVersionName(getActivity());
			}
			mVersionInfo.setText(getString(R.string.caihong_version, versionCode));

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A null name leaves the laid-out text. The school comes only from the first class in the
		// list and is skipped when null or empty.
		if (mAccount != null) {
			if(mAccount.getName() != null) {
				babyName.setText(mAccount.getName());	
			}
			phoneInfo.setText(mAccount.getMobile());
			// 显示学校的相关参数信息
			if(mAccount.classes != null && mAccount.classes.size() > 0) {
				
				Classes classes = mAccount.classes.get(0);
				
				if(classes != null) {
					
					String school_name = classes.getSchool_name();
					
					if(school_name != null && school_name.length() > 0) {
						
						schoolname.setText(school_name);
						
					}
				}
			}
			
		}
		
		// Switches are drawn last, once the text fields are filled.
		initSwitchState();
	}

	/**
	 * 响应退出按钮
	 */
	private void tellServerImOut() {
		
		// The dialog is shown before the task starts, so mExitingDialog already exists when
		// LogoutTask.onPostExecute cancels it.
		showProgressDialog(R.string.setting_in_exiting_tips);
		
		new LogoutTask().execute();
	}

	/**
	 * 清除缓存
	 */
	public void clearCache() {
		mDialog.show();
		new ClearCacheTask().execute();
	}
	
	
	/**
	 * 点击事件等等。
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.bt_setting_exit) {
				tellServerImOut();				
				
			} else if (id == R.id.iv_setting_avatar) { // 改变头像
				ImageUtils.startActivityGallery(getActivity(), RESULT_LOAD_IMAGE);
				
			} else if (id == R.id.bt_setting_feedback) { // 反馈
				FeedbackAgent agent = new FeedbackAgent(getActivity());
				agent.startFeedbackActivity();
				
			} else if (id == R.id.bt_setting_deleteCache) {// 清除缓存
				
				clearCache();
			
			} else if (id == R.id.iv_download_image) { // 图片--开关				
				// Image switch: flip the flag, redraw through setSwitchByStatus, then store the
				// new state through the setting manager.
				mUseMoblieNetDImg = mUseMoblieNetDImg ? false : true;
				setSwitchByStatus(mDownloadImageSwatch, mUseMoblieNetDImg); // 设置开关状态
				AppContext.getInstance().mSettingManager.setImageSwitchStatus(mUseMoblieNetDImg);
				
			} else if (id == R.id.iv_download_video) {
				
				// The level is set from the old value before the flip, which gives the same
				// picture as setSwitchByStatus on the new value. Old true shows level 0, and the
				// flag becomes false.
				if (mUseMobileNetDVdo) {
					mDownloadVideoSwatch.setImageLevel(0);
				} else {
					mDownloadVideoSwatch.setImageLevel(1);
				}
				mUseMobileNetDVdo = mUseMobileNetDVdo ? false : true;
				AppContext.getInstance().mSettingManager.setVideoSwitchStatus(mUseMobileNetDVdo);
				
			} else if (id == R.id.iv_uploaddata) { // 非wifi下上传数据
				
				if (mUseMobileNetUploadData) {
					mUploadDataSwitch.setImageLevel(0);
				} else {
					mUploadDataSwitch.setImageLevel(1);
				}
				
				mUseMobileNetUploadData = mUseMobileNetUploadData ? false : true;
				AppContext.getInstance().mSettingManager.setUploadDataSwitchStatus(mUseMobileNetUploadData);
				
			} else if (id == R.id.rl_reset_password) {

				startRegistAcitivity();
				
			} else if (id == R.id.iv_gpush_switch) {
				
				// The flag is flipped before the request so the task sends the new value. The
				// switch image is redrawn only after the server confirms, and a failure flips the
				// flag back.
				if(NetUtils.hasNetwork(mCurrentActivity)) {
					showAndDismissProgressDialog();
					mOpenGpush = mOpenGpush ? false : true;
					new UpdatePushSatusTask(TAG_SET_PUSH_GROUP).execute();
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_network);
				}
				
			} else if (id == R.id.tv_setting_feedback_phonenumber) {
				
				String phoneNumber = feedbackPhone.getText().toString();
				// Keeps the text after the first colon, so "label:123" gives "123". Without a
				// colon indexOf returns -1, the start becomes 0, and the whole text is dialled.
				phoneNumber = phoneNumber.substring(phoneNumber.indexOf(":") + 1, phoneNumber.length());
				callFeedBackPhone(phoneNumber);
				
			} else if (id == R.id.iv_gpush_switch_single) { // 点对点推送
				// Same optimistic flip as the group switch, but for the point-to-point push flag.
				if(NetUtils.hasNetwork(mCurrentActivity)) {
					showAndDismissProgressDialog();
					mOpenGpushSingle = mOpenGpushSingle ? false : true;
					
					new UpdatePushSatusTask(TAG_SET_SINGLE_PUSH_GROUP).execute();
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_network);
				}
			} else if( id == R.id.rl_data_statistics) {
				
				Intent intent = new Intent();
				
				intent.setClass(mCurrentActivity, StatisticsAllStudentActivity.class);
				
				mCurrentActivity.startActivity(intent);
				
			}
		}
	};

	private void callFeedBackPhone(String phoneNumber) {
		// ACTION_CALL places the call directly instead of opening the dialer.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +phoneNumber));
		startActivity(intent);
	}
	
	
	/**
	 * 开始注册流程
	 */
	private void startRegistAcitivity() {
		Intent intent = new Intent(mCurrentActivity,RegistActivity.class);
		// The "setting_reset" extra is set true for RegistActivity to read. The
		// "reset_password_setting" broadcast, handled in onReceive, is what logs the user out
		// here.
		intent.putExtra("setting_reset", true);
		startActivity(intent);
	}
	
	/**
	 * 清空缓存任务 方法
	 * 
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			// Runs off the main thread. The dialog stays up until onPostExecute, and cancelling it
			// does not stop the clear.
			DbUtils.clearCache();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			ToastUtils.showShortToast(mCurrentActivity, R.string.cache_clear_success);
			// Other receivers learn of the clear through the "cache_clear" broadcast.
			AppContext.getInstance().getBroadcast().sendBroadcast("cache_clear", 1048581);
		}
	}
	
	
	/**
	 * 退出服务器
	 * 
	 */
	class LogoutTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {

			// A TreeMap keeps the request parameters sorted by key.
			TreeMap<String, String> paramsMap = new TreeMap<String, String>();
			paramsMap.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
			paramsMap.put("identifier", UIUtils.getAppPackageName(getActivity()));
			paramsMap.put("device_id", UIUtils.getPhoneUid(getActivity()));

			String result = AppContext.getInstance().mHomeNetManager.sendHttpPostRequest("/api/v1704t/users/logout", paramsMap);

			JsonHandler handler = new Gson().fromJson(result, JsonHandler.class);

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Local logout runs whatever the server replied, in this order: the account row, the
			// "login_out" broadcast, the account manager, and finally the dialog.
			mAccountDbUtils.loginOut(mAccount);
			
			AppContext.getInstance().sendBroadcast("login_out", 1048579);
		
			/** 清除账号数据 */
			AppContext.getInstance().mAccountManager.LoginOut();
			
			mExitingDialog.cancel();
		}
	}
	
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// The two actions onReceive handles.
		filter.addAction("profile");						
		filter.addAction("reset_password_setting");		
	}
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}
	
	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		
		super.onReceive(action, type, bundle);
		
		// The action is matched ignoring case.
		if(action.equalsIgnoreCase("profile")) {
			LoginHandler handler = (LoginHandler) bundle.get("profile");
			// Only a non-null handler with code 0 changes anything; any other reply leaves the
			// views and the account as they were.
			if(handler != null && handler.code == 0) {
				
				if(handler.data.getName() != null) {
					babyName.setText(handler.data.getName());	
				}
				phoneInfo.setText(handler.data.getMobile());
				 
				// 显示学校的相关参数信息
				if(handler.data.classes != null && handler.data.classes.size() > 0) {
					Classes classes = handler.data.classes.get(0);
					if(classes != null) {
						
						String school_name = classes.getSchool_name();
						
						if(school_name != null && school_name.length() > 0) {
							
							schoolname.setText(school_name);
							
						}
					}
				}
				
				if(!TextUtils.isEmpty(handler.data.getAvatar_url())) {
					mImageLoader.get(handler.data.getAvatar_url(), babyAvatar);
				}
				
				// The server's avatar URL and settings replace the account's, even when the URL is
				// empty, and the account is saved to the database at the end.
				mAccount.setAvatar_url(handler.data.getAvatar_url());
				mAccount.settings = handler.data.settings;
				
				/**根据服务器数据状态，更新客户端数据*/
				initSwitchByServer();
				
				setSwitchByStatus(mGroupPushSwatch, mOpenGpush); //服务器端推送状态
				setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle); // 服务器端推送状态
				mAccountDbUtils.updateAccount(mAccount);
			}
		} else if(action.equalsIgnoreCase("reset_password_setting")) {
			// the new password takes a new login: the main screen leaves for the login screen on login_out
			mAccountDbUtils.loginOut(mAccount);
			AppContext.getInstance().mAccountManager.LoginOut();
			AppContext.getInstance().sendBroadcast("login_out", 1048579);
		}
	}
	/**
	 * 根据服务器端的状态
	 */
	private void initSwitchByServer() {
		// When settings is null, both push flags keep their values and mSettingManager is not
		// written. A value of 1 means on; any other value, such as 0 or 2, means off.
		if(mAccount.settings != null) {
			
				if(mAccount.settings.group_chat_push_sw == 1) {
					mOpenGpush = true;
					mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
				} else {
					mOpenGpush = false;
					mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
				}
				
				if(mAccount.settings.kid_chat_push_sw == 1) {
					mOpenGpushSingle = true;
					mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
				} else {
					mOpenGpushSingle = false;
					mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
				}
		}
	}
	
	/**
	 * 更新各种状态
	 */
	private void initSwitchState() {

		int mCurrentSwitchCode; //设置中所有开关的一个标识
		// A null setting is replaced by default_mark in the account as well, so later reads of
		// mAccount see 1.
		if (mAccount.getSetting() == null) { // 若从数据库读取失败
			mCurrentSwitchCode = default_mark; //赋值个默认值
			mAccount.setSetting(default_mark);
		} else {
			mCurrentSwitchCode = mAccount.getSetting();
		}

		/**从偏好设置里读取开关的状态。*/
		mUseMoblieNetDImg = mSettingManager.getPreferenceTag(mCurrentSwitchCode, 1);
		mUseMobileNetDVdo = mSettingManager.getPreferenceTag(mCurrentSwitchCode, 2);
		mUseMobileNetUploadData = mSettingManager.getPreferenceTag(mCurrentSwitchCode, 4);

		setSwitchByStatus(mDownloadImageSwatch, mUseMoblieNetDImg);
		setSwitchByStatus(mUploadDataSwitch, mUseMobileNetUploadData);
		setSwitchByStatus(mDownloadVideoSwatch, mUseMobileNetDVdo);
		
		// Push states come from mSettingManager, which initSwitchByServer fills from the account's
		// settings when they exist.
		mOpenGpush = mSettingManager.getGroupPushSwitchState();
		setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
		
		mOpenGpushSingle = mSettingManager.getGroupPushSingleSwitchState();
		setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
		
	}
	/**
	 * 根据上层开关参数，设置界面开关图片。
	 * @param mCurrentStatus
	 */
	private void setSwitchByStatus(ImageView mCurrentSwitch, boolean mCurrentStatus) {
		// Level 1 is the on picture and 0 the off picture; the video and upload click branches set
		// the same levels directly.
		if (mCurrentStatus) { 
			mCurrentSwitch.setImageLevel(1);
		} else { 
			mCurrentSwitch.setImageLevel(0);
		}
	}
	
	private void showProgressDialog(int id) {
		
		// The same dialog is reused for every call, and a touch outside it does not close it.
		if(mExitingDialog == null) {
			mExitingDialog = new ProgressDialog(mCurrentActivity);
			mExitingDialog.setCanceledOnTouchOutside(false);
		}
		
		mExitingDialog.setMessage(getString(id));
		
		// Calling again while the dialog is showing only changes its message.
		if(!mExitingDialog.isShowing()) {
			mExitingDialog.show();
		}
		
	}
	
	/**
	 * Each call flips the dialog's visibility. A toggle click shows it and the matching
	 * onPostExecute dismisses it directly.
	 */
	private void showAndDismissProgressDialog() {
		// The dialog is built once with the push-update message and reused by both push switches.
		if(mProgress == null) {
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setMessage(getString(R.string.tips_setting_update_gpush));
		} 
		
		if(mProgress.isShowing()) {
			mProgress.dismiss();
		} else {
			mProgress.show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any Exception or Error, for example from a null data intent, is only printed, so a
		// failed pick or crop leaves the avatar as it was.
		try {
			
			// -1 is Activity.RESULT_OK, so a cancelled pick or crop does nothing. The picked
			// image's URI goes to the crop step, and the crop result reaches getImageToView.
			if (requestCode == RESULT_LOAD_IMAGE && resultCode == -1) {

				Uri uri = data.getData();
				ImageUtils.startActivityCropImage(getActivity(), RESULT_CROP_IMAGE,  uri);

			} else if (requestCode == RESULT_CROP_IMAGE && resultCode == -1) {

				getImageToView(data);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	private void getImageToView(Intent data) {

		// The crop result carries the bitmap in the "data" extra. With no extras nothing happens;
		// with extras but no bitmap, a toast is shown.
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			if (photo == null) {
				Toast.makeText(getActivity(), "获取图片失败", Toast.LENGTH_SHORT).show();
			} else {
				/** 设置给界面，并且开启线程去保存图片 */
				babyAvatar.setImageBitmap(photo);
				new UploadAvatarTask().execute(photo);
			}
		}
	}
	
	/**
	 * 开启线程，保存到文件夹后，开启上传流程，上传成功后更新头像地址。
	 */
	class UploadAvatarTask extends AsyncTask<Bitmap, Void, String> {

		@Override
		protected String doInBackground(Bitmap... params) {

			// Saving and uploading both run on the background thread; the upload reads the file at
			// the path the save returned.
			String filePath = ImageUtils.saveImage(params[0], mCurrentActivity); // 保存图片到手机中
			String result = uploadAvatar(filePath);// 上传头像

			return result;
		}

		/**
		 * 上传头像到服务器 
		 * 
		 * @param filePath
		 * @return
		 */
		private String uploadAvatar(String filePath) {

			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
			// The timestamp is in whole seconds because of integer division: 5,999 ms gives 5.
			params.put("timestamp", "" + System.currentTimeMillis()/1000);

			return AppContext.getInstance().mHomeNetManager.uploadMedia("/api/v1704t/profile/set_avatar", params, filePath);
		
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply is ignored. On code 0 only the in-memory account gets the URL the
			// server returned.
			if (result != null) {

				UpdateHandler handler = new Gson().fromJson(result, UpdateHandler.class);
				if (handler != null && handler.code == 0) {
					mAccount.setAvatar_url(handler.data.url);
				}
			}

		}
	}
	
	/**
	 * 取得个人信息接口
	 */
	private void requestProfile() {

		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());

		// The call's result is not used here.
		AppContext.getInstance().mHomeNetManager.sendGetRequest("/api/v1704t/profile/info", params);

	}
	
	
	/**更新推送的状态*/
	class UpdatePushSatusTask extends AsyncTask<Void, Void, String> {
		
       /**
        * Either TAG_SET_PUSH_GROUP or TAG_SET_SINGLE_PUSH_GROUP; it decides both the request and
        * how onPostExecute handles the reply.
        */
       private int setTypeTag;
		
		public UpdatePushSatusTask(int setTypeTag) {
			this.setTypeTag = setTypeTag;
		}

		@Override
		protected String doInBackground(Void... params) {
			
			TreeMap<String, String> param = new TreeMap<String, String>();
			if(TAG_SET_PUSH_GROUP == setTypeTag){
				if(mOpenGpush) {
					param.put("group_chat_push_sw", "1");
				} else {
					param.put("group_chat_push_sw", "0");
				}
			} else if(TAG_SET_SINGLE_PUSH_GROUP == setTypeTag) {
				if(mOpenGpushSingle) {
					param.put("kid_chat_push_sw", "1");
				} else {
					param.put("kid_chat_push_sw", "0");
				}
			}
			// The map holds exactly one parameter, "1" for on or "0" for off, for the chosen
			// switch; any other tag sends an empty map.
			return AppContext.getInstance().mNetManager.sendHttpPostRequest("profile/settings", param);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The progress is dismissed here for success and failure alike, rather than by a
			// second call to showAndDismissProgressDialog.
			mProgress.dismiss();
			if(TAG_SET_PUSH_GROUP == setTypeTag) {
				if(!TextUtils.isEmpty(result)) {
					SettingHandler handler = new Gson().fromJson(result, SettingHandler.class);
					// Success means the code "e0000" in any letter case. An empty reply or any
					// other code flips the flag back, so it again matches the image and stored
					// state, which were never changed.
					if(handler != null && ("e0000".equalsIgnoreCase(handler.code))) {
						setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
						AppContext.getInstance().mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
						
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_success);
					} else {
						mOpenGpush = mOpenGpush ? false : true;
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
					}
				} else {
					mOpenGpush = mOpenGpush ? false : true;
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
				}
			} else if(TAG_SET_SINGLE_PUSH_GROUP == setTypeTag){
				if(!TextUtils.isEmpty(result)) {
					SettingHandler handler = new Gson().fromJson(result, SettingHandler.class);
					if(handler != null && ("e0000".equalsIgnoreCase(handler.code))) {
						setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
						AppContext.getInstance().mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
						
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_success);
					} else {
						mOpenGpushSingle = mOpenGpushSingle ? false : true;
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
					}
				} else {
					mOpenGpushSingle = mOpenGpushSingle ? false : true;
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
				}
			}
			
			// The "maintab_update_push_setting" broadcast goes out after every reply, successful
			// or not, and for either tag.
			AppContext.getInstance().sendBroadcast("maintab_update_push_setting", 1048581);
		}
		
	}
}
