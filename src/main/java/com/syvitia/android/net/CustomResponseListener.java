/*
 * Hands each Volley string response to a shared thread pool, where it is parsed and routed by the
 * request path given at construction. The path, compared case-insensitively, selects which Gson
 * model the JSON becomes, and for some paths the optional sub-action picks among several models.
 * Each matched branch puts the parsed object, or for some paths the raw text, into a Bundle and
 * broadcasts it through the application context under a path-specific action name. Album lists and
 * group chat messages are also written to local database tables before their broadcast. A path
 * that matches no branch produces no broadcast.
 */
package com.syvitia.android.net;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Response;
import com.syvitia.android.AlbumWall.AlbumDiscussionHandler;
import com.syvitia.android.AlbumWall.AlbumDiscussionPostHandler;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.net.handler.AlbumHandler;
import com.syvitia.android.net.handler.ChatGroupInfoHandler;
import com.syvitia.android.net.handler.CommentHandler;
import com.syvitia.android.net.handler.FilterAlertHandler;
import com.syvitia.android.net.handler.GroupChatSessionHandler;
import com.syvitia.android.net.handler.KidsRecordHandler;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.MessageHandler;
import com.syvitia.android.net.handler.NotifyHandler;
import com.syvitia.android.net.handler.ParentListHandler;
import com.syvitia.android.net.handler.QaHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.net.handler.UpdateNoticeHandler;
import com.syvitia.android.utils.ThreadPoolManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.Charset;

/**
 * One instance is tied to a single request path, so each request needs its own listener. The
 * sub-action travels with it to choose a branch and, in several branches, to be passed on in the
 * broadcast.
 */
public class CustomResponseListener implements Response.Listener<String> {

	/**
	 * Must not be null, because every branch test calls equalsIgnoreCase on it.
	 */
	private String mUrl;
	/**
	 * Stays -1 when the one-argument constructor is used. The branches that forward mSubAction
	 * then broadcast -1.
	 */
	private int mSubAction = -1;

	/**
	 * Taken from the ThreadPoolManager singleton, so every listener queues its parsing on the same
	 * pool.
	 */
	private ThreadPoolManager mThreadPoolManager;

	public CustomResponseListener(String url) {
		mThreadPoolManager = ThreadPoolManager.getInstance();
		mUrl = url;
	}

	/**
	 * Chains to the one-argument constructor so the pool and path are set the same way, then
	 * stores the sub-action.
	 */
	public CustomResponseListener(String url, int action) {
		this(url);
		mSubAction = action;
	}

	/**
	 * Returns at once. The broadcast for this response is sent later from a pool thread, not from
	 * the thread that called onResponse.
	 */
	@Override
	public void onResponse(String result) {
		// parse the JSON off the calling thread
		mThreadPoolManager.addTask(new ParseRunnable(result));
	}

	/**
	 * Encodes the string with the platform default charset, then decodes those bytes as UTF-8.
	 * When the default charset is UTF-8, the result equals the input.
	 */
	private String getUtf8EncodeString(String str) {
		String s = new String(str.getBytes(), Charset.forName("UTF-8"));
		return s;
	}

	/**
	 * Carries one response body to the pool. Only JsonSyntaxException from Gson is caught and
	 * logged, so any other runtime exception thrown while parsing, writing to the database or
	 * broadcasting ends run with no broadcast.
	 */
	class ParseRunnable implements Runnable {
		String result = "";

		public ParseRunnable(String result) {
			this.result = result;
		}

		@Override
		public void run() {
			try {
				parseResultAndDeal(getUtf8EncodeString(result));
			} catch (JsonSyntaxException e) {
				Log.d("JsonSyntax", e.toString());
			}
		}
	}

