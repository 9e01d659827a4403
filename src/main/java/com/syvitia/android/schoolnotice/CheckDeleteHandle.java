/*
 * Holds a numeric code, a message and a list of long values as data.
 */
package com.syvitia.android.schoolnotice;

import java.util.List;

public class CheckDeleteHandle {
    public int code;
    public String message;
    public List<Long> data;
}
