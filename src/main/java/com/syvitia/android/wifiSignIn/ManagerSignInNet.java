/*
 * Sends a JSON body with a blocking HttpURLConnection POST and returns the reply text. The only
 * stored state is the Context, which is used to read the app version for a request header.
 */
package com.syvitia.android.wifiSignIn;

import android.content.Context;
import android.util.Log;

import com.syvitia.android.manager.NetManager;
import com.syvitia.android.utils.UIUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 考勤服务器的网络请求：JSON 数据以 POST 发送，同步返回服务端的回复
 */
public class ManagerSignInNet {

    private Context mContext;

    public ManagerSignInNet(Context context) {
        mContext = context;
    }

    /**
     * Posts data (a JSON text) to the whole url. Call it off the UI thread.
     *
     * @return the body of a 2xx reply, or null when the request fails
     */
    public String postHttpData(String url, String data) {
        String result = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput allows a request body and must be set before getOutputStream is called.
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            // Shared NetManager timeouts bound both connecting and waiting for data.
            connection.setConnectTimeout(NetManager.CONNECTION_TIMEOUT);
            connection.setReadTimeout(NetManager.SO_TIMEOUT);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("api-version", UIUtils.getAppVersionCode(mContext));
            // The body is encoded as UTF-8 to match the charset declared in Content-Type.
            OutputStream out = connection.getOutputStream();
            try {
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            int responsecode = connection.getResponseCode();
            // A non-2xx code leaves result null, the same as an IOException, so callers cannot
            // tell a server error from a network failure.
            if (responsecode >= 200 && responsecode < 300) {
                result = NetManager.dealResponseResult(connection.getInputStream());
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        Log.i("chjy", "----signin result-----" + result);
        return result;
    }
}