	/**
	 * Branches are tested top to bottom, and the first path that matches wins. Each branch builds
	 * a fresh Gson and Bundle. Most branches send 1048581 as the broadcast's second argument
	 * whatever the sub-action. The album discussion, album list, notice list, kid removal, photo
	 * and video discussion, group chat message and QA search branches forward mSubAction instead.
	 */
	private void parseResultAndDeal(String result) throws JsonSyntaxException {
		Log.i("chjy", "receive result------- length " + result.length());
		// For the albums path, the sub-action picks the model: whole-album discussion fetch,
		// discussion post, or delete. Any other value, including -1, is read as an album list.
		if (mUrl.equalsIgnoreCase("/api/v1704t/albums")) {
			if (mSubAction == Config.RequestAction.ALBUM_WHOLE_DISCUSS_GET) {
				AlbumDiscussionHandler message = new Gson().fromJson(result,
						AlbumDiscussionHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"album_discuss_whole",
						message);

				AppContext.getInstance().sendBroadcast(
						"album_discuss_whole_get", mSubAction, bundle);
			} else if (mSubAction == Config.RequestAction.ALBUM_WHOLE_DISCUSS_POST) {
				AlbumDiscussionPostHandler message = new Gson().fromJson(
						result, AlbumDiscussionPostHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable(
						"album_discuss_whole_post",
						message);

				AppContext.getInstance().sendBroadcast(
						"album_discuss_whole_post", mSubAction, bundle);
			} else if (mSubAction == Config.RequestAction.ALBUM_DELETE) {
				// This branch logs the full response body, while the method's opening log records
				// only its length. Its broadcast uses 1048581 rather than mSubAction.
				Log.i("chjy", "receive result----ALBUM_DELETE--- " + result);
				ResultHandler message = new Gson().fromJson(result,
						ResultHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("album_delete", message);

				AppContext.getInstance().sendBroadcast("album_delete",
						1048581, bundle);
			} else {
				AlbumHandler message = new Gson().fromJson(result,
						AlbumHandler.class);
				Bundle bundle = new Bundle();
				// The parsed album data is handed to AlbumDbUtils on the pool thread before the
				// broadcast is sent.
				AlbumDbUtils dbUtils = new AlbumDbUtils();
				dbUtils.batchInertAlbum(message.data);
				bundle.putSerializable("albums", message);
				AppContext.getInstance().sendBroadcast(
						"albumwall_refresh_success", mSubAction,
						bundle);
			}
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/users/sms_code")
				|| mUrl.equalsIgnoreCase("/api/v1704t/users/logout_sms_code")) {
			// Both SMS-code paths produce the same ResultHandler under the same action name, so
			// receivers cannot tell which path answered.
			ResultHandler message = new Gson().fromJson(result,
					ResultHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("result_code", message);
			AppContext.getInstance().sendBroadcast("auth_request_authcode",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/users/sms_code_check")
				|| mUrl.equalsIgnoreCase("/api/v1704t/users/token")) {
			// The code-check and token paths reply with a LoginHandler under "authresult", the
			// same key the login branch below uses, but under a different action name.
			LoginHandler message = new Gson()
					.fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("authresult", message);
			AppContext.getInstance().sendBroadcast("auth_check_authcode", 1048581, bundle);

		} else if (mUrl.equalsIgnoreCase("/api/v1704t/users/login")) {
			LoginHandler message = new Gson()
					.fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("authresult", message);
			AppContext.getInstance().sendBroadcast("auth_login", 1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/messages")) {
			// The delete and upload sub-actions send fixed 1048581 broadcasts under their own
			// action names. Any other sub-action is read as a notice list and forwards the
			// sub-action.
			if (mSubAction == Config.RequestAction.NOTIFY_DELETE) {
				ResultHandler message = new Gson().fromJson(result,
						ResultHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("notify_delete", message);
				AppContext.getInstance().sendBroadcast("notice_delete",
						1048581, bundle);
			} else if (mSubAction == Config.RequestAction.NOTIFY_UPLOAD) {
				UpdateNoticeHandler message = new Gson().fromJson(result,
						UpdateNoticeHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("update_notice_key", message);
				AppContext.getInstance().sendBroadcast("messages", 1048581,
						bundle);
			} else {
				NotifyHandler message = new Gson().fromJson(result,
						NotifyHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("notify", message);
				AppContext.getInstance().sendBroadcast("notice", mSubAction,
						bundle);
			}
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/messages/discussions")
				|| mUrl.equalsIgnoreCase("/api/v1704t/messages/discussion")) {
			CommentHandler message = new Gson().fromJson(result,
					CommentHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("notify_discuss", message);
			AppContext.getInstance().sendBroadcast("notify_discuss",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/class/kids")) {
			// All three kids branches store their result under "class_kids_key", so receivers tell
			// them apart by action name. Removal parses a ResultHandler, while the other two parse
			// a KidsRecordHandler.
			if (mSubAction == Config.RequestAction.STATISTICS_ALL_STUDENT) {
				KidsRecordHandler message = new Gson().fromJson(result,
						KidsRecordHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("class_kids_key", message);
				AppContext.getInstance().sendBroadcast("statistics_all_students",
						1048581, bundle);
			} else if (mSubAction == Config.RequestAction.REMOVE_KID) {
				ResultHandler message = new Gson().fromJson(result,
						ResultHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("class_kids_key", message);
				AppContext.getInstance().sendBroadcast("remove_kid", mSubAction,
						bundle);
			} else {
				KidsRecordHandler message = new Gson().fromJson(result,
						KidsRecordHandler.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("class_kids_key", message);
				AppContext.getInstance().sendBroadcast("class_kids",
						1048581, bundle);
			}
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/album/photo_discussions")
				|| mUrl.equalsIgnoreCase("/api/v1704t/album/photo_discussion")) {
			// Photo and video discussion paths share the model, key and action "album_discuss".
			// Only the forwarded sub-action could set their broadcasts apart.
			CommentHandler message = new Gson().fromJson(result,
					CommentHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("album_discuss", message);
			AppContext.getInstance().sendBroadcast("album_discuss",
					mSubAction, bundle);
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/album/video_discussions")
				|| mUrl.equalsIgnoreCase("/api/v1704t/album/video_discussion")) {
			CommentHandler message = new Gson().fromJson(result,
					CommentHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("album_discuss", message);
			AppContext.getInstance().sendBroadcast("album_discuss",
					mSubAction, bundle);
		} else if (mUrl.equalsIgnoreCase("chat_groups")) {
			GroupChatSessionHandler response = new Gson().fromJson(result,
					GroupChatSessionHandler.class);
			// The code field is checked first. "e1000" and "e1006" each broadcast 1048580 with a
			// null bundle, and only other codes deliver the parsed session object. Putting the
			// literal first keeps the test from throwing when code is null.
			if ("e1000".equalsIgnoreCase(response.code)) {
				AppContext.getInstance().sendBroadcast(
						"signature_error", 1048580, null);
			} else if ("e1006"
					.equalsIgnoreCase(response.code)) {
				AppContext.getInstance().sendBroadcast(
						"permission_denied", 1048580, null);
			} else {

				Bundle bundle = new Bundle();
				bundle.putSerializable("chat_groups_key",
						response);
				AppContext.getInstance().sendBroadcast(
						"chat_groups", 1048581,
						bundle);
			}
		} else if (mUrl.equalsIgnoreCase("chat_groups/chats")) {
			GroupsChatDbUtils groupchatDbUtils = new GroupsChatDbUtils();
			MessageHandler message = new Gson().fromJson(result,
					MessageHandler.class);
			// Messages are inserted into group chat storage first, and the same parsed object is
			// then sent in the bundle.
			groupchatDbUtils.batchInsertGroupsChat(message.data);
			Bundle bundle = new Bundle();
			bundle.putSerializable("group_message", message);
			AppContext.getInstance().sendBroadcast("groupchat_message",
					mSubAction, bundle);
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/profile/set_password")) {// 设置密码
			LoginHandler message = new Gson()
					.fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("password_set", message);
			AppContext.getInstance().sendBroadcast("password_setting",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("messages/publish")) {
			UpdateNoticeHandler message = new Gson().fromJson(result,
					UpdateNoticeHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("update_notice_key", message);
			AppContext.getInstance().sendBroadcast("publish_messages",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/messages/access_list")) {
			ParentListHandler message = new Gson().fromJson(result,
					ParentListHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("parent_list", message);
			AppContext.getInstance().sendBroadcast("get_parentlist",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/profile/info")) {
			LoginHandler message = new Gson()
					.fromJson(result, LoginHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("profile", message);
			AppContext.getInstance().sendBroadcast("profile",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/qa")) {
			// Broadcasts only when the sub-action is 1048582; for any other value the response is
			// dropped. It sends the raw string rather than a parsed model.
			if (1048582 == mSubAction)
				SendData(result, "qa_post",
						"qa_post");
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/qa/search")) {
			QaHandler message = new Gson().fromJson(result, QaHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("qa_search", message);
			// the sub-action (first or next page) tells QaSearchFragment how to move its page
			AppContext.getInstance().sendBroadcast("qa_search",
					mSubAction, bundle);
		} else if (mUrl.equalsIgnoreCase("chat_groups/filter_chat_alert")) {
			FilterAlertHandler message = new Gson().fromJson(result,
					FilterAlertHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("filteralert", message);
			AppContext.getInstance().sendBroadcast("chatgroups_filter_tips",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("chat_groups/info")) {
			ChatGroupInfoHandler message = new Gson().fromJson(result,
					ChatGroupInfoHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("chat_groups_info", message);
			AppContext.getInstance().sendBroadcast("get_chat_groups_info",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/homework_list")) {
			// The four homework paths skip Gson and pass the raw JSON through SendData, so
			// receivers parse it themselves. For example, a homework_list response is stored under
			// "bundle_hw_get_alltask" and broadcast as "notify_hw_get_alltask".
			SendData(result, "bundle_hw_get_alltask",
					"notify_hw_get_alltask");
		} else if (mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/homework_info")) {
			SendData(result, "bundle_hw_get_task_status",
					"notify_hw_get_task_status");
		} else if (mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/solution_info")) {
			SendData(result, "bundle_hw_get_task_solution",
					"notify_hw_get_task_solution");
		} else if (mUrl.equalsIgnoreCase("/HomeworkService/v1/teacher/delete_homework/")) {
			// The trailing slash must be present for this branch and the cameras branch to match,
			// since only letter case is ignored in the comparison.
			SendData(result, "bundle_hw_delete",
					"notify_hw_delete");
		} else if (mUrl.equalsIgnoreCase("/CameraService/v1/cameras/")) {
			ResultHandler message = new Gson().fromJson(result,
					ResultHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_camera_delete", message);
			AppContext.getInstance().sendBroadcast("notify_camera_delete",
					1048581, bundle);
		} else if (mUrl.equalsIgnoreCase("/api/v1704t/users/welcome_to_chbb")) {
			ResultHandler message = new Gson().fromJson(result,
					ResultHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_migration_data", message);
			AppContext.getInstance().sendBroadcast(
					"notify_nigration_data", 1048581,
					bundle);
		} else if (mUrl.equalsIgnoreCase("/CameraService/v1/teacher_cameras")) {
			ResultHandler message = new Gson().fromJson(result,
					ResultHandler.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("bundle_live_delete", message);
			AppContext.getInstance().sendBroadcast(
					"notify_teacher_live_delete", 1048581,
					bundle);
		}
	}

	/**
	 * Stores the unparsed string, which is Serializable, under bundle_key in a new bundle and
	 * broadcasts it under notify_key with 1048581. Being public, it can be called directly, and it
	 * then runs on the caller's thread.
	 */
	public void SendData(String result, String bundle_key, String notify_key) {

		Bundle bundle = new Bundle();
		bundle.putSerializable(bundle_key, result);
		AppContext.getInstance().sendBroadcast(notify_key, 1048581,
				bundle);
	}

}
