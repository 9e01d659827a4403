package com.syvitia.android.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * JsonObjectRequest that carries the headers set by the caller. The JSON object is sent as the
 * body and the reply is parsed as a JSON object (UTF-8 unless the server names a charset).
 */
public class CustomJsonRequest extends JsonObjectRequest {

    private Map<String, String> mHeaders;

    public CustomJsonRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (mHeaders != null) {
            return mHeaders;
        }
        return super.getHeaders();
    }
}
