package com.syvitia.android.db.common;

import java.io.Serializable;

/**
 * One measurement of a kid, as /api/v1704t/kid/weights lists it: measurable is "weight" (kg) or
 * "temperature" (°C) (Config.Measurable), value the reading and date the day, "yyyy-MM-dd".
 */
public class Weight implements Serializable {
    private static final long serialVersionUID = 1L;

    public Long kid_id;
    public String measurable;
    public String value;
    public String date;
}
