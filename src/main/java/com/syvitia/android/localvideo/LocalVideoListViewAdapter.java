/*
 * Feeds a ListView with the phone's videos, one row per Video showing title, mm:ss duration,
 * formatted size and a thumbnail. Thumbnails load lazily: the first time a path is bound, a null
 * placeholder goes into the cache and an AsyncTask asks the activity for the bitmap off the main
 * thread. When a bitmap arrives, the cache is updated and the list redrawn, so the rows bind again
 * from the cache.
 */
package com.syvitia.android.localvideo;

import android.os.AsyncTask;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地视频列表：缩略图、标题、时长、大小。缩略图由LocalVideoListViewActivity在后台取第一帧
 */
public class LocalVideoListViewAdapter extends BaseAdapter {
	private LocalVideoListViewActivity mActivity;
	/**
	 * Shared with the caller; getCount and getView read it on each call, so changes show after
	 * notifyDataSetChanged.
	 */
	private List<Video> mVideos;
	private LayoutInflater mInflater;
	/** 已取到的缩略图，按视频路径 **/
	private Map<String, LoadedImage> mThumbnails = new HashMap<String, LoadedImage>();

	public LocalVideoListViewAdapter(LocalVideoListViewActivity activity, List<Video> videos) {
		mActivity = activity;
		mVideos = videos;
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public int getCount() {
		return mVideos.size();
	}

	@Override
	public Object getItem(int position) {
		return mVideos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_localvideo, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.video_img);
			holder.title = (TextView) convertView.findViewById(R.id.video_title);
			holder.time = (TextView) convertView.findViewById(R.id.video_time);
			holder.size = (TextView) convertView.findViewById(R.id.video_size);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Video video = mVideos.get(position);
		holder.title.setText(video.getTitle());
		// Duration is in milliseconds and integer division drops the rest, e.g. 125500 ms gives
		// 125 s and "02:05"; minutes are not wrapped, so 3725 s shows "62:05".
		long seconds = video.getDuration() / 1000;
		holder.time.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
		holder.size.setText(Formatter.formatFileSize(mActivity, video.getSize()));
		LoadedImage thumbnail = mThumbnails.get(video.getPath());
		if (thumbnail != null && thumbnail.getBitmap() != null) {
			holder.image.setImageBitmap(thumbnail.getBitmap());
		} else {
			holder.image.setImageResource(R.drawable.photo_thumbnail);
			// Only a path with no entry at all starts a load; a pending placeholder or a finished
			// load with a null bitmap keeps the default picture and is not fetched again.
			if (thumbnail == null) {
				// 先占位，取图期间不重复取
				mThumbnails.put(video.getPath(), new LoadedImage(null));
				new LoadThumbnailTask().execute(video.getPath());
			}
		}
		return convertView;
	}

	private class LoadThumbnailTask extends AsyncTask<String, Void, LoadedImage> {
		private String mPath;

		@Override
		protected LoadedImage doInBackground(String... params) {
			// Kept in a field because onPostExecute gets only the result and needs the path to key
			// the cache.
			mPath = params[0];
			return new LoadedImage(mActivity.getVideoThumbnail(mPath));
		}

		@Override
		protected void onPostExecute(LoadedImage result) {
			// Stored even without a bitmap, which marks the path as done; the list is redrawn only
			// when there is something new to show.
			mThumbnails.put(mPath, result);
			if (result.getBitmap() != null) {
				notifyDataSetChanged();
			}
		}
	}

	static class ViewHolder {
		ImageView image;
		TextView title, time, size;
	}
}
