/*
 * Serializable holder for a numeric code, a message and a list of Weight records as data.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Weight;

import java.io.Serializable;
import java.util.List;

public class WeightHandler implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public int code;
    public String message;
    public List<Weight> data;
}
