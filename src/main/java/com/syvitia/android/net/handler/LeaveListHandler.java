/*
 * Serializable holder for a numeric code, a message text and a list of Leave entries, the list
 * form of LeaveHandler.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Leave;

import java.io.Serializable;
import java.util.List;

/**
 * 请假Handler
 */
public class LeaveListHandler implements Serializable {

    private static final long serialVersionUID = 6573469980759631476L;
    public int code;
    public String message;
    /**请假对象*/
    public List<Leave> data;
}
