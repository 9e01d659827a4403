// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: no WeChat app is installed.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;
}
