/*
 * Serializable album list reply; code 0 is success and data holds the albums.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Album;

import java.io.Serializable;
import java.util.List;

/**
 * Album list reply; code 0 is success.
 */
public class AlbumHandler implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<Album> data;
}
