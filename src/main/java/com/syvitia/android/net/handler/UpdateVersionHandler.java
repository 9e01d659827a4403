/*
 * Serializable holder for a numeric code, a message and one UpdateVersionInfo object as data,
 * shaped like UpdateNoticeHandler.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.UpdateVersionInfo;

import java.io.Serializable;

/**
 *个性化返回最新版本
 */
public class UpdateVersionHandler implements Serializable{
    private static final long serialVersionUID = 2452608650787127722L;

    public int code;
    public String message;

    public UpdateVersionInfo data;
}
