/*
 * The teacher app's main screen shows four fragment tabs and, on start, handles launches that come
 * from a notification. It then starts the upload and pull services, binds to the websocket service
 * through a pair of Messengers, and posts device info along with profile and chat filter requests.
 * It also checks for an app update, which can download and open an APK. Broadcasts received
 * through the base class drive class switching, forced logout and settings sync. initViewData uses
 * mTabHost, so findViewById, which builds the tabs, has to run before initData.
 */
package com.syvitia.android.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syvitia.android.AlbumWall.AlbumWallActivity;
import com.syvitia.android.AppContext;
import com.syvitia.android.bean.UpdateVersionInfo;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.jboxipnc.HandleJboxIpnc;
import com.syvitia.android.main.fragment.KidsRecordFragment;
import com.syvitia.android.main.fragment.ParentingFragment;
import com.syvitia.android.main.fragment.SchoolFragment;
import com.syvitia.android.main.fragment.SettingFragment;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.net.handler.FilterAlertHandler;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.UpdateVersionHandler;
import com.syvitia.android.schoolnotice.NotifyActivity;
import com.syvitia.android.service.PullService;
import com.syvitia.android.service.UploadService;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseFragmentActivity;
import com.syvitia.android.ui.LoginActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Acts as its own ServiceConnection: mConnection points back to this instance and is used for both
 * bind and unbind.
 */
public class CaihongMainTabsActivity extends BaseFragmentActivity implements ServiceConnection{
	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;
	/**
	 * The three arrays are parallel and indexed by tab position, so they must keep the same length
	 * and order. initView loops over fragmentArray.length and indexes the other two with the same
	 * i.
	 */
	private Class fragmentArray[] = { SchoolFragment.class, ParentingFragment.class,KidsRecordFragment.class, 
		SettingFragment.class};
	private int mImageViewArray[] = {R.drawable.tab_school_selector, R.drawable.tab_parenting_selector,
			R.drawable.tab_kids_selector, R.drawable.tab_setting_selector};
	/**
	 * Each label string is also the tab's tag, and onActivityResult looks up the settings fragment
	 * by the label at index 3.
	 */
	private int mTextviewArray[] = {R.string.tab_display_school, 
			R.string.tab_display_parenting,R.string.tab_display_kids,R.string.tab_display_setting};
	
	/**
	 * True for 2000 ms after a first back press; a second press in that window exits.
	 */
	private boolean doubleBackToExitPressedOnce;
	private AccountDbUtils mAccountDbUtils;
	SharePreferenceUtil spUtils;
	private Dialog mEditDialog;
	
	/**
	 * Subdirectory under the external cache dir that holds the downloaded APK.
	 */
	private static final String DOWNLOAD_APKDIR = "download_apk";
	
	
	/**
	 * Set right after bindService is called, not when the connection arrives, so every sender also
	 * checks mServiceMessenger.
	 */
	boolean mIsBound;
	/**
	 * Passed as replyTo in messages to the service, so that replies arrive in
	 * IncomingMessageHandler.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
	/**
	 * Null until onServiceConnected runs, and null again after onServiceDisconnected.
	 */
	private Messenger mServiceMessenger = null;
	private ServiceConnection mConnection = this;
	@SuppressLint("HandlerLeak")
	private class IncomingMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 7:
				AppContext.getInstance().sendBroadcast("magic_box", 1048581);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
	
	@Override
	protected int getLayoutId(){
		return R.layout.activity_maintab;
	}
	
