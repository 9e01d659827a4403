package com.syvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.PushBean;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.utils.LogUtils;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.HashMap;

/**
 * Keeps the push socket (Config.WS_PORT + WS_PUSH) open for the logged-in teacher and the current
 * class. Screens bind to it through a Messenger: 1 registers a screen (replyTo, bundle
 * "websocketservice_helper"), 2 unregisters it, 9 sets the push switches (arg1, the account's
 * setting), 11 logs out, 12 switches the class (arg1). Every push is answered with 7 to the
 * registered screens; a chat push also notifies when the push switches allow it.
 */
public class WebSocketService extends Service {

	private static final String TAG = WebSocketService.class.getSimpleName();

	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	private final HashMap<String, Messenger> mClients = new HashMap<String, Messenger>();
	private WebSocketClient mSocket;
	private int mPushSetting = 1;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connect(AppContext.getInstance().mAccountManager.getClassId());
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		connect(AppContext.getInstance().mAccountManager.getClassId());
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnect();
	}

	private class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			WebSocketServiceHelper helper;
			switch (msg.what) {
			case 1:
				helper = (WebSocketServiceHelper) msg.getData().getSerializable("websocketservice_helper");
				synchronized (mClients) {
					mClients.put(helper.activity, msg.replyTo);
				}
				break;
			case 2:
				helper = (WebSocketServiceHelper) msg.getData().getSerializable("websocketservice_helper");
				synchronized (mClients) {
					mClients.remove(helper.activity);
				}
				break;
			case 9:
				mPushSetting = msg.arg1;
				break;
			case 11:
				disconnect();
				break;
			case 12:
				disconnect();
				connect(msg.arg1);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * Opens the socket once per class; does nothing without a login or while one is open.
	 */
	private synchronized void connect(int classId) {
		if (mSocket != null || !AppContext.getInstance().mAccountManager.isHasLogined()) {
			return;
		}
		String url = Config.getHost(Config.WS_PORT) + Config.WS_PUSH
				+ "?teacher_id=" + AppContext.getInstance().mAccountManager.getUUid()
				+ "&clase_id=" + classId
				+ "&token=" + Uri.encode(AppContext.getInstance().mAccountManager.getAuthToken());
		mSocket = new WebSocketClient(URI.create(url)) {
			@Override
			public void onOpen(ServerHandshake handshake) {
			}

			@Override
			public void onMessage(String message) {
				onPush(new Gson().fromJson(message, PushBean.class));
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				LogUtils.d(TAG, "closed " + code + " " + reason);
				synchronized (WebSocketService.this) {
					if (mSocket == this) {
						mSocket = null;
					}
				}
			}

			@Override
			public void onError(Exception ex) {
				LogUtils.e(TAG, "" + ex);
			}
		};
		mSocket.connect();
	}

	private synchronized void disconnect() {
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
	}

	/**
	 * Runs on the socket's thread; the Messengers hand the replies to the screens' own threads.
	 */
	private void onPush(PushBean push) {
		synchronized (mClients) {
			for (Messenger client : mClients.values()) {
				try {
					client.send(Message.obtain(null, 7));
				} catch (RemoteException e) {
					LogUtils.e(TAG, "" + e);
				}
			}
		}
		Uri uri = Uri.parse(push.custom.uri);
		if ("chjy-chat".equalsIgnoreCase(uri.getScheme())
				&& SettingManager.getPreferenceTag(mPushSetting, 8)) {
			AppContext.getInstance().mNotificationUtils.pushChat("新消息 !", push.alert);
		}
	}
}
