/*
 * Holds a serializable response made of a numeric code, a message text and one Album as data.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Album;

import java.io.Serializable;

public class AlbumPublishHandler implements Serializable {
  
  private static final long serialVersionUID = 8607866822332988937L;

  public int code;
  public String message;
  public Album data;
}
