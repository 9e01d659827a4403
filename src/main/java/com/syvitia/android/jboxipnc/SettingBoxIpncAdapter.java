/*
 * Adapter showing one text row per IpncInfo, using the description when present and the camera id
 * otherwise. The list is held by reference and updateListData only swaps it, so callers must call
 * notifyDataSetChanged afterwards, as SettingBoxIpncActivity does.
 */
package com.syvitia.android.jboxipnc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

import java.util.List;

public class SettingBoxIpncAdapter extends BaseAdapter {

	private Context mcontext;
	private List<IpncInfo> ipncs_list;
	private LayoutInflater inflater;
	
	public SettingBoxIpncAdapter(Context context, List<IpncInfo> ipncs){
		mcontext = context;
		ipncs_list = ipncs;
		inflater = LayoutInflater.from(mcontext);
	}
	
	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives zero rows.
		return ipncs_list.size();
	}

	@Override
	public Object getItem(int position) {
		return ipncs_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateListData(List<IpncInfo> ipncs){
		ipncs_list = ipncs;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// Only a fresh view inflates the layout; recycled ones reuse the holder stored in their
		// tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.adapter_setting_boxipnc, null);
			vHolder = new ViewHolder();
			vHolder.cameradescr = (TextView)convertView.findViewById(R.id.tv_cam_desc);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder)convertView.getTag();
		}
		String desc = ipncs_list.get(position).getDesc();
		// An empty description, which is the IpncInfo default, shows the camera id instead.
		if(desc != "" && desc.length()>0){
			vHolder.cameradescr.setText(desc);
		}else{
			vHolder.cameradescr.setText(ipncs_list.get(position).getCameraID());
		}
		
		return convertView;
	}
	 
	public static class ViewHolder {
		public TextView cameradescr;
	}
}
