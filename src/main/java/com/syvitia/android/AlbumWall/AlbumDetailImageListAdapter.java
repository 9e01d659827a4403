/*
 * Adapter that backs the album's photo grid, one cell per URL string, and loads each image into a
 * recycled ImageView through the ImageLoader passed in. The list is held by reference: updateData
 * swaps it, and AlbumDetailActivity.initListView calls notifyDataSetChanged right after.
 */
package com.syvitia.android.AlbumWall;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;

import java.util.List;

public class AlbumDetailImageListAdapter  extends BaseAdapter {
	  private Context context;  
	  private List<String> Image_url_list;
	  private LayoutInflater mInflater;
      private ImageLoader mImageLoader;

	  public AlbumDetailImageListAdapter(Context context,List<String> Image_url_list,ImageLoader imageloader){  
	        this.context = context;  
	        this.Image_url_list=Image_url_list;  
	        this.mImageLoader = imageloader;
	        this.mInflater = LayoutInflater.from(context);
	  }  

	  /**
	   * Only replaces the reference; the grid redraws once the caller calls notifyDataSetChanged.
	   */
	  public void updateData(List<String> Image_url_list){
		   this.Image_url_list=Image_url_list;  
	  }
	
	@Override
	public int getCount() {
		return Image_url_list.size(); 
	}
	
	@Override
	public Object getItem(int position) {
		return Image_url_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder mViewHolder = null;
	
		// A cell is inflated only when there is no recycled view to reuse, and its ImageView is
		// cached in a holder stored as the view's tag.
		if(convertView == null){
			convertView= mInflater.inflate(R.layout.listitem_album_detail_image, null);
			mViewHolder = new ViewHolder();
			mViewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_album_image);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
	
		}

		// For an empty url the recycled ImageView is cleared of whatever image it held before.
		if(!TextUtils.isEmpty(Image_url_list.get(position))){
		    mImageLoader.get(Image_url_list.get(position), mViewHolder.imageView);
		}else{
		    mViewHolder.imageView.setImageDrawable(null);
		}
		
		return convertView;
	
	}
	  class ViewHolder{
		 public ImageView imageView;
	  }
	

}
