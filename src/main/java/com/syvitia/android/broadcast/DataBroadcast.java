package com.syvitia.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * The app's broadcasts: the action is the Intent action, the code and the bundle travel as extras
 * and come back unchanged. Delivery goes through the Context's broadcasts, limited to this
 * package, so receivers run on the main thread and a filter may also hold system actions.
 */
public class DataBroadcast {

	private static final String EXTRA_CODE = "broadcast_code";
	private static final String EXTRA_DATA = "broadcast_data";

	private Context mContext;

	public DataBroadcast(Context context) {
		mContext = context;
	}

	/**
	 * 接收广播的回调
	 */
	public interface DataBroadcasterListener {
		void onReceive(String action, int code, Bundle data);
	}

	/**
	 * Wraps a listener; a broadcast without a code (a system action) gives -1 and a null bundle.
	 */
	public BroadcastReceiver getReceiver(final DataBroadcasterListener listener) {
		return new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onReceive(intent.getAction(), intent.getIntExtra(EXTRA_CODE, -1),
						intent.getBundleExtra(EXTRA_DATA));
			}
		};
	}

	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		mContext.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		mContext.unregisterReceiver(receiver);
	}

	public void sendBroadcast(String action, int code) {
		sendBroadcast(action, code, null);
	}

	public void sendBroadcast(String action, int code, Bundle data) {
		Intent intent = new Intent(action);
		intent.setPackage(mContext.getPackageName());
		intent.putExtra(EXTRA_CODE, code);
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		mContext.sendBroadcast(intent);
	}
}
