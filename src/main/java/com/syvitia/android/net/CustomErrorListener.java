/*
 * Turns a failed Volley request into an app-wide broadcast, so that whatever waits on that request
 * can react. The constructor fixes the request path and an optional sub-action. When Volley calls
 * onErrorResponse, handlerError logs the HTTP status if a response arrived, then picks an action
 * name by comparing the stored path against a fixed list, checking the sub-action too for shared
 * paths. Each match sends one broadcast through AppContext with code 1048580 and no extras, and a
 * path not in the list sends nothing. Several action names are the same ones
 * CustomJsonResponseListener sends with 1048581, so the code, not the action, separates failure
 * from success.
 */
package com.syvitia.android.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;

public class CustomErrorListener implements Response.ErrorListener{

	/**
	 * Must be non-null, since every comparison calls equalsIgnoreCase on it. It must also equal a
	 * listed route in full, including any leading or trailing slash.
	 */
	private String mUrl;
	/**
	 * Stays -1 with the one-argument constructor. On the albums, messages and class/kids paths an
	 * unmatched value falls to the final else, while on the two camera paths it sends nothing.
	 */
	private int mSubAction  = -1;
	
	/**
	 * Calls the one-argument constructor first so mUrl is set, then replaces the default
	 * sub-action.
	 */
	public CustomErrorListener(String url, int subaction){
		this(url);
		mSubAction = subaction;
	}
	
	public CustomErrorListener(String url){
		mUrl = url;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		handlerError(error);
	}
	
