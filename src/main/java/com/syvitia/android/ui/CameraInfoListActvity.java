/*
 * Lists the signed-in user's cameras from two server backends and runs per-camera actions picked
 * from context menus. initData builds the dialogs and menu listeners, handles scanner extras, and
 * starts CheckBDPcsTokenTask, which decrypts the cloud access token and SDK keys. onResume clears
 * the adapter and reloads both camera lists. onItemClick stores the tapped camera in
 * mCurrentSelectedInfo and picks a menu from its type, the user's rights and its online, power,
 * live and audio state. Device actions send cms commands through pcs.getDevData on worker threads
 * and report to local Handlers; REST actions send PUT or DELETE requests, and onReceive turns
 * their broadcast results into messages for the shared handle. getVideoStreamValue must run before
 * setVideoLiveStream, because the read fills mResultCmdData, which the write then reuses.
 */
package com.syvitia.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.addcamera.CaiHongCamera;
import com.syvitia.android.addcamera.CaiHongCameraListHandler;
import com.syvitia.android.addcamera.CamTypeListActivity;
import com.syvitia.android.addcamera.CameraAuthorithy;
import com.syvitia.android.addcamera.historyrecord.CameraHistoryRecordActivity;
import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.db.account.ClassesDbUtils;
import com.syvitia.android.net.handler.BDPcsTokenHandler;
import com.syvitia.android.net.handler.CameraInfoHandler;
import com.syvitia.android.net.handler.CameraInfosHandler;
import com.syvitia.android.net.handler.JsonHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.CameraListAdapter;
import com.syvitia.android.ui.widget.AddDeviceSelectClassesListDialog;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.cms.iermu.Settings;
import com.cms.iermu.baidu.pcs.pcs;
import com.cms.iermu.baidu.pcsErr;
import com.cms.iermu.cms.cmsCmdStruct;
import com.cms.iermu.cmsUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class CameraInfoListActvity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private static final String TAG = "CameraInfoListActvity";
	ImageButton mImageBtnBack;
	
	TextView mTitleView;
	
	/**
	 * Classes of the current account, filled by initSpinner and searched by getSelectedClass;
	 * stays null until the public-range dialog has been opened once.
	 */
	private ArrayList<Classes> mClasses;
	
	ListView mListView;
	TextView mBottomView;
	
	CameraListAdapter mAdapter;
	
	private Button mAddDevice;
	
	private ImageLoader mImageLoader;
	
	/**
	 * Shared spinner for list loading, REST calls and most device reads; handle dismisses it on
	 * every message it gets.
	 */
	protected ProgressDialog mInitProgressDialog;
	
	protected ProgressDialog mAddDeviceProgressDialog;
	
	protected ProgressDialog mOpenDeviceProgressDialog;
	
	/**
	 * Spinner used only by openOrCloseDevice; its text says opening or closing depending on the
	 * camera's device_sw.
	 */
	protected ProgressDialog mControlDeviceProgressDialog;
	
	/**
	 * Cloud token decrypted in CheckBDPcsTokenTask; every pcs device command sends it, and several
	 * device actions do nothing while it is empty.
	 */
	public String mAccessToken;
	
	SharedPreferences mPrefs;
	Settings mSettings;
	
	/**
	 * Camera whose menu is open; set in onItemClick and read by every menu action, dialog button
	 * and result branch in handle.
	 */
	CameraInfo mCurrentSelectedInfo = null;
	/**
	 * Device id and stream id passed in by the scanner; when both are non-empty initData asks for
	 * a class, and onReceive then adds the device under that class.
	 */
	String mStrScanDevID = "";
	String mStrSCanDevName = "";
	private cmsCmdStruct m_audiocmsData;
	
	 private View mAudioSwitchLayout;
	 private ImageView mSwitchIv;
	 private AlertDialog mAudioSettingDialog;
	 /**
	  * Forces the stored start activity to MAIN_VIEW, initializes the cms SDK and saves
	  * mAccessToken into Settings; because it stores the token, it must run after
	  * CheckBDPcsTokenTask has decrypted it.
	  */
	 private void initIErMSdk(String appId,String apiKey,String sKey,String pcsKey){
			mPrefs = getSharedPreferences("SharedPrefs", Context.MODE_PRIVATE);
	        mSettings = Settings.createFromSharedPreferences(mPrefs);

	        // Preferences are written here only when the stored start activity differs.
	        if (mSettings.getStartActivity() != Settings.START_ACTIVITY.MAIN_VIEW) {
	            mSettings.setStartActivity(Settings.START_ACTIVITY.MAIN_VIEW);
	            mSettings.saveToSharedPreferences(mPrefs);
	      } 
	        //1、IErMuSDK初始化step1
	        cmsUtils.cmsInitSDK(getApplicationContext(),"YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY", "YOUR_PCS_KEY",
	                "0");
	        //2、IErMuSDK初始化step2，设置AccessToken
	        mSettings.setAccessToken(mAccessToken);
	        // This second save persists the access token set on the line above.
	        mSettings.saveToSharedPreferences(mPrefs);
		 }
	 
	 
	/**
	 * Unregister confirmation; its OK button runs UnRegisterTask only when a camera is selected
	 * and a token exists.
	 */
	Dialog mQuitDialog;
	
	private AlertDialog dialog;
	/**
	 * Stream value input dialog; getVideoStreamValue fills its field and shows it once the device
	 * read returns.
	 */
	Dialog mInputStreamValueDialog;
	EditText inputValueView;
	LinearLayout layout;
	/**
	 * Rename dialog; showModifyCameraNameDialog fills its field with the current desc before
	 * showing it.
	 */
	Dialog mInputCameraNameDialog;
	EditText mInputCameraNameView;
	private AlertDialog mCloseCameraDialog;
	 
	/**
	 * Menu listeners built in initData; onItemClick attaches one of them depending on the camera.
	 * Each maps item positions to actions, so it must keep the same order as the string arrays it
	 * is paired with.
	 */
	private DialogInterface.OnClickListener mOpenDeviceLisnerer;
	private DialogInterface.OnClickListener mAvailableLisnerer;
	private DialogInterface.OnClickListener mUnavailableLisnerer;
	private DialogInterface.OnClickListener mOtherCameraLisnerer;
	private DialogInterface.OnClickListener mOtherNoAudioCameraLisnerer;
	private DialogInterface.OnClickListener mOtherCameraUnOnlineLisnerer;
    /**
     * Audio switch state shown in the audio dialog; getAudioStatus loads it from byte 13 of the
     * device params, and tapping the switch image flips it.
     */
    private boolean m_bAudioOn=true;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_cameralist_layout;
	}
	@Override
	protected void findViewById() {
		super.findViewById();
		mImageBtnBack=(ImageButton)findViewById(R.id.back);
		mTitleView=(TextView)findViewById(R.id.title_name);
		
		mImageBtnBack.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		
		
		mListView=(ListView)findViewById(R.id.camera_listview);
		mTitleClass=(TextView)findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		
		mListView.setOnItemClickListener(this);
		
		mDefaultPage=(TextView)findViewById(R.id.default_page);
		mDefaultPage.setVisibility(View.GONE);
		
		mAddDevice=(Button)findViewById(R.id.add_device);
		mAddDevice.setVisibility(View.VISIBLE);
		mAddDevice.setOnClickListener(this);
		
		
		// Inflated without a parent because it becomes the content view of mAudioSettingDialog
		// later; mSwitchIv clicks reach onClick through R.id.iv_audio_setting.
		mAudioSwitchLayout = View.inflate(mCurrentActivity, R.layout.dialog_audio_setting_layout, null);
	    mSwitchIv = (ImageView) mAudioSwitchLayout.findViewById(R.id.iv_audio_setting);
	    mSwitchIv.setOnClickListener(this);

	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.camera_livelist);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Each null check keeps an existing dialog if initData runs again.
		if(mControlDeviceProgressDialog==null){
			mControlDeviceProgressDialog=new ProgressDialog(mCurrentActivity);
			mControlDeviceProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mControlDeviceProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mControlDeviceProgressDialog.setCanceledOnTouchOutside(false);
			mControlDeviceProgressDialog.setIndeterminate(true);
		}
		
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);

		mAdapter = new CameraListAdapter(mCurrentActivity,mImageLoader);
		
		if(mInitProgressDialog==null){
			mInitProgressDialog=new ProgressDialog(mCurrentActivity);
			mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mInitProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mInitProgressDialog.setCanceledOnTouchOutside(false);
			mInitProgressDialog.setIndeterminate(true);
		}
		mInitProgressDialog.setMessage(getString(R.string.camera_loaddata));
		if(mAddDeviceProgressDialog==null){
			mAddDeviceProgressDialog=new ProgressDialog(mCurrentActivity);
			mAddDeviceProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mAddDeviceProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAddDeviceProgressDialog.setCanceledOnTouchOutside(false);
			mAddDeviceProgressDialog.setIndeterminate(true);
			
		}
		mAddDeviceProgressDialog.setMessage(getString(R.string.camera_adddevice_process));
		
		if(mOpenDeviceProgressDialog==null){
			mOpenDeviceProgressDialog=new ProgressDialog(mCurrentActivity);
			mOpenDeviceProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mOpenDeviceProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mOpenDeviceProgressDialog.setCanceledOnTouchOutside(false);
			mOpenDeviceProgressDialog.setIndeterminate(true);
		}
		mOpenDeviceProgressDialog.setMessage(getString(R.string.camera_opendevice_loading));

		// Unregister confirmation: OK starts UnRegisterTask for the selected camera, and Cancel
		// only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mCurrentActivity);
		builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mCurrentSelectedInfo != null
								&& !TextUtils.isEmpty(mAccessToken)) {
	
							new UnRegisterTask().execute(mCurrentSelectedInfo);
						}
	
					}
				});
	
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
	
		builder.setMessage(R.string.camera_unregister_content);
		mQuitDialog = builder.create();
		
		
		 // Stream value dialog; cancelling it by button or back press clears m_audiocmsData.
		 AlertDialog.Builder builderInputStream = new AlertDialog.Builder(mCurrentActivity);
		 builderInputStream
		 .setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
		 @Override
		public void onClick(DialogInterface dialog,int which) {
			
			m_audiocmsData = null;
		}
		 });
		 builderInputStream.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				m_audiocmsData = null;
			}
		});
		  builderInputStream.setTitle(R.string.camera_streamvalue_setting_title);
		 layout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_input_streamvalue_layout, null);
		 builderInputStream.setView(layout);
		 inputValueView=(EditText)layout.findViewById(R.id.input_streamvalue);
		 builderInputStream.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
		 @Override
		public void onClick(DialogInterface dialog,int which) {
			int streamvalue;
			try{
				streamvalue=Integer.valueOf(inputValueView.getText().toString());
			}catch(NumberFormatException e){
				// not a number: treated as out of range
				streamvalue=-1;
			}
			// Bounds are inclusive. For example "300" passes; "30", "600" or "abc" (parsed to -1)
			// show the range toast and send nothing.
			if(streamvalue>=50&&streamvalue<=500){
				// Parses the same text again; it already passed the check above, so it cannot
				// throw here.
				setVideoLiveStream(mCurrentSelectedInfo,Integer.valueOf(inputValueView.getText().toString()));
			}
			else{
				ToastUtils.showLongToast(mCurrentActivity,R.string.camera_setvideostreamvalue_range_alert);
			}
		}
		 });
		 builderInputStream.setCancelable(true);
		 mInputStreamValueDialog=builderInputStream.create();
		 
		
		
		 
		 AlertDialog.Builder builderInputCameraName = new AlertDialog.Builder(mCurrentActivity);
		 builderInputCameraName.setTitle(R.string.camera_cameraname_setting_title);
		 LinearLayout cameranamelayout = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_input_cameraname_layout, null);
		 builderInputCameraName.setView(cameranamelayout);
		 mInputCameraNameView=(EditText)cameranamelayout.findViewById(R.id.input_cameraname);
		 builderInputCameraName.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
		 @Override
		public void onClick(DialogInterface dialog,int which) {
			// qianyan cameras are renamed through the REST PUT in handleModifyName, whose result
			// comes back through onReceive; all other cameras are renamed through the pcs device
			// description in ModifyNameTask.
			if(mCurrentSelectedInfo.cam_type.equals("qianyan")){
				new_name=mInputCameraNameView.getText().toString();
				handleModifyName();
			}
			else{
			new ModifyNameTask(mInputCameraNameView.getText().toString()).execute(mCurrentSelectedInfo.device_id);
			}
		}
		 });
		 builderInputCameraName.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener()
		 {
		 @Override
		public void onClick(DialogInterface dialog, int which){}});
		 mInputCameraNameDialog=builderInputCameraName.create();
		
		// The adapter is attached before any loader fills it; onResume clears and refills it.
		mListView.setAdapter(mAdapter);

		
		/**
		 * 0、loading video stream
		 * 1、set camera name
		 * 2、set audio sw
		 * 3、set video stream
		 * 4、close live
		 * 5、open or close device
		 * 6、delete camera
		 */
		mAvailableLisnerer = new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		        
		        switch (which)
		        {
		            case 0:
		            {
		                // This play path is the only one that also passes the access token to the
		                // player.
		                Intent intent = new Intent(CameraInfoListActvity.this,VideoViewPlayingActivity.class);
		                intent.putExtra("camerainfo", mCurrentSelectedInfo);
		                intent.putExtra("ierm_access_token", mAccessToken);
		                startActivity(intent);
		                break;
		            }
		            case 1:
		            {
		                showModifyCameraNameDialog();
		                break;
		            }
		            case 2:
		            {
		                // Reads the device audio state first; the audio dialog opens only after
		                // that read returns.
		                getAudioStatus(mCurrentSelectedInfo);
		                break;
		            }
		            case 3:
		            {
		                // The read both fills the input dialog and stores mResultCmdData, which
		                // setVideoLiveStream needs later.
		                getVideoStreamValue(mCurrentSelectedInfo);
		                break;
		            }
		            case 4:
		            {
		                showCloseCameraDialog();
		                break;
		            }
			        case 5:
			        {
			            // Sends the power command for the opposite of the current device_sw.
			            openOrCloseDevice(mCurrentSelectedInfo);
			            break;
			        }
		            case 6:
		            {
		                // The isShowing guard keeps repeated taps from showing the same dialog
		                // twice.
		                if (!mQuitDialog.isShowing())
		                {
		                    mQuitDialog.show();
		                }
		                break;
		            }
		            default:
		                break;
		        }
		    }
		};

