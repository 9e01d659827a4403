/*
 * Runs the settings screen for the signed-in account. It shows the name, phone, school and avatar,
 * and keeps switch images for media use on mobile networks and for the two chat-push options. It
 * also handles logout, cache clearing, avatar change and navigation to other screens. Each resume
 * asks the server for the profile, and the reply comes back as a "profile" broadcast in onReceive,
 * which refreshes the views, copies the server settings into mAccount and the push fields, and
 * saves the account. Push switches are flipped in their fields before UpdatePushSatusTask runs and
 * flipped back if the server refuses. Logout posts to the server off the main thread, then clears
 * the local account, stops the background services and finishes.
 */
package com.syvitia.android.ui;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.AppContext;
import com.syvitia.android.datastatistics.StatisticsAllStudentActivity;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.main.CaihongMainTabsActivity;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.map.MapBusActivity;
import com.syvitia.android.net.handler.JsonHandler;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.SettingHandler;
import com.syvitia.android.net.handler.UpdateHandler;
import com.syvitia.android.service.PullService;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.UploadService;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.DbUtils;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ThreadPoolManager;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;
import com.umeng.fb.FeedbackAgent;

import java.util.TreeMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton ib_back;
	private Button exitBtn;// 退出按钮
	private ImageView babyAvatar;//宝宝头像
	private TextView  babyName;//宝宝姓名
	private TextView schoolname;//宝宝所属学校
	private TextView phoneInfo;//安全手机信息
	private TextView feedbackPhone;
	/**
	 * Reads and writes the stored account; onReceive and UploadAvatarTask save mAccount through
	 * it.
	 */
	private AccountDbUtils mAccountDbUtils;
	/**
	 * Current account taken in initData; initSwitchByServer, initSwitchState and setAvatar
	 * dereference it, so it must be set before they run.
	 */
	private Account mAccount;
	private ImageLoader mImageLoader;
	/**
	 * Progress dialog for cache clearing, shown by clearCache and dismissed when ClearCacheTask
	 * finishes.
	 */
	private ProgressDialog mDialog;
	private Button mDeleateCacheBtn;
	private SettingManager mSettingManager;
	private ImageView mDownloadImageSwatch;
	private ImageView mUploadDataSwitch;
	private ImageView mDownloadVideoSwatch;
	private ImageView mGroupPushSwatch;
	private ImageView mGroupPushSwatchSingle;
	/**
	 * Mobile-network switches for image download, video download and data upload, first read in
	 * initSwitchState from the account's setting code with the tags 1, 2 and 4, then flipped by
	 * onClick.
	 */
	private boolean mUseMoblieNetDImg;
    private boolean mUseMobileNetDVdo;
    private boolean mUseMobileNetUploadData;
    private int code;
    /**
     * Group-chat and child-chat push switches, set from the server settings or from
     * SettingManager, and flipped in onClick before the server is told.
     */
    private boolean mOpenGpush;
    private boolean mOpenGpushSingle;
    /**
     * Tags passed to UpdatePushSatusTask to choose which push switch it sends and updates;
     * compared with ==.
     */
    public static int TAG_SET_PUSH_GROUP = 101;
    public static int TAG_SET_SINGLE_PUSH_GROUP = 102;
  
    /**
     * Setting code used when the account has none; initSwitchState also writes it into the
     * account.
     */
    public int default_mark = 1;
	
	/**
	 * Request codes for the gallery pick and the crop step, matched in onActivityResult.
	 */
	public static final int RESULT_LOAD_IMAGE = 120;
	public static final int RESULT_CROP_IMAGE = 121;
	private ThreadPoolManager mThreadPoolManager;
	/**
	 * Dialog for push-switch updates, created on first use in showAndDismissProgressDialog.
	 */
	private ProgressDialog mProgress;
	/**
	 * Dialog shown during logout, created in showProgressDialog and cancelled when LogoutTask
	 * finishes.
	 */
	private ProgressDialog mExitingDialog;
	
	/**
	 * Binds the views and sets this activity as click listener on every clickable row and switch,
	 * so onClick can dispatch on the view id.
	 */
	@Override
	protected void findViewById()
    {
        ib_back = (ImageButton) findViewById(R.id.back);
        babyAvatar = (ImageView) findViewById(R.id.iv_setting_avatar);
        babyName = (TextView) findViewById(R.id.tv_babyname);
        schoolname = (TextView) findViewById(R.id.tv_schoolname);
        phoneInfo = (TextView) findViewById(R.id.tv_setting_phone_number);
        feedbackPhone = (TextView) findViewById(R.id.tv_setting_feedback_phonenumber);
        feedbackPhone.setOnClickListener(this);
        findViewById(R.id.rl_data_statistics).setOnClickListener(this);
        findViewById(R.id.bt_setting_feedback).setOnClickListener(this);
        findViewById(R.id.bt_setting_busmap).setOnClickListener(this);
		exitBtn = (Button) findViewById(R.id.bt_setting_exit);
		mDeleateCacheBtn = (Button) findViewById(R.id.bt_setting_deleteCache);
		mDownloadImageSwatch = (ImageView) findViewById(R.id.iv_download_image);
		findViewById(R.id.rl_reset_password).setOnClickListener(this);
		ib_back.setVisibility(View.VISIBLE);
		mDeleateCacheBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		babyAvatar.setOnClickListener(this);
		mUploadDataSwitch = (ImageView) findViewById(R.id.iv_uploaddata);
		mUploadDataSwitch.setOnClickListener(this);
		mDownloadImageSwatch.setOnClickListener(this);
		mDownloadVideoSwatch = (ImageView) findViewById(R.id.iv_download_video);
		mDownloadVideoSwatch.setOnClickListener(this);
		mGroupPushSwatch = (ImageView) findViewById(R.id.iv_gpush_switch);
		mGroupPushSwatch.setOnClickListener(this);
        mGroupPushSwatchSingle = (ImageView) findViewById(R.id.iv_gpush_switch_single);
        mGroupPushSwatchSingle.setOnClickListener(this);


	}
	
	/**
	 * Requests the profile on every resume, so the screen refreshes after returning from any child
	 * screen; the reply is handled in onReceive under the "profile" action.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppContext.getInstance().mNetManager.sendGetRequest("/api/v1704t/profile/info", null);
	}

	/**
	 * Handles the two actions registered in setBroadcastFilter; any other action only reaches the
	 * base implementation.
	 */
	@Override
	public void onReceive(String action, int flag, Bundle mBundle) {
		super.onReceive(action, flag, mBundle);
		if(action.equalsIgnoreCase("profile"))
		{
			LoginHandler loginHandler = (LoginHandler) mBundle.get("profile");
			// The profile is applied only when the reply code is 0. Any other code leaves the
			// screen and the stored account unchanged.
			if(loginHandler.code == 0)
			{
				// A null name keeps the text already shown, but the phone below is set even when
				// the server sends null.
				if (loginHandler.data.getName() != null) {
					babyName.setText(loginHandler.data.getName());
				}
				phoneInfo.setText(loginHandler.data.getMobile());
				// Only the first class is used, and only a non-empty school name replaces the
				// text.
				if( loginHandler.data.classes != null && loginHandler.data.classes.size() >0)
                {
                    Classes classes = loginHandler.data.classes.get(0);
                    if (classes != null) {
                        String str = classes.getSchool_name();
                        if (str != null && str.length() > 0) {
                            schoolname.setText(str);
                        }
                    }
                    
                }
				
				if (!TextUtils.isEmpty(loginHandler.data.getAvatar_url())) {
					mImageLoader.get(loginHandler.data.getAvatar_url(), babyAvatar);
				}
				// The account URL is stored even when empty, although the image is loaded only for
				// a non-empty URL.
				mAccount.setAvatar_url(loginHandler.data.getAvatar_url());

				
				// Must come before initSwitchByServer, which reads these settings into mOpenGpush
				// and mOpenGpushSingle but does not touch the views; the two calls below then
				// redraw them.
				mAccount.settings = loginHandler.data.settings;
				
		        initSwitchByServer();
		        //更新群推开关
		        setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
		        // 更新单聊群推开关
		        setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
				
				// Persists the new avatar URL and settings so the next initData starts from them.
				mAccountDbUtils.updateAccount(mAccount);
			}
		}else if(action.equalsIgnoreCase("reset_password_setting"))
		{
			// Clears the account locally after a password reset; this path does not post to the
			// logout endpoint the way LogoutTask does.
			mAccountDbUtils.loginOut(mAccount);
	        AppContext.getInstance().mAccountManager.LoginOut();
	        Intent intent = new Intent(this, CaihongMainTabsActivity.class);
	        // back to the main screen already open (not a new one without an account), which
	        // leaves for the login screen on the login_out broadcast below
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        intent.putExtra("login_out", 1);
	        UIUtils.startActivityWrapper(this, intent);
	        //退出登录时停止上传服务
	        Intent uploadservice = new Intent(this, UploadService.class);
	        stopService(uploadservice);
	        // Tells other screens that listen for "login_out" that the account is gone.
	        AppContext.getInstance().sendBroadcast("login_out", 1048579);
	        finish();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting;
	}

	/**
	 * Puts the settings title into the shared title bar.
	 */
	@Override
	protected void initTitle() {
		TextView chatGroupName = (TextView) findViewById(R.id.title_name);
		chatGroupName.setText(R.string.title_setting);
	}

	/**
	 * Builds helpers and the account first, then the switch states and the views.
	 * initSwitchByServer runs before initView so that server settings on the account reach
	 * SettingManager before initSwitchState reads the push states back from it.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        mImageLoader = new ImageLoader(this, R.drawable.image_in_loading);
        mSettingManager = AppContext.getInstance().mSettingManager;
        mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
        
        // Clearing cannot be stopped; the cancel listener does nothing.
        mDialog = new ProgressDialog(mCurrentActivity);
        mDialog.setTitle(getString(R.string.cache_clear));
        mDialog.setMessage(getString(R.string.cache_clear_in_working));
        mDialog.setIndeterminate(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        initSwitchByServer();
        initView();
        setAvatar();
        mThreadPoolManager = ThreadPoolManager.getInstance();
	}

	/**
	 * 初始化版本信息、账户信息和各开关的状态
	 */
	private void initView() {

		findViewById(R.id.title_bar);
		
	    // Version text is the version name, and when the DEBUG meta-data flag is true it is
	    // followed by two spaces and the RELESE_DATE meta-data value, as in "2.1  R" for name
	    // "2.1" and release value "R".
	    TextView mVersionInfo = (TextView) findViewById(R.id.tv_setting_version_info);
		ApplicationInfo appInfo;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
            String debug_date = appInfo.metaData.getString("RELESE_DATE");
            boolean isDebug = appInfo.metaData.getBoolean("DEBUG");
            
            String versionCode;
            if (isDebug) {
                versionCode = UIUtils.getAppVersionName(this)
                        + "  " + debug_date;
            } else {
                versionCode = UIUtils.getAppVersionName(this);
            }
            mVersionInfo.setText(getString(
                    R.string.caihong_version, versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Fills name, phone and school from the stored account with the same rules as the profile
        // reply, before the server answers.
        if (mAccount != null) {
            if (mAccount.getName() != null) {
                babyName.setText(mAccount.getName());
            }
            phoneInfo.setText(mAccount.getMobile());
            if( mAccount.classes != null && mAccount.classes.size() >0)
            {
                Classes classes = mAccount.classes.get(0);
                if (classes != null) {
                    String str = classes.getSchool_name();
                    if (str != null && str.length() > 0) {
                        schoolname.setText(str);
                    }
                }
                
            }
        }
		//初始化 设置值
		
		initSwitchState();
	}
	
    /**
     * Sets the five switch fields and images. The three mobile-network ones come from the
     * account's setting code and the two push ones from SettingManager.
     */
    private void initSwitchState() {

    	int mCurrentSwitchCode;
    	
    	// With no setting code the default is used and put on the account in memory; it is saved
    	// only when the account is next updated.
    	if(mAccount.getSetting() == null)
    	{
    		mCurrentSwitchCode = default_mark;
    		mAccount.setSetting(default_mark);
    	}else
    	{
    		mCurrentSwitchCode = mAccount.getSetting();
    	}
    	
    	mUseMoblieNetDImg = mSettingManager.getPreferenceTag(mCurrentSwitchCode, 1);
        mUseMobileNetDVdo = mSettingManager.getPreferenceTag(mCurrentSwitchCode, 2);
        mUseMobileNetUploadData = mSettingManager.getPreferenceTag(mCurrentSwitchCode, 4);
        
        setSwitchByStatus(mDownloadImageSwatch, mUseMoblieNetDImg);
        setSwitchByStatus(mUploadDataSwitch, mUseMobileNetUploadData);
        setSwitchByStatus(mDownloadVideoSwatch, mUseMobileNetDVdo);
        
        mOpenGpush = mSettingManager.getGroupPushSwitchState();
        setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
        mOpenGpushSingle = mSettingManager.getGroupPushSingleSwitchState();
        setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
        
	}

	/**
	 * Level 1 draws the on state and level 0 the off state, so each switch's drawable must have
	 * those two levels.
	 */
	private void setSwitchByStatus(ImageView switchSwatch,
			boolean mCurrentStatus) {
		if(mCurrentStatus)
		{
			switchSwatch.setImageLevel(1);
		}else
		{
			switchSwatch.setImageLevel(0);
		}
	
	}

	/**
	 * Returning true enables broadcast reception on this screen for the actions listed in
	 * setBroadcastFilter.
	 */
	@Override
	protected boolean registerReceiver() {
		return true;
	}

	/**
	 * These names must match the strings compared in onReceive.
	 */
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("profile");
		filter.addAction("reset_password_setting");
		
	}
	
	/**
	 * Dispatches on the clicked view id. The three mobile-network switches change locally in
	 * SettingManager only, while the two push switches go to the server.
	 */
	@Override
	public void onClick(View v) {
		
		final int id = v.getId();
		if(id == R.id.bt_setting_exit)
		{
		    tellServerImOut();
		}else if(id == R.id.back)
		{
			onBackPressed();
		}else if (id == R.id.iv_setting_avatar){
			ImageUtils.startActivityGallery(this,RESULT_LOAD_IMAGE);
		}else if (id == R.id.bt_setting_feedback){
		    FeedbackAgent agent = new FeedbackAgent(this);
		    agent.startFeedbackActivity();
		}else if (id == R.id.bt_setting_deleteCache){
		    clearCache();
		}else if(id == R.id.iv_download_image){
			mUseMoblieNetDImg = !mUseMoblieNetDImg;
			setSwitchByStatus(mDownloadImageSwatch,mUseMoblieNetDImg);
			AppContext.getInstance().mSettingManager.setImageSwitchStatus(mUseMoblieNetDImg);
		}else if(id == R.id.iv_download_video){
			// Sets the image from the old value and then flips it, which gives the same picture as
			// setSwitchByStatus with the new value.
			if(mUseMobileNetDVdo){
				mDownloadVideoSwatch.setImageLevel(0);
			}else {
				mDownloadVideoSwatch.setImageLevel(1);
			}
			mUseMobileNetDVdo = !mUseMobileNetDVdo;
			AppContext.getInstance().mSettingManager.setVideoSwitchStatus(mUseMobileNetDVdo);
		}else if(id == R.id.iv_uploaddata){
			if(mUseMobileNetUploadData){
				mUploadDataSwitch.setImageLevel(0);
			}else {
				mUploadDataSwitch.setImageLevel(1);
			}
			mUseMobileNetUploadData = !mUseMobileNetUploadData;
			AppContext.getInstance().mSettingManager.setUploadDataSwitchStatus(mUseMobileNetUploadData);
		}else if(id == R.id.rl_reset_password){
			startRegistAcitivity();
		}else if(id == R.id.iv_gpush_switch){
			// Push changes need a network. The field is flipped before the task starts because
			// doInBackground reads it to build the request, and onPostExecute flips it back on
			// failure.
			if(NetUtils.hasNetwork(mCurrentActivity)){
			    showAndDismissProgressDialog();
			    mOpenGpush = !mOpenGpush;
			    new UpdatePushSatusTask(TAG_SET_PUSH_GROUP).execute();
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_network);
			}
		}else if(id == R.id.tv_setting_feedback_phonenumber){
		    // Keeps only the text after the first colon, so "Hotline:123" dials "123"; with no
		    // colon indexOf gives -1, so the whole text is used.
		    String phoneNumber = feedbackPhone.getText().toString();
		    // 去掉冒号及其前面的提示文字
		    phoneNumber = phoneNumber.substring(phoneNumber.indexOf(":") + 1, phoneNumber.length());
		    callFeedBackPhone(phoneNumber);
		}else if(id == R.id.iv_gpush_switch_single){
		    if(NetUtils.hasNetwork(mCurrentActivity)){
                showAndDismissProgressDialog();
                mOpenGpushSingle = !mOpenGpushSingle;
                new UpdatePushSatusTask(TAG_SET_SINGLE_PUSH_GROUP).execute();
            }else{
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_network);
            }
		}else if(id == R.id.rl_data_statistics){
		    Intent intent = new Intent();
		    intent.setClass(mCurrentActivity, StatisticsAllStudentActivity.class);
		    mCurrentActivity.startActivity(intent);
		}else if(id == R.id.bt_setting_busmap){
		    Intent intent = new Intent();
		    intent.setClass(mCurrentActivity, MapBusActivity.class);
		    mCurrentActivity.startActivity(intent);
		}
		
	}
	
	/**
	 * Opens RegistActivity with the setting_reset extra set to true.
	 */
	private void startRegistAcitivity(){
		Intent intent = new Intent(mCurrentActivity, RegistActivity.class);
		intent.putExtra("setting_reset", true);
		startActivity(intent);		
	}
	
	
	/**
	 * Picking and cropping are two steps: a gallery result starts the crop, and a crop result
	 * shows and uploads the image. A null data intent ends both, and any exception or error is
	 * only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null)
		{
			 try {
				 if(requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK)
				 {
					// 选图完成后进入裁剪
					Uri uri = data.getData();
					ImageUtils.startActivityCropImage(this, RESULT_CROP_IMAGE, uri);
				 }else if(requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK)
				 {
					 getImageToView(data);
				 }
			 }
			 catch (Exception e) 
		     {
		        e.printStackTrace();
		     }
			 catch (Error e) 
			 {
		       e.printStackTrace();
			 }
		}
	}
	
	
	/**
	 * Reads the cropped bitmap from the "data" extra; with no extras nothing happens, and a
	 * missing bitmap shows a failure toast.
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null)
		{
			Bitmap photo = extras.getParcelable("data");
			if(photo == null)
			{
				Toast.makeText(this, "获取图片失败", 0).show();
			}else 
			{
				// The new avatar is shown at once from the bitmap. The account URL changes only if
				// the upload reply has code 0.
				babyAvatar.setImageBitmap(photo);
				new UploadAvatarTask().execute(photo);
			}
			
		}
	}
	
	/**
	 * Loads the stored avatar URL into the view; an empty or null URL leaves the layout image.
	 */
	private void setAvatar()
    {
        if (!TextUtils.isEmpty(mAccount.getAvatar_url())) {
            mImageLoader.get(mAccount.getAvatar_url(), babyAvatar);
        }
    }
	
	/**
	 * Saves the bitmap to a file and uploads it on a background thread; onPostExecute runs on the
	 * main thread and updates the account.
	 */
	class UploadAvatarTask extends AsyncTask<Bitmap, Void, String>
	{

		@Override
		protected String doInBackground(Bitmap... params) {
			String filePath = ImageUtils.saveImage(params[0], mCurrentActivity);
			String result = uploadAvatar(filePath);
			return result;
		}
		
		private String uploadAvatar(String filePath)
		{
			TreeMap<String, String> params = new TreeMap<String, String>();
			// Timestamp in whole seconds, as System.currentTimeMillis() divided by 1000.
			params.put("timestamp", ""+System.currentTimeMillis()/1000);
			return AppContext.getInstance().mNetManager.
					uploadMedia("/api/v1704t/profile/set_avatar", params, filePath);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null reply or a code other than 0 leaves the stored URL unchanged, though the view
			// already shows the new bitmap.
			if (result != null) 
			{
				UpdateHandler updateHandler = new Gson().fromJson(result, UpdateHandler.class);
				if (updateHandler != null && updateHandler.code == 0) {
					mAccount.setAvatar_url(updateHandler.data.url);
					mAccountDbUtils.updateAccount(mAccount);
				}
			}
		}
	}
	
	/**
	 * Clears the cache on a background thread, then closes mDialog, shows a success toast and
	 * broadcasts "cache_clear" with flag 1048581.
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Void>
	{

	    @Override
	    protected Void doInBackground(Void... params) {
	        DbUtils.clearCache();
	        return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        mDialog.dismiss();
            ToastUtils.showShortToast(mCurrentActivity, R.string.cache_clear_success);
            AppContext.getInstance().getBroadcast()
            .sendBroadcast("cache_clear", 1048581);
	    }
	}
	
	
	/**
	 * Shows mDialog before the task starts; ClearCacheTask.onPostExecute dismisses it.
	 */
	@Override
    public void clearCache() {
        mDialog.show();
        new ClearCacheTask().execute();
    }
	
	/**
	 * Creates the dialog on first use and toggles it, so a call while it is showing dismisses it
	 * instead.
	 */
	private void showAndDismissProgressDialog()
    {
    	if (mProgress == null)
    	{
    		mProgress = new ProgressDialog(mCurrentActivity);   
            mProgress.setMessage(getString(R.string.tips_setting_update_gpush));
		} 
		if (mProgress.isShowing()) 
        {
            mProgress.dismiss();
        }
        else 
        {
            mProgress.show(); 
        }
    }
	
	/**
	 * 获取服务器端的settings用于控制群推单聊的图标显示
	 */
	private void initSwitchByServer(){
        if(mAccount.settings != null)
        {
            if(mAccount.settings.group_chat_push_sw ==1){
                mOpenGpush = true;
                mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
            }else{
                mOpenGpush = false;
                mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
            }
            if(mAccount.settings.kid_chat_push_sw ==1){
                mOpenGpushSingle = true;
                mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
            }else{
                mOpenGpushSingle = false;
                mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
            }
        }
	}

	/**
	 * Sends one push switch to the server, chosen by setTypeTag, and on the main thread either
	 * commits the new value or flips it back.
	 */
	class UpdatePushSatusTask extends AsyncTask<Void, Void, String>{

	    private int setTypeTag;
	    
	    public UpdatePushSatusTask(int setTypeTag) {
            this.setTypeTag = setTypeTag;
        }

        @Override
	    protected String doInBackground(Void... params) {
	        // The field is read on the background thread, so it holds the value flipped in
	        // onClick; an unknown tag sends an empty parameter map.
	        TreeMap<String, String> param = new TreeMap<String, String>();
	        if(TAG_SET_PUSH_GROUP == setTypeTag){
	            if(mOpenGpush){
	                param.put("group_chat_push_sw","1");
	            }else{
	                param.put("group_chat_push_sw","0");
	            }
	        }else if(TAG_SET_SINGLE_PUSH_GROUP == setTypeTag){
	            if(mOpenGpushSingle){
                    param.put("kid_chat_push_sw","1");
                }else{
                    param.put("kid_chat_push_sw","0");
                }
	        }
	        
	        String result = AppContext.getInstance().mNetManager.
	                sendHttpPostRequest("profile/settings", param);
	        return result;
	    }
	    
	    /**
	     * Success means a code equal to "e0000", ignoring case. Only then are the image and
	     * SettingManager updated; a failed or empty reply reverts the field, which matches the
	     * image never changed.
	     */
	    @Override
	    protected void onPostExecute(String result) 
	    {
	        super.onPostExecute(result);
	        // This closes the progress dialog that onClick opened before starting the task, if it
	        // is still showing.
	        if (mProgress != null && mProgress.isShowing()) {
	            mProgress.dismiss();
	        }
	        if(TAG_SET_PUSH_GROUP == setTypeTag){
                if (!TextUtils.isEmpty(result))
                {
                    SettingHandler handler = new Gson().fromJson(result, SettingHandler.class);
                    if (handler != null && "e0000".equalsIgnoreCase(handler.code))
                    {
                        setSwitchByStatus(mGroupPushSwatch, mOpenGpush);
                        AppContext.getInstance().mSettingManager.setGroupPushSwitchStatus(mOpenGpush);
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_success);
                    }
                    else
                    {
                        mOpenGpush = !mOpenGpush;
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
                    }
                }
                else
                {
                    mOpenGpush = !mOpenGpush;
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
                }
            }else if(TAG_SET_SINGLE_PUSH_GROUP == setTypeTag){
                if (!TextUtils.isEmpty(result))
                {
                    SettingHandler handler = new Gson().fromJson(result, SettingHandler.class);
                    if (handler != null && "e0000".equalsIgnoreCase(handler.code))
                    {
                        setSwitchByStatus(mGroupPushSwatchSingle, mOpenGpushSingle);
                        AppContext.getInstance().mSettingManager.setGroupPushSingleSwitchStatus(mOpenGpushSingle);
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_success);
                    }
                    else
                    {
                        mOpenGpushSingle = !mOpenGpushSingle;
                        ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
                    }
                }
                else
                {
                    mOpenGpushSingle = !mOpenGpushSingle;
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_setting_update_gpush_faile);
                }
            }
	        
	        // Sent after every result, success or not, so the main tabs can re-read the push
	        // settings.
	        AppContext.getInstance().sendBroadcast("maintab_update_push_setting", 1048581);
	    }
	}
	
	/**
	 * ACTION_CALL dials at once without the dialer, which needs the CALL_PHONE permission.
	 */
	private void callFeedBackPhone(String phoneNumber){
	    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
	    startActivity(intent);
	}
	
	/**
	 * Posts the logout request off the main thread; onPostExecute ignores the returned value, so
	 * the local logout runs whatever the server answers.
	 */
	class LogoutTask extends AsyncTask<Void, Void, Boolean>{
        @Override
        protected Boolean doInBackground(Void... params) {
            String result = AppContext.getInstance().mNetManager.sendHttpPostRequest("/api/v1704t/users/logout", null);
            JsonHandler handler = new Gson().fromJson(result, JsonHandler.class);
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
                // Clears the stored account, announces "login_out", and stops the message-sending,
                // upload, WebSocket and pull services before closing the screen.
                mAccountDbUtils.loginOut(mAccount);
                AppContext.getInstance().sendBroadcast("login_out", 1048579);
                AppContext.getInstance().mAccountManager.LoginOut();   
                Intent uploadservice = new Intent(SettingActivity.this, UploadService.class);
                //停止 聊天信息发送、上传、websocket 和 后台拉取消息服务
	            stopSendMessageService();
                stopService(uploadservice);
                stopWebsocketService();
                stopPullService();
                
                // mExitingDialog is non-null here because tellServerImOut shows it before starting
                // this task.
                mExitingDialog.cancel();
                finish();
        }
        
	}
	/**
	 * 退出登录后 停止websocket服务
	 */
	private void stopWebsocketService(){
	    Intent intent = new Intent(mCurrentActivity, WebSocketService.class);
        stopService(intent);
	}
	
	/**
	 * 退出登录告知服务器端
	 */
	private void tellServerImOut(){
	    showProgressDialog(R.string.setting_in_exiting_tips);
	    new LogoutTask().execute();
	}
	
	/**
	 * 退出登录时停止聊天 发送服务
	 */
	private void stopSendMessageService(){
	    Intent intent = new Intent(mCurrentActivity, SendChatMessageService.class);
        stopService(intent);
	}
	/**
	 * 停止后台拉取聊天消息服务
	 */
	private void stopPullService(){
	    Intent intent = new Intent(mCurrentActivity, PullService.class);
        stopService(intent);
	}
	
	/**
	 * Creates the dialog once so taps outside cannot close it, replaces its message on each call,
	 * and shows it only if it is not already showing.
	 */
	private void showProgressDialog(int id){
	    if(mExitingDialog == null){
	        mExitingDialog = new ProgressDialog(mCurrentActivity);
	        mExitingDialog.setCanceledOnTouchOutside(false);
	    }
	    mExitingDialog.setMessage(getString(id));
	    if(!mExitingDialog.isShowing()){
            mExitingDialog.show(); 
        }
	    
	}
}
