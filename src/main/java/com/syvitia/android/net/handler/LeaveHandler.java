/*
 * Serializable holder for a single result: a numeric code, a message text and one Leave object.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Leave;

import java.io.Serializable;

/**
 * 请假Handler
 */
public class LeaveHandler implements Serializable {

    private static final long serialVersionUID = -3504132973288353647L;
    public int code;
    public String message;
    /**请假对象*/
    public Leave data;
}
