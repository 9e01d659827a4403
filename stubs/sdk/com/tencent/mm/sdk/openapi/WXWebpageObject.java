// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: no WeChat app is installed.
package com.tencent.mm.sdk.openapi;

/** A link shared as a web page. */
public class WXWebpageObject {
    public String webpageUrl;
}
