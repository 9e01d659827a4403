package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * A kid's height on a day ("yyyy-MM-dd"), in cm.
 */
public class Height implements Serializable {
    private static final long serialVersionUID = 1L;

    public Long kid_id;
    public String value;
    public String date;
}
