/*
 * Extends JsonHandler with a data field holding a list of Height records.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.db.common.Height;

import java.util.List;

public class HeightHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;
    
    public List<Height> data;
}
