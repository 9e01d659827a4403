/*
 * Hosts four tab screens as embedded activities inside one container and coordinates the app's
 * background work around them. onCreate builds the views, starts the upload, pull and socket
 * services, binds to the socket service through a Messenger pair, registers for app-wide broadcast
 * actions, opens a starting tab and then checks for an update. Broadcasts handled in onReceive
 * drive class switches, forced logouts and settings sync, and messages from the bound service
 * arrive on IncomingMessageHandler to refresh the unread badge. onResume and onPause start and
 * cancel a ten-minute refresh alarm, and onDestroy releases the binding and the receiver. Update
 * checks, the APK download, and the group and scope fetches run in AsyncTask subclasses that write
 * to the local database or launch the installer.
 */
package com.syvitia.android.ui;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.UpdateVersionInfo;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.db.common.PublishScopeDbUtils;
import com.syvitia.android.jboxipnc.HandleJboxIpnc;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.net.handler.FilterAlertHandler;
import com.syvitia.android.net.handler.GroupChatSessionHandler;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.PublishScopeHandler;
import com.syvitia.android.net.handler.UpdateVersionHandler;
import com.syvitia.android.service.ChatRefreshService;
import com.syvitia.android.service.PullService;
import com.syvitia.android.service.RefreshMessageService;
import com.syvitia.android.service.UploadService;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Gets broadcast actions through DataBroadcast, tab clicks through onClick, and the socket service
 * binding through ServiceConnection; mConnection points back to this same object.
 */
