/*
 * Reacts to each broadcast by checking the device's active network. When one is present and
 * available and the account manager reports a logged-in user, it starts four services in turn:
 * upload, chat message sending, web socket and pull. If no AppContext instance exists yet, one is
 * first initialized from the receiving context, since the login check reads through it.
 */
package com.syvitia.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syvitia.android.AppContext;
import com.syvitia.android.service.PullService;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.UploadService;
import com.syvitia.android.service.WebSocketService;

public class NetworkChangedReceiver extends BroadcastReceiver{

    /**
     * Fetched again on every onReceive call, so it carries no state between broadcasts.
     */
    private ConnectivityManager connManger;

    @Override
    public void onReceive(Context context, Intent intent) {
        connManger = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Must run before the login check, which dereferences AppContext.getInstance().
        if(AppContext.getInstance() == null)  {
            AppContext.initialize(context);
        }

        NetworkInfo netInfo = connManger.getActiveNetworkInfo();
        // Nothing is started when there is no active network or it is not available.
        if(netInfo != null && netInfo.isAvailable()){
            // Services are started only for a logged-in account; otherwise the broadcast is
            // ignored.
            if(AppContext.getInstance().mAccountManager.isHasLogined()){
                startUploadService(context);
                startSendChatMessageService(context);
                startWebSocketService(context);
                startPullService(context);
            }
        }
    }

    private void startUploadService(Context context){
        Intent intent = new Intent(context, UploadService.class);
        context.startService(intent);
    }

    private void startSendChatMessageService(Context context){
        Intent intent = new Intent(context, SendChatMessageService.class);
        context.startService(intent);
    }

    private void startWebSocketService(Context context){
        Intent intent = new Intent(context, WebSocketService.class);
        context.startService(intent);
    }

    private void startPullService(Context context){
        Intent intent = new Intent(context, PullService.class);
        context.startService(intent);
    }
}
