/*
 * Plays the video named by the "video_path" extra in a VideoView with a MediaController. initData
 * chooses what to do from the network state: play at once, ask in a dialog, or toast and finish.
 * playVideo shows the loading bar, and onPrepared or onError hides it. onPause pauses the video
 * and onDestroy stops playback.
 */
package com.syvitia.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.syvitia.android.AppContext;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;

/**
 * 播放相册中的视频
 * 传入：video_path 视频地址（album_title、album_describe、album_media_video 同时传入）
 * wifi下直接播放；移动网络下设置中打开了"移动网络下载视频"才直接播放，否则先询问。
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	private VideoView mVideoView;
	private ProgressBar mLoadingBar;
	private Button mBackBtn;
	/**
	 * Set once in initData and read by playVideo, which may run later from the dialog's continue
	 * button.
	 */
	private String mVideoPath;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_videoplay_layout;
	}

	@Override
	protected void findViewById() {
		mVideoView = (VideoView) findViewById(R.id.videoview);
		mLoadingBar = (ProgressBar) findViewById(R.id.firstBar);
		mBackBtn = (Button) findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mVideoPath = getIntent().getStringExtra("video_path");
		// A missing or empty path finishes before any listener is set or any network check runs.
		if (TextUtils.isEmpty(mVideoPath)) {
			ToastUtils.showLongToast(mCurrentActivity, R.string.video_playerror);
			finish();
			return;
		}
		mVideoView.setMediaController(new MediaController(mCurrentActivity));
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnErrorListener(this);
		// Wifi always plays; mobile data plays only when the video switch setting is on. For
		// example, on mobile data with the setting off the check fails, hasNetwork is true, and
		// the dialog asks.
		if (NetUtils.isConnectedWifi(mCurrentActivity) || (NetUtils.isConnectedMobile(mCurrentActivity)
				&& AppContext.getInstance().mSettingManager.getVideoSwitchState())) {
			playVideo();
		} else if (NetUtils.hasNetwork(mCurrentActivity)) {
			showUseMobileNetDialog();
		} else {
			ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
			finish();
		}
	}

	private void playVideo() {
		// The bar stays visible until onPrepared or onError hides it.
		mLoadingBar.setVisibility(View.VISIBLE);
		mVideoView.setVideoPath(mVideoPath);
		mVideoView.start();
	}

	private void showUseMobileNetDialog() {
		// The dialog cannot be cancelled, so the user must choose: continue calls playVideo,
		// dismiss finishes the activity.
		new AlertDialog.Builder(mCurrentActivity)
				.setTitle(R.string.dialog_title_tips)
				.setMessage(R.string.tips_use_mobile_net_playvedio)
				.setPositiveButton(R.string.btn_dialog_goon_play, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						playVideo();
					}
				})
				.setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setCancelable(false)
				.create().show();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mLoadingBar.setVisibility(View.GONE);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		mLoadingBar.setVisibility(View.GONE);
		ToastUtils.showLongToast(mCurrentActivity, R.string.video_playerror);
		// Returning true marks the error as handled, so VideoView shows no error dialog of its own
		// and the toast is the only message. The activity stays open.
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses whenever the activity leaves the foreground; onDestroy releases playback.
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}
}
