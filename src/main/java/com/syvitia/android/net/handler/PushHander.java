package com.syvitia.android.net.handler;

import com.syvitia.android.bean.PushBean;

import java.util.List;

/**
 * Pushes fetched from the push server; code and message come from JsonHandler.
 */
public class PushHander extends JsonHandler {
    private static final long serialVersionUID = 1L;

    public List<PushBean> data;
}
