package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * A kid's leave from the kindergarten for one day, date "yyyy-MM-dd".
 */
public class Leave implements Serializable {
    private static final long serialVersionUID = 1L;

    public Long leave_id;
    public Long kid_id;
    public String date;
}
