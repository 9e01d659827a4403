package com.syvitia.android.net.handler;

import java.io.Serializable;

/**
 * Reply of the old relative API: code is a string, "e0000" meaning success. Subclasses add
 * their own data field.
 */
public class JsonHandler implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;
    public String message;
}
