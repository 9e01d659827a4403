/*
 * Plain field holder for a code and message plus image width, height, type, frames, file size,
 * time, MIME type and URL.
 */
package com.syvitia.android.net.upload;

public class UPYunImageRequest {
    public int code;
    public String message;
    public long image_width;
    public long iamge_height;
    public String image_type;
    public String image_frames;
    public long file_size;
    public long time;
    public String mimetype;
    public String url;
}