/**
 * 摄像头直播关闭时点击列表选项
 * 0、loading video stream
 * 1、set video stream
 * 2、set live status
 * 3、set camera name
 * 4、delete camera
 */
		mUnavailableLisnerer=new DialogInterface.OnClickListener()
		{
		public void onClick(DialogInterface dialog,int which)
		{
		  switch (which)
		   {
		    case 0:
		    { 
		    	Intent intent = new Intent(CameraInfoListActvity.this,VideoViewPlayingActivity.class);
                intent.putExtra("camerainfo", mCurrentSelectedInfo);
                startActivity(intent);
                break;
            }
	        case 1:
	        {
                getVideoStreamValue(mCurrentSelectedInfo);
	            break;
	        }
	        case 2:
	        {
                // This menu is used only for unavailable cameras, so ModifyTask requests
                // available=1 here.
                new ModifyTask().execute(mCurrentSelectedInfo);
	            break;
	        }
	        case 3:
	        {
                showModifyCameraNameDialog();
	            break;
	        }
	        case 4:
	        {
		        if (!mQuitDialog.isShowing())
		        {
                    mQuitDialog.show();
		        }
                break;
            }
			default:
			    break;
		   }
		}
		};
/**
 * 设备关闭时摄像头点击菜单
 */
		mOpenDeviceLisnerer = new DialogInterface.OnClickListener()
		{

			    @Override
			     public void onClick(DialogInterface dialog, int which)
			    {
			        switch (which)
			        {
				        case 0:
				        {
				            // This menu is used only when device_sw is 0, so the command powers
				            // the device on.
				            openOrCloseDevice(mCurrentSelectedInfo);
				            break;
				        }
				        case 1:
				        {
				            showModifyCameraNameDialog();
				            break;
				        }
				        case 2:
				        {
				            if (!mQuitDialog.isShowing())
				            {
				                mQuitDialog.show();
				            }
				            break;
				        }
				        default:
				            break;
			        }
			    }
			};
		/**
		 * 设置其他人可用摄像头点击菜单选项
		 * explorer video
		 * 0、loading video stream
		 * 1、set camera name
		 * 2、set video sw
		 * 3、set audio sw
		 * 4、delete
		 * 5、set range
		 * 6、history record
		 */
			
	mOtherCameraLisnerer=new DialogInterface.OnClickListener()
	{
	    public void onClick(DialogInterface dialog,int which)
	    {
	        switch (which)
	        {
		        case 0:
		        {
		             //loading video stream
		            Intent intent = new Intent(CameraInfoListActvity.this,VideoViewPlayingActivity.class);
                    intent.putExtra("camerainfo", mCurrentSelectedInfo);
                    startActivity(intent);
                     break;
		         }
		        case 1:
		        {
		             //set camera name
                    showModifyCameraNameDialog();
		             break;
		         }
		        case 2:
		        {
		             //设置视频
		             boolean available =mCurrentSelectedInfo.available;
		             // Requests the opposite of the current availability; the local flag flips
		             // only when STREAM_CAMERA_SUCCESS arrives.
		             handleVideoStream(!available);
		             break;
		         }
		        case 3:
		        {
		             //设置音频
		             boolean audio;
		             // audio_sw 1 counts as on and any other value as off; the request asks for
		             // the opposite.
		             if(mCurrentSelectedInfo.audio_sw==1){
		                 audio=true;
		            }
		            else{
		                 audio=false;
		             }
		            handleCameraAudio(!audio);
		             break;
		         }
		        case 4:
		        {
		             //delete
		        	handleDeleteCamera();
		             break;
		         }
		        case 5:
		        {
		             //set range
		        	showModifyPublicRangeDialog();
		             break;
		         }
		        case 6:
		        {
		             //history record
		        	checkHistoryRecord();
		             break;
		         }
				default:
				    break;
	        }
	    }
	};

/**
 * 设置摄像头点击菜单选项
 * 0、loading video stream
 * 1、set camera name
 * 2、set video sw
 * 3、delete
 * 4、set range 
 * 5、history record
 */
	mOtherNoAudioCameraLisnerer = new DialogInterface.OnClickListener()
	{
	    public void onClick(DialogInterface dialog,int which)
	    {
			
	        switch (which)
	        {
		        case 0:
		        {
		             //loading video stream
		            Intent intent = new Intent(CameraInfoListActvity.this,VideoViewPlayingActivity.class);
                    intent.putExtra("camerainfo", mCurrentSelectedInfo);
                    startActivity(intent);
		             break;
		         }
		        case 1:
		        {
		             //set camera name
		            showModifyCameraNameDialog();
		             break;
		         }
		        case 2:
		        {
		             //设置视频
		             boolean available =mCurrentSelectedInfo.available;
		             handleVideoStream(!available);
		             break;
		         }
		        case 3:
		        {
		             //delete camera
		        	handleDeleteCamera();
		             break;
		         }
		        case 4:
		        {
		             //set range
		        	showModifyPublicRangeDialog();
		             break;
		         }
		        case 5:
		        {
		             //history record
		        	checkHistoryRecord();
		             break;
		         }
				default:
				    break;
	        }
	    }
	};

