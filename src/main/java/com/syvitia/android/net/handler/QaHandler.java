/*
 * Serializable holder for a numeric code, a message and a list of Qa entries.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.Qa;

import java.io.Serializable;
import java.util.List;

/**
 * 课件提问返回数据
 */
public class QaHandler implements Serializable{
  public int code;
  public String message;
  public List<Qa> data;
}
