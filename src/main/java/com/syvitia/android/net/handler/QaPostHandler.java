/*
 * Holds a numeric code, a message and a single Qa object as data.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.Qa;

/**
 * 课件回复返回数据
 */
public class QaPostHandler{
    public int code;
    public String message;
    public Qa data;
}
