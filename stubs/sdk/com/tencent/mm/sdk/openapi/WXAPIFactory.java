// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: no WeChat app is installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/** Makes the app's handle on WeChat. */
public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NotInstalledWXAPI();
    }

    /** What the SDK answers on a phone without WeChat: nothing is installed, nothing is sent. */
    static class NotInstalledWXAPI implements IWXAPI {
        public boolean registerApp(String appId) {
            return false;
        }

        public boolean isWXAppInstalled() {
            return false;
        }

        public boolean sendReq(SendMessageToWX.Req req) {
            return false;
        }

        public boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
