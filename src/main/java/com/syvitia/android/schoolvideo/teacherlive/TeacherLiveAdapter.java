/*
 * Binds TeacherLiveEntity items to list rows showing title, thumbnail, status text, school and
 * time range, and reuses inflated rows through HolderView tags. addTeacherLiveList replaces the
 * list wholesale and deleteTeacherLiveList shrinks it, each followed by notifyDataSetChanged. A
 * delete icon appears only on rows whose teacher id equals the current account's user id, and
 * clicking it hands the row position to the fragment's DeleteLive.
 */
package com.syvitia.android.schoolvideo.teacherlive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class TeacherLiveAdapter extends BaseAdapter{
	public ImageLoader mImageLoader;
	private LayoutInflater mInflater;
	private Context mContext;
	private List<TeacherLiveEntity> mlist;
	/**
	 * Read once in the constructor, so a later account change is not seen by this adapter.
	 */
	private  Account mAccount;
    private TeacherLiveFragment mfragment;
    
	public TeacherLiveAdapter(Context context, ImageLoader imageLoader,TeacherLiveFragment fragment)
	{
		mContext = context;
		mfragment = fragment;
		mlist = new ArrayList<TeacherLiveEntity>();
		mImageLoader = imageLoader;
		mInflater = LayoutInflater.from(mContext);
		mAccount = AppContext.getInstance().mAccountManager
				.getCurrentAccount();

	}		
	
	public void addTeacherLiveList(List<TeacherLiveEntity> list)
	{
		// A null list is ignored and keeps the current rows; otherwise the old rows are cleared
		// before the new ones are added.
		if(list == null)
			return;
		
		mlist.clear();
		mlist.addAll(list);
        notifyDataSetChanged();
	}

	public void deleteTeacherLiveList(TeacherLiveEntity entity) {
		if(entity == null)
			return;
		
			// List.remove uses equals, which TeacherLiveEntity does not override, so it removes
			// only the same instance held in the list, and only its first occurrence.
			mlist.remove(entity);		
			notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return mlist.size(); // 先不判断
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, so ids shift when rows are removed.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		HolderView holder;	
		
		if (convertView != null) {
			holder = (HolderView) convertView.getTag();
		} else {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.listitem_teacherlive, null);
			holder.status = (TextView)convertView.findViewById(R.id.iv_live_status); // 直播状态
			holder.thumbnail = (ImageView)convertView.findViewById(R.id.iv_live_thumbnail);//截图
			holder.title = (TextView) convertView.findViewById(R.id.tv_live_title);
			holder.live_school = (TextView) convertView.findViewById(R.id.tv_live_school);//直播学校
			holder.live_delete = (ImageView) convertView.findViewById(R.id.iv_live_delete);// 删除图片
			holder.live_time = (TextView) convertView.findViewById(R.id.tv_live_time);//直播起始时间
			convertView.setTag(holder);
		}
		
		TeacherLiveEntity entity = mlist.get(position);

		if (entity != null) {
			holder.title.setText(entity.getName()); //设置直播主题
			String thumbnail = entity.getThumbnail();
			Drawable drawable = mContext.getResources().getDrawable(R.drawable.camera_thumbnail);
			mImageLoader.get(thumbnail, holder.thumbnail,drawable);
			
			String status = entity.getStatus();
			
			if(status.equalsIgnoreCase("ready")){ // 设置直播状态
				holder.status.setText("尚未开始");
			}else if(status.equalsIgnoreCase("online")){
				holder.status.setText("直播中");
			}else if(status.equalsIgnoreCase("offline")){
				holder.status.setText("无视频源");
			}else if(status.equalsIgnoreCase("expired")){
				holder.status.setText("已过期");
			}
			holder.live_school.setText(entity.getSchool_name()); // 设置直播的学校
			int teacher_id = entity.getTeacher_id();
			// Reset to hidden on every bind because a recycled row may still show the icon from an
			// earlier owner's row.
			holder.live_delete.setVisibility(View.GONE);
			if(mAccount != null){
				int mteacher_id = mAccount.getUser_id(); // 只有老师才可以看到删除的图标
				if(teacher_id == mteacher_id){
					holder.live_delete.setVisibility(View.VISIBLE);
					// The tag is rewritten on each bind, so the click reads the row's current
					// position rather than the one the view first had.
					holder.live_delete.setTag(position);
					holder.live_delete.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int position = (Integer) v.getTag();
							mfragment.DeleteLive(position);
						}
					});
				}
			}
			
			Long start_time = entity.getStart_time();
			Long end_time = entity.getEnd_time();
			String mstart_time = TimeUtils.TimeStempTODate(start_time, "yyyy/MM/dd-HH:mm");
			String mend_time = TimeUtils.TimeStempTODate(end_time, "yyyy/MM/dd-HH:mm");
			// Both timestamps use the same pattern and are joined by 到.
			String stime = mstart_time+"到"+mend_time;
			holder.live_time.setText(stime); // 直播的起始时间
			
		}		
			return convertView;
	}
	
	public static class HolderView
	{
		public TextView status;
		public ImageView thumbnail;
		public ImageView live_delete;
		public TextView title;
		public TextView live_school;
		public TextView live_time;
	}
}
