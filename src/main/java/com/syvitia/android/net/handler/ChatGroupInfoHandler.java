package com.syvitia.android.net.handler;

/**
 * Reply of chat_groups/info; code and message come from JsonHandler.
 */
public class ChatGroupInfoHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;
}
