// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: no WeChat app is installed.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** The app's handle on WeChat. */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