	// Broadcasts the failure result code (1048580) to the listeners of the requested url.
	private void handlerError(VolleyError error){
		//deal with http status code
		if(error.networkResponse != null){
			// Volley leaves networkResponse null when no HTTP response came back, as on a timeout,
			// so the status is logged only when present and never affects which broadcast is sent.
			int statusCode = error.networkResponse.statusCode;
			Log.i("chjy", "--------http status code---------- " + statusCode);
		}
				
		// Matching ignores only letter case: "/api/v1704t/albums/" or the path with a query string
		// appended would skip this branch.
		if(mUrl.equalsIgnoreCase("/api/v1704t/albums")){
			// A sub-action of ALBUM_DELETE sends "album_delete", while any value not listed,
			// including the default -1, sends "albumwall_refresh_success".
			if(mSubAction == Config.RequestAction.ALBUM_WHOLE_DISCUSS_GET){
				AppContext.getInstance().sendBroadcast("album_discuss_whole_get", 1048580, null);
			}else if(mSubAction == Config.RequestAction.ALBUM_WHOLE_DISCUSS_POST){
				AppContext.getInstance().sendBroadcast("album_discuss_whole_post", 1048580, null);
			}else if(mSubAction == Config.RequestAction.ALBUM_DELETE){
				AppContext.getInstance().sendBroadcast("album_delete", 1048580, null);
			}else{
				AppContext.getInstance().sendBroadcast("albumwall_refresh_success", 1048580, null);
			}
		}else if(mUrl.equalsIgnoreCase("/api/v1704t/users/sms_code") || mUrl.equalsIgnoreCase("/api/v1704t/users/logout_sms_code")){
			AppContext.getInstance().sendBroadcast("auth_request_authcode", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/api/v1704t/users/sms_code_check")||mUrl.equalsIgnoreCase("/api/v1704t/users/token")){
			AppContext.getInstance().sendBroadcast("auth_check_authcode", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/api/v1704t/users/login")){
			AppContext.getInstance().sendBroadcast("auth_login", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/api/v1704t/messages/discussions") || mUrl.equalsIgnoreCase("/api/v1704t/messages/discussion")){
			AppContext.getInstance().sendBroadcast("notify_discuss", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("chat_groups/chats")){
			AppContext.getInstance().sendBroadcast("groupchat_message", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/api/v1704t/messages")){
			if(mSubAction == Config.RequestAction.NOTIFY_DELETE){
				AppContext.getInstance().sendBroadcast("notice_delete", 1048580, null);
			}else if(mSubAction == Config.RequestAction.NOTIFY_UPLOAD){
				AppContext.getInstance().sendBroadcast("messages", 1048580, null);
			}else{
				AppContext.getInstance().sendBroadcast("notice", 1048580, null);	
			}
	
		}else if(mUrl.equalsIgnoreCase("/api/v1704t/class/kids")){
			if(mSubAction == Config.RequestAction.REMOVE_KID){
				AppContext.getInstance().sendBroadcast("remove_kid", 1048580, null);
			}else if(mSubAction == Config.RequestAction.STATISTICS_ALL_STUDENT){
				AppContext.getInstance().sendBroadcast("statistics_all_students", 1048580, null);
			}else{
				AppContext.getInstance().sendBroadcast("class_kids", 1048580, null);
			}
		}else if(mUrl.equalsIgnoreCase("chat_groups")){
			AppContext.getInstance().sendBroadcast("chat_groups", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/api/v1704t/album/photo_discussions")){
			AppContext.getInstance().sendBroadcast("album_discuss", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/api/v1704t/album/video_discussions")){
			AppContext.getInstance().sendBroadcast("album_discuss", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("messages/publish")){
			AppContext.getInstance().sendBroadcast("publish_messages", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("messages/upload_att")){
			AppContext.getInstance().sendBroadcast("messages_upload_att", 1048580, null);
		} else if(mUrl.equalsIgnoreCase("/api/v1704t/messages/access_list")){
			// Both access_list and class/kid report as "get_parentlist", just as the photo and
			// video discussion paths both report as "album_discuss".
			AppContext.getInstance().sendBroadcast("get_parentlist", 1048580, null);
		} else if(mUrl.equalsIgnoreCase("/api/v1704t/class/kid")){
			AppContext.getInstance().sendBroadcast("get_parentlist", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/assign_homework")){
			AppContext.getInstance().sendBroadcast("notify_hw_post", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/homework_list")){
			AppContext.getInstance().sendBroadcast("notify_hw_get_alltask", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/homework_info")){
			AppContext.getInstance().sendBroadcast("notify_hw_get_task_status", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/solution_info")){
			AppContext.getInstance().sendBroadcast("notify_hw_get_task_solution", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/comment_homework")){
			AppContext.getInstance().sendBroadcast("notify_hw_totalcomment", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/comment_solution")){
			AppContext.getInstance().sendBroadcast("notify_hw_kidcomment", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/delete_homework/")){
			AppContext.getInstance().sendBroadcast("notify_hw_delete", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/CameraService/v1/cameras/")){
			// Only these six camera sub-actions broadcast, and any other value for this path falls
			// through without one.
			if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_ADD_CAMERA){
				AppContext.getInstance().sendBroadcast("notify_camera_add", 1048580, null);
			}else if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_DELETE_CAMERA){
				AppContext.getInstance().sendBroadcast("notify_camera_delete", 1048580, null);
			}else if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_MODIFY_NAME){
				AppContext.getInstance().sendBroadcast("notify_camera_nodify", 1048580, null);
			}else if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_VIDIO_STREAM){
				AppContext.getInstance().sendBroadcast("notify_camera_stream", 1048580, null);
			}else if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_CAMERA_AUDIO){
				AppContext.getInstance().sendBroadcast("notify_camera_audio", 1048580, null);
			}else if(mSubAction == Config.AddCameraState.STATE_ADDCAMERA_MODIFY_RANGE){
				AppContext.getInstance().sendBroadcast("notify_camera_range", 1048580, null);
			}
		}else if(mUrl.equalsIgnoreCase("/api/v1704t/users/welcome_to_chbb")){
			AppContext.getInstance().sendBroadcast("notify_nigration_data", 1048580, null);
		}else if(mUrl.equalsIgnoreCase("/CameraService/v1/teacher_cameras")){
			// Only publish and delete are handled, and any other sub-action on this path
			// broadcasts nothing.
			if(mSubAction == Config.SchoolVideoLive.STATE_TEACHER_LIVE_PUBLISH){
				AppContext.getInstance().sendBroadcast("notify_teacher_live_publish", 1048580, null);
			}else if(mSubAction == Config.SchoolVideoLive.STATE_TEACHER_LIVE_DELETE){
				AppContext.getInstance().sendBroadcast("notify_teacher_live_delete", 1048580, null);
			}
		}
	}
}
