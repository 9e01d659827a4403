/*
 * Serializable holder for a numeric code, a message and one UpdateNoticeInfo object as data,
 * shaped like UpdateVersionHandler.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.UpdateNoticeInfo;

import java.io.Serializable;

/**
 *个性化返回更新公告
 */
public class UpdateNoticeHandler implements Serializable {
    private static final long serialVersionUID = 2452608650787127722L;

    public int code;
    public String message;

    public UpdateNoticeInfo data;
}
