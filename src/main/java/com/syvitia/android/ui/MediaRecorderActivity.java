/*
 * Records a short video from the camera while the record button is held, then hands it to the
 * album sending screen. The camera is opened in onResume and surfaceCreated and released in
 * onPause and surfaceDestroyed; preview starts only once both a camera and a surface exist. A
 * press runs startRecord, and a Handler then runs mTimeRunnable once a second. Releasing the
 * button or reaching the time limit runs stopRecord, which keeps the file in mVideoPath only if it
 * is long enough. The save button sends mVideoPath along with a cover frame taken from it.
 */
package com.syvitia.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.android.localvideo.LocalVideoListViewActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 录像界面：按住录像按钮录像，松开结束，最长MAX_RECORD_SECONDS秒，不足MIN_RECORD_SECONDS秒的不保存。
 * 完成后把视频和第一帧的封面交给SendAlbumActivity；也可以选本地视频，或回到拍照。
 */
public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
	private static final String TAG = MediaRecorderActivity.class.getSimpleName();
	/** 最长录像时间（秒） **/
	private static final int MAX_RECORD_SECONDS = 30;
	/** 最短录像时间（秒） **/
	private static final int MIN_RECORD_SECONDS = 2;

	private SurfaceView mPreview;
	private SurfaceHolder mHolder;
	private Button mRecordBtn;
	private Button mSaveBtn;
	private TextView mLeftTimeView;
	private TextView mPressRecordText;

	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	private boolean mIsRecording = false;
	/** Surface是否已创建，创建后才能预览 **/
	private boolean mSurfaceExist = false;
	/** 已录的秒数 **/
	private int mRecordSeconds;
	/** 正在录的文件 **/
	private String mRecordingPath;
	/** 录好的视频 **/
	private String mVideoPath;
	private Handler mHandler = new Handler();

	/**
	 * Counts whole seconds: each run adds one and updates the display, and the 30th run stops
	 * recording instead of rescheduling. A hold of 1.9 seconds therefore ends with mRecordSeconds
	 * at 1.
	 */
	private Runnable mTimeRunnable = new Runnable() {
		@Override
		public void run() {
			mRecordSeconds++;
			showLeftTime();
			if (mRecordSeconds >= MAX_RECORD_SECONDS) {
				stopRecord();
			} else {
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_mediarecorder_layout;
	}

	@Override
	protected void findViewById() {
		findViewById(R.id.localvideo_button).setOnClickListener(this);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.camera_button).setOnClickListener(this);
		mLeftTimeView = (TextView) findViewById(R.id.record_lefttime);
		mPreview = (SurfaceView) findViewById(R.id.record_preview);
		mPressRecordText = (TextView) findViewById(R.id.press_record_text);
		mRecordBtn = (Button) findViewById(R.id.record_button);
		mSaveBtn = (Button) findViewById(R.id.save_button);
		mSaveBtn.setOnClickListener(this);
		mSaveBtn.setEnabled(false);
		// Down starts and up or cancel stops; returning true keeps the gesture, so the up event
		// reaches this listener.
		mRecordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					startRecord();
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					stopRecord();
				}
				return true;
			}
		});
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mHolder = mPreview.getHolder();
		mHolder.addCallback(this);
		// The push-buffer type is needed for camera preview surfaces on older Android versions and
		// ignored on newer ones.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		showLeftTime();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("album_save");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int code, Bundle bundle) {
		super.onReceive(action, code, bundle);
		if ("album_save".equalsIgnoreCase(action)) {
			finish();// 发布成功，就关闭本页面
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping first releases the recorder and relocks the camera before releaseCamera frees
		// it.
		stopRecord();
		releaseCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		mSurfaceExist = true;
		// openCamera may already have run from onResume; its null check keeps a single camera, and
		// this call only adds the preview.
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceExist = false;
		releaseCamera();
	}

	/**
	 * 打开摄像头，Surface已创建时开始预览
	 */
	private void openCamera() {
		// Camera.open throws when the camera cannot be connected. The error is logged and mCamera
		// stays null, which makes startRecord return at once.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
				mCamera.setDisplayOrientation(90);
			} catch (RuntimeException e) {
				LogUtils.e(TAG, "open camera fail: " + e);
				return;
			}
		}
		// Without a surface the camera is held but not previewing; surfaceCreated calls back in to
		// start the preview.
		if (!mSurfaceExist) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			LogUtils.e(TAG, "start preview fail: " + e);
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startRecord() {
		// Guards against a second down event and against recording with no camera.
		if (mIsRecording || mCamera == null) {
			return;
		}
		File dir = new File(ImageLoader.getDCIMPath(mCurrentActivity));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is named after the current time in milliseconds under the app's DCIM path, so
		// each take gets a new file.
		mRecordingPath = new File(dir, System.currentTimeMillis() + ".mp4").getAbsolutePath();
		// The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks it
		// again.
		mCamera.unlock();
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setCamera(mCamera);
		// MediaRecorder needs this order: sources, then output format, then encoders and sizes,
		// then output file and prepare.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// 640 by 480 at 1024 * 1024 = 1,048,576 bits per second, with a 90 degree hint to match
		// the portrait preview set in openCamera.
		mMediaRecorder.setVideoSize(640, 480);
		mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
		mMediaRecorder.setOrientationHint(90);
		mMediaRecorder.setOutputFile(mRecordingPath);
		mMediaRecorder.setPreviewDisplay(mHolder.getSurface());
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			LogUtils.e(TAG, "start record fail: " + e);
			// Frees the recorder and relocks the camera; mIsRecording stays false, so the next
			// press can try again.
			releaseRecorder();
			return;
		}
		mIsRecording = true;
		mRecordSeconds = 0;
		showLeftTime();
		mHandler.postDelayed(mTimeRunnable, 1000);
	}

	private void stopRecord() {
		if (!mIsRecording) {
			return;
		}
		// Cleared first so a second call, such as onPause after the button's up event, returns
		// early.
		mIsRecording = false;
		mHandler.removeCallbacks(mTimeRunnable);
		boolean stopped = true;
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有数据，stop会抛出异常
			stopped = false;
		}
		releaseRecorder();
		// A failed stop and a short take both discard the file. With a minimum of 2, a take
		// stopped after one tick (mRecordSeconds 1) is deleted and the tip is shown.
		if (!stopped || mRecordSeconds < MIN_RECORD_SECONDS) {
			new File(mRecordingPath).delete();
			ToastUtils.showShortToast(mCurrentActivity, R.string.tips_video_capture_short);
		} else {
			// 新录的视频替换之前录的
			if (mVideoPath != null) {
				new File(mVideoPath).delete();
			}
			mVideoPath = mRecordingPath;
			mSaveBtn.setEnabled(true);
		}
		// Reset so the display goes back to the full 00:30.
		mRecordSeconds = 0;
		showLeftTime();
	}

	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
			// Relocks only after a recorder was made, since startRecord unlocked the camera just
			// before creating one.
			if (mCamera != null) {
				mCamera.lock();
			}
		}
	}

	private void showLeftTime() {
		int left = MAX_RECORD_SECONDS - mRecordSeconds;
		// Shows the seconds left as 00:ss, so after 5 ticks it reads 00:25; two digits are enough
		// because the limit is 30.
		mLeftTimeView.setText(String.format(Locale.getDefault(), "00:%02d", left));
		mPressRecordText.setVisibility(mIsRecording ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * 取视频第一帧保存为封面
	 * @return 封面路径，取不到时为""
	 */
	private String saveVideoCapture(String videoPath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			// getFrameAtTime with no argument lets the retriever choose the frame; any failure
			// leaves bitmap null and the method returns an empty path.
			bitmap = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			LogUtils.e(TAG, "get video frame fail: " + e);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (bitmap == null) {
			return "";
		}
		File file = new File(ImageLoader.getDCIMPath(mCurrentActivity), System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (IOException e) {
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.save_button) {
			if (mVideoPath != null) {
				Intent intent = new Intent(this, SendAlbumActivity.class);
				intent.putExtra("album_media_video_path", mVideoPath);
				// The cover path sent here is empty when no frame could be saved.
				intent.putExtra("album_media_video_capture", saveVideoCapture(mVideoPath));
				UIUtils.startActivityWrapper(mCurrentActivity, intent);
			}
		} else if (viewid == R.id.localvideo_button) {
			UIUtils.startActivityWrapper(mCurrentActivity, new Intent(this, LocalVideoListViewActivity.class));
		} else if (viewid == R.id.camera_button) {
			// Switching to photo mode finishes this screen, while opening local videos leaves it
			// on the back stack.
			UIUtils.startActivityWrapper(mCurrentActivity, new Intent(this, CameraActivity.class));
			finish();
		} else if (viewid == R.id.cancel_button) {
			if (mVideoPath != null) {
				// Cancel deletes the kept take before leaving.
				new File(mVideoPath).delete();
			}
			finish();
		}
	}
}
