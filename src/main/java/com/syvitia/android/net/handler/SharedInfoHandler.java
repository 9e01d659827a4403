/*
 * Serializable holder pairing a numeric code and message text with one SharedInfo object as data.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.SharedInfo;

import java.io.Serializable;

public class SharedInfoHandler implements Serializable{
    private static final long serialVersionUID = 1L;
    
    public int code;
    public String message;

    public SharedInfo data;
}
