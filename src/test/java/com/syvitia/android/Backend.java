package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.stub.Sig;
import com.syvitia.stub.StubServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/** The stub backend for a test, and the steps the app takes to reach it. */
public final class Backend {
    private Backend() {}

    /** Starts the stub on a free port and points the app's hosts at it. */
    public static StubServer start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("api.host", server.baseUrl());
        return server;
    }

    /** Starts the stub, logs in as the seed's first teacher and picks class 11, as the class list does. */
    public static StubServer startLoggedIn() throws Exception {
        StubServer server = start();
        login("13800000001", "123456");
        AppContext.getInstance().mAccountManager.switchClass(11);
        return server;
    }

    /** Logs in as LoginActivity does, then keeps the account as its login reply handler does. */
    public static Account login(String mobile, String password) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobile);
        params.put("password", UIUtils.sha1Hash(password));
        String reply = AppContext.getInstance().mHomeNetManager.sendHttpPostRequest("/api/v1704t/users/login", params);
        LoginHandler handler = new Gson().fromJson(reply, LoginHandler.class);
        assertEquals(0, handler.code);
        AppContext.getInstance().mAccountManager.LoginSuccess(handler.data, false);
        return handler.data;
    }

    /** Another teacher's form POST to a legacy path, signed with that teacher's token: {@code key=value&...}, keys in order. */
    public static int postAs(StubServer server, int userId, String token, String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.baseUrl() + "/api/1403t/" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("KS-Sig", Sig.header("device", "client", userId, token, "/api/1403t/" + path + "?" + form));
        OutputStream out = conn.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return conn.getResponseCode();
    }

    /** Runs the main looper until the condition holds (work of the app's pool threads lands there). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
