/*
 * Plays a camera's live stream from the CameraInfo in the "camerainfo" extra, using the same
 * layout as the album player. initData checks for a url, shows the loading bar, sets listeners
 * that hide it when the stream is prepared or fails, and starts the stream. initTitle shows the
 * camera's desc.
 */
package com.syvitia.android.ui;

import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;

/**
 * 观看摄像头直播：用系统播放器播放CameraInfo.url
 * 参数：camerainfo（CameraInfo）
 */
public class VideoViewPlayingActivity extends BaseActivity {

	private VideoView mVideoView;
	private ProgressBar mLoadingView;
	private Button mImageBtnBack;
	private TextView mTitleView;

	private CameraInfo mCameraInfo;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_videoplay_layout;
	}

	@Override
	protected void findViewById() {
		// Runs the BaseActivity binding first, then binds this screen's views.
		super.findViewById();
		mVideoView = (VideoView) findViewById(R.id.videoview);
		mLoadingView = (ProgressBar) findViewById(R.id.firstBar);
		mTitleView = (TextView) findViewById(R.id.video_title);
		mImageBtnBack = (Button) findViewById(R.id.btn_back);
		mImageBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mCameraInfo = (CameraInfo) getIntent().getSerializableExtra("camerainfo");
		// 没有直播地址时无法播放
		if (mCameraInfo == null || TextUtils.isEmpty(mCameraInfo.url)) {
			ToastUtils.showLongToast(this, R.string.camera_videourl_loaderr);
			finish();
			return;
		}
		// Shown before start so the user sees loading until onPrepared or onError hides it.
		mLoadingView.setVisibility(View.VISIBLE);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mLoadingView.setVisibility(View.GONE);
			}
		});
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mLoadingView.setVisibility(View.GONE);
				ToastUtils.showLongToast(VideoViewPlayingActivity.this, R.string.camera_videourl_loaderr);
				// Returning true stops VideoView from showing its own error dialog; only the toast
				// appears and the activity stays open.
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(mCameraInfo.url));
		mVideoView.start();
	}

	@Override
	protected void initTitle() {
		// mCameraInfo is null when the extra was missing, so the title is left unset in that case.
		if (mCameraInfo != null) {
			mTitleView.setText(mCameraInfo.desc);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the stream before the base teardown runs.
		mVideoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter mFilter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
}
