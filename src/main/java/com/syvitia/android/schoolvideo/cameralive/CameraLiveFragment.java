/*
 * Shows the cameras for the current class and lets a user play, rename, switch, delete or re-scope
 * each one. On resume or on a class switch, the adapter is cleared and two background tasks fill
 * it: one reads the app server's cameras endpoint, the other reads the CameraService endpoint
 * built from the selected class. Tapping a row picks a context menu from cam_type, the user's
 * rights and the camera's online, available and audio state. A chosen action either talks to the
 * device through cmsCmdStruct commands on worker threads, or sends a request whose reply arrives
 * as a DataBroadcast action that mReceiver forwards to handle. The device calls need mAccessToken,
 * which CheckBDPcsTokenTask fills after the activity is created.
 */
package com.syvitia.android.schoolvideo.cameralive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.db.account.ClassesDbUtils;
import com.syvitia.android.net.handler.BDPcsTokenHandler;
import com.syvitia.android.net.handler.CameraInfoHandler;
import com.syvitia.android.net.handler.CameraInfosHandler;
import com.syvitia.android.net.handler.JsonHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.schoolvideo.SchoolVideoActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.VideoViewPlayingActivity;
import com.syvitia.android.ui.adapter.CameraListAdapter;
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
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the audio switch image and as the item listener for the camera
 * list; both are wired up in onCreateView.
 */
