/*
 * One camera setting change as mapped by Gson, with the changing teacher nested as CamOwner; field
 * names match JSON keys as written.
 */
package com.syvitia.android.addcamera.historyrecord;

public class CameraLog {
    public String CameraId;
    public String ModifyType;
    public String ModifyTime;
    public String ModifyValue;
    public CamOwner Teacher;

    public class CamOwner {
        public long Id;
        public String Name;
        public String Mobile;
    }
}