/**
 * 设置其他人摄像头不在线点击菜单选项
 * 0、delete
 * 1、set range
 * 2、history record
 */
	mOtherCameraUnOnlineLisnerer = new DialogInterface.OnClickListener()
	{
	    public void onClick(DialogInterface dialog,int which)
	    {
			
	        switch (which)
	        {
		        case 0:
		        {
		             //delete camera
		        	handleDeleteCamera();
		             break;
		         }
		        case 1:
		        {
		             //set range
		        	showModifyPublicRangeDialog();
		             break;
		         }
		        case 2:
		        {
		             //history record
		        	checkHistoryRecord();
		             break;
		         }
				default:
				    break;
	        }
	    }
	};
	// Both extras must be non-empty for the class picker to appear after a scan.
	mStrScanDevID=getIntent().getStringExtra("scan_dev");
	mStrSCanDevName=getIntent().getStringExtra("scan_dev_streamid");
	if(!TextUtils.isEmpty(mStrScanDevID)&&!TextUtils.isEmpty(mStrSCanDevName))
	{
		List<Classes> allclasses= AppContext.getInstance().mAccountManager.getAllClassesByLoginUser();
		// School entries from filterSchool are appended after the classes, so the picker offers
		// both single classes and whole schools.
		allclasses.addAll(filterSchool(allclasses));
		AddDeviceSelectClassesListDialog dialog=new AddDeviceSelectClassesListDialog(mCurrentActivity, allclasses);
		dialog.showDialog();
	}
	// Reset before the first load; LoadCaiHongCameraListTask replaces it with the server's list.
	CaiHongCamlist=new ArrayList<CaiHongCamera>();
	// Fetches the cloud token and SDK keys; if that fails, the activity finishes.
	new CheckBDPcsTokenTask().execute();
	

	}
	
	/**
	 * Raw cameras from the second backend, replaced on each load and turned into CameraInfo rows.
	 */
	private List<CaiHongCamera>CaiHongCamlist;
	
	/**
	 * Builds one entry per distinct school, carrying only name, school_id and school_name, in
	 * order of first appearance. Example: classes in schools 7, 7 and 9 give two entries, one for
	 * school 7 and one for school 9. A null or empty list gives an empty result.
	 */
	public List<Classes> filterSchool(List<Classes> allclasses){
		List<Classes> allschools=new ArrayList<Classes>();
		Map<Integer,Classes> hashschools=new HashMap();
		if(allclasses!=null&&allclasses.size()>0){
			for(Classes classes:allclasses){
				if(hashschools.get(classes.getSchool_id())==null){
					Classes clase=new Classes();
					clase.setName(classes.getSchool_name());
					clase.setSchool_id(classes.getSchool_id());
					clase.setSchool_name(classes.getSchool_name());
					hashschools.put(classes.getSchool_id(), clase);
					allschools.add(clase);
				}
			}
		}
		return allschools;
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// The notify_camera_* actions carry results of the REST requests sent from this screen;
		// add_device_selclass carries the class picked after a scan.
		filter.addAction("add_device_selclass");
		filter.addAction("camera_empty");
		filter.addAction("notify_camera_delete");
		filter.addAction("notify_camera_nodify");
		filter.addAction("notify_camera_stream");
		filter.addAction("notify_camera_audio");
		filter.addAction("notify_camera_range");
	}
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}

	
	@Override
	protected void onResume() {
		super.onResume();

		// Clears the list, then starts both loaders; each appends its own result when it finishes,
		// so the row order depends on which returns first.
		if(NetUtils.hasNetwork(mCurrentActivity)){
			mAdapter.clean();
			new LoadCameraListTask().execute();
			new LoadCaiHongCameraListTask().execute();
		}else{
			ToastUtils.showLongToast(mCurrentActivity,R.string.networkerror_please_checknetwork);
		}
	}
	
	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);

		if(action.equalsIgnoreCase("add_device_selclass")){
			
			Classes selclass=(Classes)bundle.getSerializable("add_device_selclass");
			if(selclass!=null){
				CameraInfo camerainfo=new CameraInfo();
				camerainfo.device_id=mStrScanDevID;
				camerainfo.audio_sw=1;
				camerainfo.device_sw=1;
				// A nonzero class id means a class was picked; otherwise the entry is a whole
				// school, sent with class_id 0 and scope "school".
				if(selclass.getClase_id()!=0){
					camerainfo.class_id=selclass.getClase_id();
					camerainfo.scope="class";
	    		    camerainfo.school_id=selclass.getSchool_id();
				}
				else{
					camerainfo.school_id=selclass.getSchool_id();
					camerainfo.class_id=0;
					camerainfo.scope="school";
				}
				// switchLoadingDialog toggles: this call shows the dialog, and the call in
				// AddDeviceTask.onPostExecute hides it.
				switchLoadingDialog(R.string.tips_in_loading);
				new AddDeviceTask().execute(camerainfo);
			}
		}else if(action.equalsIgnoreCase("camera_empty")){
			mListView.setVisibility(View.GONE);
			mDefaultPage.setVisibility(View.VISIBLE);
		}else if(action.equalsIgnoreCase("notify_camera_delete")){
			//删除摄像头返回结果
			if(type!=1048580){
				ResultHandler resulthandler=(ResultHandler) bundle.get("bundle_camera_delete");
				
				Log.i("HOME", "------code----- "+resulthandler.code);
				Log.i("HOME", "------message---- "+resulthandler.message);
				if(resulthandler.code==0){
					
					handle.sendEmptyMessage(DELETE_CAMERA_SUCCESS);;
				}
				else{
					// message_error is set before the fail message is sent, so handle toasts this
					// server text.
					message_error=resulthandler.message;
					handle.sendEmptyMessage(DELETE_CAMERA_FAIL);
				}
			}
			else{
				message_error="删除相机失败！";
				handle.sendEmptyMessage(DELETE_CAMERA_FAIL);}
		}
			
		else if(action.equalsIgnoreCase("notify_camera_nodify")){
			//修改摄像头返回结果
			if(type!=1048580){
				Log.i("HOME", "--------modify camera get return data!------------");
				ResultHandler resulthandler=(ResultHandler) bundle.get("bundle_camera_modify");
				Log.i("HOME", "------code----- "+resulthandler.code);
				Log.i("HOME", "------message---- "+resulthandler.message);
				if(resulthandler.code==0){
					handle.sendEmptyMessage(MODIFY_CAMERA_SUCCESS);;
				}
				else{
					message_error=resulthandler.message;
					handle.sendEmptyMessage(MODIFY_CAMERA_FAIL);
				}
			}
			else{message_error="修改名称失败！";
			handle.sendEmptyMessage(MODIFY_CAMERA_FAIL);}
		}
		else if(action.equalsIgnoreCase("notify_camera_stream")){
			//设置视频返回结果
			if(type!=1048580){
				ResultHandler resulthandler=(ResultHandler) bundle.get("bundle_camera_stream");
				if(resulthandler.code==0){
					handle.sendEmptyMessage(STREAM_CAMERA_SUCCESS);;
				}
				else{
					message_error=resulthandler.message;
					handle.sendEmptyMessage(STREAM_CAMERA_FAIL);
				}
			}
			else{
				message_error="设置视频流失败！";
				handle.sendEmptyMessage(STREAM_CAMERA_FAIL);}
		}
		else if(action.equalsIgnoreCase("notify_camera_audio")){
			//音频
			if(type!=1048580){
				ResultHandler resulthandler=(ResultHandler) bundle.get("bundle_camera_audio");
				if(resulthandler.code==0){
					handle.sendEmptyMessage(AUDIO_CAMERA_SUCCESS);;
				}
				else{
					message_error=resulthandler.message;
					handle.sendEmptyMessage(AUDIO_CAMERA_FAIL);
				}
			}
			else{
				message_error="设置音频失败！";
				handle.sendEmptyMessage(AUDIO_CAMERA_FAIL);}
		}
		
		else if(action.equalsIgnoreCase("notify_camera_range")){
			//公开权限
			if(type!=1048580){
				ResultHandler resulthandler=(ResultHandler) bundle.get("bundle_camera_range");
				if(resulthandler.code==0){
					handle.sendEmptyMessage(RANGE_CAMERA_SUCCESS);;
				}
				else{
					message_error=resulthandler.message;
					handle.sendEmptyMessage(RANGE_CAMERA_FAIL);
				}
			}
			else{
				message_error="设置相机公开权限失败！";
				handle.sendEmptyMessage(RANGE_CAMERA_FAIL);}
		}

	}
	

	
	  /**
	   * Main-thread handler that finishes the REST actions: it shows a toast and updates the
	   * selected row. For the range case it reloads both lists.
	   */
	  final Handler handle=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Every message dismisses the shared spinner first, whatever its kind.
				if(mInitProgressDialog!=null&&mInitProgressDialog.isShowing()){
					mInitProgressDialog.dismiss();
				}
				switch(msg.what){
				case DELETE_CAMERA_SUCCESS:
					ToastUtils.showLongToast(mCurrentActivity,"删除相机成功！");
					// Removes mCurrentSelectedInfo, so a delete result is tied to whichever camera
					// is selected when it arrives.
					mAdapter.removeCameraInfo(mCurrentSelectedInfo);
					break;
				case DELETE_CAMERA_FAIL:
					ToastUtils.showLongToast(mCurrentActivity,message_error);
					break;
				case MODIFY_CAMERA_SUCCESS:
					ToastUtils.showLongToast(mCurrentActivity,"修改相机名称成功！");
					// new_name is set only in the rename dialog's qianyan path, just before
					// handleModifyName, and this branch reads it.
					mCurrentSelectedInfo.desc=new_name;
					mAdapter.updateCameraInfoByDeviceId(mCurrentSelectedInfo);
					break;
				case MODIFY_CAMERA_FAIL:
					ToastUtils.showLongToast(mCurrentActivity,message_error);
					break;
				case STREAM_CAMERA_SUCCESS:
					ToastUtils.showLongToast(mCurrentActivity,"设置相机视频流成功！");
					// Flips the local flag to match the request, which asked for the opposite of
					// the old value.
					boolean available=mCurrentSelectedInfo.available;
					if(available){
						 mCurrentSelectedInfo.available=false;
					 }
					else{
						mCurrentSelectedInfo.available=true;
					}
					mAdapter.updateCameraInfoByDeviceId(mCurrentSelectedInfo);
					break;
				case STREAM_CAMERA_FAIL:
					ToastUtils.showLongToast(mCurrentActivity,message_error);
					break;
				case AUDIO_CAMERA_SUCCESS:
					ToastUtils.showLongToast(mCurrentActivity,"设置相机音频成功！");
					 // Only 1 and 0 are swapped; any other value, for example 2 (no audio), stays
					 // as it is.
					 int audio=mCurrentSelectedInfo.audio_sw;
					 if(audio==1){
						 mCurrentSelectedInfo.audio_sw=0;
					 }
					 else if(audio==0){
						 mCurrentSelectedInfo.audio_sw=1;
					 }
					 mAdapter.updateCameraInfoByDeviceId(mCurrentSelectedInfo);
					break;
				case AUDIO_CAMERA_FAIL:
					ToastUtils.showLongToast(mCurrentActivity,message_error);
					break;
					
				case RANGE_CAMERA_SUCCESS:
					ToastUtils.showLongToast(mCurrentActivity,"设置相机公开权限成功！");
					// Scope changes alter which rows the user sees, so both lists are reloaded
					// rather than patched.
					if(NetUtils.hasNetwork(mCurrentActivity)){
						mAdapter.clean();
						new LoadCameraListTask().execute();
						new LoadCaiHongCameraListTask().execute();
					}else{
						ToastUtils.showLongToast(mCurrentActivity,R.string.networkerror_please_checknetwork);
					}
					break;
					
				case RANGE_CAMERA_FAIL:
					ToastUtils.showLongToast(mCurrentActivity,message_error);
					break;
				default:
					break;
				}
			}
			
		};
		
	/**
	 * Result codes that device worker threads send to the local Handlers; getDevData returns these
	 * same values.
	 */
	private static final int MSG_IERM_OK = 0;
	private static final int MSG_IERM_FAIL = -1;
	
	/**
	 * what codes for handle; the switch only needs each one to be distinct.
	 */
	private static final int DELETE_CAMERA_SUCCESS = 1;
	private static final int DELETE_CAMERA_FAIL = 2;
	private static final int MODIFY_CAMERA_SUCCESS = 3;
	private static final int MODIFY_CAMERA_FAIL= 4;
	private static final int STREAM_CAMERA_SUCCESS = 5;
	private static final int STREAM_CAMERA_FAIL = 6;
	private static final int AUDIO_CAMERA_SUCCESS = 7;
	private static final int AUDIO_CAMERA_FAIL = 8;
	private static final int RANGE_CAMERA_SUCCESS = 9;
	private static final int RANGE_CAMERA_FAIL = 16;
	

	/**
	 * Last stream settings read from the device; getVideoStreamValue's handler fills it, and
	 * setVideoLiveStream changes and writes it back.
	 */
	private cmsCmdStruct mResultCmdData = null;
	
	
	/**
	 * Fetches the encrypted cloud credentials, decrypts them with the account's auth token, and
	 * starts the SDK; any failure finishes the activity.
	 */
	class CheckBDPcsTokenTask extends AsyncTask<Void, Void, BDPcsTokenHandler>{

		@Override
		protected BDPcsTokenHandler doInBackground(Void... params) {
			TreeMap<String,String> requestparams=new TreeMap<String, String>();
			requestparams.put("iv", "1");
			BDPcsTokenHandler handler=null;
			String result= AppContext.getInstance().mNetManager.sendHttpGetRequest("cameras/pcs", requestparams);
			if(!TextUtils.isEmpty(result)){
			 try {
				// A malformed reply is dropped and leaves handler null, which onPostExecute treats
				// as failure.
				handler=new Gson().fromJson(result, BDPcsTokenHandler.class);
			} catch (JsonSyntaxException e) {
			}
			}
			return handler;
		}
		
		@Override
		protected void onPostExecute(BDPcsTokenHandler result) {
			super.onPostExecute(result);
			if(result!=null&&result.code.equalsIgnoreCase("e0000")){
				// The server's auth token is the AES key for every field of the reply.
				mAccessToken=UIUtils.AESDecrypt(result.data.token, AppContext.getInstance().mAccountManager.getAuthToken());
				checkAccessToken();
				
				String appId=UIUtils.AESDecrypt(result.data.app_id, AppContext.getInstance().mAccountManager.getAuthToken());
                String apiKey=UIUtils.AESDecrypt(result.data.api_key, AppContext.getInstance().mAccountManager.getAuthToken());
                String sKey=UIUtils.AESDecrypt(result.data.secret_key, AppContext.getInstance().mAccountManager.getAuthToken());
                String pcsKey=UIUtils.AESDecrypt(result.data.pcs_sk, AppContext.getInstance().mAccountManager.getAuthToken());
                // Runs after mAccessToken is set, since initIErMSdk stores it into Settings.
                initIErMSdk(appId,apiKey,sKey,pcsKey);
            }else{
            	ToastUtils.showLongToast(mCurrentActivity,R.string.network_exception);
            	// Without credentials no action here can work, so the screen closes.
            	finish();
            }
		}
	}
	
	
	/**
	 * Query for the second backend's list, taken from the class currently selected in the local
	 * database. Returns null when none is stored, which makes LoadCaiHongCameraListTask skip its
	 * request. Example: school 7, class 12 gives owner_type=school, owner_id=7, public_level=class
	 * and class_id=12.
	 */
	public TreeMap<String, String> getParams_2() {
		TreeMap<String, String> map=null;
		ClassesDbUtils mClassesDbUtils= AppContext.getInstance().mAccountManager.getClassDbUtils();
		Classes mClasses=mClassesDbUtils.querCurrentSelectedClass();
		if(mClasses!=null){
		String school_id=""+mClasses.getSchool_id();
		String class_id=""+mClasses.getClase_id();
		map = new TreeMap<String, String>();
		map.put("owner_type",""+"school");
		map.put("owner_id", school_id);
		map.put("public_level",""+"class");
		map.put("class_id",class_id);
		}
		return map;
	}
	
	/**
	 * Loads the second backend's cameras for the selected class and appends them to the adapter as
	 * CameraInfo rows; it returns null when the request is skipped, the reply is empty or the code
	 * is not 0.
	 */
	class LoadCaiHongCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!mInitProgressDialog.isShowing()){
				mInitProgressDialog.show();
			}
		}

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			List<CameraInfo> list=null;
			TreeMap<String, String> paramsmap=getParams_2();
			if(paramsmap!=null){
			String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/CameraService/v1/cameras/", paramsmap);
			Log.i("chjy","----chjy camera list ------"+result);
			if(!TextUtils.isEmpty(result)){
				CaiHongCameraListHandler handler = new Gson().fromJson(result, CaiHongCameraListHandler.class);
				// This service reports success as numeric code 0, unlike the "e0000" string of the
				// other backend.
				if (handler != null&& handler.code==0) {
					if(CaiHongCamlist!=null){
						CaiHongCamlist.clear();
					}
					else{
						CaiHongCamlist=new ArrayList<CaiHongCamera>();
					}
					// Null data keeps the cleared list, so the result is an empty list and nothing
					// is added.
					if(handler.data!=null){
					  CaiHongCamlist=handler.data;
					}
					list=new ArrayList<CameraInfo>();
					if(CaiHongCamlist!=null&&CaiHongCamlist.size()>0){
						for(int i=0;i<CaiHongCamlist.size();i++){
							CameraInfo info=new CameraInfo(CaiHongCamlist.get(i));
							list.add(info);
						}
					}
					return list;
				}
			}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
			if(mInitProgressDialog!=null&&mInitProgressDialog.isShowing()){
				mInitProgressDialog.dismiss();
			}
			// An empty result adds nothing and leaves whatever the other loader has added.
			if(result!=null&&result.size()>0){
				mAdapter.addDatas(result);
			}
		}
		
	}
	

	/**
	 * Loads the main backend's cameras and appends them to the adapter when the code is "e0000".
	 */
	class LoadCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!mInitProgressDialog.isShowing()){
				mInitProgressDialog.show();
			}
		}

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			TreeMap<String, String> paramsmap=new TreeMap<String, String>();
			// Whole seconds: 12,345,678 ms gives "12345".
			String timestamp=String.valueOf(System.currentTimeMillis()/1000);
			paramsmap.put("time", timestamp);
			String result = AppContext.getInstance().mNetManager.sendHttpGetRequest("cameras", paramsmap);
			Log.i("chjy","camera info -------- "+ result);
			if(!TextUtils.isEmpty(result)){
				CameraInfosHandler handler = new Gson().fromJson(result, CameraInfosHandler.class);
				if (handler != null
						&& handler.code.equalsIgnoreCase("e0000")) {
					return handler.data;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<CameraInfo> result) {
			super.onPostExecute(result);
			// Any exception while dismissing is swallowed, so the list is still filled.
			try {
				if(mInitProgressDialog!=null&&mInitProgressDialog.isShowing()){
					mInitProgressDialog.dismiss();
				}
    		} catch (IllegalArgumentException ignore) {
    		} catch (Exception ignore) {
    		}
			
			if(result!=null&&result.size()>0){
				mAdapter.addDatas(result);
			}
		}
		
	}
	
	

	/**
	 * One of range_all, range_school or range_class; set when the public-range dialog opens and on
	 * each radio change, then read by ModilyPublicRange.
	 */
	private String tag_range="";
	
	private LinearLayout ll_select_classid;
	
	private Spinner sp_classid;
	
	/**
	 * Index into class_names of the spinner's selection; getSelectedClass turns it back into a
	 * Classes object.
	 */
	private int pos_classid=0;
	
	private List<String> class_names;
	
	private TextView mTitleClass;
	
	private TextView mDefaultPage;
	
	/**
	 * Rebuilt each time showModifyPublicRangeDialog runs, so each opening gets a fresh spinner and
	 * radio state.
	 */
	private Dialog mPublicRangeDialog;
	
	@Override
	public void onClick(View v) {
		int viewid=v.getId();
		switch(viewid){
		case R.id.back:
			finish();
			break;
		case R.id.add_device:
			startAddDeviceActivity();
			break;
		 case R.id.iv_audio_setting:
			 // Only flips the local switch; nothing reaches the device until the audio dialog's
			 // positive button runs CloseAudioTask.
			 audioOnOrOff();
	         break;
	     default:
	    		    
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mCurrentSelectedInfo = mAdapter.getItem(position);
		if(mCurrentSelectedInfo!=null){
			if(mCurrentSelectedInfo.cam_type.equals("qianyan")){
				if(mCurrentSelectedInfo.is_admin||HasAuthorithy(mCurrentSelectedInfo.authorithy)){
                    if (mCurrentSelectedInfo.is_online){
                    	boolean available=mCurrentSelectedInfo.available;
   		             int audio=mCurrentSelectedInfo.audio_sw;
   		             String[] choices=null;
	   		        // audio_sw 2 selects the no-audio menus; otherwise availability and audio 1 or
	   		        // not-1 pick one of four full menus.
	   		        if(audio!=2){ 
	                     if (available&&audio==1){
	                    	 choices = getResources().getStringArray(R.array.other_camera_contextmenu_1);
	                     }
	                     else if(available&&audio==0){
	                    	 choices = getResources().getStringArray(R.array.other_camera_contextmenu_3);
	                     }
	                     else if(!available&&audio==1){
	                    	 choices = getResources().getStringArray(R.array.other_camera_contextmenu_2);
	                    }
	                     else{
	                    	 choices = getResources().getStringArray(R.array.other_camera_contextmenu_4);
	                     }
	                     // All four arrays share mOtherCameraLisnerer, so they must keep the same
	                     // item order.
	                     AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity).setTitle(mCurrentSelectedInfo.desc).setItems(choices,mOtherCameraLisnerer).create();
		                 dialog.show();
	   		        }
                   else
                   {
                	   if (available)
	                   {
	                        choices = getResources().getStringArray(R.array.other_noaudio_camera_contextmenu_1);
	                    }
	                   else
	                    {
	                        choices = getResources().getStringArray(R.array.other_noaudio_camera_contextmenu_2);
	                    }
	                    AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity)
	                            .setTitle(mCurrentSelectedInfo.desc).setItems(choices, mOtherNoAudioCameraLisnerer).create();
	                    dialog.show();
                    }
                   
                      }
                   else{
	   		            String[] choices = getResources().getStringArray(R.array.other_camera_unonline_contextmenu);
	                    AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity).setTitle(mCurrentSelectedInfo.desc).setItems(choices,mOtherCameraUnOnlineLisnerer).create();
	                    dialog.show();
	                   }
				 }
                   else{
	                    // Without admin rights or a matching authority the user can only watch,
	                    // and only while the camera is online.
	                    if(mCurrentSelectedInfo.is_online){
                              Intent intent=new Intent(this,VideoViewPlayingActivity.class);
                              intent.putExtra("camerainfo", mCurrentSelectedInfo);
                              startActivity(intent);
                        }
                      else{
                    	   ToastUtils.showLongToast(mCurrentActivity, R.string.camera_device_offlinealert);
				         }
			    }
			}
			else{
			if(mCurrentSelectedInfo.device_sw==1&&mCurrentSelectedInfo.is_online){
				if(mCurrentSelectedInfo.available){
					String[] choices = getResources().getStringArray(R.array.camera_available_contextmenu);
					dialog = new AlertDialog.Builder(mCurrentActivity).setTitle(mCurrentSelectedInfo.desc).setItems(choices, mAvailableLisnerer).create();
						dialog.show();
				}else{
					String[] choices = getResources().getStringArray(R.array.camera_unavailable_contextmenu);
					AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity).setTitle(mCurrentSelectedInfo.desc).setItems(choices, mUnavailableLisnerer).create();
					dialog.show();
				}
			}
			else if(mCurrentSelectedInfo.device_sw==1&&!mCurrentSelectedInfo.is_online){
				ToastUtils.showLongToast(mCurrentActivity, R.string.camera_device_offlinealert);
			}
			else if(mCurrentSelectedInfo.device_sw==0){
				String[] choices = getResources().getStringArray(R.array.camera_opendevice_contextmenu);
				AlertDialog dialog = new AlertDialog.Builder(mCurrentActivity).setTitle(mCurrentSelectedInfo.desc).setItems(choices, mOpenDeviceLisnerer).create();
				dialog.show();
			}
		}
		}
	}
	
	private void startAddDeviceActivity(){
		Intent intent=new Intent(this,CamTypeListActivity.class);
		startActivity(intent);
		// The activity closes after starting the type list, so a later return recreates it and
		// reloads.
		finish();
	}
	/**
	 * Writes a new live stream value to the device. It needs a token and an earlier read in
	 * mResultCmdData; bytes 8 to 11 are rewritten and the block is sent back with main command 75.
	 */
	private void setVideoLiveStream(CameraInfo camerainfo,int streamValue){
		/*
		 * bytes 8~11 of the stream settings:
		 * byte8, byte9: cleared to 0
		 * byte10, byte11: stream value entered by the user, high byte first
		 */
		if (!TextUtils.isEmpty(mAccessToken)){
			if (mResultCmdData != null){
				// streamValue is 50 to 500 here, so it fits a short. Example: 300 is 0x012C, so
				// byte 10 becomes 0x01 and byte 11 becomes 0x2C.
				Short iStream=Short.decode(""+streamValue);		
		
				mResultCmdData.bParams[8] = 0;
				mResultCmdData.bParams[9] = 0;
				mResultCmdData.bParams[10] = (byte) ((iStream.shortValue() >> 8) & 0xff);
				mResultCmdData.bParams[11] = (byte) (iStream.shortValue() & 0xff);						
				// Turns the read struct into a write by changing only the main command; the sub
				// command and the other bytes are kept.
				mResultCmdData.cmsMainCmd = 75;
				if (!mInitProgressDialog.isShowing()){
					mInitProgressDialog.setMessage(getResources().getString(R.string.tips_stream_setting));
					mInitProgressDialog.show();
				}
				Handler handler = new Handler(){
				
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
					
					mInitProgressDialog.cancel();
					if (msg.what == MSG_IERM_FAIL){
						ToastUtils.showLongToast(mCurrentActivity, R.string.camera_setvideostreamvalue_fail);
					}else{ 
						ToastUtils.showLongToast(mCurrentActivity, R.string.camera_setvideostreamvalue_success);
					}							
					}
					};
					// Read before the threads start, because setStreamThread's getDevData replaces
					// mResultCmdData.bParams with the device reply.
					final int Video_ResCFPS = cmsUtils.decodeShort(mResultCmdData.bParams, 6);
					// Two writes start together. setStreamThread sends the full block and then
					// command 65/3, and it reports to handler; the thread below sends a six-byte
					// 75/45 command, and its result is not passed to handler.
					setStreamThread(handler,camerainfo);	
					new Thread(new Runnable()
					{
							@Override
							public void run()
							{		
								cmsCmdStruct	cmsDataAdj = new cmsCmdStruct();
								cmsDataAdj.cmsMainCmd = 75;
								cmsDataAdj.cmsSubCmd = 45;
								cmsDataAdj.bParams = new byte[]{0, 0, (byte) ((iStream.shortValue() >> 8) & 0xff), 
								(byte) (iStream.shortValue() & 0xff), 
								(byte) ((Video_ResCFPS >> 8) & 0xff),
								(byte) (Video_ResCFPS & 0xff)};
								getDevData(cmsDataAdj,camerainfo);			
							}
						
					}).start();	
					} else	{
						// Shown when no earlier read has stored mResultCmdData.
						ToastUtils.showLongToast(mCurrentActivity, R.string.tips_stream_set_err);
				}
			}
	}
	
		/*
		 * get video live stream value 
		 */
		public void getVideoStreamValue(CameraInfo camerinfo){
	
			// Nothing happens without a token; otherwise command 74/5 is read on a worker thread
			// and the handler fills and shows the input dialog.
			if (!TextUtils.isEmpty(mAccessToken))	{
				if (!mInitProgressDialog.isShowing()){
					mInitProgressDialog.show();
				}
				// receives the stream settings read from the device
				Handler mStreamHandler = new Handler()
				{
						public void handleMessage(Message msg)
						{				
						super.handleMessage(msg);			
						mInitProgressDialog.dismiss();
						if (msg.what == MSG_IERM_OK)
							{
						mResultCmdData = (cmsCmdStruct) msg.obj;
						// bytes 8~9 and 10~11 hold stream values; the first is shown if positive
						short iStream_default = cmsUtils.decodeShort(mResultCmdData.bParams, 8);
						short iStream = cmsUtils.decodeShort(mResultCmdData.bParams, 10);
						inputValueView.setText(Short.toString(iStream_default>0?iStream_default:iStream));
						mInputStreamValueDialog.show();
						} else	if (-1 == msg.what){
							ToastUtils.showLongToast(getApplicationContext(), R.string.tips_server_error);
							}
						}
				};
	
				// The same 74/5 read is used by getAudioStatus and CloseAudioTask.
				cmsCmdStruct mCmsCmd = new cmsCmdStruct();
				mCmsCmd.cmsMainCmd = 74;
				mCmsCmd.cmsSubCmd = 5;
				getDataFromIerm(mCmsCmd, mStreamHandler,camerinfo);
			}
	
		}
	
	private void showModifyCameraNameDialog()
	{
	   // Prefills the current name, so confirming without edits sends the same name.
	   mInputCameraNameView.setText(mCurrentSelectedInfo.desc);
	   if(!mInputCameraNameDialog.isShowing()){
		   mInputCameraNameDialog.show();
	   }
	}
	
	private void showCloseCameraDialog()
	{
	    // Built once and reused; calling this while it is shown dismisses it instead.
	    if (mCloseCameraDialog == null)
	    {
	        mCloseCameraDialog = new AlertDialog.Builder(this).setMessage(R.string.tips_close_cameralive)
	                .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener()
	                {
	
	                    @Override
	                    public void onClick(DialogInterface dialog,
	                            int which)
	                    {
	                 		// The dialog is offered only for available cameras, so ModifyTask
	                 		// requests available=0 here.
	                 		new ModifyTask().execute(mCurrentSelectedInfo);
	                    }
	                }).setNegativeButton(R.string.button_cancle, new DialogInterface.OnClickListener()
	                {
	
	                    @Override
	                    public void onClick(DialogInterface dialog,
	                            int which)
	                    {
	                        mCloseCameraDialog.dismiss();
	                    }
	                }).create();
	        
	    }
	
	    if (mCloseCameraDialog.isShowing())
	    {
	        mCloseCameraDialog.dismiss();
	    }
	    else if (this != null)
	    {
	        mCloseCameraDialog.show();
	    }
	}

	
	private void checkAccessToken(){
		// Queries the account info for mAccessToken on a worker thread; the local handler shows
		// the token-validity toast when it receives a message.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_accesstoken_valid);
				
			}
			
		};
		
		new Thread(){
			public void run() {
				cmsUtils.baiduUserStruct userInfo = pcs.getUserInfo(mAccessToken);
				if (userInfo != null && userInfo.strUName.contains("Access token invalid or no longer valid")){
				}
			};
		}.start();
	}
 
	private ProgressDialog mLoadingDialog;
	
	/**
	 * Toggles the dialog: if it is shown it is cancelled, otherwise it is shown with the given
	 * message, so calls must come in pairs.
	 */
	private void switchLoadingDialog(int lodingTipsId){
		if (mLoadingDialog == null){
			mLoadingDialog = new ProgressDialog(mCurrentActivity);
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		
		if (mLoadingDialog.isShowing()){
			mLoadingDialog.cancel();
		}else{
			mLoadingDialog.setMessage(getResources().getString(lodingTipsId));
			if(this != null && mCurrentActivity != null)
    	        mLoadingDialog.show();
		}
	}
	/**
	 * Server text for the next failure toast; onReceive writes it just before it sends the fail
	 * message.
	 */
	private String message_error="";
	/**
	 * Name sent by handleModifyName; copied into the row on MODIFY_CAMERA_SUCCESS.
	 */
	private String new_name="";
	/**
	 * Sends cmsData to the camera on a worker thread, stores the returned params back into
	 * cmsData, and sends the struct as msg.obj with MSG_IERM_OK; any parse error or empty reply
	 * sends MSG_IERM_FAIL.
	 */
	private void getDataFromIerm(final cmsCmdStruct cmsData, final Handler handler, final CameraInfo cameraInfo)	{
		new Thread() {
			public void run() {			
		  	 	pcsErr err = new pcsErr(-1, "get device stream");
			
				String strCmd = cmsUtils.getUserCmdJSON(cmsData.cmsMainCmd, cmsData.cmsSubCmd, cmsData.bParams);
		    	String userData = pcs.getDevData(mAccessToken,cameraInfo.device_id, strCmd, err);
		
			    	Message msg = handler.obtainMessage();
					try
				{
					JSONObject root;
					root = new JSONObject(userData);
					userData = root.getString("data");
   					// The reply's data field is a string: its first 11 characters and its last one
   					// are dropped, and the rest is parsed as JSON whose userData field holds the
   					// command reply.
   					userData = userData.substring(11, userData.length() - 1);
					userData = new JSONObject(userData).getString("userData");
					JSONObject cmsuserData = new JSONObject(userData);
			
				int iParamsLen = cmsuserData.getInt("param_len");	
				// Requires param_len above 0, while getDevData also accepts 0.
				if (iParamsLen > 0)	{
						cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
						msg.what = MSG_IERM_OK;
						msg.obj = cmsData;
						handler.sendMessage(msg);
				} else {
						handler.sendEmptyMessage(MSG_IERM_FAIL);
				 }
			} catch (Exception e) 	{
				e.printStackTrace();
				handler.sendEmptyMessage(MSG_IERM_FAIL);
				}
			}
		}
		.start();
	}
	
	
	private void setStreamThread(Handler handler, final CameraInfo cameraInfo)
	{
		new Thread() {
				
				public void run() {
					int ret=getDevData(mResultCmdData,cameraInfo);
					if(ret > -1){
						cmsCmdStruct cmsData = new cmsCmdStruct();
						cmsData.cmsMainCmd = 65;
						cmsData.cmsSubCmd = 3;
						ret=getDevData(cmsData,cameraInfo);
						if(ret>-1){
							handler.sendEmptyMessage(MSG_IERM_OK);
							return;
						}
					}
						handler.sendEmptyMessage(MSG_IERM_FAIL);
				};
			}.start();	
	}
	
	// sends a command to the device and stores the returned params in cmsData; 0 on success, -1 on failure
	private int getDevData(cmsCmdStruct cmsData,CameraInfo cameraInfo){
		int ret=-1;
		pcsErr err = new pcsErr(-1, "get device stream");
		String strCmd = cmsUtils.getUserCmdJSON(cmsData.cmsMainCmd, cmsData.cmsSubCmd, cmsData.bParams);
    	String userData = pcs.getDevData(mAccessToken,cameraInfo.device_id, strCmd, err);
	  	try {
			JSONObject  root = new JSONObject(userData);
			userData = root.getString("data");
			// Same unwrapping as getDataFromIerm: 11 leading characters and one trailing character
			// are removed before the inner JSON is parsed.
			userData = userData.substring(11, userData.length() - 1);
			userData = new JSONObject(userData).getString("userData");
			JSONObject cmsuserData = new JSONObject(userData);
			int iParamsLen = cmsuserData.getInt("param_len");
			// param_len 0 still counts as success; a missing field or bad JSON throws and leaves
			// ret at -1.
			if (iParamsLen > -1) {
				cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData.getString("params"));
				ret = MSG_IERM_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	  	return ret;
	}
	
	/**
	 * Powers the camera off when device_sw is 1, on otherwise, through a device command on a
	 * worker thread; on success the local device_sw flips and the new state is posted to the
	 * server.
	 */
	private void openOrCloseDevice(final CameraInfo mCameraInfo){
	    if (mCameraInfo.device_sw == 1)
	    {
	        mControlDeviceProgressDialog.setMessage(getString(R.string.camera_closedevice_loading));
	    }
		else
		{
	        mControlDeviceProgressDialog.setMessage(getString(R.string.camera_opendevice_loading));
	    }
	
		if (!mControlDeviceProgressDialog.isShowing())
		{
	        mControlDeviceProgressDialog.show();
		}
		
		Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
			    mControlDeviceProgressDialog.cancel();
				if (msg.what == MSG_IERM_OK)
		    	{
		    	    
		    	    if (mCameraInfo.device_sw == 1)
		    	    {
		    	        mCameraInfo.device_sw = 0;
		                ToastUtils.showLongToast(mCurrentActivity, R.string.camera_closedevice_success);
		    	    }
		    	    else
		    	    {
		    	        mCameraInfo.device_sw = 1;
		    	        ToastUtils.showLongToast(mCurrentActivity, R.string.camera_opendevice_success);
		    	    }
		            // UpdateCameraInfoTask posts the new switch state and copies the server's
		            // reply back into the row.
		            new UpdateCameraInfoTask().execute(mCameraInfo);
		    	}
		    	else
		    	{
		    		ToastUtils.showLongToast(mCurrentActivity, R.string.tips_set_device_status_fail);
		    	}
			}
			
		};
		
		new Thread() {
			public void run() {
				cmsCmdStruct cmsData = new cmsCmdStruct();
				cmsData.cmsMainCmd = 72;
				
				// Sub command 12 when the device is on, 13 otherwise; device_sw is read here
				// before the handler flips it.
				cmsData.cmsSubCmd = (mCameraInfo.device_sw == 1)?(byte)12:(byte)13;
				cmsData.bParams = null;
				int ret=getDevData(cmsData,mCameraInfo);
				if(ret > -1){
					// ret can only be 0 here, which equals MSG_IERM_OK.
					handler.sendEmptyMessage(ret);
				}else{
					handler.sendEmptyMessage(MSG_IERM_FAIL);
				}
			}
		}.start();
	}
	
	
	 // 显示音频设置界面
    private void showAudioSettingDialog()
    {
        // Built once around the shared switch view; the positive button writes m_bAudioOn through
        // CloseAudioTask.
        if (mAudioSettingDialog == null)
        {
            mAudioSettingDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_audio_setting)
                    .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (!mInitProgressDialog.isShowing())
                            {
                                mInitProgressDialog.show();
                            }
                            new CloseAudioTask().execute();
                        }
                    }).setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mAudioSettingDialog.dismiss();
                        }
                    }).create();
            mAudioSettingDialog.setView(mAudioSwitchLayout, 20, 20, 20, 0);
        }

        mAudioSettingDialog.show();
    }

    /**
     * Reads command 74/5 on a worker thread, takes byte 13 as the audio flag, updates the switch
     * image and opens the audio dialog; a failed read only shows a toast.
     */
    private void getAudioStatus(final CameraInfo mCameraInfo)
    {
        if (!mInitProgressDialog.isShowing())
        {
            mInitProgressDialog.show();
        }
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                mInitProgressDialog.cancel();
                if (msg.what > -1)
                {
                    cmsCmdStruct cmsData = (cmsCmdStruct) msg.obj;
                    // Replies of 14 bytes or fewer keep the previous m_bAudioOn.
                    if (cmsData.bParams.length > 14){
                        m_bAudioOn = (cmsData.bParams[13] == 1);
                    }
                    resetAudioSwitch();
                    showAudioSettingDialog();
                }
                else
                {
                    ToastUtils.showLongToast(getApplicationContext(), R.string.tips_get_audio_status_err);
                }
            }
        };

        new Thread()
        {
            @Override
            public void run()
            {
                cmsCmdStruct cmsData = new cmsCmdStruct();
                cmsData.cmsMainCmd = 74;
                cmsData.cmsSubCmd = 5;
                int ret = getDevData(cmsData, mCameraInfo);
                if (ret > -1)
                {
                    Message msg = handler.obtainMessage();
                    msg.what = ret;
                    msg.obj = cmsData;
                    handler.sendMessage(msg);
                }
                else
                {
                    handler.sendEmptyMessage(ret);
                }
            }
        }.start();
    }

    private void resetAudioSwitch()
    {
        // Image level 1 shows on and level 0 shows off; the drawable must define both levels.
        if (m_bAudioOn)
        {
            mSwitchIv.setImageLevel(1);
        }
        else
        {
            mSwitchIv.setImageLevel(0);
        }
    }

    // 切换音频
    private void audioOnOrOff()
    {
        m_bAudioOn = !m_bAudioOn;
        resetAudioSwitch();
    }
    
    /**
     * Returns the last class in mClasses whose name equals the spinner's selected name, so
     * duplicate names resolve to the last one; returns null when none matches. initSpinner must
     * have run first.
     */
    public Classes getSelectedClass(){
    	Classes class_Selected=null;
   	     String class_name=(String) class_names.get(pos_classid);
   	     for(int i=0;i<mClasses.size();i++){
   	    	 if(mClasses.get(i).getName().equals(class_name)){
   	    		 class_Selected=mClasses.get(i);
   	    	 }
   	     }
   	     return class_Selected;
    }

	public void showModifyPublicRangeDialog(){
		    // Builds the scope dialog. The radio checked at start comes from getRangeMark, the
		    // spinner from initSpinner, and Confirm calls ModilyPublicRange with the final
		    // tag_range.
		    mPublicRangeDialog = new Dialog(this,R.style.dayan_setpwdsuccess_dialog);
		    mPublicRangeDialog.setContentView(R.layout.dialog_modify_publicrange);
		    ll_select_classid=(LinearLayout) mPublicRangeDialog.findViewById(R.id.ll_dialog_select_classid);
		    sp_classid=(Spinner) mPublicRangeDialog.findViewById(R.id.dailog_sp_classid);
		    initSpinner(sp_classid);
		    RadioGroup radiogroup=(RadioGroup) mPublicRangeDialog.findViewById(R.id.publicrange_radioGroup);
		    RadioButton rb_all=(RadioButton) mPublicRangeDialog.findViewById(R.id.radio_all);
		    RadioButton rb_school=(RadioButton) mPublicRangeDialog.findViewById(R.id.radio_school);
		    RadioButton rb_class=(RadioButton) mPublicRangeDialog.findViewById(R.id.radio_class);
		    String imark=getRangeMark();
		    if(imark.equals("public")){
		    	rb_all.setChecked(true);
		    	tag_range="range_all";
		    	ll_select_classid.setVisibility(View.INVISIBLE);
		    }
		    else if(imark.equals("school")){
		    	rb_school.setChecked(true);
		    	tag_range="range_school";
		    	ll_select_classid.setVisibility(View.INVISIBLE);
		    }
		    else if(imark.equals("class")){
		    	rb_class.setChecked(true);
		    	tag_range="range_class";
		    	ll_select_classid.setVisibility(View.VISIBLE);
		    }
		    else{
		    	rb_all.setChecked(true);
		    	tag_range="range_all";
		    	ll_select_classid.setVisibility(View.INVISIBLE);
		    }
		    radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch(checkedId){
					case R.id.radio_all:
						ll_select_classid.setVisibility(View.INVISIBLE);
						tag_range="range_all";
						break;
					case R.id.radio_class:
						ll_select_classid.setVisibility(View.VISIBLE);
						tag_range="range_class";
						break;
					case R.id.radio_school:
						ll_select_classid.setVisibility(View.INVISIBLE);
						tag_range="range_school";
						break;
					 default:
						 break;
					}
				}
			 });
		    TextView tv_cancel=(TextView) mPublicRangeDialog.findViewById(R.id.dialog_tv_publicreange_cancel);
		    tv_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPublicRangeDialog.dismiss();
				}
			});
		    TextView tv_sure=(TextView) mPublicRangeDialog.findViewById(R.id.dialog_tv_publicrange_sure);
		    tv_sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mPublicRangeDialog.dismiss();
					// Dismisses first, then sends; the result arrives later through the
					// notify_camera_range branch of onReceive.
					ModilyPublicRange();
				}
			});
		    if (this != null)
		    {
		        mPublicRangeDialog.show();
		    }
	}
	
	/**
	 * Fills class_names with the account's selected classes first, then the unselected ones.
	 * Example: A (isselected 0), B (1), C (0) gives B, A, C; pos_classid indexes this list, not
	 * mClasses.
	 */
	private void initSpinner(Spinner sp_classid){
		Account mAccount=AppContext.getInstance().mAccountManager.getCurrentAccount();
		mClasses=(ArrayList<Classes>) mAccount.classes;
		class_names=new ArrayList<String>();
		List<String> class_names_nuselected=new ArrayList<String>();
	    for(int i=0;i<mClasses.size();i++){
	    	String name=mClasses.get(i).getName();
	    	int isselected=mClasses.get(i).getIsselected();
	    	if(isselected==0){
	    	  class_names_nuselected.add(name);
	    	}
	    	else{
	    		class_names.add(name);
	    	}
	    }
	    class_names.addAll(class_names_nuselected);
	     //将可选内容与ArrayAdapter连接起来
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,class_names);
	     //设置下拉列表的风格
	     adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
       //将adapter 添加到spinner中
	     sp_classid.setAdapter(adapter);
	     //添加事件Spinner事件监听  
	     sp_classid.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){  
	        @Override  
	        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
	        	pos_classid=pos; 
	        }  
	  
	        @Override  
	        public void onNothingSelected(AdapterView<?> parent) {  
	              
	        }  
	      });  
	}

	/**
	 * Returns "public" when is_public is set; otherwise checks each authority in order and returns
	 * "class" or "school" for the first level containing either word, checking "class" first.
	 * Returns "" when nothing matches or authorithy is null.
	 */
	public String getRangeMark(){	
		String s="";
		if(mCurrentSelectedInfo.is_public==true){
			s="public";
		}
		else{ 
		   List<CameraAuthorithy> authorithies=mCurrentSelectedInfo.authorithy;
		   if(authorithies!=null){
		      for(int i=0;i<authorithies.size();i++){
			     String level=authorithies.get(i).public_level;
		         if(level.contains("class")){
		        	 s="class";
			         return s;
	    	     }
			     if(level.contains("school")){
		        	 s="school";
			        return s;
	    	     }
		        }
		    }
		}
		return s;
	}
	
	/**
	 * Maps tag_range to a modify_type and value and PUTs it to the camera. range_all sends
	 * is_public=true, range_school sends the school id of the spinner's class, and range_class
	 * sends that class's id.
	 */
	public void ModilyPublicRange(){
		if(mCurrentSelectedInfo!=null&&mCurrentSelectedInfo.device_id.length()>0){
		String camera_id=mCurrentSelectedInfo.device_id;
		String type="";
		String value="";
		     if(tag_range.equals("range_all")){
			    type="is_public";
			    value="true";
		    }
		   else if(tag_range.equals("range_school")){
			     type="set_school";
		    	 Classes class_Selected=getSelectedClass();
		    	 // School scope still takes the school from the class chosen in the spinner.
		    	 value=""+class_Selected.getSchool_id();
		    }
		   else if(tag_range.equals("range_class")){
			    type="set_class";
			    Classes class_Selected=getSelectedClass();
		    	value=""+class_Selected.getClase_id();
		    }
	      
	     JSONObject json=handlePutData(type,value);
	     if(json!=null){
			if (!mInitProgressDialog.isShowing())
	        {
	            mInitProgressDialog.show();
	        }
			String path=camera_id+"/modify_camera";
			// No result is read here; the RANGE success and fail cases of handle are driven from
			// onReceive.
			AppContext.getInstance().mHomeNetManager.sendPutJsonRequest("/CameraService/v1/cameras/", path,
			 json, Config.AddCameraState.STATE_ADDCAMERA_MODIFY_RANGE);
			 }
		  }
    }
	
