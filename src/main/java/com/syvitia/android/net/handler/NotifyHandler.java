/*
 * Serializable notice list reply; code 0 is success and data holds the notices.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Notice;

import java.io.Serializable;
import java.util.List;

/**
 * Notice list reply; code 0 is success.
 */
public class NotifyHandler implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public List<Notice> data;
}
