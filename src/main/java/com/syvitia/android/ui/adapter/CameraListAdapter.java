/*
 * Keeps the camera rows for a list view. clean empties the list, addDatas and addCameraInfo
 * append, and removeCameraInfo and updateCameraInfoByDeviceId find a camera by equality. getView
 * loads thumbnail_url through the ImageLoader, shows desc, and picks a state text from device_sw
 * and is_online.
 */
package com.syvitia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.CameraInfo;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of cameras: thumbnail, name and state (powered off, online or offline). Cameras are matched
 * by device_id (CameraInfo.equals). When the last camera is removed, "camera_empty" is broadcast.
 */
public class CameraListAdapter extends BaseAdapter {

	/**
	 * Rows in display order; each method below that changes it calls notifyDataSetChanged itself.
	 */
	private List<CameraInfo> mCameras = new ArrayList<CameraInfo>();
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;

	public CameraListAdapter(Context context, ImageLoader imageLoader) {
		mInflater = LayoutInflater.from(context);
		mImageLoader = imageLoader;
	}

	public void clean() {
		// Empties the list without the "camera_empty" broadcast that removeCameraInfo can send.
		mCameras.clear();
		notifyDataSetChanged();
	}

	public void addDatas(List<CameraInfo> cameras) {
		mCameras.addAll(cameras);
		notifyDataSetChanged();
	}

	public void addCameraInfo(CameraInfo camera) {
		mCameras.add(camera);
		notifyDataSetChanged();
	}

	public void removeCameraInfo(CameraInfo camera) {
		// Removes only the first equal entry. A camera that is not listed changes nothing, but the
		// list is still notified.
		mCameras.remove(camera);
		notifyDataSetChanged();
		// Checked after every call, so calling this on a list that is already empty broadcasts
		// again.
		if (mCameras.isEmpty()) {
			AppContext.getInstance().sendBroadcast("camera_empty", 0);
		}
	}

	/**
	 * Puts the camera in place of the row with its device_id.
	 */
	public void updateCameraInfoByDeviceId(CameraInfo camera) {
		// indexOf returns -1 when no equal camera is listed, and then nothing changes or
		// refreshes.
		int index = mCameras.indexOf(camera);
		if (index >= 0) {
			mCameras.set(index, camera);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mCameras.size();
	}

	@Override
	public CameraInfo getItem(int position) {
		return mCameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_camerainfo, parent, false);
			holderView = new HolderView();
			holderView.thumb = (ImageView) convertView.findViewById(R.id.iv_camerathumb);
			holderView.descr = (TextView) convertView.findViewById(R.id.tv_cameradescr);
			holderView.status = (TextView) convertView.findViewById(R.id.tv_camera_status);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		CameraInfo camera = mCameras.get(position);
		mImageLoader.get(camera.thumbnail_url, holderView.thumb);
		holderView.descr.setText(camera.desc);
		// Power state wins: device_sw 0 shows powered off even when is_online is true. Any other
		// device_sw lets is_online choose online or offline.
		if (camera.device_sw == 0) {
			holderView.status.setText(R.string.camera_status_poweroff);
		} else if (camera.is_online) {
			holderView.status.setText(R.string.camera_status_online);
		} else {
			holderView.status.setText(R.string.camera_status_offline);
		}
		return convertView;
	}

	private class HolderView {
		public ImageView thumb;
		public TextView descr;
		public TextView status;
	}
}
