// Stand-in for the QQ open SDK (com.tencent.tauth), which can't be had here: no QQ app is installed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/** Shares to QQ and Qzone; without QQ every share ends in the listener's onError, on the main thread. */
public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notShared(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notShared(listener);
    }

    private void notShared(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.onError(new UiError(-1, "QQ not installed", null));
            }
        });
    }
}
