/*
 * initData reads the album and the start index, attaches a MediaController and this activity as
 * completion listener, then starts playback. Each completion calls playTrack with the next index,
 * which keeps mCurrentPosition and the title in step with the video. Playback pauses in onPause
 * and is released in onDestroy.
 */
package com.syvitia.android.ui;

import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumTrack;
import com.syvitia.android.teacher.R;

/**
 * 播放视频专辑（extra professional_mediaalbum）的课程，从第current_possition节开始；一节播完接着
 * 播下一节。
 */
public class BDVideoViewPlayingActivity extends BaseActivity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener {

	private VideoView mVideoView;
	private TextView mVideoTitle;
	private MediaAlbum mMediaAlbum;
	private int mCurrentPosition;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_bdvideo_playing;
	}

	@Override
	protected void findViewById() {
		mVideoView = (VideoView) findViewById(R.id.videoview);
		mVideoTitle = (TextView) findViewById(R.id.video_title);
		findViewById(R.id.video_back).setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mMediaAlbum = (MediaAlbum) getIntent().getSerializableExtra("professional_mediaalbum");
		mCurrentPosition = getIntent().getIntExtra("current_possition", 0);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnCompletionListener(this);
		playTrack(mCurrentPosition);
	}

	private void playTrack(int position) {
		// position must be a valid index into the album's tracks, or get throws.
		MediaAlbumTrack track = mMediaAlbum.data.get(position);
		mCurrentPosition = position;
		mVideoTitle.setText(track.getTitle());
		mVideoView.setVideoPath(track.getVideo_url());
		mVideoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Stops after the last track: with 3 tracks, finishing index 2 tests 3 < 3 and plays
		// nothing more.
		if (mCurrentPosition + 1 < mMediaAlbum.data.size()) {
			playTrack(mCurrentPosition + 1);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		// False means BaseActivity registers no receiver and never calls setBroadcastFilter.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_back) {
			finish();
		}
	}
}
