/*
 * Extends JsonHandler with a single BDPcsToken payload held in the public data field.
 */
package com.syvitia.android.net.handler;

import com.syvitia.android.bean.BDPcsToken;

public class BDPcsTokenHandler extends JsonHandler {
    private static final long serialVersionUID = 6408670845389226526L;
    
    public BDPcsToken data;
}
