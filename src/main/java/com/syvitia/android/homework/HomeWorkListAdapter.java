/*
 * Renders each Task in a list as a row showing an optional first image, the title, the content,
 * the creation date, the completed and uncompleted counts and a delete button. The list reference
 * comes from the constructor or from updateList and is read directly by getCount and getView, so
 * changes the owner makes to it appear after notifyDataSetChanged. Delete clicks go back to
 * HomeWorkListActivity.handleDeleteHomeWork with the row position.
 */
package com.syvitia.android.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.homework.object.Task;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.TimeUtils;

import java.util.List;

public class HomeWorkListAdapter extends BaseAdapter {
	
	private Context mcontext;
	private ImageLoader mImageLoader;
	private List<Task> mlist;
    private LayoutInflater mInflater;
    private HomeWorkListActivity mActivity;

	public HomeWorkListAdapter(Context context, List<Task> list,ImageLoader mImageLoader,HomeWorkListActivity Activity) {
		// The list reference is stored as given, with no copy, so HomeWorkListActivity and the
		// adapter share the same task_list.
		this.mcontext = context;
		this.mlist = list;
		this.mImageLoader = mImageLoader;
		this.mActivity = Activity;
		
		mInflater = LayoutInflater.from(mcontext);
	}
	
	public void updateList(List<Task> list)
	{
		this.mlist = list;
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
		// Row ids are simply positions, so a row's id changes when a row above it is removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are inflated only when no recycled view is passed in; the ViewHolder kept in the
		// view's tag saves repeated findViewById lookups.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.listitem_homework,null);
			viewHolder = new ViewHolder();
			viewHolder.iv_task_image = (ImageView) convertView.findViewById(R.id.iv_task_image);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_task_title);
			viewHolder.tv_publish_date = (TextView) convertView.findViewById(R.id.tv_task_date);
			viewHolder.tv_task_content = (TextView) convertView.findViewById(R.id.tv_task_content);
			viewHolder.tv_finish = (TextView) convertView.findViewById(R.id.tv_number_finish);
			viewHolder.tv_unfinish = (TextView) convertView.findViewById(R.id.tv_number_unfinish);
			viewHolder.tv_delete = (TextView) convertView.findViewById(R.id.tv_task_delete);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Task task = mlist.get(position);
		if(task != null)
		{
			List<String> images_url = task.getimages();
			// Only the first image URL is shown; with null or empty images the view is hidden, so
			// a recycled row doesn't keep an earlier picture.
			if(images_url != null && images_url.size() > 0)
			{
				viewHolder.iv_task_image.setVisibility(View.VISIBLE);
				mImageLoader.get(images_url.get(0), viewHolder.iv_task_image);
			} else {
				viewHolder.iv_task_image.setVisibility(View.GONE);
			}
			
			viewHolder.tv_title.setText(task.getTitle());
			viewHolder.tv_task_content.setText(task.getcontent());
			// Cleared first because views are recycled. It stays blank when the time is zero or
			// less, or when getting or formatting it throws, which includes a null Long failing to
			// unbox.
			viewHolder.tv_publish_date.setText("");
			try {
				Long time = task.getcreattime();
				if(time > 0){
					String stime = TimeUtils.TimeStempTODate(time, "yyyy-MM-dd");
					viewHolder.tv_publish_date.setText(stime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			int finish = task.getCompleted();
			viewHolder.tv_finish.setText(finish+"人完成");
			
			int unfinish = task.getUncompleted();
			viewHolder.tv_unfinish.setText(unfinish+"人未完成");
			
			// The position is stored on the delete view and read back in handleDelete, which is
			// how the click knows its row after the view has been recycled.
			viewHolder.tv_delete.setTag(position);
			viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleDelete(v);
				}
			});
		}
		
		return convertView;
	}
	
	private class ViewHolder {
		public ImageView iv_task_image;
		
		public TextView tv_title;
		public TextView tv_publish_date;
		public TextView tv_task_content;
		public TextView tv_finish;
		public TextView tv_unfinish;
		public TextView tv_delete;
		
	}
	
	public void handleDelete(View v)
	{
		// getView always sets this tag to an Integer, so the cast holds for views made by this
		// adapter.
		int pos = (Integer) v.getTag();
		mActivity.handleDeleteHomeWork(pos);
	}
	
}
