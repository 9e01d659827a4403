package com.syvitia.android.net.handler;

import java.io.Serializable;

/**
 * Reply that carries only a result: code 0 is success, -1 a generic failure, any other code
 * comes with a message to show.
 */
public class ResultHandler implements Serializable {
    private static final long serialVersionUID = 1L;

    public int code;
    public String message;
}
