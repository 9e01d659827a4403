package com.syvitia.android.net.handler;

/**
 * Reply of profile/settings (the push switches): code "e0000" is success; code and message come
 * from JsonHandler.
 */
public class SettingHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;
}
