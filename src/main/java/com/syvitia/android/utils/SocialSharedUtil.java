/*
 * Shares a SharedInfo item as a web link to QQ, Qzone, a WeChat chat or the WeChat Timeline
 * through the Tencent SDKs. The constructor creates one WeChat API handle and one Tencent
 * instance, and every share method reuses them, so each instance is tied to the Activity it was
 * built with. QQ and Qzone shares pack the title, summary, target link and preview image into a
 * Bundle and hand it to the Tencent SDK on a new thread. Results come back through the listener
 * from setIUiListener, so that listener has to be set before sharing. WeChat shares build and send
 * their message on a worker thread, and WeChat replies are dispatched through handlerWxResult.
 */
package com.syvitia.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.SharedInfo;
import com.syvitia.android.teacher.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.net.MalformedURLException;
import java.util.ArrayList;

public class SocialSharedUtil {


    public static final int TYPE_QQ = 1;
    public static final int TYPE_QZONE = 2;
    public static final int TYPE_WEIXIN = 3;
    public static final int TYPE_FRENDS = 4;
    private IWXAPI api;
    private Tencent tencent;
    private Activity mContext;
    /**
     * Passed to every QQ and Qzone share call. It stays null until setIUiListener is called, and
     * in that case null is handed to the SDK as is.
     */
    private IUiListener mListener;

    public SocialSharedUtil(Activity context) {
        mContext = context;
        // The app is registered once here, so every later sendReq and handleIntent on this handle
        // uses the same app id.
        api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
    }

    public void setIUiListener(IUiListener ListenRunnable) {
        this.mListener = ListenRunnable;
    }

    public void shareToQzone(SharedInfo mSocialShared) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mSocialShared.title);
        params.putString("summary", getMsgDescription(mSocialShared));
        params.putString("targetUrl", mSocialShared.contentUrl);
        ArrayList<String> imgUrls = new ArrayList<String>();
        // Qzone takes a list of image URLs, so the single preview URL is wrapped in a one-element
        // list; shareToQQ passes it as a plain string instead.
        imgUrls.add(mSocialShared.previewImgUrl);
        params.putStringArrayList("imageUrl", imgUrls);
        doShareToQzone(params);
    }

    public void shareToQQ(SharedInfo mSocialShared) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", mSocialShared.title);
        params.putString("summary", getMsgDescription(mSocialShared));
        params.putString("targetUrl", mSocialShared.contentUrl);
        params.putString("imageUrl", mSocialShared.previewImgUrl);
        params.putInt("cflag", 2);
        doShareToQQ(params);
    }

    public void sharedToFrends(SharedInfo mSocialShared) {
        // The thumbnail is built from previewImgUrl on this thread before sending, and the method
        // returns at once. A failed send shows up only as a broadcast.
        new Thread() {
            public void run() {
                WXWebpageObject webObj = new WXWebpageObject();
                webObj.webpageUrl = mSocialShared.contentUrl;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webObj;
                msg.description = getMsgDescription(mSocialShared);
                msg.title = mSocialShared.title;
                Bitmap thumb;
                try {
                    thumb = ImageUtils.getThumbBitmap(mSocialShared.previewImgUrl);
                    // Falls back to the launcher icon when no thumbnail comes back. If anything in
                    // this block throws, thumbData stays unset and the message is still sent
                    // without a preview.
                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
                    }
                    msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id for this request.
                req.transaction = String.valueOf(System.currentTimeMillis()); // 获得一个唯一的id值
                req.message = msg;
                // The Timeline scene is the only difference from sharedToWxSession, which uses
                // WXSceneSession for a chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;

                boolean result = api.sendReq(req);
                // A false return means WeChat did not take the request. A broadcast reports it,
                // because this worker thread does not touch views.
                if(!result){
                    AppContext.getInstance().sendBroadcast("shared_weixin_false", 1048581);
                }
            }
        }.start();

    }

    public void sharedToWxSession(SharedInfo mSocialShared) {
        new Thread() {
            public void run() {
                WXWebpageObject webObj = new WXWebpageObject();
                webObj.webpageUrl = mSocialShared.contentUrl;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webObj;
                msg.description = getMsgDescription(mSocialShared);
                msg.title = mSocialShared.title;
                Bitmap thumb;
                try {
                    thumb = ImageUtils.getThumbBitmap(mSocialShared.previewImgUrl);
                    if (thumb == null) {
                        thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
                    }
                    msg.thumbData = ImageUtils.bmpToByteArray(thumb, true);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis()); // 获得一个唯一的id值
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;

                boolean result = api.sendReq(req);
                if(!result){
                    AppContext.getInstance().sendBroadcast("shared_weixin_false", 1048581);
                }
            }
        }.start();

    }

    /**
     * Only the two WeChat types are checked. TYPE_QQ, TYPE_QZONE and any other value always return
     * false.
     */
    public boolean isAppInstalled(int type) {
        boolean isInstalled = false;
        switch (type) {
            case TYPE_FRENDS:
            case TYPE_WEIXIN:
                isInstalled = api.isWXAppInstalled();
                break;
            default:
                break;
        }
        return isInstalled;
    }

    /**
     * Each call starts a new thread and reads mListener when that thread runs, so the callback is
     * whichever listener is set at that moment.
     */
    private void doShareToQQ(final Bundle params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQQ(mContext, params, mListener);
            }
        }).start();
    }

    private void doShareToQzone(final Bundle params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                tencent.shareToQzone(mContext, params, mListener);
            }
        }).start();
    }

    /**
     * Pass the Intent that WeChat delivers back to the app, so that the given handler receives the
     * share response.
     */
    public void handlerWxResult(Intent intent,
                                IWXAPIEventHandler iwxapiEventHandler) {
        api.handleIntent(intent, iwxapiEventHandler);
    }


    /**
     * Returns info.summary when it has text. Otherwise it fills the share_default_sumary format
     * string with the album label when sharedType is 1 and with the video label for any other
     * value; for example, sharedType 2 gives the video wording.
     */
    private String getMsgDescription(SharedInfo info) {
        String summary;
        if (TextUtils.isEmpty(info.summary)) {
            String shareType;
            if (info.sharedType == 1) {
                shareType = mContext.getString(R.string.share_type_album);
            } else {
                shareType = mContext.getString(R.string.share_type_video);
            }
            summary = mContext.getString(R.string.share_default_sumary, shareType);
        } else {
            summary = info.summary;
        }
        return summary;
    }


}
