/*
 * Runs one MediaStore query over external videos for id, title, file path, duration and size,
 * newest modified first, and turns each cursor row into a Video. The list is built fresh on each
 * call and is empty when the query returns no cursor or no rows.
 */
package com.syvitia.android.localvideo;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 从MediaStore读取手机上的视频，新的在前
 */
public class VideoProvider implements AbstructProvider {
	private Context context;

	public VideoProvider(Context context) {
		this.context = context;
	}

	@Override
	public List<Video> getList() {
		List<Video> list = new ArrayList<Video>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
						MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
						MediaStore.Video.Media.SIZE }, null, null,
				MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		// query can return null, for example when the provider is unavailable; the method then
		// returns the empty list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Each column is in the projection above, so the lookup finds it.
				int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
				String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
				String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
				long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
				long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				list.add(new Video(id, title, path, duration, size));
			}
			cursor.close();
		}
		return list;
	}
}
