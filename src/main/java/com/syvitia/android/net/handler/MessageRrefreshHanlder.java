package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Notice;

import java.util.List;

/**
 * Current read and discussion state of the notices already sent; code and message come from
 * JsonHandler.
 */
public class MessageRrefreshHanlder extends JsonHandler {
    private static final long serialVersionUID = 1L;

    public List<Notice> data;
}
