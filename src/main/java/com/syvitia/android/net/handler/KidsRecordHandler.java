/*
 * Serializable response holder carrying a numeric code, a message and one KidsRecordBean object as
 * its data.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.KidsRecordBean;

import java.io.Serializable;

public class KidsRecordHandler implements Serializable {
    private static final long serialVersionUID = -8592958874619041438L;
    public int code;
    public String message;
    public KidsRecordBean data;
}