	@Override
	protected void findViewById() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		
		// The tabs are built here because initViewData later selects tabs through mTabHost.
		initView();
	}

	@Override
	protected void initTitle() {
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// This preferences file holds the tab-change flag and the chat filter alert text.
		spUtils = new SharePreferenceUtil(getApplicationContext(), "caihong");
		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
		initViewData();
		
	}

	private void initViewData(){
		// Passes true only when the launch intent carries a notify_flag extra.
		pushJump(getIntent().getExtras() != null && getIntent().getExtras().containsKey("notify_flag"));
		// left for the login screen (no account): nothing of the account's is started
		if (isFinishing()) {
			return;
		}
		startUploadService();
		startPullService();
		doBindService();

		postDeviceInfo();
		requestProfile();
		getFilterTips();

        // The version request runs in doInBackground, and the dialog is shown from onPostExecute
        // on the main thread.
        new CheckUpdateTask().execute();
        new HandleJboxIpnc(CaihongMainTabsActivity.this).checkNObelongIpnc();
	}

	/**
	 * With a logged-in account, flag 1 selects tab 0 and opens the album wall, 2 selects tab 0 and
	 * opens the notice screen, and 3 selects tab 3. Any other value leaves the tabs alone. Without
	 * an account it opens login and finishes, which makes initViewData stop at its isFinishing
	 * check.
	 */
	public void pushJump(boolean ispush){
		if (ispush) {
			if (mAccountDbUtils.getCurrentLoginAccount() != null) {
				// A missing extra reads as the default value, which matches none of 1, 2 or 3.
				if(getIntent().getIntExtra("notify_flag", 17) == 1){
					mTabHost.setCurrentTab(0);
					startAlbumActivity();
				}else if(getIntent().getIntExtra("notify_flag", 17) == 2){
					mTabHost.setCurrentTab(0);
					startNoticeActivity();
				}else if(getIntent().getIntExtra("notify_flag", -1) == 3){
					mTabHost.setCurrentTab(3);
				}
			} else {
				startLoginActivity();
				finish();
			}
		}
	}
	
	private void initView(){
		layoutInflater = LayoutInflater.from(this);
		
		// setup has to come before any addTab; R.id.realtabcontent is the container the tab
		// fragments are placed in.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		
		int count = fragmentArray.length;	
		for(int i = 0; i < count; i++){ 
        	// Tab按钮添加文字和图片
			String tag=getResources().getString(mTextviewArray[i]);
        	TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(getTabItemView(i));
        	
        	// 添加Fragment
        	mTabHost.addTab(tabSpec, fragmentArray[i], null);
        	// Tab按钮添加背景图片
			mTabHost.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.jz_tab_bg);
		}
		mTabHost.setCurrentTab(0);
		// Every tab change writes true to the preference; nothing here ever sets it back to false.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				spUtils.writeBooleanValue("is_turnto_parenting", true);
			}
		});
	}
	
	/**
	 * Selects the first tab; public so it can be called from outside this activity.
	 */
	public void SetTab(){
		mTabHost.setCurrentTab(0);
	}
	
	/**
	 * 获得不同的Tab按钮
	 */
	private View getTabItemView(int index){
		// Inflated with a null parent; index must be a valid position in both mImageViewArray and
		// mTextviewArray.
		View view = layoutInflater.inflate(R.layout.maintab_item_view, null);
		ImageView imageView = (ImageView)view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
	
		TextView textView = (TextView)view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}
	
	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		UIUtils.startActivityWrapper(this, intent);
	}
	
	private void startAlbumActivity() {
		Intent intent = new Intent(this, AlbumWallActivity.class);
		UIUtils.startActivityWrapper(this, intent);
	}
	
	private void startNoticeActivity() {
		Intent intent = new Intent(this, NotifyActivity.class);
		UIUtils.startActivityWrapper(this, intent);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Index 3 is the settings label, the same tag that initView gave the fourth tab.
		String tag=getResources().getString(mTextviewArray[3]);
		Fragment f = this.getSupportFragmentManager().findFragmentByTag(tag);
		// the settings tab may not have been created yet
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// Each action added here matches one branch of onReceive.
		filter.addAction("switch_classes");
		filter.addAction("permission_denied");
		filter.addAction("signature_error");
		filter.addAction("maintab_update_push_setting");
		filter.addAction("profile");
		filter.addAction("chatgroups_filter_tips");
		filter.addAction("login_out");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	
	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		if (action.equalsIgnoreCase("switch_classes")) {
			Intent intent = new Intent(this, UploadService.class);
			// Calling startService on a running service delivers a new start command to it rather
			// than creating a second instance.
			startService(intent);
			restartPullService();
			tellWebSocketSwitchClass(AppContext.getInstance().mAccountManager.getCurrentClassesId());
		} else if ("signature_error".equalsIgnoreCase(action)) {
			if (mAccountDbUtils.getCurrentLoginAccount() != null) {
				mAccountDbUtils.loginOut(mAccountDbUtils.getCurrentLoginAccount());
				AppContext.getInstance().mAccountManager.LoginOut();
			}
			ToastUtils.showLongToast(this, R.string.tips_signature_error_loginout);
			finish();
			startLoginActivity();
		
		} else if ("permission_denied".equalsIgnoreCase(action)) {
			if (mAccountDbUtils.getCurrentLoginAccount() != null) {
				mAccountDbUtils.loginOut(mAccountDbUtils.getCurrentLoginAccount());
				AppContext.getInstance().mAccountManager.LoginOut();
			}
			ToastUtils.showLongToast(this, R.string.tips_permission_denied);
			finish();
			startLoginActivity();
		} else if ("maintab_update_push_setting".equalsIgnoreCase(action)) {
			sendMessageToService();
		} else if ("profile".equalsIgnoreCase(action)) {
			// The profile reply carries the server's push switches, which are merged into the
			// account's stored setting value.
			LoginHandler handler = (LoginHandler) bundle.get("profile");
			if (handler != null) {
				if (handler.code == 0) {
					if (handler.data != null) {
						Account mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
						if (mAccount != null && mAccount.getSetting() != null) {
							// Copies the stored setting into the received data first, so
							// getSettingValue starts from the current value and only changes the
							// parts tied to 8 and 32.
							handler.data.setSetting(mAccount.getSetting());
							int settings =  getSettingValue(handler.data);
							mAccount.setSetting(settings);
							mAccountDbUtils.updateAccount(mAccount);
							// Sends the updated setting value to the websocket service.
							sendMessageToService();
						}
					}
				}
			}
		} else if ("chatgroups_filter_tips".equalsIgnoreCase(action)) {
			FilterAlertHandler handler = (FilterAlertHandler) bundle.get("filteralert");
			if (handler != null) {
				// Only the code "e0000" counts as success; the alert text is stored for later
				// reads.
				if ("e0000".equalsIgnoreCase(handler.code)) {
					if (handler.data != null) {
						spUtils.writeStringValue("ch_filter_alert", handler.data.alert);
					}
				}
			}
		} else if("login_out".equalsIgnoreCase(action)){
			// This has to run before doUnbindService, because that call clears mIsBound and any
			// later sends are then skipped.
			tellWebSocketServiceImOut();
			stopPullService();
			doUnbindService();
			finish();
			startLoginActivity();
		}
	}
	
	private void doBindService() {
		getApplicationContext().bindService(new Intent(this, WebSocketService.class), mConnection, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	/**
	 * Tells the service this screen is inactive (message 2 with activityStatus false) before
	 * unbinding. The mIsBound guard lets onDestroy run this again after a login_out without
	 * unbinding twice.
	 */
	private void doUnbindService() {
		if (mIsBound) {
			if (mServiceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = mMessenger;
					WebSocketServiceHelper helper = new WebSocketServiceHelper();
					helper.activity = CaihongMainTabsActivity.class.getSimpleName();
					helper.activityStatus = false;
					helper.groupId = -1;
					// Message.getData creates an empty Bundle if the message has none.
					msg.getData().putSerializable("websocketservice_helper", helper);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {

				}
			}
			getApplicationContext().unbindService(mConnection);
			mIsBound = false;
		}
	}
	
	public void startUploadService(){
		Intent intent = new Intent(this, UploadService.class);
		startService(intent);
	}
	
	private void startPullService() {
		Intent intent = new Intent(this, PullService.class);
		startService(intent);
	}
	
	private void stopPullService() {
		Intent intent = new Intent(this, PullService.class);
		stopService(intent);
	}
	
	/**
	 * Stops and then starts the service, so it begins fresh after a class switch.
	 */
	private void restartPullService() {
		stopPullService();
		startPullService();
	}
	
	private void postDeviceInfo(){
		TreeMap<String, String> params = new TreeMap<String, String>();
		// Concatenating with "" turns the id into a string whatever its type.
		params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
		params.put("identifier", UIUtils.getAppPackageName(getApplication()));
		params.put("os", "android");
		params.put("os_version", UIUtils.getOsVersion());
		params.put("device_id", UIUtils.getPhoneUid(getApplication()));
		params.put("app_version", UIUtils.getAppVersionName(getApplicationContext()));
		AppContext.getInstance().mHomeNetManager.sendPostRequest("/api/v1704t/profile/app_stats", params);
	}

	private void requestProfile() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
		AppContext.getInstance().mHomeNetManager.sendGetRequest("/api/v1704t/profile/info", params);

	}
	
	public void getFilterTips() {
		AppContext.getInstance().mNetManager.sendGetRequest("chat_groups/filter_chat_alert", null);
	}
	
	/**
	 * Starts from the account's setting value, then applies the group chat switch with 8 and the
	 * kid chat switch with 32 through SettingManager.getSettingCode. A switch value of 1 passes
	 * true and any other value passes false. If settings is null, the starting value comes back
	 * unchanged.
	 */
	private int getSettingValue(Account mAccount) {
		int result = mAccount.getSetting();
		if (mAccount != null && mAccount.settings != null) {
			if (mAccount.settings.group_chat_push_sw == 1) {
				result = SettingManager.getSettingCode(true, 8, result);
			} else {
				result = SettingManager.getSettingCode(false, 8, result);
			}
			if (mAccount.settings.kid_chat_push_sw == 1) {
				result = SettingManager.getSettingCode(true, 32, result);
			} else {
				result = SettingManager.getSettingCode(false, 32, result);
			}
		}
		
		return result;
	}
	
	@Override 
	public void onBackPressed() {
		// Example: a press at t shows the toast, and a second press before t+2000 ms calls super
		// and exits. After 2000 ms the posted Runnable clears the flag, so the next press only
		// shows the toast again.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		} else {
			doubleBackToExitPressedOnce = true;
			ToastUtils.showShortToast(mCurrentActivity, R.string.jz_twitcexit_app);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}
	
	/**
	 * Builds the update dialog. When force_upgrade is false, a cancel button dismisses it. When
	 * true, the warning is shown and the back key can't cancel the dialog. Touches outside never
	 * dismiss it in either case.
	 */
	private void initUpdateDialog(final UpdateVersionInfo updateInfo) {
		mEditDialog = new Dialog(CaihongMainTabsActivity.this,R.style.dayan_setpwdsuccess_dialog);
		mEditDialog.setContentView(R.layout.dialog_update_version);

		TextView version_text = (TextView) mEditDialog.findViewById(R.id.tv_update_version);
		String str_version = "新版本号：" + updateInfo.current_version;
		version_text.setText(str_version);
		TextView eText = (TextView) mEditDialog.findViewById(R.id.tv_update_content);
		eText.setText(updateInfo.update_discription);

		TextView tv_warning = (TextView) mEditDialog.findViewById(R.id.tv_update_tip);
		
		TextView tv_cancel = (TextView) mEditDialog.findViewById(R.id.tv_modify_cancel);
		if (updateInfo.force_upgrade == false) {
			tv_cancel.setVisibility(View.VISIBLE);
			tv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mEditDialog.dismiss();
				}
			});
		}else{
			tv_warning.setVisibility(View.VISIBLE);
			mEditDialog.setCancelable(false);
		}

		TextView tv_sure = (TextView) mEditDialog.findViewById(R.id.tv_modify_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Confirm dismisses the dialog first and then starts the APK download.
				if (updateInfo != null) {
					/*
					 * 点击确定按钮，表示要去更新，关闭升级弹框，并去预加载apk文件
					 */
					mEditDialog.dismiss();
					startDownload(updateInfo);
				}
			}
		});
		
		mEditDialog.setCanceledOnTouchOutside(false);
		if (this != null) {
			mEditDialog.show();
		}
	}
	
	

	private void startDownload(UpdateVersionInfo info) {
		// Does nothing without a download URL, so no notification is created.
		if (info == null || TextUtils.isEmpty(info.download_url)) {
			return;
		}
		// The notification is prepared before the task starts, so progress updates have something
		// to update.
		AppContext.getInstance().mNotificationUtils.prepareNotifaction(getString(R.string.app_name), getString(R.string.update_downloading),R.drawable.ic_launcher);
		new DownloadTask(this).execute(info.download_url);
	}

	/**
	 * Returns true only when the archive parses, its package name equals this app's, and its
	 * signature array equals the installed app's. Arrays.equals compares element by element and in
	 * order. A NameNotFoundException returns false.
	 */
	private boolean matchesInstalledPackage(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Downloads to one fixed file name, replacing any earlier download. The result string is
	 * "success" or "fail".
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		/**
		 * Taken from the content length, which is -1 when the server doesn't send one; it is used
		 * as the total in progress updates.
		 */
		public int fileLength = 0;
		private String filepath;
		private Context context;
		
		public DownloadTask(Context context) {
			this.context = context;
			File apkdir = new File(ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator + DOWNLOAD_APKDIR);
			if (!apkdir.exists()){
				apkdir.mkdirs();
			}		
			
			filepath = ImageLoader.getExternalCacheDir(context).getAbsolutePath() + File.separator + DOWNLOAD_APKDIR + File.separator + "syvitia.apk";
		}

		@Override
		protected String doInBackground(String... sUrl) {
	        InputStream input = null;
	        OutputStream output = null;
	        HttpURLConnection connection = null;
	        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE); 
	        // A partial wake lock keeps the CPU running with the screen off; the finally block
	        // releases it.
	        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName()); 
	        wakeLock.acquire();
	        long starttimestamp = 0;
	        try {
	        	starttimestamp = System.currentTimeMillis();
	        	
	            URL url = new URL(sUrl[0]);
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();
	            
	            
	            // Follows one 301 or 302 redirect by reading the Location header, falling back to
	            // the lowercase name. Any other non-200 code returns "fail".
	            int code = connection.getResponseCode();
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK){
	            	if ((code == HttpURLConnection.HTTP_MOVED_PERM) ||(code == HttpURLConnection.HTTP_MOVED_TEMP)) {
						String location = connection.getHeaderField("Location");
						if (location == null) {
							location = connection.getHeaderField("location");
						}

						connection.disconnect();
						url = new URL(location);
						connection = (HttpURLConnection) url.openConnection();
						connection.connect();
					} else {
						return "fail";
					}
	            }

	            fileLength = connection.getContentLength();
	            input = connection.getInputStream();
	            
	            output = new FileOutputStream(filepath);
	            byte data[] = new byte[4096];
	            long total = 0;
	            int count;
	            while ((count = input.read(data)) != -1) {
	                // Cancellation is checked once per chunk; returning here still runs the
	                // finally block.
	                if (isCancelled()) {
	                    return "fail";
	                }
	                total += count;
	                
	                long currenttimestamp = System.currentTimeMillis();
	                // Progress is published at most once per 1500 ms. Example: with chunks read at
	                // 1000 ms and 1600 ms after start, only the 1600 ms chunk publishes, and the
	                // next publish needs a time past 3100 ms.
	                if (currenttimestamp - starttimestamp > 1500)
	                {
	                	this.publishProgress((int) total);
	                	starttimestamp = currenttimestamp; 
	                }
	                output.write(data, 0, count);
	            }
	        } catch (Exception e) { 
	            return "fail";
	        } finally { 
	            try {
	                if (output != null)
	                    output.close();
	                if (input != null)
	                	input.close();
	            }
	            catch (IOException ignored) { 
	            }

	            if (connection != null)
	            	connection.disconnect(); 

	            // Sitting in finally means the lock is released on every return path after
	            // acquire.
	            wakeLock.release();
	        }
	        // Reached only when the try block finishes without returning.
	        return "success";
			
		}
		
	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	        super.onProgressUpdate(progress);
	        AppContext.getInstance().mNotificationUtils.updateDownloadProgress(fileLength, progress[0]);
	    }
	
	    
	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        // The notification is cleared for both success and failure.
	        AppContext.getInstance().mNotificationUtils.clearNotify();
	        
	        if (!result.equals("fail")){
				File file = new File(filepath);
				// length() is 0 for a missing file, so this branch also catches a file that was
				// never written.
				if (file != null &&  file.length() > 0){
					// An APK that fails the package and signature check is deleted and never
					// opened.
					if (!matchesInstalledPackage(filepath)) {
						file.delete();
						ToastUtils.showLongToast(CaihongMainTabsActivity.this, "下载APK文件失败！");
						return;
					}
					// Opening the file with ACTION_VIEW and the APK MIME type hands it to the
					// package installer.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");					
					startActivity(intent);					
				} else {
					ToastUtils.showLongToast(CaihongMainTabsActivity.this, "APK文件不存在！");
				}
             
	        } else {
        	
        		ToastUtils.showLongToast(CaihongMainTabsActivity.this, "下载APK文件失败！");
	        }	        
	    }
	
	}	
	

	class CheckUpdateTask extends AsyncTask<Void, Void, UpdateVersionHandler> {

		@Override
		protected UpdateVersionHandler doInBackground(Void... params) {
			return checkNewVersion();
		}

		@Override
		protected void onPostExecute(UpdateVersionHandler result) {
			super.onPostExecute(result);
			// The dialog is shown only for a non-null response with code 0.
			if (result != null && result.code == 0) {
				initUpdateDialog(result.data);
			}
		}

		private UpdateVersionHandler checkNewVersion() {
			UpdateVersionHandler updateVersion = null;
			// With no network it returns null, so no dialog appears.
			if (!NetUtils.hasNetwork(CaihongMainTabsActivity.this)) {
				return updateVersion;
			}
			TreeMap<String, String> params = new TreeMap<String, String>();
			params.put("ver", UIUtils.getAppVersionName(CaihongMainTabsActivity.this));
			// A blocking request, which is fine here because it runs on the task's background
			// thread. A null or empty body leaves the result null.
			String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/api/v1609/version/check", params);

			Log.i("updateviersion", "---Version message----- " + result);
			if (!TextUtils.isEmpty(result)) {
				Gson mGson = new Gson();
				updateVersion = mGson.fromJson(result, UpdateVersionHandler.class);
			}
			return updateVersion;
		}

	}
	

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Wraps the binder, then sends message 1 with activityStatus true and replyTo set so the
		// service can answer. Next it sends message 9 with the current account's setting as arg1.
		mServiceMessenger = new Messenger(service);
		try {
			WebSocketServiceHelper helper = new WebSocketServiceHelper();
			helper.activity = CaihongMainTabsActivity.class.getSimpleName();
			helper.activityStatus = true;
			helper.groupId = -1;
			Message msg = Message.obtain(null, 1);
			msg.getData().putSerializable("websocketservice_helper", helper);
			msg.replyTo = mMessenger;
			mServiceMessenger.send(msg);
			Message msgPush = Message.obtain(null, 9, AppContext.getInstance().mAccountManager.getCurrentAccount().getSetting().intValue(), 0);
			mServiceMessenger.send(msgPush);
		} catch (RemoteException e) {

		}

	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Android calls this when the service's process goes away, not on unbind; sends are
		// skipped until it reconnects.
		mServiceMessenger = null;
	}
	
	/**
	 * Sends message 9 with the account's current setting as arg1, but only while bound and
	 * connected.
	 */
	private void sendMessageToService() {
		if (mIsBound) {
			if (mServiceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 9, AppContext.getInstance().mAccountManager.getCurrentAccount().getSetting().intValue(), 0);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {
				
				}
			}
		}
	}
	
	private void tellWebSocketSwitchClass(int classId) {
		LogUtils.e("chat", "--"+classId);
		if (mIsBound) {
			if (mServiceMessenger != null) {
				try {
					// The class id travels as arg1 of message 12.
					Message msg = Message.obtain(null, 12, classId, 0);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {
				
				}
			}
		}
	}
	
	private void tellWebSocketServiceImOut() {
		if (mIsBound) {
			if (mServiceMessenger != null) {
				try {
					// Message 11 has no arguments or replyTo.
					Message msg = Message.obtain(null, 11);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {
				
				}
			}
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The analytics session calls are paired: resume here and pause in onPause.
		MobclickAgent.onResume(mCurrentActivity);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(mCurrentActivity);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The mIsBound guard makes this a no-op if login_out already unbound.
		doUnbindService();
	}
	
}
