/*
 * Camera record as returned by the API, with public fields that callers read directly. A second
 * constructor converts a CaiHongCamera into this shape. Equality and hashing use only device_id,
 * so two records for the same device match in sets and maps whatever their other fields hold.
 */
package com.syvitia.android.bean;

import com.syvitia.android.addcamera.CaiHongCamera;
import com.syvitia.android.addcamera.CameraAuthorithy;

import java.util.Date;
import java.util.List;

/**
 * 接口返回的数据。
 *
 */
public class CameraInfo extends BaseData{

    private static final long serialVersionUID = 1L;
    public boolean available;

    //直播url， wowza
    public String url;
    
    
    public String stream_id;
    
    
    
    public String thumbnail_url;
    public int school_id;
    public int class_id;
    public String school_name;
    public String class_name;
    //设备描述
    public String desc;
    //设备id
    public String device_id;
    //音量（0）关（1）中（2）高
    public byte audio_sw;

    //设备开关（0）关（1）开
    public byte device_sw;
    //设备是否在线
    public boolean is_online;
    //设备在线状态更新时间
    public long last_update;
    public String cam_type;
    
    public List<CameraAuthorithy> authorithy;
    
    public boolean is_admin;
    
    public boolean is_public;
    
    public String scope;
    
    public int thumbnail_time;

    //摄像头接口有这两个字段
    public int camera_id;
    public String location;
   
    /**
     * cam_type starts as an empty string rather than null.
     */
    public CameraInfo(){
    	
    	cam_type = "";
    }
    
    /**
     * Maps the camera's fields onto this record. Audio on gives audio_sw 1 and audio off gives 0,
     * device_sw is always 1, last_update is 0, and cam_type is fixed to "qianyan".
     */
    public CameraInfo(CaiHongCamera ipnc){
    	available = ipnc.available;
    	url = ipnc.RtmpUrl;
    	long time = (new Date()).getTime();
    	// Appends the current time in milliseconds as a "t" query parameter, so each construction
    	// yields a different thumbnail URL.
    	thumbnail_url = ipnc.thumbnail+"?t="+time;
    	desc = ipnc.camera_name;
    	device_id = ipnc.camera_id;	
    	if (ipnc.enable_audio) {
    		audio_sw = 1;
		}else if (!ipnc.enable_audio) {
			audio_sw = 0;
		}else {
			audio_sw = 2;
		}
    	device_sw = 1;
    	// is_online is true only for the exact string "online", and camera_state must not be null
    	// here.
    	if(ipnc.camera_state.equals("online")){
    		is_online = true;
    	}else{
    		is_online = false;
    	}
    	last_update = 0;
    	cam_type = "qianyan";
    	authorithy = ipnc.authorities;
    	if (ipnc.is_admin) {
    		is_admin = true;
		}else {
			is_admin = false;
		}
    	
    	is_public = ipnc.is_public;
    	
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        if (obj != null && obj instanceof CameraInfo) {
            if (obj == this) {
                ret = true;
            } else {
                String other = ((CameraInfo) obj).device_id;
                ret = other == null ? this.device_id == null : other.equals(this.device_id);
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null device_id hashes to 0, and otherwise the hash is that of
        // device_id.
        return device_id == null ? 0 : device_id.hashCode();
    }
    
}
