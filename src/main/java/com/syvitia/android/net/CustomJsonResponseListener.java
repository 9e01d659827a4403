/*
 * Turns a successful Volley JSON response into an app-wide broadcast with code 1048581, chosen by
 * the request path and, on camera paths, by the sub-action fixed at construction. Homework
 * responses travel as raw JSON text through SendResult. Camera responses are first parsed by Gson
 * into ResultHandler and placed in the bundle as that object. Paths and sub-actions not listed
 * send nothing.
 */
package com.syvitia.android.net;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.net.handler.ResultHandler;
import com.google.gson.Gson;

import org.json.JSONObject;

public class CustomJsonResponseListener implements Response.Listener<JSONObject>{

	private String mUrl;
	/**
	 * Defaults to -1 with the one-argument constructor, and a camera path then broadcasts only if
	 * that value equals one of the Config constants checked below.
	 */
	private int mSubAction  = -1;
	public  CustomJsonResponseListener(String url, int subaction){
		this(url);
		mSubAction = subaction;
	}
	
	public CustomJsonResponseListener(String url){
		mUrl = url;
	}
	
	// Broadcasts the raw result with the success result code (1048581).
	public void SendResult(String result, String bundlekey, String action){
		Bundle bundle = new Bundle();
		bundle.putSerializable(bundlekey, result);
		AppContext.getInstance().sendBroadcast(action, 1048581, bundle);
	}
	
	@Override
	public void onResponse(JSONObject response) {
		Log.i("chjyjson", "receive json object result------- " + response.toString());
		
		// Only three homework routes are answered here. The list, info, solution and delete routes
		// that CustomErrorListener reports on get no success broadcast from this listener.
		if(mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/assign_homework")){
			SendResult(response.toString(), "bundle_hw_post",
					   "notify_hw_post");
		}else if(mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/comment_homework")){
			SendResult(response.toString(), "bundle_hw_totalcomment",
					   "notify_hw_totalcomment");
		}else if(mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/comment_solution")){
			SendResult(response.toString(), "bundle_hw_kidcomment",
					   "notify_hw_kidcomment");
		}else if(mUrl.equalsIgnoreCase("/CameraService/v1/cameras/")){
			if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_ADD_CAMERA){
				Gson gson = new Gson();
				// Each camera branch parses the whole response into a fresh ResultHandler, which
				// must implement Serializable for putSerializable to compile. A JSON value whose
				// type clashes with a ResultHandler field makes fromJson throw out of onResponse.
				ResultHandler cameras = gson.fromJson(response.toString(), ResultHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle_camera_add", cameras);
				AppContext.getInstance().sendBroadcast("notify_camera_add", 1048581, bundle);
			}else if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_MODIFY_NAME){
				Gson gson = new Gson();
				ResultHandler cameras = gson.fromJson(response.toString(), ResultHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle_camera_modify", cameras);
				// The action is "notify_camera_nodify", the same string CustomErrorListener sends,
				// so both outcomes reach the same receiver.
				AppContext.getInstance().sendBroadcast("notify_camera_nodify", 1048581, bundle);
			}else if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_VIDIO_STREAM){
				Gson gson = new Gson(); 
				ResultHandler cameras = gson.fromJson(response.toString(), ResultHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle_camera_stream", cameras);
				AppContext.getInstance().sendBroadcast("notify_camera_stream", 1048581, bundle);
			}else if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_CAMERA_AUDIO){
				Gson gson = new Gson(); 
				ResultHandler cameras = gson.fromJson(response.toString(), ResultHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle_camera_audio", cameras);
				AppContext.getInstance().sendBroadcast("notify_camera_audio", 1048581, bundle);
			}else if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_MODIFY_RANGE){
				Gson gson = new Gson(); 
				ResultHandler cameras = gson.fromJson(response.toString(), ResultHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle_camera_range", cameras);
				AppContext.getInstance().sendBroadcast("notify_camera_range", 1048581, bundle);
			}			
		}else if(mUrl.equalsIgnoreCase("/CameraService/v1/teacher_cameras")){
			// Only publish is answered here, while CustomErrorListener also reports a failed
			// delete on this path.
			if(mSubAction == Config.SchoolVideoLive.STATE_TEACHER_LIVE_PUBLISH){
				Gson gson = new Gson(); 
				ResultHandler cameras = gson.fromJson(response.toString(), ResultHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("bundle_live_publish", cameras);
				AppContext.getInstance().sendBroadcast("notify_teacher_live_publish", 1048581, bundle);
			}
		}
	}

}
