/*
 * Serializable holder pairing a numeric code and message with one Account object as data.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.account.Account;

import java.io.Serializable;

public class LoginHandler implements Serializable {
  private static final long serialVersionUID = 1L;
  public int code;
  public String message;
  public Account data;
}
