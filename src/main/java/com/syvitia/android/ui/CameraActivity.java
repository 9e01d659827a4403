/*
 * Full-screen photo capture that previews the camera, takes pictures through CameraControler and
 * keeps the list of picture paths the user wants to send. Capture results come back as Handler
 * messages, which update the path list, the thumbnail, the count label and the button states
 * through setCaptureImageAndLeftCount. The "camera_tag" extra decides where the list goes: back to
 * the caller as an activity result for the notice and homework screens, or on to SendAlbumActivity
 * otherwise. Accelerometer readings rotate the on-screen controls and the controller's orientation
 * in 90-degree steps. The preview is started from surfaceCreated, or from onResume when a surface
 * already exists.
 */
package com.syvitia.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.MediaRecordGlSurfaceView;
import com.syvitia.android.ui.widget.RotateLayout;
import com.syvitia.android.utils.CameraControler;
import com.syvitia.android.utils.DialogFactory;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍摄照片的Activity
 * 
 */
public class CameraActivity extends BaseActivity implements
		SurfaceHolder.Callback, View.OnClickListener,
		DialogFactory.WarningDialogListener, SensorEventListener {
	private static final String TAG = CameraActivity.class.getSimpleName();
	/** 更新Preview图像的大小 **/
	public static final int WHAT_SET_PREVIEW_IMAGE = 0;
	/** 更新截图成功 **/
	public static final int WHAT_SET_CAPTURE_IAMGE = 1;
	/** 更新截图失败 **/
	public static final int WHAT_SET_CAPTURE_IAMGE_FAIL = 2;
	/** 拍照按钮 **/
	private Button mCaptureBtn;
	/** 显示Preview的SurfaceView **/
	private MediaRecordGlSurfaceView mSurfaceView;
	/** 录像按钮 **/
	private ImageButton mVideoBtn;
	/** 覆盖拍照图片的View,制造点击拍照时的闪动效果 **/
	private View mCover;
	/** 本地相册按钮 **/
	private ImageView mLocalAlbumBtn;
	/** 取消拍照按钮 **/
	private Button mCancelBtn;
	/** 显示最新截图的框 **/
	private ImageView mCameraPictureView;
	/** 显示已拍照片的数目 **/
	private TextView mLeftPictureView;
	/** 完成添加进行上传 的按钮 **/
	private Button mSaveBtn;
	/** 保存SurfaceHolder的引用 **/
	private SurfaceHolder mSurfaceHolder;
	/** 处理Handler消息的handler **/
	private Handler mHandler;
	/** CameraControler控制器 **/
	private CameraControler mCameraControler;
	/** 退出CameraActivity的Dialog **/
	private Dialog mQuitCameraDialog = null;
	/** 标记从哪个界面启动 **/
	private String cameraTag;
	/** 还可以添加的照片数目 **/
	private int availableCount;
	/** 判断SD卡空间是否足够的最小字节数 **/
	private int mLeftSmallestBytes;
	/** 快门声需要的 **/
	private SoundPool mSoundPool;
	/**
	 * Id returned by SoundPool.load in initData and played when the flash animation starts.
	 */
	private int soundId;
	/** 进入前的音乐音量 **/
	private int mPrevMusicVolume;
	/** 是否要进入录像界面 **/
	private boolean mIsGoToVideoRecorder;

	/** 动画 **/
	Animation animation = new AlphaAnimation(0.8f, 0);
	/** 随屏幕方向旋转的布局 **/
	private RotateLayout mRotateCaptre;
	private RotateLayout mRotateVideo;
	private RotateLayout mRotateCount;
	private RotateLayout mRotateSave;
	private RotateLayout mRotateCancel;
	private RotateLayout mRotateAlbum;

	/** Surface是否已创建 **/
	boolean mSurfaceExist = false;
	/** 需要发送的全部本地照片列表 **/
	private ArrayList<String> mAllWantSendPhotosPath = null;
	/**
	 * Obtained in initData; accelerometer updates are registered in onResume and unregistered in
	 * onPause.
	 */
	private SensorManager mSensorManger;
	/**
	 * Request code for LocalPhotosActivity; onActivityResult accepts a returned list only for this
	 * code together with RESULT_OK.
	 */
	public static final int REQUEST_CODE = 200;

	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_camera_layout;
	}

	@Override
	protected void findViewById() {
		mCaptureBtn = (Button) findViewById(R.id.capture);
		mCaptureBtn.setOnClickListener(this);
		mSurfaceView = (MediaRecordGlSurfaceView) findViewById(R.id.surfaceview);
		mLocalAlbumBtn = (ImageView) findViewById(R.id.camera_goto_localalbum);
		mLocalAlbumBtn.setOnClickListener(this);

		mSurfaceView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
		mSurfaceView.setDrawingCacheEnabled(true);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Registering the callback lets surfaceCreated and surfaceDestroyed track mSurfaceExist
		// and start the preview.
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mCameraPictureView = (ImageView) findViewById(R.id.camera_picture);
		mSaveBtn = (Button) findViewById(R.id.camera_save);
		mCancelBtn = (Button) findViewById(R.id.camera_cancel);
		mLeftPictureView = (TextView) findViewById(R.id.camera_leftpiccount);
		mSaveBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		mCameraPictureView.setOnClickListener(this);
		mAllPanel = (RelativeLayout) findViewById(R.id.all_panel);
		mCover = findViewById(R.id.cover);
		mVideoBtn = (ImageButton) findViewById(R.id.video_button);
		mVideoBtn.setOnClickListener(this);
		
		// Each control sits in a RotateLayout so that rotateViews can turn it to follow the
		// device.
		mRotateCaptre = (RotateLayout) findViewById(R.id.rotate_capture);
		mRotateVideo = (RotateLayout) findViewById(R.id.rotate_video);
		mRotateCount = (RotateLayout) findViewById(R.id.rotate_count);
		mRotateSave = (RotateLayout) findViewById(R.id.rotate_save);
		mRotateCancel = (RotateLayout) findViewById(R.id.rotate_cancel);
		mRotateAlbum = (RotateLayout) findViewById(R.id.rotate_album);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAllWantSendPhotosPath = new ArrayList<String>();
		mSensorManger = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Free-space threshold of one byte per screen pixel, so a 1080 x 1920 screen gives
		// 2,073,600 bytes; it is used only to choose which failure toast to show.
		mLeftSmallestBytes = AppContext.mScreenWidth * AppContext.mScreenHeight;
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int volume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mPrevMusicVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Music volume is set to half of the maximum, rounded down by integer division (a maximum
		// of 15 gives 7), so the shutter sound on STREAM_MUSIC plays at a fixed level; onDestroy
		// restores mPrevMusicVolume.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume / 2, 0);

		// One stream is enough because only the shutter sound is ever played.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundId = mSoundPool.load(mCurrentActivity, R.raw.camera_sound, 1);
		// 接收从什么界面传来的"cameratag"以及可以剩余的照片数目
		Intent intent = getIntent();
		if (intent != null) {
			// If the intent has no extras, getExtras returns null and the exception is swallowed,
			// leaving cameraTag null and availableCount 0, which selects the default destination.
			try {
				cameraTag = intent.getExtras().getString("camera_tag");
				availableCount = intent.getExtras().getInt("available_count");
			} catch (Exception e) {
			}
		}

		// 初始化按钮和照片数目显示
		setCaptureImageAndLeftCount(null, 0);

		// 获取surfaceview中的holder
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		
		// 初始化退出提示的dialog
		mQuitCameraDialog = DialogFactory.createWarningDialog(mCurrentActivity, 0, R.string.common_alert,
				R.string.camera_alertdialg_warning, R.string.common_notsave, R.string.common_gooncapture, 0, 0, this,
				true);
		// 初始化handler
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case WHAT_SET_PREVIEW_IMAGE:
					setPreviewImage(msg.arg1, msg.arg2);
					break;
				case WHAT_SET_CAPTURE_IAMGE:
					// A path already in the list is not added twice, so the count stays the number
					// of distinct pictures.
					if (!mAllWantSendPhotosPath.contains((String) msg.obj)) {
						mAllWantSendPhotosPath.add((String) msg.obj);
					}
					int count = mAllWantSendPhotosPath.size();
					setCaptureImageAndLeftCount((String) msg.obj, count);
					break;
				case WHAT_SET_CAPTURE_IAMGE_FAIL:
					// Re-enables the button that onClick disabled before the capture; the toast
					// blames Bitmap creation when free space is above mLeftSmallestBytes, and a
					// full SD card otherwise.
					mCaptureBtn.setEnabled(true);
					// 保存照片失败弹出提示
					if (UIUtils.getAvailableSpaceInBytes() > mLeftSmallestBytes) {
						// 可能是Bitmap创建失败
						ToastUtils.showLongToast(mCurrentActivity, R.string.camera_bitmapcreatefail);
					} else {
						// 可能是磁盘空间满了
						ToastUtils.showLongToast(mCurrentActivity, R.string.camera_sdcardfull);
					}
					break;
				default:
					break;
				}
			}
		};
		
		// new CameraControler
		mCameraControler = new CameraControler(mHandler, mCurrentActivity);
		// The cover fades from 80% opacity to transparent in 60 ms to imitate a flash; the
		// listener plays the shutter sound when the fade starts and hides the cover when it ends.
		animation.setDuration(60);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mSoundPool.play(soundId, 1, 1, 0, 0, 1);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mCover.setVisibility(View.GONE);
			}
		});

		// The notice screen shows a tip once, tracked by the "sd_camera_first_open" flag in the
		// "homeworkarticle" preferences; both the notice and homework screens hide the video
		// button.
		if (cameraTag != null && cameraTag.equals("SendNoticeActivity")) {
			SharePreferenceUtil mSpUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
			boolean tag = mSpUtils.getBooleanValue("sd_camera_first_open", true);
			if (tag) {
				showCameraSkillTips();
				mSpUtils.writeBooleanValue("sd_camera_first_open", !tag);
			}
			mVideoBtn.setVisibility(View.GONE);
		} else if (cameraTag != null && (cameraTag.equals("PublishHomeWorkActivity"))) {
			mVideoBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("album_save");
		filter.addAction("send_album_delete_all_photo");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int code, Bundle bundle) {
		super.onReceive(action, code, bundle);
		// A successful publish closes this screen; a delete-all resets both path lists and the
		// labels.
		if (action.equalsIgnoreCase("album_save")) {
			this.finish();// 发布成功，就关闭本页面
		} else if (action.equalsIgnoreCase("send_album_delete_all_photo")) {
			if (mAllWantSendPhotosPath != null) {
				// Both the controller's path list and this list are cleared, so a later addPaths
				// cannot bring the removed photos back.
				if (mCameraControler.mAllPicPaths != null) {
					mCameraControler.mAllPicPaths.clear();
				}
				mAllWantSendPhotosPath.clear();
				// 修改相应的显示
				setCaptureImageAndLeftCount(null, mAllWantSendPhotosPath.size());
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceExist = true;
		mSurfaceHolder = holder;
		// The camera is configured on the new holder before the preview starts; mSurfaceExist lets
		// onResume repeat these steps when the surface already exists.
		mCameraControler.configCamera(mSurfaceHolder);
		mCameraControler.startCameraPreview(mSurfaceHolder);
		mSurfaceView.onResume();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		LogUtils.e(TAG, "surfaceDestroyed");
		// Clearing the flag stops onResume from configuring the camera on a surface that no longer
		// exists.
		mSurfaceExist = false;
	}
	
	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.capture) {
			// Once nine pictures are selected, pressing capture opens SendAlbumActivity instead of
			// taking another. Below nine it starts the flash, asks the controller for a picture
			// and disables the button until a success or failure message re-enables it.
			if (mAllWantSendPhotosPath.size() >= 9) {
				Intent intent = new Intent(this, SendAlbumActivity.class);
				intent.putExtra("allpics", mAllWantSendPhotosPath);
				UIUtils.startActivityWrapper(mCurrentActivity, intent);
			} else {
				mCover.setVisibility(View.VISIBLE);
				mCover.startAnimation(animation);
				mCameraControler.startImageCapture();
				// 防止双击拍照导致的错误
				mCaptureBtn.setEnabled(false);
			}
		} else if (viewid == R.id.video_button) {
			// Remembered so that confirming the discard dialog opens MediaRecorderActivity instead
			// of just finishing.
			mIsGoToVideoRecorder = true;
			if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
				if (!mQuitCameraDialog.isShowing()) {
					mQuitCameraDialog.show();
				}
			} else {
				Intent intent = new Intent(this, MediaRecorderActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (viewid == R.id.camera_cancel) {
			if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
				if (!mQuitCameraDialog.isShowing()) {
					mQuitCameraDialog.show();
				}
			} else {
				finish();
			}
		} else if (viewid == R.id.camera_save) {
			// Save does nothing with an empty list; otherwise the list goes back to the calling
			// screen as a result, or on to SendAlbumActivity.
			if (mAllWantSendPhotosPath.size() > 0) {

				if (cameraTag != null && "SendNoticeActivity".equalsIgnoreCase(cameraTag)) {
					// 如果是发通知界面过来的
					backToSendNoticeActivity();
				} else if (cameraTag != null && "PublishHomeWorkActivity".equalsIgnoreCase(cameraTag)) {
					// 如果是发布作业界面过来的
					backToPublishHomeWorkActivity();
				} else {
					Intent intent = new Intent(this, SendAlbumActivity.class);
					intent.putExtra("allpics", mAllWantSendPhotosPath);
					UIUtils.startActivityWrapper(mCurrentActivity, intent);
				}
			}
		} else if (viewid != R.id.camera_picture && viewid == R.id.camera_goto_localalbum) {
			// The controller's captured paths are merged in first, without duplicates, so the
			// picker receives every photo already taken.
			addPaths(mCameraControler.mAllPicPaths);
			if (cameraTag != null && "SendNoticeActivity".equalsIgnoreCase(cameraTag)) {
				// From the notice and homework screens, more than four pictures blocks opening the
				// picker; from other screens the limit is more than nine.
				if (mAllWantSendPhotosPath.size() > 4) {
					// 如果是发通知界面过来的，控制图片数量
					ToastUtils.showShortToast(mCurrentActivity, R.string.tips_over_sendnotice_maxcount);
				} else {
					Intent intent = new Intent(this, LocalPhotosActivity.class);
					intent.putStringArrayListExtra("camera_already_has_photo", mAllWantSendPhotosPath);
					intent.putExtra("camera_tag", "SendNoticeActivity");
					startActivityForResult(intent, REQUEST_CODE);
				}
			} else if (cameraTag != null && "PublishHomeWorkActivity".equalsIgnoreCase(cameraTag)) {
				if (mAllWantSendPhotosPath.size() > 4) {
					// 如果是发布作业界面过来的，控制图片数量
					ToastUtils.showShortToast(mCurrentActivity, R.string.tips_over_homework_maxcount);
				} else {
					Intent intent = new Intent(this, LocalPhotosActivity.class);
					intent.putStringArrayListExtra("camera_already_has_photo", mAllWantSendPhotosPath);
					intent.putExtra("camera_tag", "PublishHomeWorkActivity");
					startActivityForResult(intent, REQUEST_CODE);
				}
			} else if (mAllWantSendPhotosPath.size() > 9) {
				// 如果是其他界面过来的，控制图片数量
				ToastUtils.showShortToast(mCurrentActivity, R.string.tips_over_maxcount);
			} else {
				Intent intent = new Intent(this, LocalPhotosActivity.class);
				intent.putStringArrayListExtra("camera_already_has_photo", mAllWantSendPhotosPath);
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.d(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.d(TAG, "onStop");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.d(TAG, "onResume");
		// uiResume runs on every resume; the camera configuration below runs only when
		// surfaceCreated has already happened and surfaceDestroyed has not.
		mCameraControler.uiResume(mSurfaceView);
		if (mSurfaceExist) {
			mCameraControler.configCamera(mSurfaceHolder);
			mCameraControler.startCameraPreview(mSurfaceHolder);
			mSurfaceView.onResume();
		}
		mSensorManger.registerListener(this,
				mSensorManger.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d(TAG, "onPause");
        // Unregistering here pairs with the registration in onResume, so orientation updates
        // arrive only while the activity is in the foreground.
        mCameraControler.uiPause(mSurfaceView);
        mSensorManger.unregisterListener(this);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sound pool is released and the music volume saved in initData is put back.
		mSoundPool.release();
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
				AudioManager.STREAM_MUSIC, mPrevMusicVolume, 0);
	}

	/**
	 * 设置预览图像的大小
	 * 
	 * @param previewwidth
	 *            预览图像的宽
	 * @param previewheight
	 *            预览图像的高
	 */
	private void setPreviewImage(int previewwidth, int previewheight) {
		LogUtils.d(TAG, "setPreviewImage(width:" + previewwidth + ",height:" + previewheight + ")");
		// The preview size from WHAT_SET_PREVIEW_IMAGE replaces the surface view's layout size;
		// invalidate requests a redraw at that size.
		ViewGroup.LayoutParams svlayout = mSurfaceView.getLayoutParams();
		svlayout.width = previewwidth;
		svlayout.height = previewheight;
		mSurfaceView.setLayoutParams(svlayout);
		mSurfaceView.invalidate();
	}

	/**
	 * 设置截取的图像到mCameraPictureView上
	 * 
	 * @param picpath
	 *            图像的路径
	 * @param listCount
	 *            已选照片的数目
	 */
	private void setCaptureImageAndLeftCount(String picpath, int listCount) {
		// The save button is only ever enabled here, never disabled, so a count of zero leaves it
		// unchanged.
		if (listCount > 0) {
			mSaveBtn.setEnabled(true);
		}
		// Re-enabling capture after each update ends the double-tap guard set in onClick.
		mCaptureBtn.setEnabled(true);
		if (picpath != null) {
			AppContext.getInstance().mImageFetcher.loadImage(picpath, mCameraPictureView, null, true);
		}
		if ("SendNoticeActivity".equalsIgnoreCase(cameraTag)) {
			mLeftPictureView.setText(getString(R.string.camera_leftcount_sendnotice, listCount,
					availableCount));
			// With a limit, reaching availableCount returns the list at once: with availableCount
			// 3, the third saved photo returns all three. The non-empty check stops the first call
			// from initData, where count is 0 and availableCount may be 0, from finishing at once.
			if (listCount >= availableCount && mAllWantSendPhotosPath.size() > 0) {
				backToSendNoticeActivity();
			}
		} else if ("PublishHomeWorkActivity".equalsIgnoreCase(cameraTag)) {
			mLeftPictureView.setText(getString(R.string.camera_leftcount_sendnotice, listCount,
					availableCount));
			if (listCount >= availableCount && mAllWantSendPhotosPath.size() > 0) {
				backToPublishHomeWorkActivity();
			}
		} else {
			mLeftPictureView.setText(getString(R.string.camera_leftcount, listCount));
			// Other callers have a fixed limit of nine, at which SendAlbumActivity opens with the
			// list.
			if (listCount >= 9) {
				Intent intent = new Intent(this, SendAlbumActivity.class);
				intent.putExtra("allpics", mAllWantSendPhotosPath);
				UIUtils.startActivityWrapper(mCurrentActivity, intent);
			}
		}
	}

	/**
	 * ok,不保存,删除拍摄的照片并退出
	 */
	@Override
	public void onWarningDialogOK(int id) {
		// The list is cleared, and the files the controller recorded are deleted on a separate
		// thread so the UI does not wait on file I/O.
		mAllWantSendPhotosPath.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteFile(mCameraControler.mAllPicPaths);
			}
		}).start();
		if (mIsGoToVideoRecorder) {
			Intent intent = new Intent(this, MediaRecorderActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
	}

	
	/**
	 * cancel,继续拍照
	 */
	@Override
	public void onWarningDialogCancel(int id) {
		// Continuing to shoot cancels a pending switch to the video recorder, so a later confirmed
		// discard just finishes.
		mIsGoToVideoRecorder = false;
	}

	@Override
	public void onWarningDialogMiddle(int id) {
	}

	@Override
	public void onBackPressed() {
		// Back with unsent photos asks for confirmation instead of leaving.
		if (mAllWantSendPhotosPath != null && mAllWantSendPhotosPath.size() > 0) {
			if (!mQuitCameraDialog.isShowing()) {
				mQuitCameraDialog.show();
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 删除拍摄的当前照片 当退出CameraActivity的时候如果不保存，就要将以上拍摄的照片全部删除
	 * 
	 * @param allfilepaths
	 *            上次拍摄的所有照片的路径
	 */
	private void deleteFile(List<String> allfilepaths) {
		// Locking on the list serializes deletion with any other code that synchronizes on the
		// same list; files already gone are skipped.
		synchronized (allfilepaths) {
			if (allfilepaths != null && allfilepaths.size() > 0) {
				for (String filePath : allfilepaths) {
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * 返回到发送通知界面
	 */
	private void backToSendNoticeActivity() {
		Intent intent = new Intent();
		// The caller reads the photo list from the "sendnotice_insert_pics" extra;
		// backToPublishHomeWorkActivity uses the same key.
		intent.putExtra("sendnotice_insert_pics", mAllWantSendPhotosPath);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 上传作业,返回到发布作业
	 */
	private void backToPublishHomeWorkActivity() {
		Intent intent = new Intent();
		intent.putExtra("sendnotice_insert_pics", mAllWantSendPhotosPath);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the full selection under "allpics", which replaces the list rather
		// than merging with it. The refresh may then trigger the automatic return or open
		// SendAlbumActivity.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			ArrayList<String> datas = data.getStringArrayListExtra("allpics");
			mAllWantSendPhotosPath = datas;
			setCaptureImageAndLeftCount(null, mAllWantSendPhotosPath.size());
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	  }
	
	private RelativeLayout mAllPanel;

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		float ax = values[0];
		float ay = values[1];
		float az = values[2];
		// Only readings whose z component is at most 9.7 m/s² are used, which skips the device
		// lying nearly flat, when gravity falls almost entirely on the z axis.
		if (az <= 9.7) {
			// The angle of gravity in the screen plane is measured from the y axis: cos is ay over
			// the in-plane magnitude, clamped against rounding, and acos gives 0 to π. A negative
			// ax maps it into π to 2π; for example, ax 9.8 and ay 0 give π/2.
			double g = Math.sqrt(ax * ax + ay * ay);
			double cos = ay / g;
			if (cos > 1) {
				cos = 1;
			} else if (cos < -1) {
				cos = -1;
			}
			double rad = Math.acos(cos);
			if (ax < 0) {
				rad = 2 * Math.PI - rad;
			}
			// The display rotation index (0 to 3) times π/2 is subtracted, so the angle is
			// relative to the current UI orientation.
			double uiRad = Math.PI / 2 * getWindowManager().getDefaultDisplay().getRotation();
			rad -= uiRad;
			int degree = getUsableDegrees(rad);
			rotateViews(degree);
		}
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Converts radians to whole degrees and snaps them to a quarter turn in the opposite
	 * direction, so 90 becomes 270 and 270 becomes 90. Values below 45, from 315 up, and negative
	 * values (about -84 after subtracting π/2 from 0.1) give 0; a NaN angle, from ax and ay both
	 * zero, also casts to 0.
	 */
	public int getUsableDegrees(double rotation) {
		int degrees = (int) (180 * rotation / Math.PI);
		Log.d("Tg_Tes", "" + degrees);
		if (degrees >= 45 && degrees < 135) {
			degrees = 270;
		} else if (degrees >= 135 && degrees < 225) {
			degrees = 180;
		} else if (degrees >= 225 && degrees < 315) {
			degrees = 90;
		} else {
			degrees = 0;
		}
		return degrees;
	}

	public void rotateViews(int degree) {
		// The controller receives the same degree; the capture layout is passed false where the
		// other layouts get true.
		mCameraControler.setDefautOrientation(degree);
		mRotateCaptre.setOrientation(degree, false);
		mRotateVideo.setOrientation(degree, true);
		mRotateCount.setOrientation(degree, true);
		mRotateCancel.setOrientation(degree, true);
		mRotateSave.setOrientation(degree, true);
		mRotateAlbum.setOrientation(degree, true);
	}

	/**
	 * Runs the controller's uiResume and the sensor registration off the UI thread, then
	 * configures and starts the preview on the UI thread in onPostExecute if a surface exists.
	 */
	class InitCameraTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mCameraControler.uiResume(mSurfaceView);
			mSensorManger.registerListener(CameraActivity.this,
					mSensorManger.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mSurfaceExist) {
				mCameraControler.configCamera(mSurfaceHolder);
				mCameraControler.startCameraPreview(mSurfaceHolder);
				mSurfaceView.onResume();
			}
		}
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilds the list from the local paths of the media in the "album" extra; an empty album
		// leaves the list and label unchanged, and the label uses the generic count format.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Album mAlbum = (Album) bundle.get("album");
			if (mAlbum.data != null && mAlbum.data.size() > 0) {
				ArrayList<String> picPaths = new ArrayList<String>();
				for (Media media: mAlbum.data) {
					picPaths.add(media.getLocalpath());
				}
				mAllWantSendPhotosPath = picPaths;
				mLeftPictureView.setText(getString(R.string.camera_leftcount,
						mAllWantSendPhotosPath.size()));
			}
		}
	}

	/**
	 * A tip dialog whose single positive button only dismisses it.
	 */
	private void showCameraSkillTips() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(mCurrentActivity).create();
        mAlertDialog.setTitle(R.string.dialog_title_tips);
        mAlertDialog.setMessage(getString(R.string.tips_camera_skill));
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mCurrentActivity
                .getString(R.string.btn_dialog_sure), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mAlertDialog.show();
    }
	/**
	 * Appends only paths not already present, keeping the order of the given list.
	 */
	private void addPaths(List<String> paths) {
		for (String path: paths) {
			if (!mAllWantSendPhotosPath.contains(path)) {
				mAllWantSendPhotosPath.add(path);
			}
		}
	}
}
