/*
 * Shows the tracks of one media album taken from the fragment arguments and slides a small audio
 * control panel in and out. initData reads the album and, when the shared MediaPlayManager is
 * playing a track of an equal album, hands it this fragment's matching track instance. It then
 * builds the adapter and the two panel animators. Broadcasts of "display_audiopanel_fragment"
 * choose which animator to run, and the animators' end callbacks keep mIsAudioPanelDisplay in step
 * with the panel. Taps on a row either play audio through the manager or open the video player
 * activity.
 */
package com.syvitia.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumTrack;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BDVideoViewPlayingActivity;
import com.syvitia.android.ui.adapter.TrackListAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.ThreadPoolManager;
import com.syvitia.android.utils.UIUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * 专家课堂列表   专家专题列表
 * 
 */
public class ProfessionalClassDetailFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout mAudioPlayPanel;//播放音乐面板
	private ImageView mAudipPlayView;//播放控制
	TrackListAdapter mAdapter;
	/**
	 * Flipped only at the end of an animation, or cleared before audio playback starts, so it can
	 * lag behind the panel's visibility while an animation runs.
	 */
	private boolean mIsAudioPanelDisplay = false;
	/**
	 * Compared with the album's getMedia_type() on every tap; any other value makes row and button
	 * taps do nothing.
	 */
	private static final String MEDIA_TYPE_AUDIO = "audio";
	private static final String MEDIA_TYPE_VIDEO = "video";
	private ObjectAnimator mAnimAudioPanelApperar;//音频面板显示动画
	private ObjectAnimator mAnimAudioPanelDis;//音频面板收起动画
	private ImageLoader mImageLoader;
	PullToRefreshListView mListView;
	private TextView mAudioPanelAlbumTitle;
	private TextView mAudioPanelTrackTitle;
	
	/**
	 * Read from the "media_album" argument and stays null without arguments, yet onClick and
	 * onItemClick call getMedia_type on it, so callers must supply it.
	 */
	private MediaAlbum mMediaAlbum;
	private static final String TAG = ProfessionalClassDetailFragment.class.getSimpleName();
	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_speciallist_layout;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		mListView = (PullToRefreshListView) viewcontainer
				.findViewById(R.id.special_listview);
		mAudioPlayPanel = (RelativeLayout) viewcontainer
				.findViewById(R.id.audio_panel);
		mAudipPlayView = (ImageView) viewcontainer
				.findViewById(R.id.audio_play);
		mAudioPanelAlbumTitle = (TextView) viewcontainer.findViewById(R.id.mediaalbum_title);
		mAudioPanelTrackTitle = (TextView) viewcontainer.findViewById(R.id.mediatrack_title);
		mAudioPlayPanel.setVisibility(View.GONE);
		mAudipPlayView.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {

	}

	/**
	 * Both animators run for 300 ms on translationY and target mAudioPlayPanel, so this must run
	 * after findViewById: appear moves from 180 to 0 and dismiss from 0 to -180.
	 */
	private void initAnimation() {
		mAnimAudioPanelApperar = ObjectAnimator.ofFloat(mAudioPlayPanel,
				"translationY", 180, 0).setDuration(300);
		mAnimAudioPanelApperar.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// The flag turns true only here, so a display broadcast arriving during the 300 ms
				// still passes the !mIsAudioPanelDisplay test and restarts the animation.
				mAudioPlayPanel.setVisibility(View.VISIBLE);
				mIsAudioPanelDisplay = true;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		mAnimAudioPanelDis = ObjectAnimator.ofFloat(mAudioPlayPanel,
				"translationY", 0, -180).setDuration(300);
		mAnimAudioPanelDis.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Clearing the flag lets the next display broadcast animate the panel in again.
				mAudioPlayPanel.setVisibility(View.GONE);
				mIsAudioPanelDisplay = false;
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if(getArguments() != null){
			mMediaAlbum = (MediaAlbum) getArguments().getSerializable("media_album");
		}
		// Runs only when the manager's album equals this one and has a current track; otherwise
		// the manager is left untouched.
		if(MediaPlayManager.getInstance().getMediaAlbum()!=null&&
				MediaPlayManager.getInstance().getMediaAlbum().getCurrentPlayingTrack()!=null&&
				MediaPlayManager.getInstance().getMediaAlbum().equals(mMediaAlbum)){
			MediaAlbumTrack currentTrackTemp =null;
			if(mMediaAlbum.data!=null && mMediaAlbum.data.size()>0){
					// indexOf matches through equals and gives -1 when the playing track is not in
					// this album's list, which leaves currentTrackTemp null and skips the update.
					int index = mMediaAlbum.data.indexOf(MediaPlayManager.getInstance().getMediaAlbum().getCurrentPlayingTrack());
					if(index>-1){
						currentTrackTemp = mMediaAlbum.data.get(index);
					}
				}
				if(currentTrackTemp!=null){
					// Copies the playing flag onto this list's instance so the manager and the
					// adapter work on the same track object.
					currentTrackTemp.isCurrentPlayingTrack = MediaPlayManager.getInstance().getMediaAlbum().getCurrentPlayingTrack().isCurrentPlayingTrack;
					MediaPlayManager.getInstance().updateAlbumAndTrack(mMediaAlbum, currentTrackTemp);
			}
		}
		mImageLoader = new ImageLoader(mCurrentActivity,
				R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		mAdapter = new TrackListAdapter(getActivity(), mImageLoader,mMediaAlbum);
		// Refresh is disabled because the whole album arrives in the arguments, which is why both
		// refresh callbacks below are empty.
		mListView.setMode(PullToRefreshBase.Mode.DISABLED);

		// Set a listener to be invoked when the list should be refreshed.
		PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<RefreshListView> mRefreshListView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RefreshListView> mRefreshListView) {

			}
		};
		mThreadPooManager = ThreadPoolManager.getInstance();
		mListView.setOnRefreshListener(refreshListener);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Tracks are passed only when the list is non-empty; otherwise the adapter keeps what its
		// constructor took from mMediaAlbum.
		if (mMediaAlbum != null && mMediaAlbum.data != null && mMediaAlbum.data.size() > 0) {
			mAdapter.setAlbumTrackList(mMediaAlbum.data);
		}
		initAnimation();

	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("display_audiopanel_fragment");

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);

		// The bundle must be non-null for this action. The panel is shown when display is asked
		// and not yet marked shown, or when forced. In every other case it is dismissed unless
		// is_audio_same is set. For example, isDisplay true while already displayed with isSame
		// false falls into the dismiss branch.
		if (action
				.equalsIgnoreCase("display_audiopanel_fragment")) {
			boolean isDisplay = bundle.getBoolean("is_display_audiopanel");
			boolean isSame = bundle.getBoolean("is_audio_same");
			boolean isforceanimation = bundle
					.getBoolean("is_force_animation");
			boolean isCompleted = bundle.getBoolean("is_completed");
			if ((isDisplay && !mIsAudioPanelDisplay) || isforceanimation) {
				LogUtils.d(TAG, "mAudioPlayPanel.getVisibility() = "+mAudioPlayPanel.getVisibility());
				// initAudioPanel needs the manager's album and its current track to be non-null.
				initAudioPanel(MediaPlayManager.getInstance().getMediaAlbum());
				mAudioPlayPanel.setVisibility(View.VISIBLE);
				mAnimAudioPanelApperar.start();

			} else {
				if (!isSame) {
					mAnimAudioPanelDis.start();
				}
			}
			LogUtils.d(TAG, "MediaPlayManager.getInstance().isPlaying() = "+MediaPlayManager.getInstance().isPlaying() +"\nisforceanimation = "+isforceanimation);
			// A completed track always shows the play icon, whatever isPlaying reports.
			if(isCompleted){
				mAudipPlayView.setImageResource(R.drawable.jz_audio_play);
			}else{
				mAudipPlayView.setImageResource(MediaPlayManager.getInstance()
						.isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
			}
			
			// Redraws the rows so they pick up the manager's new playing state.
			mAdapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.audio_play) {
			// Only audio albums toggle playback here. The icon is re-read after the toggle so it
			// shows the manager's actual state.
			if(mMediaAlbum.getMedia_type().equals(MEDIA_TYPE_AUDIO)){
				if (MediaPlayManager.getInstance().isPlaying()) {
					MediaPlayManager.getInstance().pause();
				} else {
	
					MediaPlayManager.getInstance().start();
				}
				mAudipPlayView.setImageResource(MediaPlayManager.getInstance()
						.isPlaying() ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
				// 更新状态
				mAdapter.notifyDataSetChanged();
			}else if (mMediaAlbum.getMedia_type().equals(MEDIA_TYPE_VIDEO)){
			}
			
		}
	}

	/**
	 * Fills the panel from the given album; a null album or a null current track throws
	 * NullPointerException here.
	 */
	private void initAudioPanel(MediaAlbum album) {
		mAudipPlayView.setImageResource(MediaPlayManager.getInstance()
				.isPlaying() ? R.drawable.jz_audio_pause
				: R.drawable.jz_audio_play);
		mAudioPanelAlbumTitle.setText(album.getTitle());
		mAudioPanelTrackTitle.setText(album.getCurrentPlayingTrack().getTitle());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Adapter indexes are the list position minus one, offsetting the list's leading row, so
		// tapping position 1 selects item 0.
		if(mAdapter.getItem(position-1) != null){
			if(mMediaAlbum.getMedia_type().equals(MEDIA_TYPE_AUDIO)){
				// Clearing the flag first lets a later display broadcast pass the
				// !mIsAudioPanelDisplay check and replay the appear animation.
				mIsAudioPanelDisplay = false;
				MediaPlayManager.getInstance().play(mMediaAlbum, mAdapter.getItem(position-1));
			}else if(mMediaAlbum.getMedia_type().equals(MEDIA_TYPE_VIDEO)){
					// Audio playing through the manager is paused before the video screen opens.
					if(MediaPlayManager.getInstance().isPlaying()){
						MediaPlayManager.getInstance().pause();
					}
					startBDVideoViewPlayingActivity(mMediaAlbum,position-1);
			}
		}
	
	}
	

	/**
	 * The extra keys, including the spelling "current_possition", are what the player activity has
	 * to read; position is already an adapter index.
	 */
	private void startBDVideoViewPlayingActivity(MediaAlbum mAlbum ,int position) {
		Intent intent = new Intent(mCurrentActivity,BDVideoViewPlayingActivity.class);
		intent.putExtra("professional_mediaalbum", mAlbum);
		intent.putExtra("current_possition", position);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}
}
