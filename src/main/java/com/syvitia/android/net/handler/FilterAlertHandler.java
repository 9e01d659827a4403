package com.syvitia.android.net.handler;

import java.io.Serializable;

/**
 * Tip shown when a chat message hits a filter word; code and message come from JsonHandler.
 */
public class FilterAlertHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;

    public FilterAlert data;

    public static class FilterAlert implements Serializable {
        private static final long serialVersionUID = 1L;

        public String alert;
    }
}
