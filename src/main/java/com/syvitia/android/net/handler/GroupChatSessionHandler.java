package com.syvitia.android.net.handler;

import com.syvitia.android.bean.GroupData;

/**
 * Chat groups of the teacher; code and message come from JsonHandler.
 */
public class GroupChatSessionHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;

    public GroupData data;
}
