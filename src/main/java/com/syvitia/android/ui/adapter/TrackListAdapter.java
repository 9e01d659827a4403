/*
 * Lists an album's tracks with a title, a duration and a play or pause icon. setAlbumTrackList
 * stores the given list and refreshes. getView picks the icon from the track's
 * isCurrentPlayingTrack flag together with MediaPlayManager's playing state, so the icons change
 * only when the adapter is refreshed after playback starts, stops or moves to another track.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumTrack;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑的课程列表。The track MediaPlayManager is playing shows the pause icon, every other one
 * the play icon.
 */
public class TrackListAdapter extends BaseAdapter {

	private List<MediaAlbumTrack> mTracks = new ArrayList<MediaAlbumTrack>();
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private MediaAlbum mMediaAlbum;

	public TrackListAdapter(Context context, ImageLoader imageLoader, MediaAlbum album) {
		mInflater = LayoutInflater.from(context);
		mImageLoader = imageLoader;
		mMediaAlbum = album;
	}

	public void setAlbumTrackList(List<MediaAlbumTrack> tracks) {
		// Keeps the caller's list itself rather than a copy, so later changes to it show on the
		// next refresh; it must not be null, since getCount calls size() on it.
		mTracks = tracks;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTracks.size();
	}

	@Override
	public MediaAlbumTrack getItem(int position) {
		return mTracks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jz_listitem_track, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.track_title);
			holder.duration = (TextView) convertView.findViewById(R.id.track_dur);
			holder.play = (ImageView) convertView.findViewById(R.id.track_play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MediaAlbumTrack track = mTracks.get(position);
		holder.title.setText(track.getTitle());
		// A null duration shows as 00:00; 125 seconds shows "02:05", and minutes are not capped,
		// so 3725 seconds shows "62:05".
		int seconds = track.getDuration() == null ? 0 : track.getDuration();
		holder.duration.setText(String.format("%02d:%02d", seconds / 60, seconds % 60));
		// The current track shows the play icon while it is paused.
		boolean playing = track.isCurrentPlayingTrack && MediaPlayManager.getInstance().isPlaying();
		holder.play.setImageResource(playing ? R.drawable.jz_audio_pause : R.drawable.jz_audio_play);
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView duration;
		ImageView play;
	}
}
