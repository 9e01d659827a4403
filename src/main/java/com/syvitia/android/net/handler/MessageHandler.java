package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.GroupsChat;

import java.util.List;

/**
 * Chat messages of a group; code and message come from JsonHandler.
 */
public class MessageHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;

    public List<GroupsChat> data;
}