@SuppressLint("UseSparseArrays")
public class MainTabsActivity extends ActivityGroup implements
		DataBroadcast.DataBroadcasterListener, View.OnClickListener, ServiceConnection {

	/**
	 * Maps a tab index to the activity class embedded for that tab; indices 0 to 3 must line up
	 * with mTabViews and ACTIVITY_TAG.
	 */
	public static Map<Integer, Class<?>> TAB_ACTIVITY = new HashMap<Integer, Class<?>>();
	/**
	 * Maps a tab index to the id passed to LocalActivityManager.startActivity, so each tab keeps
	 * one embedded activity under a fixed id.
	 */
	public static Map<Integer, String> ACTIVITY_TAG = new HashMap<Integer, String>();
	
	public static final String TAB_NOTIFY = "tab_nofity";
	public static final String TAB_ALBUMWALL = "tab_albumwall";
	public static final String TAB_BABYRECORD = "tab_babyrecord";
	public static final String TAB_CHAT = "tab_chat";

	/**
	 * Value of the login_out intent extra that onNewIntent treats as a logout request.
	 */
	public static final int LOGIN_OUT = 1;

	static {
		TAB_ACTIVITY.put(0, NotifyActivity.class);
		TAB_ACTIVITY.put(1, AlbumWallActivity.class);
		TAB_ACTIVITY.put(2, KidsRecordActivity.class);
		TAB_ACTIVITY.put(3, GroupsChatSessionActivity.class);

		ACTIVITY_TAG.put(0, TAB_NOTIFY);
		ACTIVITY_TAG.put(1, TAB_ALBUMWALL);
		ACTIVITY_TAG.put(2, TAB_BABYRECORD);
		ACTIVITY_TAG.put(3, TAB_CHAT);

	}

	/**
	 * Tab buttons in the same index order as TAB_ACTIVITY; gotoTab marks exactly one of them as
	 * selected.
	 */
	public ImageView[] mTabViews = new ImageView[4];

	/**
	 * Only onClick updates this; gotoTab calls made from intents or broadcasts leave it unchanged.
	 */
	public int mCurrentSelectTabIndex = 0;
	private ViewGroup mBodyContainers;
	private DataBroadcast mDataBroadcast;
	private BroadcastReceiver mReceiver;
	private AccountDbUtils mAccountDbUtils;

	private AlertDialog mPermissionDeniedDialog;

	private ImageView mUnReadView;
	private TextView mNotifyCountView;

	private static final String DOWNLOAD_APKDIR = "download_apk";

	private Dialog mEditDialog;
	private Dialog mUpdateAlertDialog;

	private PublishScopeDbUtils mScopeDbUtils;
	private GroupDbUtils mGroupDbUtils;

	private SharePreferenceUtil spUtils;

	/**
	 * Set to true as soon as bindService is requested, before onServiceConnected runs, so the send
	 * helpers must also check mServiceMessenger for null.
	 */
	boolean mIsBound;

	// for receive massage from service
	private final Messenger mMessenger = new Messenger(
			new IncomingMessageHandler());
	/**
	 * Non-null only between onServiceConnected and onServiceDisconnected; every outgoing message
	 * to the service is sent through it.
	 */
	private Messenger mServiceMessenger = null;
	private ServiceConnection mConnection = this;
	// get push jump param
	private static final String ALBUM_SCHEME = "chjy-album";
	private static final String NOTICE_SCHEME = "chjy-msg";

	private static final int ALBUM_SCHEME_ID = 0;
	private static final int NOTICE_SCHEME_ID = 1;

	/**
	 * Maps the two link schemes above to their numeric ids.
	 */
	private static Map<String, Integer> sMapScheme = new HashMap<String, Integer>();

	/**
	 * Starts true and follows onResume and onPause, so the service handler only touches the unread
	 * badge while this activity is in the foreground.
	 */
	private boolean isResumeTag = true;
	static {
		sMapScheme.put(ALBUM_SCHEME, ALBUM_SCHEME_ID);
		sMapScheme.put(NOTICE_SCHEME, NOTICE_SCHEME_ID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab_layout);
		// initView must run before initData, because the gotoTab call inside initData needs
		// mBodyContainers and mTabViews filled in.
		initView();
		// initData also creates mAccountDbUtils and mGroupDbUtils, which pushJump and onResume
		// depend on, so it must come before them.
		initData();
		initTabIndicateRegion();
		// Only intents carrying notify_flag reach the jump logic; for example, notify_flag 2 first
		// opens tab 1 in initData, and pushJump then switches to tab 0.
		pushJump(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("notify_flag"));
		// The version check runs off the main thread, and the dialog is shown from onPostExecute
		// only when the parsed reply has code 0.
		new CheckUpdateTask().execute();
	}

	/**
	 * With no logged-in account, the jump is abandoned and the login screen replaces this
	 * activity; otherwise notify_flag 1 opens tab 1, 2 opens tab 0, and any other value keeps the
	 * tab chosen in initData.
	 */
	public void pushJump(boolean ispush) {
		if (ispush) {
			if (mAccountDbUtils.getCurrentLoginAccount() != null) {
				if (getIntent().getIntExtra("notify_flag", 17) == 1) {
					// push to AlbumWall
					gotoTab(1);
				} else if (getIntent().getIntExtra("notify_flag", 17) == 2) {
					// push to NotifyActivity
					gotoTab(0);
				}
			} else {
				//重启登录页
				startLoginActivity();
				finish();
			}
		}
	}

	@Override
	protected void onResume() {
		// Each resume restarts the repeating refresh alarm, recomputes the unread badge from the
		// database, and fetches groups if none are stored yet.
		super.onResume();
		startMessageRefreshService();
		List<Groups> hasUnreadGroups = mGroupDbUtils.queryHasUnreadChatGroups();
		// The badge shows for any non-null result and hides only when the query returns null.
		if (hasUnreadGroups != null) {
			mUnReadView.setVisibility(View.VISIBLE);
		} else {
			mUnReadView.setVisibility(View.GONE);
		}
		updateGroupsSessionDB();
		isResumeTag = true;

	}

	private void requestProfile() {
		// Sends the profile request without waiting for a result or reading one here.
		AppContext.getInstance().mNetManager.sendGetRequest("profile", null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing cancels the alarm and stops RefreshMessageService, so the periodic refresh only
		// runs while this activity is visible.
		stopMessageRefreshServie();
		isResumeTag = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// doUnbindService checks mIsBound, so reaching here after a logout that already unbound
		// does nothing more.
		doUnbindService();
		mDataBroadcast.unregisterReceiver(mReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A logout first tells the service, then unbinds and finishes, and opens the login screen
		// through the currently shown tab activity.
		if (intent.getIntExtra("login_out", 0) == LOGIN_OUT) {
			tellWebSocketServiceImOut();
			doUnbindService();
			finish();
			Intent intentlogin = new Intent(this, LoginActivity.class);
			UIUtils.startActivityWrapper(getCurrentActivity(), intentlogin);

		} else if (intent.getIntExtra("notify_flag", 1) == 1) {
			gotoTab(1);
		} else if (intent.getIntExtra("notify_flag", 2) == 2) {
			// push to NotifyActivity
			gotoTab(0);
		} else if (intent.getIntExtra("notify_flag", 2) == 3) {
			// push to group chat
			gotoTab(3);
		}
		super.onNewIntent(intent);
	}

	/**
	 * Looks up the badge, the body container and the tab buttons, and makes this activity the
	 * click listener for the four tabs and the camera button.
	 */
	private void initView() {

		mUnReadView = (ImageView) findViewById(R.id.tv_unread_count);
		mUnReadView.setVisibility(View.GONE);
		mBodyContainers = (ViewGroup) findViewById(R.id.content);
		initTabIndicateRegion();
		ImageView camera = (ImageView) findViewById(R.id.camera_tab);
		camera.setOnClickListener(this);

		mNotifyCountView = (TextView) findViewById(R.id.tv_new_msg_count);

		ImageView notifytab = (ImageView) findViewById(R.id.notify_tab);
		notifytab.setOnClickListener(this);
		ImageView albummwalltab = (ImageView) findViewById(R.id.albumwall_tab);
		albummwalltab.setOnClickListener(this);
		ImageView babyrecordtab = (ImageView) findViewById(R.id.babyrecord_tab);
		babyrecordtab.setOnClickListener(this);
		ImageView chattab = (ImageView) findViewById(R.id.chat_tab);
		chattab.setOnClickListener(this);
		ImageView camerabtn = (ImageView) findViewById(R.id.camera_tab);
		camerabtn.setOnClickListener(this);

		mTabViews[0] = notifytab;
		mTabViews[1] = albummwalltab;
		mTabViews[2] = babyrecordtab;
		mTabViews[3] = chattab;

	}

	private void initData() {
		// Starts the upload, pull and socket services and requests the binding before registering
		// for broadcasts and showing the first tab.
		startWebSocketService();
		startUploadService();
		startPullService();
		doBindService();

		initIntentFilter();

		// notify_flag 3 opens the chat tab at start-up; any other value, or no extra at all, opens
		// the album wall.
		if (getIntent().getIntExtra("notify_flag", -1) == 3) {
			gotoTab(3);
		} else {
			gotoTab(1);
		}

		// These database and preference helpers are created after the first tab is started, so
		// nothing called earlier in this method may use them.
		mScopeDbUtils = new PublishScopeDbUtils();
		mGroupDbUtils = new GroupDbUtils();
		spUtils = new SharePreferenceUtil(getApplicationContext(),
				"caihong");
		mAccountDbUtils = new AccountDbUtils(
				AppContext.getInstance().mDbManager);
		// Publish scopes are refetched on a background thread, while the device info, profile and
		// filter-tip requests go out through mNetManager.
		new GetScope().execute();
		postDeviceInfo();
		requestProfile();
		getFilterTips();
		// check the IPNC
		new HandleJboxIpnc(this).checkNObelongIpnc(1);
	}

	/**
	 * Sizes the bottom bar to the full screen width and a height of 120/640 of that width.
	 */
	private void initTabIndicateRegion() {
		TableRow navigation = (TableRow) findViewById(R.id.tr_bottom_navigation);
		ViewGroup.LayoutParams layoutParams = navigation.getLayoutParams();
		// Multiplying before dividing keeps integer precision; a 720-pixel-wide screen gives 720 *
		// 120 / 640 = 135 pixels, and a 480-pixel screen gives 90.
		int hight = AppContext.getInstance().mScreenWidth * 120 / 640;
		layoutParams.height = hight;
		layoutParams.width = AppContext.getInstance().mScreenWidth;
		navigation.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View view) {
		// Tab clicks record the index before switching; the camera button opens CameraActivity and
		// leaves the selected tab unchanged.
		int viewid = view.getId();
		if (viewid == R.id.notify_tab) {
			mCurrentSelectTabIndex = 0;
			gotoTab(0);
		} else if (viewid == R.id.albumwall_tab) {
			mCurrentSelectTabIndex = 1;
			gotoTab(1);
		} else if (viewid == R.id.babyrecord_tab) {
			mCurrentSelectTabIndex = 2;
			gotoTab(2);
		} else if (viewid == R.id.chat_tab) {
			mCurrentSelectTabIndex = 3;
			gotoTab(3);
		} else if (viewid == R.id.camera_tab) {
			Intent intent = new Intent(this, CameraActivity.class);
			UIUtils.startActivityWrapper(this, intent);
		}

	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		// Dispatches on the action string, compared ignoring case; signature_error and
		// permission_denied clear the stored login, while login_out notifies the service and
		// unbinds instead.
		if (action.equalsIgnoreCase("switch_classes")) {
			// Switching class restarts the background work: startService on a running
			// UploadService delivers a new start command, and PullService is stopped and started
			// again.
			Intent intent = new Intent(this, UploadService.class);
			startService(intent);

			restartPullService();
			mGroupDbUtils = new GroupDbUtils();
			List<Groups> hasUnreadGroups = mGroupDbUtils
					.queryHasUnreadChatGroups();
			if (hasUnreadGroups != null) {
				mUnReadView.setVisibility(View.VISIBLE);
			} else {
				mUnReadView.setVisibility(View.GONE);
			}

			// The new class id is sent to the socket service as arg1 of message 12.
			tellWebSocketSwitchClass(AppContext.getInstance().mAccountManager
					.getCurrentClassesId());
		} else if ("signature_error".equalsIgnoreCase(action)) {
			// Only a logged-in account is logged out, but the toast, finish and login screen
			// happen in every case.
			if (mAccountDbUtils.getCurrentLoginAccount() != null) {
				mAccountDbUtils.loginOut(mAccountDbUtils
						.getCurrentLoginAccount());
				AppContext.getInstance().mAccountManager.LoginOut();
			}
			ToastUtils.showLongToast(this, R.string.tips_signature_error_loginout);
			finish();
			startLoginActivity();
		}
		else if ("send_allbum".equalsIgnoreCase(action)) {
			gotoTab(1);
		}
		else if ("permission_denied".equalsIgnoreCase(action)) {
			if (mAccountDbUtils.getCurrentLoginAccount() != null) {
				mAccountDbUtils.loginOut(mAccountDbUtils
						.getCurrentLoginAccount());
				AppContext.getInstance().mAccountManager.LoginOut();
			}

			ToastUtils.showLongToast(this,R.string.tips_permission_denied);
			finish();
			startLoginActivity();
		}
		else if("maintab_clear_groupschat_unread_tag".equalsIgnoreCase(action)){
			mUnReadView.setVisibility(View.GONE);
		}
		else if("maintab_update_push_setting".equalsIgnoreCase(action)){
			sendMessageToService();
		}
		else if("profile".equalsIgnoreCase(action)){
			LoginHandler handler = (LoginHandler) bundle.get("profile");
			// The LoginHandler arrives in the bundle under the profile key; e0000 is the success
			// code checked throughout this class.
			if(handler!=null&&"e0000".equals(handler.code)&&handler.data!=null){
				Account mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
				// Copying the stored setting into the server's account first makes getSettingValue
				// start from the local bits and change only the two push-switch flags.
				handler.data.setSetting(mAccount.getSetting());
				//setting value init
				int settings = getSettingValue(handler.data);
				mAccount.setSetting(settings);
				// The merged value is saved to the database before it is pushed to the socket
				// service.
				mAccountDbUtils.updateAccount(mAccount);
				sendMessageToService();
			}
		}
		else if("chatgroups_filter_tips".equalsIgnoreCase(action)){
			FilterAlertHandler handler = (FilterAlertHandler) bundle.get("filteralert");
			if(handler!=null&&"e0000".equalsIgnoreCase(handler.code)&&handler.data!=null){
				// Stores the server's alert text under ch_filter_alert in the caihong preferences.
				spUtils.writeStringValue("ch_filter_alert", handler.data.alert);
			}
		}
		else if("activity_info".equalsIgnoreCase(action)){

		}
		else if("login_out".equalsIgnoreCase(action)){
			// Same logout sequence as in onNewIntent, except that the login screen is opened from
			// this activity.
			tellWebSocketServiceImOut();
			doUnbindService();
			finish();
			startLoginActivity();
		}
	}

	private DataBroadcast getBroadCast() {
		mDataBroadcast = AppContext.getInstance().getBroadcast();
		return mDataBroadcast;
	}

	/**
	 * Registers one receiver for every action in setBroadCastIntenFilter; onDestroy unregisters
	 * this same mReceiver through mDataBroadcast.
	 */
	private void initIntentFilter() {
		getBroadCast();
		mReceiver = mDataBroadcast.getReceiver(this);

		IntentFilter filter = new IntentFilter();
		setBroadCastIntenFilter(filter);
		mDataBroadcast.registerReceiver(mReceiver, filter);
	}

	/**
	 * onReceive only sees actions added here, so a new action needs both an entry here and a
	 * branch in onReceive.
	 */
	private void setBroadCastIntenFilter(IntentFilter intentfilter) {
		intentfilter.addAction("switch_classes");
		intentfilter.addAction("groupchat_refresh");
		intentfilter.addAction("send_allbum");
		intentfilter.addAction("permission_denied");
		intentfilter.addAction("signature_error");
		intentfilter.addAction("push_groupschat");
		intentfilter.addAction("maintab_clear_groupschat_unread_tag");
		intentfilter.addAction("maintab_update_push_setting");
		intentfilter.addAction("profile");
		intentfilter.addAction("chatgroups_filter_tips");
		intentfilter.addAction("activity_info");
		intentfilter.addAction("login_out");
		
	}

	/**
	 * Clears the body, starts or resumes the tab's embedded activity under its fixed id, adds and
	 * focuses its decor view, then selects only the matching button; it does nothing before
	 * initView has set mBodyContainers, and index must be 0 to 3.
	 */
	private void gotoTab(int index) {
		if (mBodyContainers != null) {
			mBodyContainers.removeAllViews();
			android.view.View decorview = getLocalActivityManager()
					.startActivity(ACTIVITY_TAG.get(index),
							new Intent(MainTabsActivity.this, TAB_ACTIVITY.get(index)))
					.getDecorView();
			if (decorview != null) {
				decorview.setFocusable(true);
				decorview.setFocusableInTouchMode(true);
				decorview.requestFocus();
				mBodyContainers.addView(decorview);
			}
			decorview.requestFocus();
			int tabcount = mTabViews.length;
			// For example, index 2 selects babyrecordtab and deselects the other three buttons.
			for (int i = 0; i < tabcount; i++) {
				if (index == i) {
					mTabViews[i].setSelected(true);
				} else {
					mTabViews[i].setSelected(false);
				}
			}
		}
	}

	public void startUploadService() {
		Intent intent = new Intent(this, UploadService.class);
		startService(intent);
	}

	public void startRefreshChatService() {
		Intent intent = new Intent(this, ChatRefreshService.class);
		startService(intent);
	}

	/**
	 * Schedules RefreshMessageService every 10 * 60 * 1000 = 600000 ms, with the first run right
	 * away; ELAPSED_REALTIME alarms do not wake a sleeping device, and each resume replaces the
	 * earlier alarm instead of adding another.
	 */
	private void startMessageRefreshService() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, RefreshMessageService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		long triggerAtTime = SystemClock.elapsedRealtime();
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
				triggerAtTime, 10 * 60 * 1000L, pendingIntent);
	}

	/**
	 * Builds a matching pending intent, with the same service intent and request code 0, so that
	 * cancel finds the alarm; then it stops any running instance.
	 */
	private void stopMessageRefreshServie() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, RefreshMessageService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.cancel(pendingIntent);
		stopService(intent);
	}

	public void startWebSocketService() {
		Intent intent = new Intent(this, WebSocketService.class);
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
	 * Stops and then starts PullService, so it goes through a fresh start after a class switch.
	 */
	private void restartPullService() {
		stopPullService();
		startPullService();
	}

	private void stopChatRefreshService() {
		Intent intent = new Intent(this, ChatRefreshService.class);
		stopService(intent);
	}

	/**
	 * Runs getScope off the main thread because sendHttpGetRequest returns its reply
	 * synchronously.
	 */
	class GetScope extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			getScope();
			return null;
		}
	}

	/**
	 * On success, the local scopes are replaced wholesale by removing all of them before the batch
	 * insert; a null reply or a failure code keeps the old list.
	 */
	private void getScope() {
		String result = AppContext.getInstance().mNetManager
				.sendHttpGetRequest("profile/publish_scope", null);
		if (result != null) {
			PublishScopeHandler handler = new Gson().fromJson(result,
					PublishScopeHandler.class);
			if (handler != null && "e0000".equals(handler.code)) {
				mScopeDbUtils.removeAllScopes();
				mScopeDbUtils.batchInertPublishScope(handler.data);
			}
		}
	}

	/**
	 * Reports the app version, device model, OS and phone id to app_stats as form fields, sorted
	 * by key through the TreeMap.
	 */
	private void postDeviceInfo() {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("app_version",
				UIUtils.getAppVersionName(getApplicationContext()));
		params.put("device_model", UIUtils.getDeviceModel());
		params.put("device_os", UIUtils.getDeviceOs());
		params.put("d", UIUtils.getPhoneUid(getApplicationContext()));
		AppContext.getInstance().mNetManager.sendPostRequest("app_stats",
				params);
	}

	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		UIUtils.startActivityWrapper(this, intent);
	}

	/**
	 * Builds and shows the dialog only while mPermissionDeniedDialog is null, so it appears at
	 * most once per activity instance; its button logs out the same way the permission_denied
	 * broadcast does.
	 */
	private void showPermissionDeniedDialog() {
		if (mPermissionDeniedDialog == null) {
			mPermissionDeniedDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.tips_permission_denied)
					.setPositiveButton(R.string.btn_dialog_sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (mAccountDbUtils
											.getCurrentLoginAccount() != null) {
										mAccountDbUtils
												.loginOut(mAccountDbUtils
														.getCurrentLoginAccount());
										AppContext
												.getInstance().mAccountManager
												.LoginOut();
									}
									mPermissionDeniedDialog.dismiss();
									finish();
									startLoginActivity();
								}
							}).create();
			mPermissionDeniedDialog.show();
		}
	}

	/**
	 * Checks for a new version on a background thread and builds the update dialog back on the
	 * main thread.
	 */
	class CheckUpdateTask extends
			AsyncTask<Void, Void, UpdateVersionHandler> {
		@Override
		protected UpdateVersionHandler doInBackground(Void... params) {
			return checkNewVersion();
		}

		@Override
		protected void onPostExecute(UpdateVersionHandler result) {
			super.onPostExecute(result);
			// A null result, from no network or an empty reply, or a non-zero code shows nothing.
			if (result != null && result.code == 0) {
				initUpdateDialog(result.data);
			}
		}

		private UpdateVersionHandler checkNewVersion() {
			UpdateVersionHandler handler = null;
			// Without a network connection the request is skipped and null is returned.
			if (NetUtils.hasNetwork(MainTabsActivity.this)) {
				TreeMap<String, String> params = new TreeMap<String, String>();
				params.put("ver",
						UIUtils.getAppVersionName(MainTabsActivity.this));
				String result = AppContext.getInstance().mHomeNetManager
						.sendHttpGetRequest("/api/v1609/version/check", params);
				Log.i("updateviersion", "---Version message----- " + result);
				if (!TextUtils.isEmpty(result)) {
					handler = new Gson().fromJson(result,
							UpdateVersionHandler.class);
				}
			}

			return handler;
		}
	}

	/**
	 * In the update dialog, cancel only dismisses, and confirm dismisses and starts the download;
	 * touching outside does not close it.
	 */
	private void initUpdateDialog(final UpdateVersionInfo updateInfo) {
		mEditDialog = new Dialog(this, R.style.dayan_setpwdsuccess_dialog);
		mEditDialog.setContentView(R.layout.dialog_update_version);
		TextView eText = (TextView) mEditDialog
				.findViewById(R.id.tv_update_content);
		eText.setText(updateInfo.update_discription);
		TextView tv_cancel = (TextView) mEditDialog
				.findViewById(R.id.tv_modify_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mEditDialog.dismiss();
			}
		});
		TextView tv_sure = (TextView) mEditDialog
				.findViewById(R.id.tv_modify_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (updateInfo != null) {
					mEditDialog.dismiss();
					startDownload(updateInfo);
				}
			}
		});
		mEditDialog.setCanceledOnTouchOutside(false);
		mEditDialog.show();
	}

	private void startDownload(UpdateVersionInfo info) {
		// Needs a non-empty download_url, and prepares the notification that DownloadTask later
		// updates and clears.
		if (info != null && !TextUtils.isEmpty(info.download_url)) {
			AppContext
					.getInstance()
					.mNotificationUtils
					.prepareNotifaction(getString(R.string.app_name),
							getString(R.string.update_downloading),
							R.drawable.icon);
			new DownloadTask(this).execute(info.download_url);
		}
	}

	/**
	 * Downloads the APK to a fixed cache path, reports progress to the notification, and offers
	 * installation only when the file's signature matches the running app; doInBackground returns
	 * null on success and error text otherwise.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private Context context;
		/**
		 * Content length reported by the server, which is -1 when the server sends none; it is
		 * passed with each progress update.
		 */
		public int fileLength = 0;
		private String filepath; // downloaded apk path

		public DownloadTask(Context context) {
			this.context = context;
			// Creates the download_apk folder under the external cache dir if it is missing; the
			// fixed file name means each download overwrites the previous one.
			File apkdir = new File(
					ImageLoader.getExternalCacheDir(context).getAbsolutePath()
							+ File.separator + DOWNLOAD_APKDIR);
			if (!apkdir.exists()) {
				apkdir.mkdirs();
			}
			filepath = ImageLoader.getExternalCacheDir(context)
					.getAbsolutePath()
					+ File.separator
					+ DOWNLOAD_APKDIR
					+ File.separator + "caihongjiayuan.apk";
		}

		@Override
		protected String doInBackground(String... sUrl) {

			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;

			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// A partial wake lock keeps the CPU running for the whole transfer and is released in
			// finally on every exit path.
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			wl.acquire();

			try {
				long starttimestamp = System.currentTimeMillis();
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// Any response other than 200 ends the task with an error string, which
				// onPostExecute treats as a failure.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP "
							+ connection.getResponseCode() + " "
							+ connection.getResponseMessage();
				}
				fileLength = connection.getContentLength();
				input = connection.getInputStream();
				output = new FileOutputStream(filepath);

				// Reads in 4096-byte chunks; cancellation is checked before each chunk is written
				// and ends the task with null.
				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					if (isCancelled()) {
						return null;
					}
					total += count;
					long currenttimestamp = System.currentTimeMillis();
					// Progress is published at most once per 1500 ms; for example, chunks read at
					// 0.5 s and 1.2 s publish nothing, and a chunk at 1.6 s publishes the running
					// total and resets the timer.
					if (currenttimestamp - starttimestamp > 1500) {
						publishProgress((int) total);
						starttimestamp = currenttimestamp;
					}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any exception becomes its string, so a failed download never reaches the
				// installer.
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}
				if (connection != null)
					connection.disconnect();
				wl.release();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Passes the total length and the bytes read so far to the download notification.
			AppContext.getInstance().mNotificationUtils
					.updateDownloadProgress(fileLength, values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			AppContext.getInstance().mNotificationUtils.clearNotify();
			// Opens the package installer on the file only when no error string came back and the
			// signatures match.
			if (result == null && hasSameSignatureAsApp(filepath)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filepath)),
						"application/vnd.android.package-archive");
				MainTabsActivity.this.startActivity(intent);
			}
		}
	}

	/**
	 * Compares the archive's signatures with the installed package's; an unreadable archive, an
	 * archive with no signatures, or missing installed signatures all give false, and
	 * Arrays.equals also requires the same length and order.
	 */
	private boolean hasSameSignatureAsApp(String archivePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Fetches the chat groups and inserts each one into the local database; any exception is
	 * caught and ignored.
	 */
	class UpdateGroupsSessionDBTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			TreeMap<String, String> param = new TreeMap<String, String>();
			String result = AppContext.getInstance().mNetManager
					.sendHttpGetRequest("chat_groups", param);

			try {
				if (!TextUtils.isEmpty(result)) {
					GroupChatSessionHandler handler = new Gson().fromJson(
							result, GroupChatSessionHandler.class);
					// Inserts happen only for a success code with at least one group in the reply.
					if (handler != null
							&& handler.code
									.equalsIgnoreCase("e0000")
							&& handler.data != null&&handler.data.data.size() > 0) {
						List<Groups> dataFromNet = handler.data.data;
						for (Groups groups : dataFromNet) {
							mGroupDbUtils.insertGroup(groups);
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}
	}

	/**
	 * Fetches groups from the server only when none are stored locally, so once any group exists,
	 * onResume no longer triggers this fetch.
	 */
	private void updateGroupsSessionDB() {
		List<Groups> datas = mGroupDbUtils.queryAllDatas();
		if (datas == null || datas.size() <= 0) {
			new UpdateGroupsSessionDBTask().execute();
		}
	}

	// handle message from the remote Service
	@SuppressLint("HandlerLeak")
	private class IncomingMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// On message 7 from the service, broadcasts magic_box and, while resumed, refreshes
			// the unread badge; all other messages go to the default handler.
			switch (msg.what) {
			case 7:
				AppContext.getInstance().sendBroadcast("magic_box", 1048581);
				if(isResumeTag){
					List<Groups> hasUnreadGroups = mGroupDbUtils.queryHasUnreadChatGroups();
					if (hasUnreadGroups != null) {
						mUnReadView.setVisibility(View.VISIBLE);
					} else {
						mUnReadView.setVisibility(View.GONE);
					}
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	private void doBindService() {
		// Binds through the application context, so unbindService must use that same context, as
		// doUnbindService does.
		getApplicationContext().bindService(
				new Intent(this, WebSocketService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	private void doUnbindService() {
		// Sends message 2, with activityStatus false and replyTo set, to mirror the registration
		// in onServiceConnected before unbinding; resetting mIsBound stops a second unbind.
		if (mIsBound) {
			// If we have received the service, and hence registered with it,
			// then now is the time to unregister.
			if (mServiceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 2);
					msg.replyTo = mMessenger;

					WebSocketServiceHelper helper = new WebSocketServiceHelper();
					helper.activity = MainTabsActivity.class.getSimpleName();
					helper.activityStatus = false;
					helper.groupId = -1;
					msg.getData().putSerializable("websocketservice_helper",
							helper);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {
					// There is nothing special we need to do if the service has
					// crashed.
				}
			}
			// Detach our existing connection.
			getApplicationContext().unbindService(mConnection);
			mIsBound = false;
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Wraps the binder in a Messenger, then sends message 1 with activityStatus true, groupId
		// -1 and replyTo, followed by message 9 carrying the account setting as arg1.
		mServiceMessenger = new Messenger(service);
		try {

			WebSocketServiceHelper helper = new WebSocketServiceHelper();
			helper.activity = MainTabsActivity.class.getSimpleName();
			helper.activityStatus = true;
			helper.groupId = -1;
			Message msg = Message.obtain(null, 1);
			msg.getData().putSerializable("websocketservice_helper", helper);

			msg.replyTo = mMessenger;
			mServiceMessenger.send(msg);
			// send push setting msg
			Message msgPush = Message.obtain(null, 9,
					AppContext.getInstance().mAccountManager
							.getCurrentAccount().getSetting(), 0);
			mServiceMessenger.send(msgPush);
		} catch (RemoteException e) {
			// In this case the service has crashed before we could even do
			// anything with it
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// This is called when the connection with the service has been
		// unexpectedly disconnected -- that is, its process crashed.
		mServiceMessenger = null;
	}

	// if the push settings updated sync to websocke server
	private void sendMessageToService() {
		// Sends message 9 with the current account's setting as arg1, and only when bound and
		// connected.
		if (mIsBound) {
			if (mServiceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 9,
							AppContext.getInstance().mAccountManager
									.getCurrentAccount().getSetting(), 0);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Sends message 12 with the class id as arg1, under the same bound-and-connected check.
	 */
	private void tellWebSocketSwitchClass(int classId) {
		LogUtils.e("chat", "--" + classId);
		if (mIsBound) {
			if (mServiceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 12,
							classId, 0);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}

	/**
	 * Sends message 11 with no payload, under the same bound-and-connected check.
	 */
	private void tellWebSocketServiceImOut() {
		if (mIsBound) {
			if (mServiceMessenger != null) {
				try {
					Message msg = Message.obtain(null, 11);
					mServiceMessenger.send(msg);
				} catch (RemoteException e) {
				}
			}
		}
	}
	
	// merge the server's group chat and kid chat push switches into the setting bits
	private int getSettingValue(Account mAccount) {
		// Starts from the account's current bits and passes flag 8 for group_chat_push_sw and flag
		// 32 for kid_chat_push_sw to SettingManager.getSettingCode, with true when the switch is 1
		// and false otherwise; without a settings object, the bits come back unchanged.
		int result = mAccount.getSetting();
		if (mAccount != null && mAccount.settings != null) {
			if (mAccount.settings.group_chat_push_sw == 1) {
				result = SettingManager.getSettingCode(true,
						8, result);
			} else {
				result = SettingManager.getSettingCode(false,
						8, result);
			}
			if (mAccount.settings.kid_chat_push_sw == 1) {
				result = SettingManager.getSettingCode(true,
						32, result);
			} else {
				result = SettingManager.getSettingCode(false,
						32, result);
			}
		}
		return result;
	}
	
	//for sending tips for filter illegal words
	public void getFilterTips(){
		// Sends the filter_chat_alert request without reading any result here; the
		// chatgroups_filter_tips branch of onReceive is where alert text gets stored.
		AppContext.getInstance().mNetManager.sendGetRequest("chat_groups/filter_chat_alert", null);
	}
}