/**
 * Opens the history screen for the selected camera, passing only its device id as camera_id.
 */
public void checkHistoryRecord(){
	if(mCurrentSelectedInfo!=null&&mCurrentSelectedInfo.device_id.length()>0){
		String camera_id=mCurrentSelectedInfo.device_id;
		Intent intent=new Intent(this,CameraHistoryRecordActivity.class);
		intent.putExtra("camera_id", camera_id);
		startActivity(intent);
	}
}

/**
 * True when any authority_id equals the user's uuid, ignoring case; a null list gives false.
 */
public boolean HasAuthorithy(List<CameraAuthorithy> authorithies){
	if(authorithies!=null){
		String user_id=""+AppContext.getInstance().mAccountManager.getUUid();
		for(int i=0;i<authorithies.size();i++){
			String id=authorithies.get(i).authority_id;
			if(id.equalsIgnoreCase(user_id)){
				return true;
			}
		}
	}
	return false;
}
	
	/**
	 * Wraps one change for modify_camera; for example ("camera_name", "Hall") gives
	 * {"modify_type":"camera_name","modify_value":"Hall"}. Returns null only if building the JSON
	 * throws.
	 */
	public JSONObject handlePutData(String type,String value)
	{
		 	JSONObject object=null;
		 	try {
					object=new JSONObject();
					object.put("modify_type", type);
					object.put("modify_value", value);
		    } catch (JSONException e) {
				e.printStackTrace();
				object=null;
			}
	    return object;
	}
	
	/**
	 * PUTs camera_name=new_name for the selected camera; new_name must already be set, because the
	 * success branch in handle copies it into the row.
	 */
	public void handleModifyName(){
		if(mCurrentSelectedInfo!=null&&mCurrentSelectedInfo.device_id.length()>0){
		String camera_id=mCurrentSelectedInfo.device_id;
		JSONObject json=handlePutData("camera_name", new_name);
		if(json!=null){
			if(!mInitProgressDialog.isShowing()){
		   		mInitProgressDialog.show();
		   	}
			String path=camera_id+"/modify_camera";
			
			AppContext.getInstance().mHomeNetManager.sendPutJsonRequest("/CameraService/v1/cameras/", path, json, Config.AddCameraState.STATE_ADDCAMERA_MODIFY_NAME);
		    }
		  }
	}
	
	/**
	 * PUTs available as the text "true" or "false"; on success handle flips the local flag.
	 */
	public void handleVideoStream(boolean available){
		if(mCurrentSelectedInfo!=null&&mCurrentSelectedInfo.device_id.length()>0){
		String camera_id=mCurrentSelectedInfo.device_id;
		
		JSONObject json=handlePutData("available",available?"true":"false");
		if(json!=null){
			if(!mInitProgressDialog.isShowing()){
		   		mInitProgressDialog.show();
		   	}
			String path=camera_id+"/modify_camera";
			AppContext.getInstance().mHomeNetManager.sendPutJsonRequest("/CameraService/v1/cameras/", path, json, Config.AddCameraState.STATE_ADDCAMERA_VIDIO_STREAM);
		}
	  }
	}
	
	/**
	 * PUTs enable_audio as "true" or "false"; on success handle swaps audio_sw between 1 and 0.
	 */
	public void handleCameraAudio(boolean audio){
		if(mCurrentSelectedInfo!=null&&mCurrentSelectedInfo.device_id.length()>0){
		String camera_id=mCurrentSelectedInfo.device_id;
		JSONObject json=new JSONObject();
		if(audio){
			json=handlePutData("enable_audio","true");
			
		}
		else{
			json=handlePutData("enable_audio","false");
		}
		if(json!=null){
			if(!mInitProgressDialog.isShowing()){
		   		mInitProgressDialog.show();
		   	}
			String path=camera_id+"/modify_camera";
			AppContext.getInstance().mHomeNetManager.sendPutJsonRequest("/CameraService/v1/cameras/", path, json, Config.AddCameraState.STATE_ADDCAMERA_CAMERA_AUDIO);
		}
	  }
	}
	
	/**
	 * Sends a DELETE for the selected camera's device id; the row is removed in handle when
	 * DELETE_CAMERA_SUCCESS arrives.
	 */
	public void handleDeleteCamera() {
		if(mCurrentSelectedInfo!=null&&mCurrentSelectedInfo.device_id.length()>0){
		String camera_id=mCurrentSelectedInfo.device_id;
		if(!mInitProgressDialog.isShowing()){
			mInitProgressDialog.show();
		}
		AppContext.getInstance().mHomeNetManager.sendDeleteRequest("/CameraService/v1/cameras/", camera_id, Config.AddCameraState.STATE_ADDCAMERA_DELETE_CAMERA);
	}
   

	}

    /**
     * Read-modify-write of the audio flag: reads 74/5, sets byte 13 from m_bAudioOn, writes with
     * main command 75, then sends 65/3. The result is that last call's code, or -1 if an earlier
     * step fails.
     */
    class CloseAudioTask extends AsyncTask<Void, Void, Integer>
    {
        @Override
        protected Integer doInBackground(Void... params)
        {
            cmsCmdStruct mCmsData = new cmsCmdStruct();
            mCmsData.cmsMainCmd = 74;
            mCmsData.cmsSubCmd = 5;
            int getRet = getDevData(mCmsData, mCurrentSelectedInfo);
            if (getRet > -1)
            {
                // Byte 13 carries the audio switch, the same byte getAudioStatus reads.
                mCmsData.bParams[13] = (byte) (m_bAudioOn ? 1 : 0);
                mCmsData.cmsMainCmd = 75;
                int ret = getDevData(mCmsData, mCurrentSelectedInfo);
                if (ret > -1)
                {
                    cmsCmdStruct cmsData = new cmsCmdStruct();
                    cmsData.cmsMainCmd = 65;
                    cmsData.cmsSubCmd = 3;
                    int writeRet = getDevData(cmsData, mCurrentSelectedInfo);
                    return writeRet;
                }
            }

            return -1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            mInitProgressDialog.cancel();
            if (result > -1)
            {
            	ToastUtils.showLongToast(getApplicationContext(), R.string.tips_audio_set_success);
            }
            else
            {
            	ToastUtils.showLongToast(getApplicationContext(), R.string.tips_audio_option_fail);
            }
        }
    }
    
    /**
     * Renames a non-qianyan camera through the pcs device description; on success the new name is
     * written into mCurrentSelectedInfo and the list is redrawn.
     */
    class ModifyNameTask extends AsyncTask<String, Void, String>{
    	
    	String mDeviceId="";
    	String inputname="";
    	
    	
    	private ModifyNameTask(String name){
    		inputname=name;
    	}

		@Override
		protected String doInBackground(String... params) {
			mDeviceId=params[0];
			String result=pcs.updateDevDesc(mDeviceId, mAccessToken, inputname);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// pcs.updateDevDesc reports success as the text "200".
			if(result.equals("200")){
				mCurrentSelectedInfo.desc=inputname;
				mAdapter.notifyDataSetChanged();
				ToastUtils.showShortToast(mCurrentActivity, R.string.camera_modifycameraname_success);
			}else{
				ToastUtils.showShortToast(mCurrentActivity, R.string.camera_modifycameraname_fail);
			}
		}
    }
    
	/**
	 * Flips a camera's live availability on the main server: available=0 when it is currently
	 * available, 1 otherwise. On "e0000" the local flag is flipped, but the adapter is not
	 * refreshed here.
	 */
	class ModifyTask extends AsyncTask<CameraInfo, Void, Void>{

		@Override
		protected Void doInBackground(CameraInfo... params) {
			boolean modifyresult=false;
			
			TreeMap<String,String> mapparams=new TreeMap<String, String>();
			if(params[0]!=null&&params[0].available){
				mapparams.put("camera_id", String.valueOf(params[0].camera_id));
				mapparams.put("available", "0");
			}
			else if(params[0]!=null){
				mapparams.put("camera_id", String.valueOf(params[0].camera_id));
				mapparams.put("available", "1");
			}
			String result=AppContext.getInstance().mNetManager.sendHttpPostRequest("cameras", mapparams);
			if(!TextUtils.isEmpty(result)){
				JsonHandler handler=new Gson().fromJson(result, JsonHandler.class);
				if(handler!=null&&handler.code.equalsIgnoreCase("e0000")){
					params[0].available=!params[0].available;
					if(params[0].available){
						ToastUtils.showLongToast(mCurrentActivity, R.string.camera_live_hasopened);
					}
					else{
						ToastUtils.showLongToast(mCurrentActivity, R.string.camera_live_hasclosed);
					}
					modifyresult=true;
				}
			}
			if(!modifyresult){
				if(params[0].available){
					ToastUtils.showLongToast(mCurrentActivity, R.string.camera_live_closefail);
				}
				else{
						ToastUtils.showLongToast(mCurrentActivity, R.string.camera_live_openfail);
					}
			}
			return null;
		}

	}
	
	/**
	 * Registers a scanned device with the main server and adds the returned row to the list;
	 * onReceive builds the CameraInfo it receives.
	 */
	class AddDeviceTask extends AsyncTask<CameraInfo, Void ,CameraInfoHandler>{

		CameraInfo cameraInfo=null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected CameraInfoHandler doInBackground(CameraInfo... params) {
			cameraInfo=params[0];
			String result=AppContext.getInstance().mNetManager.sendHttpPostRequest("cameras/device",buildParams(params[0]));
			CameraInfoHandler handler=!TextUtils.isEmpty(result)?new Gson().fromJson(result, CameraInfoHandler.class):null;
			return handler;
		}
		
		@Override
		protected void onPostExecute(CameraInfoHandler result) {
			super.onPostExecute(result);
			// Second half of the switchLoadingDialog pair started in onReceive, so it hides the
			// dialog.
			switchLoadingDialog(R.string.tips_in_loading);
			if(result!=null&&result.code.equalsIgnoreCase("e0000")){
				mListView.setVisibility(View.VISIBLE);
				mDefaultPage.setVisibility(View.GONE);
				// Shows the list again, in case the camera_empty action had hidden it.
				mAdapter.addCameraInfo(result.data);
				ToastUtils.showLongToast(mCurrentActivity, R.string.camera_adddevice_surccess);
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.camera_adddevice_fail);
			}
		}
		
		/**
		 * Returns null for a null camera; otherwise sends the ids, scope and switches as text,
		 * with desc passed through as it is.
		 */
		private TreeMap<String, String> buildParams(CameraInfo camerainfo){
			TreeMap<String,String> requestparams=null;
			if(camerainfo!=null){
				requestparams=new TreeMap<String, String>();
				requestparams.put("cam_device_id", camerainfo.device_id);
				requestparams.put("desc", camerainfo.desc);
				requestparams.put("scope", camerainfo.scope);
				requestparams.put("device_sw", String.valueOf(camerainfo.device_sw));
				requestparams.put("audio_sw", String.valueOf(camerainfo.audio_sw));
				requestparams.put("class_id", String.valueOf(camerainfo.class_id));
				requestparams.put("school_id", String.valueOf(camerainfo.school_id));
			}
			return requestparams;
		}
		
	}
	
	/**
	 * Posts a camera's current switches to the main server after a power change; on success it
	 * copies device_sw, is_online and audio_sw from the reply into that same object and refreshes
	 * its row.
	 */
	class UpdateCameraInfoTask extends AsyncTask<CameraInfo, Void, CameraInfoHandler>{

		CameraInfo cameraInfo=null;
		
		@Override
		protected CameraInfoHandler doInBackground(CameraInfo... params) {
			cameraInfo=params[0];
			String result=AppContext.getInstance().mNetManager.sendHttpPostRequest("cameras/device",buildParams(params[0]));
			CameraInfoHandler handler=!TextUtils.isEmpty(result)?new Gson().fromJson(result, CameraInfoHandler.class):null;
			return handler;
		}
		
		@Override
		protected void onPostExecute(CameraInfoHandler result) {
			super.onPostExecute(result);
			if(result!=null&&result.data!=null&&result.code.equalsIgnoreCase("e0000")){
				cameraInfo.device_sw=result.data.device_sw;
				cameraInfo.is_online=result.data.is_online;
				cameraInfo.audio_sw=result.data.audio_sw;
				mAdapter.updateCameraInfoByDeviceId(cameraInfo);
			}
		}
		
		/**
		 * Sends the same fields as AddDeviceTask's request plus camera_id, but no school_id.
		 */
		private TreeMap<String, String> buildParams(CameraInfo camerainfo){
			TreeMap<String,String> requestparams=null;
			if(camerainfo!=null){
				requestparams=new TreeMap<String, String>();
				requestparams.put("cam_device_id", camerainfo.device_id);
				requestparams.put("desc", camerainfo.desc);
				requestparams.put("scope", camerainfo.scope);
				requestparams.put("camera_id", String.valueOf(camerainfo.camera_id));
				requestparams.put("device_sw", String.valueOf(camerainfo.device_sw));
				requestparams.put("audio_sw", String.valueOf(camerainfo.audio_sw));
				requestparams.put("class_id", String.valueOf(camerainfo.class_id));
			}
			return requestparams;
		}
	}

	
	/**
	 * Unregisters the selected camera, first from the cloud through pcs and then from the main
	 * server; the row is removed only when both steps succeed.
	 */
	class UnRegisterTask extends AsyncTask<CameraInfo, Void ,CameraInfo>{
		
		private boolean modifyresult;

		@Override
		protected CameraInfo doInBackground(CameraInfo... params) {
			// The cloud step uses mCurrentSelectedInfo, while the server step uses params[0];
			// UnRegisterTask is started with mCurrentSelectedInfo, so both name the same device.
			String ret=pcs.unregisterDev(mCurrentSelectedInfo.device_id, mAccessToken);
			if (!TextUtils.isEmpty(ret)){
				TreeMap<String,String> mapparams=new TreeMap<String, String>();
				mapparams.put("cam_device_id", String.valueOf(params[0].device_id));
				String result=AppContext.getInstance().mNetManager.sendHttpPostRequest("cameras/unregister", mapparams);
				if(!TextUtils.isEmpty(result)){
					JsonHandler handler=new Gson().fromJson(result, JsonHandler.class);
					if(handler!=null&&handler.code.equalsIgnoreCase("e0000")){
						modifyresult=true;
					}
				}
			}
			
			if(modifyresult){
				ToastUtils.showLongToast(mCurrentActivity, R.string.camera_device_unregister_success);
				return params[0];
			}else{
				ToastUtils.showLongToast(mCurrentActivity, R.string.camera_device_unregister_fail);
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(CameraInfo result) {
			super.onPostExecute(result);
			if(result!=null){
				// Removes the row for the camera returned by doInBackground, which is null when
				// any step failed.
				mAdapter.removeCameraInfo(result);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
