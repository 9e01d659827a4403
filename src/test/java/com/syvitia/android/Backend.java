package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.stub.StubServer;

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
