/*
 * Drives the back camera for a capture screen: uiResume opens it, configCamera picks sizes and
 * focus and reports the preview box, startCameraPreview binds it to a surface, startImageCapture
 * shoots, and uiPause releases it. Each of these returns early or reports failure while mCamera is
 * null, so a failed open leaves capture reporting failure. JPEG data from the capture callback is
 * downsampled, rotated and written to the DCIM directory on a ThreadPoolManager thread, and the
 * outcome goes back to the screen through mHandler.
 */
package com.syvitia.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.syvitia.android.AppContext;
import com.syvitia.android.ui.CameraActivity;
import com.syvitia.android.ui.widget.MediaRecordGlSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照控制器：打开后置摄像头、预览、拍照并把照片保存到相册目录。
 * 结果通过Handler发给CameraActivity：WHAT_SET_PREVIEW_IMAGE(arg1宽, arg2高)、
 * WHAT_SET_CAPTURE_IAMGE(obj为照片路径)、WHAT_SET_CAPTURE_IAMGE_FAIL。
 */
public class CameraControler {
	private static final String TAG = CameraControler.class.getSimpleName();
	/** 保存照片的最大边长 **/
	private static final int MAX_PICTURE_SIZE = 1280;

	private Handler mHandler;
	private Activity mActivity;
	private Camera mCamera;
	/**
	 * Set after each startPreview and cleared in uiPause, so stopPreview is only called on a
	 * camera that is previewing.
	 */
	private boolean mIsPreviewing = false;
	/** 界面的旋转角度(0/90/180/270)，决定照片的旋转 **/
	private int mOrientation = 0;

	/** 本次拍摄保存的全部照片路径 **/
	public List<String> mAllPicPaths = new ArrayList<String>();

	/**
	 * Messages are sent to handler from pool threads as well as the caller's thread; it delivers
	 * them on its own looper.
	 */
	public CameraControler(Handler handler, Activity activity) {
		mHandler = handler;
		mActivity = activity;
	}

	/**
	 * 界面恢复时打开摄像头
	 */
	public void uiResume(MediaRecordGlSurfaceView surfaceView) {
		surfaceView.onResume();
		if (mCamera == null) {
			try {
				// Camera.open() with no id takes the first back-facing camera; if it throws,
				// mCamera stays null, later calls see no camera, and the next uiResume tries
				// again.
				mCamera = Camera.open();
			} catch (RuntimeException e) {
				LogUtils.e(TAG, "open camera fail: " + e);
			}
		}
	}

