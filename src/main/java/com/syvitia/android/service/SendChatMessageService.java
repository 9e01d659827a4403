/*
 * Sends one group chat message off the main thread and reports the outcome by broadcast.
 * onStartCommand queues the message on the shared thread pool, and send() either uploads its image
 * with a progress listener or posts its text. A reply with code "e0000" and data is stored through
 * GroupsChatDbUtils and then broadcast; anything else becomes a failure broadcast.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.android.net.ApiParams;
import com.syvitia.android.net.handler.MessageHandler;
import com.syvitia.android.net.upload.ProgressMultipartEntity;
import com.syvitia.android.utils.ThreadPoolManager;

import java.util.TreeMap;

/**
 * Sends the group chat message given under Config.DeliveryKey.DELIVERY_CHATMSG: its text, or its
 * image as an upload whose progress is broadcast as update_filechat_uploadpercent. The stored reply
 * is broadcast as groupchat_message (bundle "group_message"), a failure with 1048580.
 */
public class SendChatMessageService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it is only ever started with an Intent.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system may restart the service with a null Intent. That case, and
		// an Intent without the message, are ignored.
		if (intent != null && intent.hasExtra(Config.DeliveryKey.DELIVERY_CHATMSG)) {
			final GroupsChat chat = (GroupsChat) intent.getSerializableExtra(Config.DeliveryKey.DELIVERY_CHATMSG);
			// The network call blocks, so it runs on the thread pool, and each start queues its
			// own task.
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					send(chat);
				}
			});
		}
		return START_STICKY;
	}

	private void send(final GroupsChat chat) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put(ApiParams.GROUP_CHAT.GROUP_ID, "" + chat.getCgroup_id());
		String result;
		// A message with an image is uploaded as media; otherwise only the text is posted as a
		// form field.
		if (chat.image != null) {
			result = AppContext.getInstance().mNetManager.uploadChatMedia(Config.API.API_CHAT_GROUPS_POST_MSG, params,
					new ProgressMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("groups_chat", chat);
							// Percent of the image size sent so far, by integer division: 51,200
							// of 204,800 bytes gives 25. A file length of 0 or less reports 0
							// instead of dividing by zero.
							bundle.putLong("media_percent", chat.image.filelength > 0 ? num * 100 / chat.image.filelength : 0);
							AppContext.getInstance().sendBroadcast("update_filechat_uploadpercent", 1048581, bundle);
						}
					}, chat);
		} else {
			params.put(ApiParams.GROUP_CHAT.MESSAGE, chat.getText());
			result = AppContext.getInstance().mNetManager.sendHttpPostRequest(Config.API.API_CHAT_GROUPS_POST_MSG, params);
		}
		// An empty or null reply skips parsing and counts as a failure.
		MessageHandler handler = TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, MessageHandler.class);
		if (handler != null && "e0000".equals(handler.code) && handler.data != null) {
			// The messages are saved before the broadcast goes out.
			new GroupsChatDbUtils().batchInsertGroupsChat(handler.data);
			Bundle bundle = new Bundle();
			bundle.putSerializable("group_message", handler);
			AppContext.getInstance().sendBroadcast("groupchat_message", 1048581, bundle);
		} else {
			// The failure broadcast carries no bundle, so receivers must not read one when the
			// code is 1048580.
			AppContext.getInstance().sendBroadcast("groupchat_message", 1048580, null);
		}
	}
}
