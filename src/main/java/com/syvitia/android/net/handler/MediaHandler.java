/*
 * Serializable holder pairing a numeric code and message text with a single Media object as data.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Media;

import java.io.Serializable;

public class MediaHandler implements Serializable {
  
  private static final long serialVersionUID = -5852945953988524304L;
  
  public int code;
  public String message;
  public Media data;
}
