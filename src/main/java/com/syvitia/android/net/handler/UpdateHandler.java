package com.syvitia.android.net.handler;

import java.io.Serializable;

/**
 * Reply of an avatar upload: code 0 is success, data.url the address of the stored picture.
 */
public class UpdateHandler implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
    public UpdateData data;

    public static class UpdateData implements Serializable {
        private static final long serialVersionUID = 1L;

        public String url;
    }
}
