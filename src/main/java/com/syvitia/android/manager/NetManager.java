/*
 * Sends the app's API calls in two ways: queued on a Volley RequestQueue with the reply handed to
 * listeners keyed by url and action, or synchronously over HttpURLConnection or Apache HttpClient
 * with the reply body returned as a String. Every call resolves its address through getPath and
 * getHostPath. Most calls attach a KS-Class id, an api-version and a KS-Sig value built by
 * getHeaderSignValueByParams or its twin nGetHeaderSignValueByParams. That value is an HMAC-SHA1
 * over the path plus the key-ordered query, keyed with the auth token that the account manager on
 * AppContext holds, and it is read at the moment each call is built. GET addresses come from
 * getRequestUrlByParams or nGetRequestUrlByParams, form bodies from Volley's setPostParams or from
 * getBody, and uploads from multipart entities.
 */
package com.syvitia.android.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.net.CustomErrorListener;
import com.syvitia.android.net.CustomJsonRequest;
import com.syvitia.android.net.CustomJsonResponseListener;
import com.syvitia.android.net.CustomResponseListener;
import com.syvitia.android.net.CustomStringRequest;
import com.syvitia.android.net.upload.ProgressMultipartEntity;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.android.utils.URLEncoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Keeps a Context for device, package and version lookups, plus one Volley queue; account data is
 * read from AppContext on each call rather than stored here.
 */
public class NetManager {
    /**
     * Connect timeout in milliseconds for sendHttpGetRequest (unless params override it) and
     * sendHttpDeleteRequest; the uploads set their own 5000 ms literal instead.
     */
    public static final int CONNECTION_TIMEOUT = 5000;
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Read timeout in milliseconds, 20 seconds, used by the same two methods as
     * CONNECTION_TIMEOUT; the uploads use 5,000,000 ms.
     */
    public static final int SO_TIMEOUT = 20000;

