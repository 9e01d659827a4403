/*
 * Serializable holder pairing a numeric code and message with one ParentListWrapper object as its
 * data payload.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.ParentListWrapper;

import java.io.Serializable;

public class ParentListHandler implements Serializable {
  
  private static final long serialVersionUID = 3892772919657242054L;
  
  public int code;
  public String message;
  public ParentListWrapper data;
}
