package com.syvitia.android.net.handler;

import com.syvitia.android.bean.CameraInfo;

/**
 * Reply of cameras/device: the camera as the server now holds it.
 */
public class CameraInfoHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;

    public CameraInfo data;
}
