/*
 * Plain field holder for a code, message, file size, time, MIME type and URL.
 */
package com.syvitia.android.net.upload;

public class UPYunVideoRequest {
    public int code;
    public String message;
    public long file_size;
    public long time;
    public String mimetype;
    public String url;
}
