/*
 * Expert class album list reply: code, message and the MediaAlbum list.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.jz.MediaAlbum;

import java.io.Serializable;
import java.util.List;

/**
 * 专家课堂返回数据
 */
public class MediaAlbumHandler implements Serializable {
    public int code;
    public String message;
    public List<MediaAlbum> data;
}
