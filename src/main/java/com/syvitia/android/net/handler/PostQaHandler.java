/*
 * Holds a numeric code, a message and one Qa object.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.Qa;

/**
 * 课件提问返回数据
 */
public class PostQaHandler{
  public int code;
  public String message;
  public Qa data;
}
