// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: no WeChat app is installed.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    /** A message for a chat (WXSceneSession) or the moments timeline (WXSceneTimeline). */
    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
