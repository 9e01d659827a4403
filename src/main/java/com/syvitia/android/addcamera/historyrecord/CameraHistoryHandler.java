/*
 * Gson target for the camera modify-log reply: status code, message and log entries.
 */
package com.syvitia.android.addcamera.historyrecord;

import java.util.List;

public class CameraHistoryHandler {
    public int code;
    public String message;
    public List<CameraLog> data;
}
