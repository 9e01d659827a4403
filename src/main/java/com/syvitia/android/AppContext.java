package com.syvitia.android;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.manager.AccountManager;
import com.syvitia.android.manager.DBManager;
import com.syvitia.android.manager.NetManager;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.manager.SplitSaveManager;
import com.syvitia.android.utils.BitmapCache;
import com.syvitia.android.utils.NotificationUtils;
import com.syvitia.android.utils.localcache.ImageFetcher;

/**
 * The application: holds the managers every screen and service reaches through getInstance().
 * mNetManager is for the legacy relative paths, mHomeNetManager for the absolute ones.
 */
public class AppContext extends Application {

	private static AppContext mInstance;

	public static int mScreenWidth;
	public static int mScreenHeight;
	public static BitmapCache mBitmapCache;

	public AccountManager mAccountManager;
	public NetManager mNetManager;
	public NetManager mHomeNetManager;
	public DBManager mDbManager;
	public SettingManager mSettingManager;
	public ImageFetcher mImageFetcher;
	public NotificationUtils mNotificationUtils;

	private DataBroadcast mBroadcast;
	private SplitSaveManager mSplitSaveManager;

	@Override
	public void onCreate() {
		super.onCreate();
		if (mInstance == this) {
			return;
		}
		mInstance = this;
		init();
	}

	/**
	 * Null until the application has been initialized.
	 */
	public static AppContext getInstance() {
		return mInstance;
	}

	/**
	 * For a component that runs before the application is set up.
	 */
	public static void initialize(Context context) {
		if (mInstance != null) {
			return;
		}
		mInstance = (AppContext) context.getApplicationContext();
		mInstance.init();
	}

	private void init() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;

		mBroadcast = new DataBroadcast(this);
		mBitmapCache = new BitmapCache();
		mImageFetcher = new ImageFetcher(this);
		mNotificationUtils = new NotificationUtils(this);
		mNetManager = new NetManager(this);
		mHomeNetManager = new NetManager(this);
		mDbManager = new DBManager(this);
		mSplitSaveManager = new SplitSaveManager();
		mAccountManager = new AccountManager(mDbManager);

		// A stored login opens its databases now, as LoginSuccess does after a login.
		if (mAccountManager.isHasLogined()) {
			mAccountManager.LoginSuccess(mAccountManager.getCurrentAccount(), true);
		}
	}

	public DataBroadcast getBroadcast() {
		return mBroadcast;
	}

	public SplitSaveManager getSplitSaveManager() {
		return mSplitSaveManager;
	}

	public void sendBroadcast(String action, int code) {
		mBroadcast.sendBroadcast(action, code);
	}

	public void sendBroadcast(String action, int code, Bundle data) {
		mBroadcast.sendBroadcast(action, code, data);
	}
}
