/*
 * Serializable response holder carrying a numeric code, a message and one UnConfirmKidInfo object
 * as its data.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.UnConfirmKidInfo;

import java.io.Serializable;

public class KidHandler implements Serializable {
    private static final long serialVersionUID = -8592958874619041438L;
    public int code;
    public String message;
    public UnConfirmKidInfo data;
}
