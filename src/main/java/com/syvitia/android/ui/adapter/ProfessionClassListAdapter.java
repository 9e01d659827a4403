/*
 * Holds MediaAlbum rows in one list. setAlbumList replaces the list and appendAlbumList extends
 * it, skipping albums already present and re-sorting by cp_media_album_id from largest to
 * smallest. That order is what lets getSmallestMediaId read the last row, and getView shows each
 * album's cover, title and author.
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
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 专家课堂的专辑列表，最新的在前（cp_media_album_id大的在前），每个专辑一行。
 */
public class ProfessionClassListAdapter extends BaseAdapter {

	public List<MediaAlbum> mAllMediaAlbums = new ArrayList<MediaAlbum>();
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;

	public ProfessionClassListAdapter(Context context, ImageLoader imageLoader) {
		mInflater = LayoutInflater.from(context);
		mImageLoader = imageLoader;
	}

	public void setAlbumList(List<MediaAlbum> albums) {
		mAllMediaAlbums.clear();
		// Goes through appendAlbumList so a replaced list is sorted and refreshed the same way; a
		// null list leaves it empty but still refreshes.
		appendAlbumList(albums);
	}

	/**
	 * Adds the albums not shown yet and refreshes the list; null adds nothing.
	 */
	public void appendAlbumList(List<MediaAlbum> albums) {
		if (albums != null) {
			for (MediaAlbum album : albums) {
				// Albums already present are found with MediaAlbum.equals, which decides whether a
				// reloaded album is added a second time.
				if (!mAllMediaAlbums.contains(album)) {
					mAllMediaAlbums.add(album);
				}
			}
			Collections.sort(mAllMediaAlbums, new Comparator<MediaAlbum>() {
				@Override
				public int compare(MediaAlbum lhs, MediaAlbum rhs) {
					// Putting rhs before lhs gives descending order: ids 5, 9, 7 become 9, 7, 5.
					return rhs.cp_media_album_id.compareTo(lhs.cp_media_album_id);
				}
			});
		}
		notifyDataSetChanged();
	}

	public void clear() {
		mAllMediaAlbums.clear();
		notifyDataSetChanged();
	}

	/**
	 * @return the smallest cp_media_album_id shown, 0 when the list is empty
	 */
	public long getSmallestMediaId() {
		// The last row holds the smallest id only because appendAlbumList keeps the list sorted
		// descending; the Long id is unboxed into the returned long.
		return mAllMediaAlbums.size() > 0 ? mAllMediaAlbums.get(mAllMediaAlbums.size() - 1).cp_media_album_id : 0;
	}

	@Override
	public int getCount() {
		return mAllMediaAlbums.size();
	}

	@Override
	public MediaAlbum getItem(int position) {
		return mAllMediaAlbums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.jz_listitem_professionalclass, parent, false);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.pc_cover);
			holder.title = (TextView) convertView.findViewById(R.id.pc_title);
			holder.author = (TextView) convertView.findViewById(R.id.pc_author);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MediaAlbum album = mAllMediaAlbums.get(position);
		mImageLoader.get(album.getCover_url(), holder.cover);
		holder.title.setText(album.getTitle());
		holder.author.setText(album.getAuthor());
		return convertView;
	}

	static class ViewHolder {
		ImageView cover;
		TextView title;
		TextView author;
	}
}