public class CameraLiveFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private static final String TAG = "CameraInfoListActvity";

	/**
	 * Device access token decrypted in CheckBDPcsTokenTask. While it is null or empty, the stream
	 * read, stream write and unregister paths that test it do nothing.
	 */
	public String mAccessToken;

	/**
	 * Audio state shown by mSwitchIv. getAudioStatus fills it from byte 13 of the device
	 * parameters, the switch image flips it, and CloseAudioTask writes it back to the device.
	 */
	private boolean m_bAudioOn = true;

	CameraListAdapter mAdapter;

	protected ProgressDialog mInitProgressDialog;
	
	private TextView mDefaultPage;

	protected ProgressDialog mOpenDeviceProgressDialog;
	
	protected ProgressDialog mAddDeviceProgressDialog;
	
	protected ProgressDialog mControlDeviceProgressDialog;
	
	private ImageLoader mImageLoader;
	
	ListView mListView;

	Dialog mQuitDialog;

	SharedPreferences mPrefs;

	Settings mSettings;

	Dialog mInputStreamValueDialog;

	EditText inputValueView;
	EditText mInputCameraNameView;

	LinearLayout layout;

	Dialog mInputCameraNameDialog;
	
	private AlertDialog mAudioSettingDialog;
	
	private AlertDialog mCloseCameraDialog;
	
	private View mAudioSwitchLayout;
	
	private ImageView mSwitchIv;
	
	private ProgressDialog mLoadingDialog;
	
	private cmsCmdStruct m_audiocmsData;

	/**
	 * Camera whose row was tapped last. Every menu listener, dialog and task below acts on this
	 * shared object, so onItemClick must set it before any of them runs.
	 */
	CameraInfo mCurrentSelectedInfo = null;

	/**
	 * Device id and name taken from the hosting activity's intent. They are used only when an
	 * add_device_selclass broadcast arrives and a new CameraInfo is built.
	 */
	String mStrScanDevID = "", mStrSCanDevName = "";

	private AlertDialog dialog;
	
	private List<CaiHongCamera>  CaiHongCamlist ;

	/**
	 * Parameter block from the last successful stream read in getVideoStreamValue.
	 * setVideoLiveStream edits it in place and sends it back, so a stream change only works after
	 * such a read.
	 */
	private cmsCmdStruct mResultCmdData = null;

	/**
	 * Error text from the latest failed broadcast reply; handle shows it for every *_FAIL message.
	 */
	private String message_error = "";
	/**
	 * Name typed for a qianyan camera. handleModifyName sends it, and handle copies it into the
	 * camera once MODIFY_CAMERA_SUCCESS arrives.
	 */
	private String new_name = "";

	TextView mBottomView;
	
	/**
	 * Menu listeners, one per kind of context menu. Each switch maps an item position to an
	 * action, so the string arrays chosen in onItemClick must list their items in the same order.
	 */
	private DialogInterface.OnClickListener mAvailableLisnerer;
	private DialogInterface.OnClickListener mUnavailableLisnerer;
	private DialogInterface.OnClickListener mOpenDeviceLisnerer;
	private DialogInterface.OnClickListener mOtherCameraLisnerer;
	private DialogInterface.OnClickListener mOtherNoAudioCameraLisnerer;
	private DialogInterface.OnClickListener mOtherCameraUnOnlineLisnerer;
	private Dialog mPublicRangeDialog;
	private LinearLayout ll_select_classid;
	private Spinner sp_classid;
	private ArrayList<Classes> mClasses;
	private List<String> class_names;
	
	/**
	 * Built from mReceiver in setBroadCase and unregistered in onDestroyView.
	 */
	private BroadcastReceiver receiver;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Builds the list with its empty view and the audio-switch layout, then registers for
		// broadcasts. This registration pairs with the unregister in onDestroyView, so a new view
		// never leaves an old receiver behind.
		View view = inflater.inflate(R.layout.fragment_camera_live, null);
		// 初始化界面控件
		mListView = (ListView) view.findViewById(R.id.camera_listview);
		mListView.setOnItemClickListener(this);
		mDefaultPage = (TextView) view.findViewById(R.id.default_page);
		mListView.setEmptyView(mDefaultPage);
		
		// Inflated once here so showAudioSettingDialog can put the same view into its dialog.
		mAudioSwitchLayout = View.inflate(getActivity(), R.layout.dialog_audio_setting_layout, null);
		mSwitchIv = (ImageView) mAudioSwitchLayout.findViewById(R.id.iv_audio_setting);
		mSwitchIv.setOnClickListener(this);
		
		setBroadCase();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The progress dialogs are created only while null, so a second call keeps the existing
		// instances; only their messages are set again.
		if (mControlDeviceProgressDialog == null) {
			mControlDeviceProgressDialog = new ProgressDialog(getActivity());
			mControlDeviceProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mControlDeviceProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mControlDeviceProgressDialog.setCanceledOnTouchOutside(false);
			mControlDeviceProgressDialog.setIndeterminate(true);
		}
		
		// Thumbnails share one loader with the adapter; images are capped at size 512 and fade in.
		mImageLoader = new ImageLoader(getActivity(), R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);

		mAdapter = new CameraListAdapter(getActivity(), mImageLoader);

		if (mInitProgressDialog == null) {
			mInitProgressDialog = new ProgressDialog(getActivity());
			mInitProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mInitProgressDialog
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mInitProgressDialog.setCanceledOnTouchOutside(false);
			mInitProgressDialog.setIndeterminate(true);
		}
		mInitProgressDialog.setMessage(getString(R.string.camera_loaddata));
		
		if (mAddDeviceProgressDialog == null) {
			mAddDeviceProgressDialog = new ProgressDialog(getActivity());
			mAddDeviceProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mAddDeviceProgressDialog
					.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mAddDeviceProgressDialog.setCanceledOnTouchOutside(false);
			mAddDeviceProgressDialog.setIndeterminate(true);
		}
		mAddDeviceProgressDialog.setMessage(getString(R.string.camera_adddevice_process));
		if (mOpenDeviceProgressDialog == null) {
			mOpenDeviceProgressDialog = new ProgressDialog(getActivity());
			mOpenDeviceProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mOpenDeviceProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mOpenDeviceProgressDialog.setCanceledOnTouchOutside(false);
			mOpenDeviceProgressDialog.setIndeterminate(true);
		}
		mOpenDeviceProgressDialog.setMessage(getString(R.string.camera_opendevice_loading));
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Unregister confirmation: OK starts UnRegisterTask only when a camera is selected and the
		// token is known; cancel just closes the dialog.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mCurrentSelectedInfo != null 
								&& !TextUtils.isEmpty(mAccessToken))
							new UnRegisterTask().execute(mCurrentSelectedInfo);

					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setMessage(R.string.camera_unregister_content);

		mQuitDialog = builder.create();

		AlertDialog.Builder builderInputStream = new AlertDialog.Builder(getActivity());
		// Cancel and back-out both clear m_audiocmsData, so leaving the stream dialog without OK
		// keeps nothing behind.
		builderInputStream.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_audiocmsData = null;
			}
		});
		builderInputStream.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				m_audiocmsData = null;
			}
		});
		builderInputStream
				.setTitle(R.string.camera_streamvalue_setting_title);
		layout = (LinearLayout) getActivity().getLayoutInflater()
				.inflate(R.layout.dialog_input_streamvalue_layout, null);
		builderInputStream.setView(layout);
		inputValueView = (EditText) layout
				.findViewById(R.id.input_streamvalue);
		builderInputStream.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						int streamvalue;
						try {
							// Non-numeric text becomes -1 so it fails the range test below. For
							// example "300" is applied, while "600", "30" or "abc" show the range
							// toast.
							streamvalue = Integer.valueOf(inputValueView.getText().toString());
						} catch (NumberFormatException e) {
							// 非数字输入按超出范围处理
							streamvalue = -1;
						}
						// Accepts 50 to 500 inclusive. The text is parsed a second time when it is
						// passed on, which succeeds because the first parse did.
						if (streamvalue >= 50 && streamvalue <= 500) {
							setVideoLiveStream(mCurrentSelectedInfo, Integer
									.valueOf(inputValueView.getText().toString()));
						} else {
							ToastUtils.showLongToast(getActivity(), R.string.camera_setvideostreamvalue_range_alert);
						}
					}
				});
		builderInputStream.setCancelable(true);
		mInputStreamValueDialog = builderInputStream.create();

		AlertDialog.Builder builderInputCameraName = new AlertDialog.Builder(
				getActivity());
		builderInputCameraName
				.setTitle(R.string.camera_cameraname_setting_title);
		LinearLayout cameranamelayout = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(
						R.layout.dialog_input_cameraname_layout, null);
		builderInputCameraName.setView(cameranamelayout);
		mInputCameraNameView = (EditText) cameranamelayout
				.findViewById(R.id.input_cameraname);
		builderInputCameraName.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// qianyan cameras are renamed through the CameraService PUT, and the
						// result comes back through the notify_camera_nodify broadcast. Other
						// cameras go through pcs in ModifyNameTask, which updates the row itself.
						if(mCurrentSelectedInfo.cam_type.equals("qianyan")){
							new_name = mInputCameraNameView.getText().toString();
							handleModifyName();
						}
						else{
							new ModifyNameTask(mInputCameraNameView.getText().toString())
							.execute(mCurrentSelectedInfo.device_id);
						}
							
					}
				});
		builderInputCameraName.setNegativeButton(
				android.R.string.cancel, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		mInputCameraNameDialog = builderInputCameraName.create();

		mListView.setAdapter(mAdapter);
		
		// Menu for non-qianyan cameras that are switched on, online and available. Position 0 is
		// the only player launch that also passes the access token.
		mAvailableLisnerer = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(getActivity(),
							VideoViewPlayingActivity.class);
					intent.putExtra("camerainfo",
							mCurrentSelectedInfo);
					intent.putExtra("ierm_access_token",
							mAccessToken);
					startActivity(intent);
					break;
				case 1:
					showModifyCameraNameDialog();
					break;
				case 2:
					getAudioStatus(mCurrentSelectedInfo);
					break;
				case 3:
					getVideoStreamValue(mCurrentSelectedInfo);
					break;
				case 4:
					showCloseCameraDialog();
					break;
				case 5:
					openOrCloseDevice(mCurrentSelectedInfo);
					break;
				case 6:
					if (!mQuitDialog.isShowing())
						mQuitDialog.show();
					break;
				default:
					break;
				}
			}
		};
		// Menu for non-qianyan cameras that are on and online but not available. Position 2 runs
		// ModifyTask, which inverts availability, so here it asks to make the camera available.
		mUnavailableLisnerer = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(getActivity(),
							VideoViewPlayingActivity.class);
					intent.putExtra("camerainfo",
							mCurrentSelectedInfo);
					startActivity(intent);
					break;
				case 1:
					getVideoStreamValue(mCurrentSelectedInfo);
					break;
				case 2:
					new ModifyTask().execute(mCurrentSelectedInfo);
					break;
				case 3:
					showModifyCameraNameDialog();
					break;
				case 4:
					if (!mQuitDialog.isShowing())
						mQuitDialog.show();
					break;
				default:
					break;
				}
			}
		};
		// Menu for non-qianyan cameras whose device_sw is 0: switch the device on, rename it, or
		// unregister it.
		mOpenDeviceLisnerer = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					openOrCloseDevice(mCurrentSelectedInfo);
					break;
				case 1:
					showModifyCameraNameDialog();
					break;
				case 2:
					if (!mQuitDialog.isShowing())
						mQuitDialog.show();
					break;
				default:
					break;
				}
			}
		};
		// Menu for online qianyan cameras with audio_sw 0 or 1, shown to admins or users listed in
		// the authorities. Positions 2 and 3 send the opposite of the current available and
		// audio_sw values. The local copy changes only when handle receives the matching success
		// message.
		mOtherCameraLisnerer = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(getActivity(),
							VideoViewPlayingActivity.class);
					intent.putExtra("camerainfo",
							mCurrentSelectedInfo);
					startActivity(intent);
					break;
				case 1:
					showModifyCameraNameDialog();
					break;
				case 2:
					boolean available = mCurrentSelectedInfo.available;
					handleVideoStream(!available);
					break;
				case 3:
					boolean b = mCurrentSelectedInfo.audio_sw == 1?true:false;
					handleCameraAudio(!b);
					break;
				case 4:
					handleDeleteCamera();
					break;
				case 5:
					showModifyPublicRangeDialog();
					break;
				case 6:
					checkHistoryRecord();
					break;
				default:
					break;
				}
			}
		};
		// Same actions for cameras with audio_sw 2, which lack the audio item, so every item after
		// position 2 sits one place lower than in mOtherCameraLisnerer.
		mOtherNoAudioCameraLisnerer = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(getActivity(),
							VideoViewPlayingActivity.class);
					intent.putExtra("camerainfo",
							mCurrentSelectedInfo);
					startActivity(intent);
					break;
				case 1:
					showModifyCameraNameDialog();
					break;
				case 2:
					boolean available = mCurrentSelectedInfo.available;
					handleVideoStream(available?false:true);
					break;
				case 3:
					handleDeleteCamera();
					break;
				case 4:
					showModifyPublicRangeDialog();
					break;
				case 5:
					checkHistoryRecord();
					break;
				default:
					break;
				}
			}
		};
		// Offline qianyan cameras offer only delete, public range and history.
		mOtherCameraUnOnlineLisnerer = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					handleDeleteCamera();
					break;
				case 1:
					showModifyPublicRangeDialog();
					break;
				case 2:
					checkHistoryRecord();
					break;
				default:
					break;
				}
			}
		};
		// Starts empty on every activity creation; LoadCaiHongCameraListTask later replaces it
		// with the server list.
		CaiHongCamlist =new ArrayList<CaiHongCamera>();
		// The device the camera SDK has just set up comes back to SchoolVideoActivity in these extras.
		mStrScanDevID = getActivity().getIntent().getStringExtra("scan_dev");
		mStrSCanDevName = getActivity().getIntent().getStringExtra("scan_dev_streamid");
		// The token fetch runs alongside the list loads started in onResume, so rows can appear
		// while mAccessToken is still empty.
		new CheckBDPcsTokenTask().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is cleared first and both tasks append to it, so the two sources' rows
		// appear in whatever order the replies arrive. Both tasks share mInitProgressDialog, and
		// whichever finishes first dismisses it.
		if (NetUtils.hasNetwork(getActivity())) {
			mAdapter.clean();
			new LoadCameraListTask().execute();
			
			new LoadCaiHongCameraListTask().execute();
		} else {
			ToastUtils.showLongToast(getActivity(), R.string.networkerror_please_checknetwork);
		}
	}

	/**
	 * 设置监听
	 */
	private void setBroadCase(){
		// Wraps mReceiver in a receiver from the app-wide DataBroadcast and subscribes it to the
		// camera actions handled there. The action strings must match the ones the senders use.
		receiver = getDataBroadcase().getReceiver(mReceiver);
		IntentFilter filter = new IntentFilter();
		filter.addAction("add_device_selclass");
		filter.addAction("camera_empty");
		filter.addAction("notify_camera_delete");
		filter.addAction("notify_camera_nodify");
		filter.addAction("notify_camera_stream");
		filter.addAction("notify_camera_audio");
		filter.addAction("notify_camera_range");
		filter.addAction("switch_classes");
		getDataBroadcase().registerReceiver(receiver,filter); 
	}

	DataBroadcast.DataBroadcasterListener mReceiver = new DataBroadcast.DataBroadcasterListener() {
		@Override
		public void onReceive(String action,int type, Bundle object) {
			if(action.equalsIgnoreCase("add_device_selclass")) {
				Classes selclass = (Classes) object.getSerializable("add_device_selclass");
				// A null class in the extras is ignored, so no camera is added.
				if(selclass != null){
					CameraInfo camerainfo = new CameraInfo();
					camerainfo.device_id = mStrScanDevID;
					camerainfo.desc = mStrSCanDevName;
					camerainfo.audio_sw = 1;
		            camerainfo.device_sw = 1;
		            // A class id other than 0 scopes the new camera to that class. A class id of 0
		            // makes it school-wide with class_id 0. Both cases keep the school id.
		            if( selclass.getClase_id() != 0){
		            	camerainfo.class_id = selclass.getClase_id();
		            	camerainfo.scope = "class";
		            	camerainfo.school_id = selclass.getSchool_id();
		            }
		            else{
		            	camerainfo.school_id = selclass.getSchool_id();
		            	camerainfo.class_id = 0;
		            	camerainfo.scope = "school";
		            }
		            // Shows mLoadingDialog. AddDeviceTask calls switchLoadingDialog again when it
		            // finishes, and that second call closes the dialog because it is then showing.
		            switchLoadingDialog(R.string.tips_in_loading);
		            new AddDeviceTask().execute(camerainfo);
				}
			}else if(action.equalsIgnoreCase("camera_empty")) {
				// Hides the list in favour of the default page when a camera_empty broadcast
				// arrives.
				mListView.setVisibility(View.GONE);
				mDefaultPage.setVisibility(View.VISIBLE);
			}else if(action.equalsIgnoreCase("notify_camera_delete")) {
				if(type != 1048580){
					ResultHandler value = (ResultHandler) object.get("bundle_camera_delete");
	                Log.i("HOME", "------code----- " + value.code);
	                Log.i("HOME", "------message---- " + value.message);
	                if(value.code == 0){
	                	handle.sendEmptyMessage(DELETE_CAMERA_SUCCESS);
	                }else{
	                	message_error = value.message;
	                	handle.sendEmptyMessage(DELETE_CAMERA_FAIL);
	                }
				}else{
					message_error = "删除相机失败！";
					handle.sendEmptyMessage(DELETE_CAMERA_FAIL);
				}
			}else if(action.equalsIgnoreCase("notify_camera_nodify")) {
				if(type != 1048580){
					Log.i("HOME", "--------modify camera get return data!------------");
					ResultHandler value = (ResultHandler) object.get("bundle_camera_modify");
	                Log.i("HOME", "------code----- " + value.code);
	                Log.i("HOME", "------message---- " + value.message);
	                if(value.code == 0){
	                	handle.sendEmptyMessage(MODIFY_CAMERA_SUCCESS);
	                }else{
	                	message_error = value.message;
	                	handle.sendEmptyMessage(MODIFY_CAMERA_FAIL);
	                }
				}else{
					message_error = "修改名称失败！";
					handle.sendEmptyMessage(MODIFY_CAMERA_FAIL);
				}
				
			}else if(action.equalsIgnoreCase("notify_camera_stream")) {
				if(type != 1048580){
					ResultHandler value = (ResultHandler) object.get("bundle_camera_stream");
					if(value.code == 0){
	                	handle.sendEmptyMessage(STREAM_CAMERA_SUCCESS);
	                }else{
	                	message_error = value.message;
	                	handle.sendEmptyMessage(STREAM_CAMERA_FAIL);
	                }
				}else{
					message_error = "设置视频流失败！";
					handle.sendEmptyMessage(STREAM_CAMERA_FAIL);
				}
			}else if(action.equalsIgnoreCase("notify_camera_audio")) {
				if(type != 1048580){
					ResultHandler value = (ResultHandler) object.get("bundle_camera_audio");
					if(value.code == 0){
	                	handle.sendEmptyMessage(AUDIO_CAMERA_SUCCESS);
	                }else{
	                	message_error = value.message;
	                	handle.sendEmptyMessage(AUDIO_CAMERA_FAIL);
	                }
				}else{
					message_error = "设置音频失败！";
					handle.sendEmptyMessage(AUDIO_CAMERA_FAIL);
				}
			}else if(action.equalsIgnoreCase("notify_camera_range")) {
				if(type != 1048580){
					ResultHandler value = (ResultHandler) object.get("bundle_camera_range");
					if(value.code == 0){
	                	handle.sendEmptyMessage(RANGE_CAMERA_SUCCESS);
	                }else{
	                	message_error = value.message;
	                	handle.sendEmptyMessage(RANGE_CAMERA_FAIL);
	                }
				}else{
					message_error = "设置相机公开权限失败！";
					handle.sendEmptyMessage(RANGE_CAMERA_FAIL);
				}
			}else if(action.equalsIgnoreCase("switch_classes")) {
				// Reloads both lists for the newly chosen class, then asks the hosting
				// SchoolVideoActivity, if it is one, to refresh its class display.
				handlerSwitchClasses();
				if (getActivity() instanceof SchoolVideoActivity) {
					SchoolVideoActivity fca = (SchoolVideoActivity) getActivity();
					fca.SetClasses();
				} 
			}
		}
	};

	private DataBroadcast getDataBroadcase(){
		return AppContext.getInstance().getBroadcast();
	}
	
	/**
	 * Same reload as onResume: clear the adapter, then start both load tasks, or only toast when
	 * there is no network.
	 */
	private void handlerSwitchClasses(){
		if (NetUtils.hasNetwork(getActivity())) {
			mAdapter.clean();
			new LoadCameraListTask().execute();
			new LoadCaiHongCameraListTask().execute();
		} else {
			ToastUtils.showLongToast(getActivity(), R.string.networkerror_please_checknetwork);
		}
	}
	
	/**
	 * Loads settings from the SharedPrefs file, forces the start activity to MAIN_VIEW,
	 * initialises the cms SDK and stores mAccessToken in the settings. It runs only after
	 * CheckBDPcsTokenTask has set the token.
	 */
	private void initIErMSdk(String appId, String apiKey , 
			String sKey, String pcsKey){
		mPrefs = getActivity().getSharedPreferences(
				"SharedPrefs", Context.MODE_PRIVATE);
		mSettings = Settings.createFromSharedPreferences(mPrefs);

		// Saved only when the value differs, so an unchanged setting causes no write.
		if (mSettings.getStartActivity() != Settings.START_ACTIVITY.MAIN_VIEW) {
			mSettings.setStartActivity(Settings.START_ACTIVITY.MAIN_VIEW);
			mSettings.saveToSharedPreferences(mPrefs);
		}

		cmsUtils.cmsInitSDK(getActivity().getApplicationContext(),
				"YOUR_APP_ID", "YOUR_API_KEY", "YOUR_SECRET_KEY", "YOUR_PCS_SECRET_KEY", "0");

		mSettings.setAccessToken(mAccessToken);
		mSettings.saveToSharedPreferences(mPrefs);
	}
	
	@Override
	public void onClick(View v) {
		// Only the audio switch image uses this listener. It changes the pending value; nothing
		// reaches the device until the audio dialog's OK.
		switch (v.getId()) {
		case R.id.iv_audio_setting:
			audioOnOrOff();
			break;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Remembers the tapped camera and chooses what to show. qianyan cameras are sorted by
		// rights, online state, available and audio_sw. All other cameras are sorted by device_sw,
		// is_online and available.
		mCurrentSelectedInfo = mAdapter.getItem(position);
		if (mCurrentSelectedInfo != null) {
			if(mCurrentSelectedInfo.cam_type.equals("qianyan")){ 
				// On a qianyan camera, a user who is neither admin nor listed in the authorities
				// can only play it, and only while it is online.
				if(mCurrentSelectedInfo.is_admin || HasAuthorithy(mCurrentSelectedInfo.authorithy)){
					if (mCurrentSelectedInfo.is_online) {
						boolean available = mCurrentSelectedInfo.available;
						int audio = mCurrentSelectedInfo.audio_sw;
						AlertDialog dialog;
						String[] choices;
						// audio_sw 2 selects the no-audio menus. Otherwise four arrays cover
						// available combined with audio on or off; for example, available with
						// audio_sw 0 uses other_camera_contextmenu_3. An unavailable camera with
						// any audio_sw other than 1 falls through to menu 4.
						if(audio != 2 ){
							if (available && audio == 1) {
								choices = getResources().getStringArray(
										R.array.other_camera_contextmenu_1);
										
							} else if(available && audio == 0){
								choices = getResources().getStringArray(
										R.array.other_camera_contextmenu_3);
							}else if(!available && audio == 1){
								choices = getResources().getStringArray(
										R.array.other_camera_contextmenu_2);
							}else{
								choices = getResources().getStringArray(
										R.array.other_camera_contextmenu_4);
							}
							dialog = new AlertDialog.Builder(getActivity())
							.setTitle(mCurrentSelectedInfo.desc)
							.setItems(choices, mOtherCameraLisnerer).create();
							dialog.show();
						}else{
							if(available){
								choices = getResources().getStringArray(
										R.array.other_noaudio_camera_contextmenu_1);
							}else{
								choices = getResources().getStringArray(
										R.array.other_noaudio_camera_contextmenu_2);
							}
							dialog = new AlertDialog.Builder(getActivity())
							.setTitle(mCurrentSelectedInfo.desc)
							.setItems(choices, mOtherNoAudioCameraLisnerer).create();
							dialog.show();
						}
					}else{
						String[] choices = getResources().getStringArray(
								R.array.other_camera_unonline_contextmenu);
						AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle(mCurrentSelectedInfo.desc)
						.setItems(choices, mOtherCameraUnOnlineLisnerer).create();
						dialog.show();
					}
				}else{
					if (mCurrentSelectedInfo.is_online) {
						Intent intent = new Intent(getActivity(),
								VideoViewPlayingActivity.class);
						intent.putExtra("camerainfo",
								mCurrentSelectedInfo);
						startActivity(intent);
					} else {
						ToastUtils.showLongToast(getActivity(), R.string.camera_device_offlinealert);
					}
				}
				
			}else{
				// device_sw 1 and online opens a menu chosen by available. device_sw 1 and offline
				// only shows a toast. device_sw 0 offers to switch the device on. Any other
				// device_sw value does nothing.
				if (mCurrentSelectedInfo.device_sw == 1 
						&& mCurrentSelectedInfo.is_online) {
					if (mCurrentSelectedInfo.available) {
						String[] choices = getResources().getStringArray(
								R.array.camera_available_contextmenu);
						dialog = new AlertDialog.Builder(getActivity())
								.setTitle(mCurrentSelectedInfo.desc)
								.setItems(choices, mAvailableLisnerer).create();
						dialog.show();
					} else {
						String[] choices = getResources().getStringArray(
								R.array.camera_unavailable_contextmenu);

						AlertDialog dialog = new AlertDialog.Builder(
								getActivity())
								.setTitle(mCurrentSelectedInfo.desc)
								.setItems(choices, mUnavailableLisnerer)
								.create();
						dialog.show();
					}
				}else if(mCurrentSelectedInfo.device_sw == 1 
						&& !mCurrentSelectedInfo.is_online){
					ToastUtils.showLongToast(getActivity(), R.string.camera_device_offlinealert);
				}else if (mCurrentSelectedInfo.device_sw == 0) {
					String[] choices = getResources().getStringArray(
							R.array.camera_opendevice_contextmenu);
					AlertDialog dialog = new AlertDialog.Builder(
							getActivity())
							.setTitle(mCurrentSelectedInfo.desc)
							.setItems(choices, mOpenDeviceLisnerer)
							.create();
					dialog.show();
				}
			}
		} 
	}
	
	/**
	 * 打开添加设备界面
	 */
	private void startAddDeviceActivity() {
		// Opens the camera-type list, where adding a device starts.
		Intent intent = new Intent(getActivity(),
				CamTypeListActivity.class);
		startActivity(intent);
	}

	/**
	 * Needs mResultCmdData from getVideoStreamValue. It clears bytes 8–9 and writes the new value
	 * big-endian into bytes 10–11; for example, 300 (0x012C) gives 0x01 and 0x2C. It then sets the
	 * main command to 0x4b and passes the block to setStreamThread, whose outcome decides the
	 * toast. A second thread sends a separate 0x4b/0x2d block with the same stream value and the
	 * fps; that thread's result is not reported.
	 */
	private void setVideoLiveStream(
			final CameraInfo camerainfo, int streamValue) {
		if (!TextUtils.isEmpty(mAccessToken)) {
			if (mResultCmdData != null) {
				// The int goes through its decimal string into a Short; the 50–500 range checked
				// by the dialog fits easily.
				final Short iStream = Short.decode("" + streamValue);
				mResultCmdData.bParams[8] = 0;
				mResultCmdData.bParams[9] = 0;
				mResultCmdData.bParams[10] = (byte) ((iStream >> 8) & 0xFF);
				mResultCmdData.bParams[11] = (byte) (iStream & 0xFF);
				mResultCmdData.cmsMainCmd = (byte) 0x4b;
				if (!mInitProgressDialog.isShowing()) {
					mInitProgressDialog.setMessage(getResources().getString(
							R.string.tips_stream_setting));
					mInitProgressDialog.show();
				}
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						mInitProgressDialog.cancel();
						// what -1 comes from setStreamThread when either of its two commands
						// fails; what 0 means both succeeded.
						if (msg.what == -1) {
							// 视频流设置失败
							ToastUtils.showLongToast(getActivity(),
									R.string.camera_setvideostreamvalue_fail);
						} else {
							// 视频流设置成功
							ToastUtils.showLongToast(getActivity(),
									R.string.camera_setvideostreamvalue_success);
						}
					}
				};
				// The fps is read from bytes 6–7 of the last read before any thread starts, so the
				// 0x2d block carries the device's current value.
				final int iFps = cmsUtils.decodeShort(mResultCmdData.bParams,
						6);
				this.setStreamThread(handler,camerainfo);
				new Thread(new Runnable() {
					@Override
					public void run() {
						cmsCmdStruct cmsDataAdj = new cmsCmdStruct();
						cmsDataAdj.cmsMainCmd = (byte) 0x4b;
						cmsDataAdj.cmsSubCmd = (byte) 0x2d;
						cmsDataAdj.bParams = new byte[] {
								0,
								0,
								(byte) ((iStream >> 8) & 0xFF),
								(byte) (iStream & 0xFF),
								(byte) ((iFps >> 8) & 0xFF),
								(byte) (iFps & 0xFF)};
						getDevData(cmsDataAdj,camerainfo);
					}
				}).start();
			} else {
				// 设置视频流失败
				ToastUtils.showLongToast(getActivity(),
						R.string.tips_stream_set_err);
			}
		}
	}

	/**
	 * 获取视频流值
	 */
	public void getVideoStreamValue(final CameraInfo camerinfo) {
		if (!TextUtils.isEmpty(mAccessToken)) {
			if (!mInitProgressDialog.isShowing()) {
				mInitProgressDialog.show();
			}

			Handler mStreamHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					mInitProgressDialog.dismiss();
					if (msg.what == 0) {
						mResultCmdData = (cmsCmdStruct) msg.obj;
						short iStream_default = cmsUtils.decodeShort(
								mResultCmdData.bParams, 8);
						short iStream = cmsUtils.decodeShort(
								mResultCmdData.bParams, 10);
						// Shows the short at bytes 8–9 when it is positive, and otherwise the one
						// at bytes 10–11. For example, 0 and 300 show 300, while 250 and 300 show
						// 250.
						inputValueView.setText(Short
								.toString(iStream_default > 0 ? iStream_default
										: iStream));
						mInputStreamValueDialog.show();
					} else if (-1 == msg.what) {
						ToastUtils.showLongToast(getActivity(), R.string.tips_server_error);
					}
				}
			};

			cmsCmdStruct mCmsCmd = new cmsCmdStruct();
			mCmsCmd.cmsMainCmd = (byte) 0x4a;
			mCmsCmd.cmsSubCmd = (byte) 0x05;
			getDataFromIerm(mCmsCmd, mStreamHandler,camerinfo);
		}
	}
	/**
	 * 显示编辑名称对话框
	 */
	private void showModifyCameraNameDialog(){
		// Prefills the name field with the current description, so OK without edits sends the same
		// name.
		mInputCameraNameView.setText(mCurrentSelectedInfo.desc);
		if (!mInputCameraNameDialog.isShowing())
			mInputCameraNameDialog.show();
	}
	
	/**
	 * 显示关闭摄像头对话框
	 */
	private void showCloseCameraDialog(){
        // Built once and reused. Each call toggles it: dismiss if it is showing, otherwise show it
        // while the fragment is attached.
        if(mCloseCameraDialog == null){
            mCloseCameraDialog = new AlertDialog.Builder(getActivity()).setMessage(R.string.tips_close_cameralive)
                    .setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	// ModifyTask inverts availability, so confirming on an available
                        	// camera turns its live stream off.
                        	new ModifyTask().execute(mCurrentSelectedInfo);

                        }
                    }).setNegativeButton(R.string.button_cancle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mCloseCameraDialog.dismiss();
                        }
                    }).create();
        } 
        if(mCloseCameraDialog.isShowing()){
            mCloseCameraDialog.dismiss();
        }else{
        	if(getActivity() != null)
        		mCloseCameraDialog.show();
        }
	}
	
	private void checkAccessToken() {

		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
					ToastUtils.showLongToast(getActivity(),
							R.string.tips_accesstoken_valid);
			}
		};
		new Thread() {
			public void run() {
				cmsUtils.baiduUserStruct userInfo = pcs.getUserInfo(mAccessToken);
				if (userInfo != null
						&& userInfo.strUName.contains("Access token invalid or no longer valid")) {
					// 校验结果未被使用
				}
			}
		}.start();
	}
	/**
	 * 切换加载对话框
	 */
	private void switchLoadingDialog(int lodingTipsId) {
		// Toggles instead of always showing: a call cancels the dialog if it is up, and otherwise
		// sets the message and shows it. Calls must therefore come in show and close pairs, as in
		// the receiver and AddDeviceTask.
		if(mLoadingDialog == null){
			mLoadingDialog = new ProgressDialog(getActivity());
			mLoadingDialog.setCanceledOnTouchOutside(false);
		}
		if(mLoadingDialog.isShowing()){
			mLoadingDialog.cancel();
		}else{
			mLoadingDialog.setMessage(getResources().getString(lodingTipsId));
			if(getActivity() != null)
				mLoadingDialog.show();
		}
	}
	
	/**
	 * 获取猫眼摄像头信息
	 */
	private void getDataFromIerm(final cmsCmdStruct cmsData,
			final Handler handler, final CameraInfo cameraInfo) {

		new Thread() {
			public void run() {

				pcsErr err = new pcsErr(-1,
						"get device stream");
				// The command bytes are turned into the JSON text that pcs forwards to the device;
				// err receives any pcs error, starting at -1.
				String strCmd = cmsUtils.getUserCmdJSON(cmsData.cmsMainCmd,
						cmsData.cmsSubCmd, cmsData.bParams);

				String userData = pcs.getDevData(mAccessToken,
						cameraInfo.device_id, strCmd, err);
				Message msg = handler.obtainMessage();
				try {
					// The data string is unwrapped by dropping its first 11 characters and its
					// last one before it is parsed again. A value too short for that makes a step
					// throw, which ends in the catch below.
					userData = new JSONObject(userData).getString("data");
					userData = userData.substring(11, userData.length() - 1);
					userData = new JSONObject(userData).getString("userData");
					JSONObject cmsuserData = new JSONObject(userData);
					final int iParamsLen =  cmsuserData.getInt("param_len");

					if (iParamsLen > 0) {
						
						cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData
								.getString("params"));
						msg.what = 0;
						msg.obj = cmsData;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(-1);
					}

				} catch (Exception e) {
					// An exception is printed, and the handler gets -1 for it.
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
	/**
	 * 设置摄像头视频流
	 */
	private void setStreamThread(final Handler handler,final CameraInfo cameraInfo) {
		// Sends mResultCmdData as it stands and, only if that works, a 0x41/0x03 command. handler
		// receives 0 only when both succeed, and -1 otherwise.
		new Thread() {
			public void run() {

				int ret = getDevData(mResultCmdData,cameraInfo);
				if (ret > -1) {
					final cmsCmdStruct cmsData = new cmsCmdStruct();
					cmsData.cmsMainCmd = (byte) 0x41;
					cmsData.cmsSubCmd = (byte) 0x03;
					int writeRet = getDevData(cmsData,cameraInfo);
					if (writeRet > -1) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(-1);
					}
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}
	
	/**
	 * Blocking form of getDataFromIerm used by worker threads and CloseAudioTask; every caller
	 * runs it off the main thread. It replaces cmsData.bParams with the returned params and
	 * returns 0, or returns -1 when any step fails. Unlike getDataFromIerm, it accepts a param_len
	 * of 0.
	 */
	private int getDevData(final cmsCmdStruct cmsData,final CameraInfo camerainfo) {
	
		int iRet = -1;
		pcsErr err = new pcsErr(-1,
				"get device stream");
		String strCmd = cmsUtils.getUserCmdJSON(cmsData.cmsMainCmd,
				cmsData.cmsSubCmd, cmsData.bParams);
		
		String userData = pcs.getDevData(mAccessToken, camerainfo.device_id,
				strCmd, err);
		try {

			userData = new JSONObject(userData).getString("data");
			userData = userData.substring(11, userData.length() - 1);
			userData = new JSONObject(userData).getString("userData");
			JSONObject cmsuserData = new JSONObject(userData);
			int iParamsLen = cmsuserData.getInt("param_len");

			if (iParamsLen > -1) {
				cmsData.bParams = cmsUtils.hexStringToBytes(cmsuserData
						.getString("params"));
				iRet = 0;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return iRet;
	}
	
	/**
	 * 打开或者关闭猫眼摄像头
	 * @param mCameraInfo
	 */
	private void openOrCloseDevice(final CameraInfo mCameraInfo) {
		// The progress text follows the current state: a device that is on gets the closing
		// message, any other gets the opening one.
		if(mCameraInfo.device_sw == 1){
			mControlDeviceProgressDialog.setMessage(getString(R.string.camera_closedevice_loading));
		}else{
			mControlDeviceProgressDialog.setMessage(getString(R.string.camera_opendevice_loading));
		}
		if(!mControlDeviceProgressDialog.isShowing()){
			mControlDeviceProgressDialog.show();
		}
        // Only after the device confirms does device_sw flip locally; the new state is then posted
        // to the server by UpdateCameraInfoTask.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	mControlDeviceProgressDialog.cancel();
                if(msg.what == 0){
                	if(mCameraInfo.device_sw == 1){
                		mCameraInfo.device_sw = 0;
                		ToastUtils.showLongToast(getActivity(), R.string.camera_closedevice_success);
                	}else{
                		mCameraInfo.device_sw = 1;
                		ToastUtils.showLongToast(getActivity(), R.string.camera_opendevice_success);
                		
                	}
                	new UpdateCameraInfoTask().execute(mCameraInfo);
                }else{
                	ToastUtils.showLongToast(getActivity(), R.string.tips_set_device_status_fail);
                }
            }
        };
        new Thread(){
        	
        	public void run() {  
        		cmsCmdStruct cmsData = new cmsCmdStruct();
				cmsData.cmsMainCmd = (byte) 0x48;
				// The sub command comes from the current state: 0x0c when device_sw is 1, 0x0d
				// otherwise. No parameters are sent.
				cmsData.cmsSubCmd = (byte) (mCameraInfo.device_sw == 1? 0x0c : 0x0d);
				cmsData.bParams = null;
				int ret = getDevData(cmsData, mCameraInfo);
				if (ret > -1) {
					// getDevData returns only 0 or -1, so this sends 0 on success.
					handler.sendEmptyMessage(ret);
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
        }.start();
		
	}
	
	/**
	 * 显示音频设置对话框
	 */
	private void showAudioSettingDialog(){
		
		// Created once with the shared switch layout, padded 20 on three sides. OK shows progress
		// and runs CloseAudioTask with the current m_bAudioOn.
		if(mAudioSettingDialog == null){
			mAudioSettingDialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.dialog_title_audio_setting)
			.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (!mInitProgressDialog.isShowing()) {
						mInitProgressDialog.show();
					}
					new CloseAudioTask().execute();
				}
			}).setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAudioSettingDialog.dismiss();
				}
			}).create();
			mAudioSettingDialog.setView(mAudioSwitchLayout, 20, 20, 20, 0);
		}
		mAudioSettingDialog.show();
		
	}
	
	/**
	 * 判断是否可以调节音频
	 * @param mCameraInfo
	 */
	private void getAudioStatus(final CameraInfo mCameraInfo) {
		if(!mInitProgressDialog.isShowing()){
			mInitProgressDialog.show();
		}
		final Handler handler = new Handler(){
      		@Override
      		public void handleMessage(Message msg) {
          		mInitProgressDialog.cancel();
          		if(msg.what > -1){
          			cmsCmdStruct cmsData = (cmsCmdStruct)msg.obj;
          			if(cmsData.bParams.length > 14){
          				// Byte 13 is read only when the block has more than 14 bytes; a shorter
          				// block leaves m_bAudioOn at its previous value.
          				m_bAudioOn = (cmsData.bParams[13] == 1);  // bParams[13] 为 1 表示开启音频
          			}
          			resetAudioSwitch();
          			showAudioSettingDialog();
          		}else{
          			ToastUtils.showLongToast(getActivity(), R.string.tips_get_audio_status_err);
          		}
          
      		}      
		
		};
		new Thread(){
			public void run() {
				cmsCmdStruct cmsData = new cmsCmdStruct();
				cmsData.cmsMainCmd = (byte) 0x4a;
				cmsData.cmsSubCmd = (byte) 0x05;
				int ret = getDevData(cmsData, mCameraInfo);
				if (ret > -1) {
					Message msg = handler.obtainMessage();
					// what carries getDevData's result, which is 0 here, and obj carries the
					// filled block.
					msg.what = ret;
					msg.obj = cmsData;
					handler.sendMessage(msg);
				} else {
					// 消息错误
					handler.sendEmptyMessage(ret);
				}
			}
		}.start();
	}
	
	/**
	 * 根据音频状态刷新开关图标
	 */
	private void resetAudioSwitch(){
		// Level 1 marks audio on and level 0 off; the image's drawable must provide both levels.
		if(m_bAudioOn){
			mSwitchIv.setImageLevel(1);
		}else{
			mSwitchIv.setImageLevel(0);
		}
	}
	
	/**
	 * 打开或者关闭音频
	 */
	private void audioOnOrOff(){
		// Only the local flag and icon change; the device is updated from the dialog's OK.
		m_bAudioOn = !m_bAudioOn;
		resetAudioSwitch();
	}
	
	/**
	 * Read-modify-write of the audio flag: reads the 0x4a/0x05 block, sets byte 13, sends the same
	 * block back as 0x4b, then sends 0x41/0x03. Its result is the last command's result, or -1 if
	 * an earlier step fails.
	 */
	class CloseAudioTask extends AsyncTask<Void, Void, Integer> {
		
		@Override
		protected Integer doInBackground(Void... params) {
			cmsCmdStruct mCmsData = new cmsCmdStruct();
			mCmsData.cmsMainCmd = (byte) 0x4a;
			mCmsData.cmsSubCmd = (byte) 0x05;
			int getRet = getDevData(mCmsData,mCurrentSelectedInfo);
			if (getRet > -1) {
				// Only byte 13 is changed, so every other parameter goes back as it was read.
				mCmsData.bParams[13] = (byte) (m_bAudioOn?1:0); // 设置音频开关
				mCmsData.cmsMainCmd = (byte) 0x4b;
				int ret = getDevData(mCmsData,mCurrentSelectedInfo);
				if (ret > -1) {
					cmsCmdStruct cmsData = new cmsCmdStruct();
					cmsData.cmsMainCmd = (byte) 0x41;
					cmsData.cmsSubCmd = (byte) 0x03;
					int writeRet = getDevData(cmsData,mCurrentSelectedInfo);
					return writeRet;
				}
			}
			return -1;
		}
		

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mInitProgressDialog.cancel();
			if (result > -1) {
				ToastUtils.showLongToast(getActivity(), R.string.tips_audio_set_success);
			} else {
				ToastUtils.showLongToast(getActivity(), R.string.tips_audio_option_fail);
			}
		}
	}
	
	/**
	 * Renames a non-qianyan camera through pcs using the token; the device id comes in as the
	 * execute argument.
	 */
	class ModifyNameTask extends AsyncTask<String, Void, String>{
		String mDeviceId = "";
		String inputname = "";
		private ModifyNameTask(String name) {
			inputname = name;
		}

		@Override
		protected String doInBackground(String... params) {
			mDeviceId = params[0];
			String result = pcs.updateDevDesc(mDeviceId,
					mAccessToken, inputname);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the reply text "200" counts as success. The selected camera then takes the new
			// name and the list redraws.
			if(result.equals("200")){
				mCurrentSelectedInfo.desc = inputname;
				mAdapter.notifyDataSetChanged();
				ToastUtils.showShortToast(getActivity(), R.string.camera_modifycameraname_success);
			}else{
				ToastUtils.showShortToast(getActivity(), R.string.camera_modifycameraname_fail);
			}
		}
	}

	/**
	 * Posts the camera's fields to cameras/device. On code e0000 with data, it copies device_sw,
	 * is_online and audio_sw from the reply into the same object and refreshes that row by device
	 * id.
	 */
	class UpdateCameraInfoTask extends AsyncTask<CameraInfo, Void, CameraInfoHandler>{
		CameraInfo cameraInfo = null;
		@Override
		protected CameraInfoHandler doInBackground(CameraInfo... params) {
			cameraInfo = params[0];
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("cameras/device", buildParams(params[0]));
			// An empty reply gives null, which onPostExecute treats as failure and leaves the row
			// unchanged.
			return !TextUtils.isEmpty(result)?
					new Gson().fromJson(result, CameraInfoHandler.class):null;
		}
		@Override
		protected void onPostExecute(CameraInfoHandler result) {
			super.onPostExecute(result);
			if(result != null && result.data != null &&
					result.code.equalsIgnoreCase("e0000")){
				cameraInfo.device_sw = result.data.device_sw;
				cameraInfo.is_online = result.data.is_online;
				cameraInfo.audio_sw = result.data.audio_sw;
				mAdapter.updateCameraInfoByDeviceId(cameraInfo);
			}
		}
		/**
		 * Returns null when the camera is null. The TreeMap keeps the keys in sorted order.
		 */
		private TreeMap<String, String> buildParams(CameraInfo camerainfo){
			TreeMap<String, String> requestparams = null;
			if(camerainfo != null){
				requestparams = new TreeMap<String, String>();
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
	 * Registers the scanned device with the server. On code e0000, the returned camera is added to
	 * the list and the empty page hidden.
	 */
	class AddDeviceTask extends AsyncTask<CameraInfo, Void, CameraInfoHandler>{
		CameraInfo cameraInfo = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected CameraInfoHandler doInBackground(CameraInfo... params) {
			cameraInfo = params[0];
			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("cameras/device", buildParams(params[0]));
			return !TextUtils.isEmpty(result)?
					new Gson().fromJson(result, CameraInfoHandler.class):null;
		}
		@Override
		protected void onPostExecute(CameraInfoHandler result) {
			super.onPostExecute(result);
			// Closes the loading dialog opened by the receiver, whatever the outcome.
			switchLoadingDialog(R.string.tips_in_loading);
			if(result != null && result.code.equalsIgnoreCase("e0000")){
				mListView.setVisibility(View.VISIBLE);
				mDefaultPage.setVisibility(View.GONE);
				mAdapter.addCameraInfo(result.data);
				ToastUtils.showLongToast(getActivity(), R.string.camera_adddevice_surccess);
			}else{
				ToastUtils.showLongToast(getActivity(), R.string.camera_adddevice_fail);
			}
		}
		/**
		 * Same fields as the update request, except that camera_id is replaced by school_id, since
		 * the camera does not exist yet.
		 */
		private TreeMap<String, String> buildParams(CameraInfo camerainfo){
			TreeMap<String, String> requestparams = null;
			if(camerainfo != null){
				requestparams = new TreeMap<String, String>();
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
	 * Fetches the encrypted device credentials with GET cameras/pcs and iv=1. Malformed JSON
	 * leaves the result null, which is handled like a network error.
	 */
	class CheckBDPcsTokenTask extends AsyncTask<Void, Void, BDPcsTokenHandler>{

		@Override
		protected BDPcsTokenHandler doInBackground(Void... params) {
			TreeMap<String, String> requestparams = new TreeMap<String, String>();
			requestparams.put("iv", "1");
			String result = AppContext.getInstance().mNetManager
					.sendHttpGetRequest("cameras/pcs", requestparams);
			BDPcsTokenHandler handler = null;
			if (!TextUtils.isEmpty(result)) {
				try {
					handler = new Gson().fromJson(result, BDPcsTokenHandler.class);
				} catch (JsonSyntaxException e) {
				}
			}
			return handler;
		}

		@Override
		protected void onPostExecute(BDPcsTokenHandler result) {
			super.onPostExecute(result);
			if(result != null && result.code.equalsIgnoreCase("e0000")){
				// Each field is AES-decrypted using the account's auth token as key. The token is
				// set first so that initIErMSdk can store it.
				mAccessToken = UIUtils.AESDecrypt(result.data.token, AppContext.getInstance().mAccountManager.getAuthToken()) ;
				checkAccessToken();
				String appId = UIUtils.AESDecrypt(result.data.app_id, AppContext.getInstance().mAccountManager.getAuthToken());
				String apiKey = UIUtils.AESDecrypt(result.data.api_key, AppContext.getInstance().mAccountManager.getAuthToken());
				String sKey = UIUtils.AESDecrypt(result.data.secret_key, AppContext.getInstance().mAccountManager.getAuthToken());
				String pcsKey = UIUtils.AESDecrypt(result.data.pcs_sk, AppContext.getInstance().mAccountManager.getAuthToken());
				initIErMSdk(appId, apiKey ,sKey,pcsKey);
			}else{
				ToastUtils.showLongToast(getActivity(), R.string.network_exception);
			}
		}
		
		
	}
	/**
	 * Unregisters the selected device in two steps and removes its row only when both succeed.
	 */
	class UnRegisterTask extends AsyncTask<CameraInfo, Void, CameraInfo>{
		
		private boolean modifyresult;

		@Override
		protected CameraInfo doInBackground(CameraInfo... params) {
			// The pcs call must return non-empty text before the server request for
			// cameras/unregister is sent.
			String ret = pcs.unregisterDev(mCurrentSelectedInfo.device_id,
					mAccessToken);
			if (!TextUtils.isEmpty(ret)) {
				TreeMap<String, String> mapparams = new TreeMap<String, String>();
				mapparams.put("cam_device_id", String.valueOf(params[0].device_id));
				String result = AppContext
						.getInstance().mNetManager
						.sendHttpPostRequest("cameras/unregister",
								mapparams);
				if (!TextUtils.isEmpty(result)) {
					JsonHandler handler = new Gson().fromJson(result,
							JsonHandler.class);
					if (handler != null
							&& handler.code.equalsIgnoreCase("e0000")) {
						modifyresult = true;
					}
				}
			}
			CameraInfo info  = null;
			// Returns the camera only when the server answered e0000; onPostExecute then removes
			// that row from the adapter.
			if (modifyresult) {
				ToastUtils.showLongToast(getActivity(),
						R.string.camera_device_unregister_success);
				info = params[0];
			} else {
				ToastUtils.showLongToast(getActivity(), R.string.camera_device_unregister_fail);
			}
			return info;
		}
		
		@Override
		protected void onPostExecute(CameraInfo result) {
			super.onPostExecute(result);
			if(result != null){
				mAdapter.removeCameraInfo(result);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Inverts availability on the server, keyed by camera_id: an available camera is sent
	 * available=0, any other is sent 1.
	 */
	class ModifyTask extends AsyncTask<CameraInfo, Void, Void>{
		private boolean modifyresult;
		@Override
		protected Void doInBackground(CameraInfo... params) {
			TreeMap<String, String> mapparams = new TreeMap<String, String>();
			if (params[0] != null
					&& params[0].available) {
				mapparams.put("camera_id", String.valueOf(params[0].camera_id));
				mapparams.put("available", "0");
			} else if (params[0] != null) {
				mapparams.put("camera_id", String.valueOf(params[0].camera_id));
				mapparams.put("available", "1");
			}

			String result = AppContext.getInstance().mNetManager
					.sendHttpPostRequest("cameras",
							mapparams);
			if (!TextUtils.isEmpty(result)) {
				JsonHandler handler = new Gson().fromJson(
						result, JsonHandler.class);
				if (handler != null
						&& handler.code.equalsIgnoreCase("e0000")) {
					// The local flag changes only after an e0000 reply, so a failed request keeps
					// the old value for the toast below.
					params[0].available = !params[0].available;
					if (params[0].available) {
						ToastUtils.showLongToast(getActivity(),
								R.string.camera_live_hasopened);
					} else {
						ToastUtils.showLongToast(getActivity(),
								R.string.camera_live_hasclosed);
					}
					modifyresult = true;
				}
				
			}
			if (!modifyresult) {
				if (params[0].available) {
					ToastUtils.showLongToast(getActivity(),
							R.string.camera_live_closefail);
				} else {
					ToastUtils.showLongToast(getActivity(),
							R.string.camera_live_openfail);
				}
			}
			return null;
		}
	}
	/**
	 * Loads the cameras for the currently selected class from CameraService and turns each
	 * CaiHongCamera into a CameraInfo.
	 */
	class LoadCaiHongCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!mInitProgressDialog.isShowing()) {
				mInitProgressDialog.show();
			}
		}

		@Override
		protected List<CameraInfo> doInBackground(Void... params) {
			// getParams returns null when no class is selected; then no request is made and the
			// task returns null.
			TreeMap<String, String> paramsmap = getParams();
			if (paramsmap != null) {
				String result = AppContext.getInstance().mHomeNetManager
						.sendHttpGetRequest("/CameraService/v1/cameras/", paramsmap);
				Log.i("chjy", "----chjy camera list ------" + result);
				if (!TextUtils.isEmpty(result)) {
					CaiHongCameraListHandler handler = new Gson()
							.fromJson(result, CaiHongCameraListHandler.class);
					if (handler != null
							&& handler.code == 0) {
						// The old list is cleared and then replaced by the reply's data when
						// present. A reply with code 0 and no data therefore yields an empty list.
						if(CaiHongCamlist != null)
							CaiHongCamlist.clear();
						else
							CaiHongCamlist = new ArrayList<CaiHongCamera>();
						if (handler.data != null) {
							CaiHongCamlist = handler.data;
						}
						List<CameraInfo> list = new ArrayList<CameraInfo>();
						if(CaiHongCamlist != null && CaiHongCamlist.size() > 0)
						{
							for (int i=0;i<CaiHongCamlist.size();i++){
								CameraInfo info = new CameraInfo(CaiHongCamlist.get(i));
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
			if (mInitProgressDialog != null && mInitProgressDialog.isShowing())
				mInitProgressDialog.dismiss();
			// A null or empty result adds nothing. Because onResume cleared the adapter, the empty
			// view then shows unless the other task adds rows.
			if(result != null && result.size() > 0) {
				mAdapter.addDatas(result);
			}
		}

    }
	/**
	 * Loads the app server's camera list; a reply with code e0000 supplies the rows.
	 */
	class LoadCameraListTask extends AsyncTask<Void, Void, List<CameraInfo>> {
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        if(!mInitProgressDialog.isShowing()){
	        	mInitProgressDialog.show();
	        }
	    }

	    @Override
	    protected List<CameraInfo> doInBackground(Void... params) {
	        TreeMap<String, String> paramsmap = new TreeMap<String, String>();
	        // The current Unix time in seconds is sent as the time parameter.
	        paramsmap.put("time", String.valueOf(System.currentTimeMillis()/1000));
	        String result = AppContext.getInstance().mNetManager
	                .sendHttpGetRequest("cameras", paramsmap);
	        Log.i("chjy", "camera info -------- " + result);
	        if (!TextUtils.isEmpty(result)) {
	            CameraInfosHandler handler = new Gson().fromJson(
	                    result, CameraInfosHandler.class);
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
	        // Any exception from dismissing the dialog is ignored, so a dialog whose window is
	        // gone cannot stop the rows from being added.
	        try{
        		if (mInitProgressDialog != null && mInitProgressDialog.isShowing())
        			mInitProgressDialog.dismiss();
    		} catch (IllegalArgumentException ie) {

            } catch (Exception e) {

            } finally {
    	    }
	        if(result != null && result.size() > 0) {
	            mAdapter.addDatas(result);
	        }
	    }
	}
	
	/**
	 * Message codes that mReceiver sends to handle, one success and one failure code per kind of
	 * request.
	 */
	private static final int DELETE_CAMERA_SUCCESS = 0x01;
	private static final int DELETE_CAMERA_FAIL = 0x02;
	private static final int MODIFY_CAMERA_SUCCESS = 0x03;
	private static final int MODIFY_CAMERA_FAIL = 0x04;
	private static final int STREAM_CAMERA_SUCCESS = 0x05;
	private static final int STREAM_CAMERA_FAIL = 0x06;
	private static final int AUDIO_CAMERA_SUCCESS = 0x07;
	private static final int AUDIO_CAMERA_FAIL = 0x08;
	private static final int RANGE_CAMERA_SUCCESS = 0x09;
	private static final int RANGE_CAMERA_FAIL = 0x10;
	
	/**
	 * Position last picked in the class spinner; it indexes class_names as ordered by initSpinner.
	 */
	private int pos_classid=0;
	/**
	 * 界面更新Handle
	 */
	final Handler handle = new Handler() {
		public void handleMessage (Message msg) {
	        super.handleMessage(msg);
	        
	        if (mInitProgressDialog != null && mInitProgressDialog.isShowing()) {
				mInitProgressDialog.dismiss();
			}
	        
	        switch (msg.what) {
	        case DELETE_CAMERA_SUCCESS:
	        		ToastUtils.showLongToast(getActivity(), "删除相机成功！");
	        		// Removes the selected camera's row once the server confirms the delete.
	        		mAdapter.removeCameraInfo(mCurrentSelectedInfo);
	        	break;
	        case DELETE_CAMERA_FAIL:
	        		ToastUtils.showLongToast(getActivity(), message_error);
	        	break;
	        case MODIFY_CAMERA_SUCCESS:
	        		ToastUtils.showLongToast(getActivity(), "修改相机名称成功！");
	        		mCurrentSelectedInfo.desc = new_name;
	        		mAdapter.updateCameraInfoByDeviceId(mCurrentSelectedInfo);
	        	break;
	        case MODIFY_CAMERA_FAIL:
	        		ToastUtils.showLongToast(getActivity(), message_error);
	        	break;
	        case STREAM_CAMERA_SUCCESS:
	        		ToastUtils.showLongToast(getActivity(), "设置相机视频流成功！");
	        		// The request sent the opposite of available, so success flips the local value
	        		// to match.
	        		boolean available = mCurrentSelectedInfo.available;
	        		if(available){
	        			mCurrentSelectedInfo.available = false;
	        		}else{
	        			mCurrentSelectedInfo.available = true;
	        		}
	        		mAdapter.updateCameraInfoByDeviceId(mCurrentSelectedInfo);
	        	break;
	        case STREAM_CAMERA_FAIL:
	        		ToastUtils.showLongToast(getActivity(), message_error);
	        	break;
	        case AUDIO_CAMERA_SUCCESS:
	        		ToastUtils.showLongToast(getActivity(), "设置相机音频成功！");
	        		int audio = mCurrentSelectedInfo.audio_sw;
	        		// Toggles only between 0 and 1; a camera with audio_sw 2 keeps its value.
	        		if(audio == 1){
	        			mCurrentSelectedInfo.audio_sw = 0;
	        		}else if(audio == 0){
	        			mCurrentSelectedInfo.audio_sw = 1;
	        		}
	        		mAdapter.updateCameraInfoByDeviceId(mCurrentSelectedInfo);
	        	break;
	        case AUDIO_CAMERA_FAIL:
	        		ToastUtils.showLongToast(getActivity(), message_error);
	        	break;
	        case RANGE_CAMERA_SUCCESS:
        		ToastUtils.showLongToast(getActivity(), "设置相机公开权限成功！");
        		// A scope change can move the camera out of the current class's list, so both
        		// lists are reloaded instead of one row being updated.
        		if(NetUtils.hasNetwork(getActivity())){
					mAdapter.clean();
					new LoadCameraListTask().execute();
					new LoadCaiHongCameraListTask().execute();
				}else{
					ToastUtils.showLongToast(getActivity(), R.string.networkerror_please_checknetwork);
				}
        	break;
        case RANGE_CAMERA_FAIL:
        		ToastUtils.showLongToast(getActivity(), message_error);
        	break;
	        }
		}
	};
	
	/**
	 * Scope chosen in the public-range dialog: range_all, range_school or range_class.
	 * ModilyPublicRange reads it.
	 */
	private String tag_range="";
	
	/**
	 * Builds a new dialog on every call. It preselects the scope from getRangeMark, and shows the
	 * class spinner only for class scope; an unknown mark falls back to all.
	 */
	public void showModifyPublicRangeDialog(){
		mPublicRangeDialog = new Dialog(getActivity(), R.style.dayan_setpwdsuccess_dialog);
		mPublicRangeDialog.setContentView(R.layout.dialog_modify_publicrange);
		ll_select_classid = (LinearLayout) mPublicRangeDialog.findViewById(R.id.ll_dialog_select_classid);
		sp_classid = (Spinner) mPublicRangeDialog.findViewById(R.id.dailog_sp_classid);
		initSpinner(sp_classid);
		RadioGroup radiogroup = (RadioGroup) mPublicRangeDialog.findViewById(R.id.publicrange_radioGroup);
		RadioButton rb_all = (RadioButton) mPublicRangeDialog.findViewById(R.id.radio_all);
		RadioButton rb_school = (RadioButton) mPublicRangeDialog.findViewById(R.id.radio_school);
		RadioButton rb_class = (RadioButton) mPublicRangeDialog.findViewById(R.id.radio_class);
		String imark = getRangeMark();
		if(imark.equals("public")){
			rb_all.setChecked(true);
			tag_range =  "range_all";
			ll_select_classid.setVisibility(View.INVISIBLE);
		}else if(imark.equals("school")){
			rb_school.setChecked(true);
			tag_range = "range_school";
			ll_select_classid.setVisibility(View.INVISIBLE);
		}else if(imark.equals("class")){
			rb_class.setChecked(true);
			tag_range = "range_class";
			ll_select_classid.setVisibility(View.VISIBLE);
		}else{
			rb_all.setChecked(true);
			tag_range = "range_all";
			ll_select_classid.setVisibility(View.INVISIBLE);
		}
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_all:
					ll_select_classid.setVisibility(View.INVISIBLE);
					tag_range = "range_all";
					break;
				case R.id.radio_class:
					ll_select_classid.setVisibility(View.VISIBLE);
					tag_range = "range_class";
					break;
				case R.id.radio_school:
					ll_select_classid.setVisibility(View.INVISIBLE);
					tag_range = "range_school";
					break;
				default:
					break;
				}
			}
		});
		TextView tv_cancel = (TextView) mPublicRangeDialog.findViewById(R.id.dialog_tv_publicreange_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPublicRangeDialog.dismiss();
			}
		});
		
		TextView tv_sure = (TextView) mPublicRangeDialog.findViewById(R.id.dialog_tv_publicrange_sure);
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, so its progress comes from
				// mInitProgressDialog.
				mPublicRangeDialog.dismiss();
				ModilyPublicRange();
			}
		});
		if(getActivity() != null)
			mPublicRangeDialog.show();
	}
	
	/**
	 * Fills the spinner from the current account's classes: selected classes first (isselected not
	 * 0), then the rest, each group in account order.
	 */
	private void initSpinner(Spinner sp_classid) {
		Account mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		mClasses = (ArrayList<Classes>) mAccount.classes;
		class_names = new ArrayList<String>();
		List<String> class_names_nuselected = new ArrayList<String>();
		for(int i=0;i<mClasses.size();i++){
			String name = mClasses.get(i).getName();
			int isselected = mClasses.get(i).getIsselected();
			if(isselected == 0){
				class_names_nuselected.add(name);
			}else{
				class_names.add(name);
			}
		}
		class_names.addAll(class_names_nuselected);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, class_names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_classid.setAdapter(adapter);
		sp_classid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Records the position only. getSelectedClass maps it back to a class by name.
				pos_classid = pos;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	/**
	 * is_public gives "public". Otherwise the first authority whose public_level contains "class"
	 * or "school" decides, with "class" tested first within each entry. No match or no authorities
	 * gives an empty mark.
	 */
	public String getRangeMark(){
		String mark="";
		if(mCurrentSelectedInfo.is_public){
			mark = "public";
		}else{
			List<CameraAuthorithy> authorithies = mCurrentSelectedInfo.authorithy;
			if(authorithies != null)
			for(int i=0;i<authorithies.size();i++){
				String level = authorithies.get(i).public_level;
				if(level.contains("class")){
					mark = "class";
					break;
				}else if(level.contains("school")){
					mark = "school";
					break;
				}
			}
		}
		return mark;
	}
	
	/**
	 * Maps tag_range to a modify request. range_all sends is_public true. range_school sends the
	 * school id of the spinner's class. range_class sends that class's id. The reply comes back
	 * through the broadcast listener, not from this call.
	 */
	public void ModilyPublicRange(){
		if(mCurrentSelectedInfo != null && mCurrentSelectedInfo.device_id.length() > 0){
			String camera_id = mCurrentSelectedInfo.device_id;
			String type = "";
			String value = "";
			if(tag_range.equals("range_all")){
				type = "is_public";
				value = "true";
			}else if(tag_range.equals("range_school")){
				type = "set_school";
				Classes class_Selected = getSelectedClass();
				value = class_Selected.getSchool_id() + "";
			}else if(tag_range.equals("range_class")){
				type = "set_class";
				Classes class_Selected = getSelectedClass();
				value = class_Selected.getClase_id() + "";
			}
			JSONObject json = handlePutData(type, value);	
			if(json != null){
				if (!mInitProgressDialog.isShowing()) {
	    			mInitProgressDialog.show();
	    		}
				// The path is the device id followed by /modify_camera under the CameraService
				// cameras base.
				String path = camera_id+"/modify_camera";
				AppContext.getInstance().mHomeNetManager.sendPutJsonRequest("/CameraService/v1/cameras/", 
						path, json, Config.AddCameraState.STATE_ADDCAMERA_MODIFY_RANGE);
			}
		}		
	}
	
	/**
	 * Looks up the class whose name sits at pos_classid, so class_names must hold at least
	 * pos_classid + 1 entries. With duplicate names the last match wins; no match returns null.
	 */
	public Classes getSelectedClass(){
		Classes class_Selected = null;
		String class_name = class_names.get(pos_classid);
		for(int i=0;i<mClasses.size();i++){
			if(mClasses.get(i).getName().equals(class_name)){
				class_Selected = mClasses.get(i);
			}
		}
		return class_Selected;
	}
	
	/**
	 * Builds the CameraService query for school-owned, class-level cameras of the currently
	 * selected class. It returns null when no class is selected.
	 */
	public TreeMap<String, String> getParams(){
		TreeMap<String, String> map=null;
		ClassesDbUtils mClassesDbUtils = AppContext.getInstance().mAccountManager
				.getClassDbUtils();
		Classes mClasses = mClassesDbUtils.querCurrentSelectedClass();
		if(mClasses != null){
			String school_id = mClasses.getSchool_id() +"";
			String class_id = mClasses.getClase_id() +"";
			map = new TreeMap<String, String>();
			map.put("owner_type", "school");
			map.put("owner_id", school_id);
			map.put("public_level", "class");
			map.put("class_id", class_id);
		}
		return map;
	}
	
	/**
	 * Sends a DELETE for the selected device id and shows progress. handle later dismisses the
	 * progress and removes the row when the success message arrives.
	 */
	public void handleDeleteCamera(){
		if(mCurrentSelectedInfo != null && mCurrentSelectedInfo.device_id.length() > 0){
			String camera_id = mCurrentSelectedInfo.device_id;
			if (!mInitProgressDialog.isShowing()) {
    			mInitProgressDialog.show();
    		}
			AppContext.getInstance().mHomeNetManager
			.sendDeleteRequest("/CameraService/v1/cameras/", camera_id,
					Config.AddCameraState.STATE_ADDCAMERA_DELETE_CAMERA);
		}
	}
	
	/**
	 * Wraps a modify_type and modify_value pair in a JSON object, or returns null if building it
	 * throws.
	 */
	public JSONObject handlePutData(String type,String value){
		JSONObject object = null ;
		try {
			object = new JSONObject();
			object.put("modify_type", type);
			object.put("modify_value", value);
		} catch (JSONException e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	/**
	 * PUTs camera_name with new_name. Its callers set new_name first, and handle applies it to the
	 * row on success.
	 */
	public void handleModifyName(){
		if(mCurrentSelectedInfo != null && mCurrentSelectedInfo.device_id.length() > 0){
			String camera_id = mCurrentSelectedInfo.device_id;
			JSONObject json = handlePutData("camera_name", new_name);
			if(json != null){
				if (!mInitProgressDialog.isShowing()) {
	    			mInitProgressDialog.show();
	    		}
				String path = camera_id+"/modify_camera";
				AppContext.getInstance().mHomeNetManager.sendPutJsonRequest("/CameraService/v1/cameras/", path, json, 
						Config.AddCameraState.STATE_ADDCAMERA_MODIFY_NAME);
			}
		}		
	}
	
	/**
	 * PUTs available as the text true or false. Callers pass the opposite of the current value,
	 * and handle flips the local flag on success.
	 */
	public void handleVideoStream(boolean available){
		if(mCurrentSelectedInfo != null && mCurrentSelectedInfo.device_id.length() > 0){
			String camera_id = mCurrentSelectedInfo.device_id;
			String value = "";
			if(available == true){
				value = "true";
			}else{
				value = "false";
			}
			JSONObject json = handlePutData("available", value);
			if(json != null){
				if (!mInitProgressDialog.isShowing()) {
	    			mInitProgressDialog.show();
	    		}
				String path = camera_id+"/modify_camera";
				AppContext.getInstance().mHomeNetManager.sendPutJsonRequest("/CameraService/v1/cameras/", path, json, 
						Config.AddCameraState.STATE_ADDCAMERA_VIDIO_STREAM);
			}
		}	
	}
	
	/**
	 * PUTs enable_audio as true or false. The JSONObject built first is replaced by
	 * handlePutData's result in both branches.
	 */
	public void handleCameraAudio(boolean audio){
		if(mCurrentSelectedInfo != null && mCurrentSelectedInfo.device_id.length() > 0){
			String camera_id = mCurrentSelectedInfo.device_id;
			JSONObject json = new JSONObject();
			if(audio == true){
				json = handlePutData("enable_audio", "true");
			}else{
				json = handlePutData("enable_audio", "false");
			}
			if(json != null){
				if (!mInitProgressDialog.isShowing()) {
	    			mInitProgressDialog.show();
	    		}
				String path = camera_id+"/modify_camera";
				AppContext.getInstance().mHomeNetManager.sendPutJsonRequest("/CameraService/v1/cameras/", path, json, 
						Config.AddCameraState.STATE_ADDCAMERA_CAMERA_AUDIO);
			}
		}	
	}
	
	/**
	 * Opens the history screen for the selected device, passing its device id as camera_id.
	 */
	public void checkHistoryRecord(){
		if(mCurrentSelectedInfo != null && mCurrentSelectedInfo.device_id.length() > 0){
			String camera_id = mCurrentSelectedInfo.device_id;
			Intent intent = new Intent(getActivity(),
					CameraHistoryRecordActivity.class);
			intent.putExtra("camera_id", camera_id);
			startActivity(intent);
		}	
	}
	
	/**
	 * True when any authority_id equals the current user's UUid as text, ignoring case; a null
	 * list gives false.
	 */
	public boolean HasAuthorithy(List<CameraAuthorithy> authorithies){
		boolean hasauthor = false;
		if(authorithies != null){
			String user_id = AppContext.getInstance().mAccountManager.getUUid()+"";
			for(int i=0;i<authorithies.size();i++){
				String id = authorithies.get(i).authority_id;
				if(id.equalsIgnoreCase(user_id)){
					hasauthor = true;
					break;
				}
			}
		}
		return hasauthor;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getDataBroadcase().unregisterReceiver(receiver);
	}
}
