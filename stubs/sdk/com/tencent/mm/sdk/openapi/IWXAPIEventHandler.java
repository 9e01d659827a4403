// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which can't be had here: no WeChat app is installed.
package com.tencent.mm.sdk.openapi;

/** Receives WeChat's answers; nothing in the app implements it. */
public interface IWXAPIEventHandler {
}