    private Context mContext;
    private RequestQueue mRequestQueue;
    /**
     * Creates the Volley queue at once, so the Context must already be usable;
     * Volley.newRequestQueue also starts the queue's worker threads.
     */
    public NetManager(Context mContext) {
        this.mContext = mContext;
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * Returns the shared queue, building a new one from mContext only if the field is null.
     */
    public RequestQueue getRequestQueue(){
        if(mRequestQueue==null){
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }


    /**
     * Queues a signed GET and returns as soon as it is queued; the reply reaches listeners keyed
     * on the raw url. Like every queuing method here, it is synchronized on this instance, so
     * concurrent callers build and enqueue one at a time.
     */
    public  synchronized void  sendGetRequest(String  url,TreeMap<String, String> params) {

        // The listeners get the url exactly as passed in, not the host-qualified address, so
        // callers match replies by their own string.
        CustomStringRequest request= new CustomStringRequest(getRequestUrlByParams(url, params), new CustomResponseListener(url), new CustomErrorListener(url));

        // The signature is built from the same url and params as the address, so the signed query
        // matches the sent one key for key.
        request.setHeaders(getRequestHeaderByParams(url, params));
        getRequestQueue().add(request);
    }

    /**
     * Queues a POST to the host path with params as the form body; the signature still covers
     * params written as a key-ordered query on the path, even though they travel in the body.
     */
    public  synchronized void  sendPostRequest(String  url,TreeMap<String, String> params){
        StringBuilder urlbuilder=new StringBuilder(getHostPath(url));
        CustomStringRequest request= new CustomStringRequest(Request.Method.POST,urlbuilder.toString(), new CustomResponseListener(url), new CustomErrorListener(url));

        request.setHeaders(getRequestHeaderByParams(url,params));
        request.setPostParams(params);
        getRequestQueue().add(request);
    }

    /**
     * Same as the two-argument GET, with action handed to both listeners alongside url.
     */
    public  synchronized void  sendGetRequest(String  url,TreeMap<String, String> params,int action) {

        CustomStringRequest request= new CustomStringRequest(getRequestUrlByParams(url, params), new CustomResponseListener(url,action), new CustomErrorListener(url,action));

        request.setHeaders(getRequestHeaderByParams(url, params));
        getRequestQueue().add(request);
    }

    /**
     * Same as the two-argument POST, with action handed to both listeners alongside url.
     */
    public  synchronized void  sendPostRequest(String  url, TreeMap<String, String> params , int action){
        StringBuilder urlbuilder=new StringBuilder(getHostPath(url));
        CustomStringRequest request= new CustomStringRequest(Request.Method.POST,urlbuilder.toString(), new CustomResponseListener(url,action), new CustomErrorListener(url, action));

        request.setHeaders(getRequestHeaderByParams(url,params));
        request.setPostParams(params);
        getRequestQueue().add(request);
    }

    /**
     * Posts to url + path; the listeners are keyed on url alone, the address and the signature
     * use url + path.
     */
    public  synchronized void  sendPostRequest(String  url, String path, TreeMap<String, String> params , int action){
        // Example: url "/kid/" with path "7" posts to host + "/kid/7" and signs "/kid/7" plus the
        // query, while the listeners see "/kid/".
        CustomStringRequest request= new CustomStringRequest(Request.Method.POST,getHostPath(url+path), new CustomResponseListener(url,action), new CustomErrorListener(url, action));

        request.setHeaders(getRequestHeaderByParams(url+path,params));
        request.setPostParams(params);
        getRequestQueue().add(request);
    }

    /**
     * Posts with no params and uses the caller's header map as it stands, so KS-Sig, KS-Class and
     * api-version are sent only if the caller put them into header.
     */
    public  synchronized void  sendPostRequest(String  url, Map<String, String> header , int action){
        StringBuilder urlbuilder=new StringBuilder(getHostPath(url));
        CustomStringRequest request= new CustomStringRequest(Request.Method.POST,urlbuilder.toString(), new CustomResponseListener(url,action), new CustomErrorListener(url,action));

        request.setHeaders(header);
        request.setPostParams(null);
        getRequestQueue().add(request);
    }

    /**
     * 判断网络是否可用
     *
     * @param context
     * @return 可用true 不可用false
     */
    public static boolean isHasNetwork(Context context) {
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // unavailable.
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        if (workinfo == null || !workinfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Builds the header map shared by every Volley request except the POST that takes caller
     * headers.
     */
    private Map<String, String> getRequestHeaderByParams(String url, TreeMap<String, String> params) {
        Map<String, String> headers = new HashMap<String, String>();
        String signvalue = getHeaderSignValueByParams(url, params);
        if (!TextUtils.isEmpty(signvalue))
            headers.put("KS-Sig", signvalue);

        // Here KS-Class is added only for a class id above zero; the synchronous methods that send
        // it (the form POST, GET, DELETE and the two uploadMedia forms) send it even for zero.
        if (AppContext.getInstance().mAccountManager.getClassId() > 0) {
            headers.put("KS-Class", "" + AppContext.getInstance().mAccountManager.getClassId());
        }

        headers.put("api-version", UIUtils.getAppVersionCode(mContext));
        Log.i("chjy", "----request header----- " + headers.toString());

        return headers;
    }

    /**
     * Builds the KS-Sig header value. The signed string is getPath(url), plus "?" and the
     * query when params is non-empty. Because params is a TreeMap, keys come out sorted, so the
     * signed query is stable for the same map. For example, url "list" with {page=2, id=7} signs
     * "/api/1403t/list?id=7&page=2", using the auth token as the HMAC-SHA1 key.
     */
    private String getHeaderSignValueByParams(String url, TreeMap<String, String> params) {
        // The signed text starts from the path alone, without the host, so it does not change with
        // whatever Config.getHost returns.
        StringBuilder builder = new StringBuilder(getPath(url));
        if (params != null && params.size() > 0) {
            builder.append("?");
            Set<String> keys = params.keySet();
            // index counts pairs from 1 so that no separator follows the last pair; for {a=1, b=2}
            // the loop yields "a=1&b=2".
            int keyscount=params.size();
            int index=1;

            for (String key : keys) {
                try {
                    // Only values are encoded and keys go in raw, which is also how the GET
                    // address builders write them, so the signed and sent queries agree.
                    builder.append(key).append("=")
                            .append(URLEncoder.encode(params.get(key), "UTF-8")).append(index>=keyscount?"":"&");
                    index++;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // The auth token is read here, at call time, so a token change affects the next request
        // built.
        String ks_sig = UIUtils.hmac_sha1(builder.toString(), AppContext.getInstance().mAccountManager.getAuthToken());
        StringBuilder headerbuilder = new StringBuilder();


        // The header is comma-separated name=value fields: d from getPhoneUid, c from the package
        // name, an optional t, and sig last. With uuid 0 it reads
        // "d=<uid>,c=<package>,sig=<encoded>".
        headerbuilder.append("d").append("=").append(UIUtils.getPhoneUid(mContext)).append(",");
        headerbuilder.append("c").append("=").append(UIUtils.getAppPackageName(mContext)).append(",");

        // t is added only for a uuid of 1 or more; uuid 42 adds "t=42," before sig.
        if (AppContext.getInstance().mAccountManager.getUUid() >= 1) {
            headerbuilder.append("t").append("=").append(AppContext.getInstance().mAccountManager.getUUid()).append(",");
        }
        try {
            // sig is always the last field, so it carries no trailing comma.
            headerbuilder.append("sig").append("=").append(URLEncoder.encode(ks_sig, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return headerbuilder.toString();
    }

    /**
     * The one path rule of every URL and signature builder: a path starting with "/" follows the
     * host as it is, any other gets "/api/1403t/" in front.
     */
    private String getPath(String url) {
        return url.startsWith("/") ? url : "/api/1403t/" + url;
    }

    /**
     * Full address: the configured API host followed by getPath, so "list" becomes host +
     * "/api/1403t/list".
     */
    private String getHostPath(String url) {
        return Config.getHost(Config.API_HOST) + getPath(url);
    }

    /**
     * Builds a GET address: the host path, "?", then the params in key order with values encoded,
     * joined by "&".
     */
    private String getRequestUrlByParams(String url, TreeMap<String, String> params) {
        StringBuilder builder=null;
        // An is_wholeurl entry, whatever its value, makes url serve as the complete address; the
        // entry itself still goes into the query and into the signature like any other param.
        if(params!=null&&params.get("is_wholeurl")!=null){
         builder = new StringBuilder(url + "?");
        }else{
          // With null or empty params the address ends in a bare "?", while the signed path then
          // carries no "?".
          builder = new StringBuilder(getHostPath(url) + "?");}

        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            int keyscount=params.size();
            int index=1;
            for (String key : keys) {
                try {
                    builder.append(key).append("=")
                            .append(URLEncoder.encode(params.get(key), "UTF-8")).append(index>=keyscount?"":"&");
                    index++;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        Log.i("chjy", "---request url----- " + builder.toString());

        return builder.toString();
    }

    /**
     * Uploads one file synchronously as a multipart POST, with params as extra text parts. It
     * returns the body of a 2xx reply, or "" when the file is missing, the status is not 2xx or an
     * exception occurs. It blocks until the reply or a timeout, so it belongs off the main thread.
     */
    public String uploadMedia(String url, TreeMap<String, String> params,String filepath) {

        StringBuilder urlbuilder=new StringBuilder(getHostPath(url));
        Log.i("chjy", "----upload media-----" + urlbuilder.toString());


        String result = "";
        
        HttpParams mHttpParams = new BasicHttpParams();   
        // Connect timeout is 5 seconds; the socket timeout below, 5,000,000 ms, allows about 83
        // minutes without data between packets.
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);   
        HttpConnectionParams.setSoTimeout(mHttpParams, 5000000); 
        
        
        // A fresh client is made per call, and the finally block below shuts its connection
        // manager down, so nothing is reused between uploads.
        HttpClient httpclient = new DefaultHttpClient(mHttpParams);

                MultipartEntity reqEntity = new MultipartEntity();
                File file = new File(filepath);

                // A missing file skips the request entirely, and the method returns "".
                if (file.exists()) {
                    FileBody uploadFilePart = new FileBody(file);

                    // the avatar endpoints expect the file under their own part names
                    if ("/api/v1704t/profile/set_avatar".equalsIgnoreCase(url)) {
                        reqEntity.addPart("avatar", uploadFilePart);
                    } else if ("/api/v1704t/kid/set_avatar".equalsIgnoreCase(url)) {
                        reqEntity.addPart("image", uploadFilePart);
                    }else {
                        reqEntity.addPart("file", uploadFilePart);
                    }

                    HttpPost httpPost = new HttpPost(urlbuilder.toString());
                    try {
                        Log.i("chjy", "----upload media params-----" + getHeaderSignValueByParams(url, params));
                        // The signature covers params as a key-ordered query on the url, though
                        // they are sent as multipart text parts, not in the address.
                        httpPost.setHeader("KS-Sig", getHeaderSignValueByParams(url, params));
                        // KS-Class is sent here even when the class id is zero or below.
                        httpPost.setHeader("KS-Class", "" + AppContext.getInstance().mAccountManager.getClassId());
                        Log.i("chjy", "----upload media KS-Class-----" + AppContext.getInstance().mAccountManager.getClassId());
                        httpPost.setHeader("api-version", UIUtils.getAppVersionCode(mContext));
                        
                        // params must not be null here: the signature step accepts null, but this
                        // loop iterates the map directly.
                        for (Iterator<Map.Entry<String,String>> iterator=params.entrySet().iterator();iterator.hasNext();) {
                            Map.Entry<String,String> entry=iterator.next();
                            // Each value becomes a UTF-8 text part under its own key.
                            reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    httpPost.setEntity(reqEntity);
                    try {
                        HttpResponse httpResponse = httpclient.execute(httpPost);
                        int responseCode = httpResponse.getStatusLine()
                                .getStatusCode();
                        // Only 2xx replies are read; any other status leaves result as "" and
                        // raises nothing to the caller.
                        if (responseCode < 300 && responseCode >= 200) {
                            result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                        }
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after success or failure alike and releases the client's
                        // connections.
                        httpclient.getConnectionManager().shutdown();
                    }

            }

            Log.i("chjy","----upload media result-----"+result);
        return result;
    }

    /**
     * Same flow as the file-path upload, but the file comes from media's local path and the entity
     * reports progress to listener. Only the profile avatar endpoint renames the part here, so any
     * other url, the kid avatar one included, sends "file".
     */
    public String uploadMedia(String url, TreeMap<String, String> params,Media media, ProgressMultipartEntity.ProgressListener listener, Album mAlbum) {

        StringBuilder urlbuilder=new StringBuilder(getHostPath(url));

        String result = "";

        HttpParams mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 5000000);

        HttpClient httpclient = new DefaultHttpClient(mHttpParams);

        ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(listener);
        File file = new File(media.getLocalpath());

        if (file.exists()) {
            FileBody uploadFilePart = new FileBody(file);
            if ("/api/v1704t/profile/set_avatar".equalsIgnoreCase(url)) {
                reqEntity.addPart("avatar", uploadFilePart);
            }else {
                reqEntity.addPart("file", uploadFilePart);
            }

            HttpPost httpPost = new HttpPost(urlbuilder.toString());
            try {
                httpPost.setHeader("KS-Sig", getHeaderSignValueByParams(url, params));
                httpPost.setHeader("KS-Class", ""+ AppContext.getInstance().mAccountManager.getClassId());
                httpPost.setHeader("api-version", UIUtils.getAppVersionCode(mContext));

                for (Iterator<Map.Entry<String,String>> iterator=params.entrySet().iterator();iterator.hasNext();) {
                    Map.Entry<String,String> entry=iterator.next();
                    reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                }
                // Taken after every part is added, so filelength is the whole multipart size
                // (file, boundaries and text parts), not the file size alone; reading it earlier
                // would count fewer parts.
                media.filelength=reqEntity.getContentLength();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            httpPost.setEntity(reqEntity);
            try {
                HttpResponse httpResponse = httpclient.execute(httpPost);
                int responseCode = httpResponse.getStatusLine()
                        .getStatusCode();
                if (responseCode < 300 && responseCode >= 200) {
                    result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

        }
        return result;
    }

    /**
     * Synchronous form POST over HttpURLConnection. It returns the 2xx body, or "" on any failure,
     * whereas the synchronous GET and DELETE return null.
     */
    public String sendHttpPostRequest(String url, TreeMap<String, String> params) {
        String  result = "";
        URL connurl = null;
        try {
            connurl = new URL(getHostPath(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) connurl.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] body = null;
        try {
            // getBody yields null for null or empty params, and then no body is written.
            body = getBody(params);
        } catch (AuthFailureError authFailureError) {
            authFailureError.printStackTrace();
        }

        if(connection!=null){

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            // The form-urlencoded UTF-8 type matches how getBody encodes the body.
            connection.addRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType());
            connection.setRequestProperty("KS-Class", "" + AppContext.getInstance().mAccountManager.getClassId());
            // Signed with params as a query string, the same text a GET with these params would
            // sign.
            connection.setRequestProperty("KS-Sig", getHeaderSignValueByParams(url, params));
            connection.setRequestProperty("api-version", UIUtils.getAppVersionCode(mContext));


            try {
                // With no body the stream is never opened, and getResponseCode below still sends
                // the request. Android's connection posts once doOutput is set; the JVM's only
                // when a body is written, so the method is named here.
                connection.setRequestMethod("POST");
                if (null != body) {
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    out.write(body);
                    out.close();
                }

                // Reading the status sends the request if needed and waits for the reply.
                int responsecode = connection.getResponseCode();
                if (responsecode >= 200&&responsecode < 300) {
                    result=dealResponseResult(connection.getInputStream());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Releases the connection on every path that reaches the try block.
                connection.disconnect();
            }
        }


        return result;
    }

    /**
     * Encoding shared by getBody and getBodyContentType; a subclass that overrides it changes both
     * together.
     */
    protected String getParamsEncoding() {
        return "UTF-8";
    }
    /**
     * Returns the content type of the POST parameters.
     */
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }
    /**
     * Returns the url-encoded form body, or null when params is null or empty.
     */
    public byte[] getBody(Map<String,String> params) throws AuthFailureError {
        if (null != params&&params.size()>0) {
            return encodeParameters(params, getParamsEncoding());
        }
        return null;
    }
    /**
     * Encodes both keys and values, and each pair ends in "&": {a=1, b=2} becomes "a=1&b=2&" in
     * the map's iteration order, which for a TreeMap is key order.
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                encodedParams.append('&');
            }
            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // Wraps the checked encoding error in an unchecked one, so getBody declares only
            // AuthFailureError.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and decodes the bytes with the platform
     * default charset; after a read error it returns whatever was read before it.
     */
    public static String dealResponseResult(InputStream inputStream) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        byte[] data = new byte[1024];

        int len = 0;

        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        String resultData = new String(byteArrayOutputStream.toByteArray());

        return resultData;
    }

    /**
     * Synchronous signed GET that blocks the caller. It returns the 2xx body, or null when the URL
     * is malformed, the connection cannot be opened, the status is not 2xx or an I/O error occurs.
     */
    public String sendHttpGetRequest(String url, TreeMap<String, String> params) {

        String result = null;

        String requestUrl = getRequestUrlByParams(url, params);
        Log.i("chjy","----request url-----"+requestUrl);

        URL connurl = null;
        try {
            connurl = new URL(requestUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection connection = null;

        if (connurl != null) {
            try {
                connection = (HttpURLConnection) connurl.openConnection();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (connection != null) {
            connection.setUseCaches(false);
            // The form content type is set on this GET too, although no body is written.
            connection.addRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType());
            connection.setRequestProperty("KS-Class", "" + AppContext.getInstance().mAccountManager.getClassId());
            connection.setRequestProperty("KS-Sig", getHeaderSignValueByParams(url, params));
            connection.setRequestProperty("api-version", UIUtils.getAppVersionCode(mContext));

            // A connection_timeout entry, in milliseconds, overrides the 5000 ms default. As an
            // ordinary entry it is also sent in the query and signed, and a non-numeric value
            // throws NumberFormatException out of this method.
            if(params!=null&&params.get("connection_timeout")!=null){
                connection.setConnectTimeout(Integer.valueOf(params.get("connection_timeout")));
            }else{
                connection.setConnectTimeout(CONNECTION_TIMEOUT);
            }

            // so_timeout works the same way for the read timeout, with a default of 20000 ms.
            if(params!=null&&params.get("so_timeout")!=null){
                connection.setReadTimeout(Integer.valueOf(params.get("so_timeout")));
            }else{
                connection.setReadTimeout(SO_TIMEOUT);
            }


            try {
                // A failed connect is only logged; getResponseCode below still runs and connects
                // by itself if needed, with its own IOException caught.
                connection.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                int responsecode = connection.getResponseCode();

                if (responsecode >= 200&&responsecode < 300) {
                    result = dealResponseResult(connection.getInputStream());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after caught I/O errors as well as after success, since both try blocks
            // above handle their exceptions.
            connection.disconnect();
        }
        
        Log.i("chjy", "----request result-----" + result);

        return result;
    }

    /**
     * Synchronous DELETE with the params in the query, signed as sendHttpGetRequest signs them.
     * Returns the body of a 2xx reply, otherwise null.
     */
    public String sendHttpDeleteRequest(String url, TreeMap<String, String> params) {
        String result = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(getRequestUrlByParams(url, params)).openConnection();
            // The method has to be set before getResponseCode, because that call sends the
            // request.
            connection.setRequestMethod("DELETE");
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(SO_TIMEOUT);
            connection.setRequestProperty("KS-Class", "" + AppContext.getInstance().mAccountManager.getClassId());
            connection.setRequestProperty("KS-Sig", getHeaderSignValueByParams(url, params));
            connection.setRequestProperty("api-version", UIUtils.getAppVersionCode(mContext));
            // One try covers the whole exchange, so any IOException, MalformedURLException
            // included, ends with null.
            int responsecode = connection.getResponseCode();
            if (responsecode >= 200 && responsecode < 300) {
                result = dealResponseResult(connection.getInputStream());
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }



    /**
     * Uploads the chat image at mGroupsChat.image's local path as part "image", with progress sent
     * to listener. It sends KS-Sig and api-version but no KS-Class, and returns the 2xx body or
     * "".
     */
    public String uploadChatMedia(String url, TreeMap<String, String> params, ProgressMultipartEntity.ProgressListener listener, GroupsChat mGroupsChat) {

        StringBuilder urlbuilder=new StringBuilder(getHostPath(url));

        String result = "";

        HttpParams mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 5000000);

        HttpClient httpclient = new DefaultHttpClient(mHttpParams);

        ProgressMultipartEntity reqEntity = new ProgressMultipartEntity(listener);
        File file = new File(mGroupsChat.image.getLocalpath());

        if (file.exists()) {
            FileBody uploadFilePart = new FileBody(file);
            reqEntity.addPart("image", uploadFilePart);

            HttpPost httpPost = new HttpPost(urlbuilder.toString());
            try {
                httpPost.setHeader("KS-Sig", getHeaderSignValueByParams(url, params));
                httpPost.setHeader("api-version", UIUtils.getAppVersionCode(mContext));

                for (Iterator<Map.Entry<String,String>> iterator=params.entrySet().iterator();iterator.hasNext();) {
                    Map.Entry<String,String> entry=iterator.next();
                    reqEntity.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
                }
                // Whole multipart size stored on the chat image, read after all parts are added.
                mGroupsChat.image.filelength=reqEntity.getContentLength();
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            httpPost.setEntity(reqEntity);
            try {
                HttpResponse httpResponse = httpclient.execute(httpPost);
                int responseCode = httpResponse.getStatusLine()
                        .getStatusCode();
                if (responseCode < 300 && responseCode >= 200) {
                    result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

        }
        return result;
    }

    /**
     * Queues a signed GET whose address comes from nGetRequestUrlByParams, which builds it by the
     * same steps as getRequestUrlByParams.
     */
    public  synchronized void  nSendGetRequest(String  url,TreeMap<String, String> params, int action) {

        CustomStringRequest request= new CustomStringRequest(nGetRequestUrlByParams(url, params), new CustomResponseListener(url,action), new CustomErrorListener(url,action));

        request.setHeaders(getRequestHeaderByParams(url, params));
        getRequestQueue().add(request);
    }

    /**
     * url_params is appended to url before building the address and signing, while listeners are
     * keyed on url alone: url "/kid/" with url_params "7" requests host + "/kid/7?", signs
     * "/kid/7" and reports under "/kid/".
     */
    public  synchronized void  nSendGetRequest(String  url, String url_params, int action) {
        String path=url+url_params;
        CustomStringRequest request= new CustomStringRequest(nGetRequestUrlByParams(path, null), new CustomResponseListener(url,action), new CustomErrorListener(url,action));

        request.setHeaders(getRequestHeaderByParams(path, null));
        getRequestQueue().add(request);
    }

    /**
     * Same as the three-argument form, with params appended as the query and signed.
     */
    public  synchronized void  nSendGetRequest(String  url, String path, TreeMap<String, String> params, int action) {
        CustomStringRequest request= new CustomStringRequest(nGetRequestUrlByParams(url+path, params), new CustomResponseListener(url,action), new CustomErrorListener(url,action));

        request.setHeaders(getRequestHeaderByParams(url+path, params));
        getRequestQueue().add(request);
    }

    /**
     * DELETE counterpart of nSendGetRequest with url_params; the address likewise ends in "?"
     * because no params are given.
     */
    public  synchronized void  sendDeleteRequest(String  url, String url_params, int action) {
        String path=url+url_params;
        CustomStringRequest request= new CustomStringRequest(Request.Method.DELETE,nGetRequestUrlByParams(path, null), new CustomResponseListener(url,action), new CustomErrorListener(url,action));

        request.setHeaders(getRequestHeaderByParams(path, null));
        getRequestQueue().add(request);
    }

    /**
     * Builds the address as getRequestUrlByParams does: url as given when is_wholeurl is present,
     * otherwise the host path, then "?" and the key-ordered params with encoded values.
     */
    private String nGetRequestUrlByParams(String url, TreeMap<String, String> params) {
        StringBuilder builder=null;
        if(params!=null&&params.get("is_wholeurl")!=null){
            builder = new StringBuilder(url + "?");
        }else{
            // The url here normally starts with "/", so only the host is prepended.
            builder = new StringBuilder(getHostPath(url) + "?");}

        if (params != null && params.size() > 0) {
            Set<String> keys = params.keySet();
            int keyscount=params.size();
            int index=1;
            for (String key : keys) {
                try {
                    builder.append(key).append("=")
                            .append(URLEncoder.encode(params.get(key), "UTF-8")).append(index>=keyscount?"":"&");
                    index++;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        Log.i("chjy", "------url----------- " + builder.toString());
        return builder.toString();
    }

    /**
     * Same format and path rule as getHeaderSignValueByParams.
     */
    private String nGetHeaderSignValueByParams(String url, TreeMap<String, String> params) {
        StringBuilder builder = new StringBuilder(getPath(url));
        if (params != null && params.size() > 0) {
            builder.append("?");
            Set<String> keys = params.keySet();
            int keyscount=params.size();
            int index=1;

            for (String key : keys) {
                try {
                    builder.append(key).append("=")
                            .append(URLEncoder.encode(params.get(key), "UTF-8")).append(index>=keyscount?"":"&");
                    index++;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        String ks_sig = UIUtils.hmac_sha1(builder.toString(), AppContext.getInstance().mAccountManager.getAuthToken());
        StringBuilder headerbuilder = new StringBuilder();


        headerbuilder.append("d").append("=").append(UIUtils.getPhoneUid(mContext)).append(",");
        headerbuilder.append("c").append("=").append(UIUtils.getAppPackageName(mContext)).append(",");

        if (AppContext.getInstance().mAccountManager.getUUid() >= 1) {
            headerbuilder.append("t").append("=").append(AppContext.getInstance().mAccountManager.getUUid()).append(",");
        }
        try {
            headerbuilder.append("sig").append("=").append(URLEncoder.encode(ks_sig, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return headerbuilder.toString();
    }


    /**
     * Queues a POST with a JSON body; the reply goes to a CustomJsonResponseListener keyed by url
     * and action.
     */
    public  synchronized void  sendPostJsonRequest(String url, JSONObject jsonRequest, int action) {

        // A null params map means the signature covers only getPath(url). The JSON body is
        // not part of it.
        CustomJsonRequest request = new CustomJsonRequest(Request.Method.POST, getHostPath(url),
                jsonRequest, new CustomJsonResponseListener(url, action), new CustomErrorListener(url,action));

        request.setHeaders(getRequestHeaderByParams(url, null));
        getRequestQueue().add(request);
    }



    /**
     * Queues a PUT with a JSON body to the host path of url followed by path. The signature is
     * built from url alone with no params, so path is not in the signed text: url "/kid/" with
     * path "7" sends to host + "/kid/7" but signs "/kid/".
     */
    public  synchronized void sendPutJsonRequest(String url, String path,JSONObject jsonRequest,int action) {

        StringBuilder urlbuilder=new StringBuilder(getHostPath(url));
        // path is appended as given, with no separator or encoding added.
        urlbuilder.append(path);
        Log.i("chjy", "------url----------- " + urlbuilder.toString());

        CustomJsonRequest request = new CustomJsonRequest(Request.Method.PUT, urlbuilder.toString(),
                jsonRequest, new CustomJsonResponseListener(url, action), new CustomErrorListener(url,action));

        request.setHeaders(getRequestHeaderByParams(url, null));
        getRequestQueue().add(request);
    }

    /**
     * Synchronous multipart upload of the file at filepath as part "file". It sends KS-Sig and
     * api-version but no KS-Class, and returns the 2xx body or "" otherwise.
     */
    public String uploadHMMedia(String url, TreeMap<String, String> params,String filepath) {

        StringBuilder urlbuilder=new StringBuilder(getHostPath(url));
        Log.i("HOME", "----update file-------url----- " + urlbuilder.toString());

        String result = "";

        HttpParams mHttpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 5000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 5000000);


        HttpClient httpclient = new DefaultHttpClient(mHttpParams);

        MultipartEntity reqEntity = new MultipartEntity();
        File file = new File(filepath);

        if (file.exists()) {
            FileBody uploadFilePart = new FileBody(file);


            reqEntity.addPart("file",uploadFilePart);

            HttpPost httpPost = new HttpPost(urlbuilder.toString());
            String sig=nGetHeaderSignValueByParams(url,null);
            Log.i("HOME", "----update file-------sig----- " + sig);
            // With null params the signature covers only getPath(url).
            httpPost.setHeader("KS-Sig", nGetHeaderSignValueByParams(url,null));
            httpPost.setHeader("api-version", UIUtils.getAppVersionCode(mContext));

            httpPost.setEntity(reqEntity);
            try {
                HttpResponse httpResponse = httpclient.execute(httpPost);
                int responseCode = httpResponse.getStatusLine()
                        .getStatusCode();
                if (responseCode < 300 && responseCode >= 200) {
                    result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpclient.getConnectionManager().shutdown();
            }

        }

        return result;
    }




}
