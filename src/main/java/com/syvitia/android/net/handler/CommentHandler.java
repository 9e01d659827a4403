/*
 * Serializable response holder pairing a numeric code and message with one Comment as data.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.Comment;

import java.io.Serializable;

public class CommentHandler implements Serializable {
  private static final long serialVersionUID = 1L;
  public int code;
  public String message;
  public Comment data;
}
