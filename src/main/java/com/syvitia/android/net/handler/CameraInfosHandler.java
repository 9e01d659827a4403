package com.syvitia.android.net.handler;

import com.syvitia.android.bean.CameraInfo;

import java.util.List;

/**
 * Reply of the camera list (cameras).
 */
public class CameraInfosHandler extends JsonHandler {
    private static final long serialVersionUID = 1L;

    public List<CameraInfo> data;
}