	/**
	 * 界面暂停时释放摄像头，其他应用才能使用
	 */
	public void uiPause(MediaRecordGlSurfaceView surfaceView) {
		surfaceView.onPause();
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			// Clearing both fields lets uiResume open a fresh camera and keeps startCameraPreview
			// from stopping a released one.
			mCamera = null;
			mIsPreviewing = false;
		}
	}

	/**
	 * 设置照片格式和预览大小，并通知界面按预览的比例调整SurfaceView
	 */
	public void configCamera(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setPictureFormat(ImageFormat.JPEG);
		// Preview and picture sizes both come from getBestSize; a null result leaves the camera's
		// default size in place.
		Camera.Size previewSize = getBestSize(parameters.getSupportedPreviewSizes());
		if (previewSize != null) {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
		}
		Camera.Size pictureSize = getBestSize(parameters.getSupportedPictureSizes());
		if (pictureSize != null) {
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		mCamera.setParameters(parameters);
		// 竖屏预览，后置摄像头的图像要转90度
		mCamera.setDisplayOrientation(90);
		if (previewSize != null) {
			int width = AppContext.mScreenWidth;
			// After the 90 degree display rotation the camera's width runs along the screen's
			// height, so the view height is screenWidth * previewWidth / previewHeight; a
			// 1080-wide screen with a 1920x1080 preview gives 1080 * 1920 / 1080 = 1920.
			int height = width * previewSize.width / previewSize.height;
			mHandler.obtainMessage(CameraActivity.WHAT_SET_PREVIEW_IMAGE, width, height).sendToTarget();
		}
	}

	/**
	 * 在holder上开始预览
	 */
	public void startCameraPreview(SurfaceHolder holder) {
		if (mCamera == null) {
			return;
		}
		try {
			// When the surface changes during preview, the preview is stopped before the display
			// is re-bound and started again.
			if (mIsPreviewing) {
				mCamera.stopPreview();
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
			mIsPreviewing = true;
		} catch (IOException e) {
			LogUtils.e(TAG, "start preview fail: " + e);
		}
	}

	/**
	 * 拍照，照片在后台线程保存
	 */
	public void startImageCapture() {
		if (mCamera == null) {
			// Without a camera the failure is reported at once, so the screen still gets a result
			// message.
			mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE_FAIL);
			return;
		}
		try {
			// Only the JPEG callback is registered; shutter and raw callbacks are null.
			mCamera.takePicture(null, null, mJpegCallback);
		} catch (RuntimeException e) {
			LogUtils.e(TAG, "take picture fail: " + e);
			mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE_FAIL);
		}
	}

	public void setDefautOrientation(int orientation) {
		mOrientation = orientation;
	}

	private Camera.PictureCallback mJpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			// 拍照后预览会停止，重新开始
			if (mCamera != null) {
				mCamera.startPreview();
				mIsPreviewing = true;
			}
			// The rotation is fixed here, before the pool task runs, so a later
			// setDefautOrientation does not affect this picture; mOrientation 270 gives (90 + 270)
			// % 360 = 0, meaning no rotation.
			final int rotation = (90 + mOrientation) % 360;
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					// Decoding and file writing happen on the pool thread, off the camera
					// callback.
					String path = savePicture(data, rotation);
					if (path != null) {
						// The list is appended from pool threads, so readers of mAllPicPaths need
						// to lock on it too.
						synchronized (mAllPicPaths) {
							mAllPicPaths.add(path);
						}
						mHandler.obtainMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE, path).sendToTarget();
					} else {
						mHandler.sendEmptyMessage(CameraActivity.WHAT_SET_CAPTURE_IAMGE_FAIL);
					}
				}
			});
		}
	};

	/**
	 * 解码、旋转、压缩后保存到相册目录
	 * @return 照片路径，失败时为null
	 */
	private String savePicture(byte[] data, int rotation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		// Doubles the sample until both sides fit MAX_PICTURE_SIZE; a 4000x3000 JPEG goes 1, then
		// 2 (2000 still too wide), then 4, decoding to about 1000x750.
		while (options.outWidth / sample > MAX_PICTURE_SIZE || options.outHeight / sample > MAX_PICTURE_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null) {
			return null;
		}
		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// createBitmap can hand back the same object, so the source is recycled only when a
			// new bitmap was made.
			if (rotated != bitmap) {
				bitmap.recycle();
			}
			bitmap = rotated;
		}
		File dir = new File(ImageLoader.getDCIMPath(mActivity));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The file is named by the current time in milliseconds with a .jpg suffix.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogUtils.e(TAG, "save picture fail: " + e);
			return null;
		} finally {
			// The bitmap is recycled on both the success and failure paths; only the path string
			// leaves this method.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 不超过屏幕高度的最大尺寸
	 */
	private Camera.Size getBestSize(List<Camera.Size> sizes) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		Camera.Size best = null;
		// The limit is the screen's long edge whatever the orientation, because the camera's width
		// lies along it after the 90 degree rotation.
		int limit = Math.max(AppContext.mScreenWidth, AppContext.mScreenHeight);
		for (Camera.Size size : sizes) {
			if (size.width <= limit && (best == null || size.width > best.width)) {
				best = size;
			}
		}
		// If every listed size is wider than the limit, the first listed size is used.
		return best != null ? best : sizes.get(0);
	}
}
