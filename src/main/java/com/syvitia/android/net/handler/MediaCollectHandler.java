/*
 * Result of setting a child's photo: code and message only, no data.
 */
package com.syvitia.android.net.handler;

import java.io.Serializable;

/**
 * 设置孩子头像（photos/set_kid）的返回
 */
public class MediaCollectHandler implements Serializable {
  private static final long serialVersionUID = 1L;

  public int code;
  public String message;
}
