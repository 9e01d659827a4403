/*
 * Renders the content items of a homework task, choosing for each item among text, voice, picture,
 * video and flowers layouts inside one reused row. getView looks up the holder, hides the widgets
 * the type does not use and fills in the rest. Remote images go through the supplied ImageLoader,
 * local picture paths are decoded from disk by getDiskBitmap, and local video thumbnails go
 * through the application's image fetcher. The backing list can be swapped with updateListItem.
 */
package com.syvitia.android.homework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.homework.object.TaskContent;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.RoundedImageView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.UIUtils;

import java.io.File;
import java.util.List;

public class TaskContentListAdapter extends BaseAdapter {

	private Context mcontext;
	private List<TaskContent> mlist;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public TaskContentListAdapter(Context context, List<TaskContent> list, ImageLoader imageLoader) {
		mcontext = context;
		mlist = list;
		mImageLoader = imageLoader;

		mInflater = LayoutInflater.from(mcontext);
	}

	/**
	 * Only replaces the reference; rows show the new items once notifyDataSetChanged is called on
	 * the adapter.
	 */
	public void updateListItem(List<TaskContent> list) {
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_task_content, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_avatar = (RoundedImageView) convertView.findViewById(R.id.iv_setting_avatar);
			viewHolder.tv_task_text = (TextView) convertView.findViewById(R.id.tv_task_text);
			viewHolder.iv_task_img = (ImageView) convertView.findViewById(R.id.tv_task_img);
			viewHolder.tv_task_mark = (TextView) convertView.findViewById(R.id.tv_task_mark);
			viewHolder.rl_task_video = (RelativeLayout) convertView.findViewById(R.id.rl_video);
			viewHolder.tv_task_video_imag = (ImageView) convertView.findViewById(R.id.video_img); 
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are inflated with a null parent, which drops the layout's root parameters, so full
		// width and content height are set explicitly on every bind.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		convertView.setLayoutParams(lp);

		TaskContent con = mlist.get(position);
		String type = con.getType();
		
		// Each branch sets visibility on every widget it touches, because the row may be recycled
		// from a different type; a type that matches no branch leaves the row as it was last
		// bound.
		if (type.equals("text")) {
			viewHolder.tv_task_text.setText(con.getContent());
			viewHolder.tv_task_text.setVisibility(View.VISIBLE);
			viewHolder.iv_task_img.setVisibility(View.INVISIBLE);
			viewHolder.tv_task_mark.setVisibility(View.INVISIBLE);
			viewHolder.rl_task_video.setVisibility(View.INVISIBLE);
			
		} else if (type.equals("voice")) {
			viewHolder.tv_task_text.setVisibility(View.INVISIBLE);
			viewHolder.rl_task_video.setVisibility(View.INVISIBLE);
			
			viewHolder.iv_task_img.setVisibility(View.VISIBLE);
			// Voice items show a fixed audio icon and put the item's imark in the mark text; the
			// content field is not used for them.
			viewHolder.iv_task_img.setImageResource(R.drawable.audio);
			viewHolder.tv_task_mark.setVisibility(View.VISIBLE);
			viewHolder.tv_task_mark.setText(con.getImark());
			
		} else if (type.equals("picture")) {
			viewHolder.tv_task_text.setVisibility(View.INVISIBLE);
			viewHolder.tv_task_mark.setVisibility(View.INVISIBLE);
			viewHolder.rl_task_video.setVisibility(View.INVISIBLE);
			
			viewHolder.iv_task_img.setVisibility(View.VISIBLE);
			// The placeholder is set first, so a recycled row does not keep the previous item's
			// image while the real one loads or if loading fails.
			UIUtils.setImageViewSize(viewHolder.iv_task_img, 600, 300, 300);
			viewHolder.iv_task_img.setImageResource(R.drawable.albumbrower_thumbnail);
			String url = con.getContent();
			Log.i("HOME", "-------content adapter picture-----url------- " + url);
			
			// Any string containing "http" is fetched through ImageLoader; anything else, such as
			// /sdcard/a.jpg, is treated as a local file path.
			if(url.contains("http")){
				mImageLoader.get(url, viewHolder.iv_task_img);
			}else{
				Bitmap bitmap = getDiskBitmap(url);
				// On a null result the placeholder set above stays; otherwise the view is resized
				// from the decoded bitmap's own dimensions.
				if(bitmap != null){
					UIUtils.setImageViewSize(viewHolder.iv_task_img, bitmap.getHeight(), bitmap.getWidth(), 300);
					viewHolder.iv_task_img.setImageBitmap(bitmap);
				}
			}
			
		} else if (type.equals("video")) {
			viewHolder.tv_task_text.setVisibility(View.INVISIBLE);
			viewHolder.tv_task_mark.setVisibility(View.INVISIBLE);
			viewHolder.iv_task_img.setVisibility(View.INVISIBLE);
			viewHolder.rl_task_video.setVisibility(View.VISIBLE);
			
			UIUtils.setImageViewSize(viewHolder.tv_task_video_imag, 400, 300, 300);
			// For videos the imark field holds the thumbnail location, not the content.
			String pic_url = con.getImark();
			Log.i("HOME", "-------content adapter video-----url------- " + pic_url);
			if (pic_url != null && pic_url.length() > 0) {
				if(pic_url.contains("http")){
					mImageLoader.get(pic_url, viewHolder.tv_task_video_imag);
				}else{
					AppContext.getInstance().mImageFetcher.loadImage(pic_url, viewHolder.tv_task_video_imag, R.drawable.photo_thumbnail);
				}
			} else {
				viewHolder.tv_task_video_imag.setImageResource(R.drawable.image_in_loading);
			}
			
		} else if (type.equals("flowers")) {
			viewHolder.tv_task_text.setVisibility(View.INVISIBLE);
			viewHolder.tv_task_mark.setVisibility(View.INVISIBLE);
			viewHolder.rl_task_video.setVisibility(View.INVISIBLE);
			
			viewHolder.iv_task_img.setVisibility(View.VISIBLE);
			
			String snum = con.getContent();
			if (snum != null && snum.length() > 0) {
				// A content of "3" selects flower_3; values outside 1 to 5 hit the default and
				// leave whatever image the view already had, and non-numeric text makes parseInt
				// throw NumberFormatException.
				int inum = Integer.parseInt(snum);
				switch (inum) {
					case 1:
						viewHolder.iv_task_img.setImageResource(R.drawable.flower_1);
						break;
					case 2:
						viewHolder.iv_task_img.setImageResource(R.drawable.flower_2);
						break;
					case 3:
						viewHolder.iv_task_img.setImageResource(R.drawable.flower_3);
						break;
					case 4:
						viewHolder.iv_task_img.setImageResource(R.drawable.flower_4);
						break;
					case 5:
						viewHolder.iv_task_img.setImageResource(R.drawable.flower_5);
						break;
	
					default:
						break;
				}
			}
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView iv_task_img;
		public RoundedImageView iv_avatar;
		public TextView tv_task_mark;
		public TextView tv_task_text;
		public RelativeLayout rl_task_video;
		public ImageView tv_task_video_imag;  //视频时用到的
	}

    /**
     * Returns null when the file is absent, when BitmapFactory cannot decode it, or when any
     * exception is raised, since the catch discards it; the whole file is decoded at full size.
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }
        return bitmap;
    }

}
