/*
 * Sends one GET through each of AppContext's two net managers against a stub server that is
 * already logged in: mNetManager with a relative path and mHomeNetManager with an absolute /api
 * path. The stub checks each request's KS-Sig signature, which depends on the current account's
 * token. Replacing the token therefore makes both requests fail.
 */
package com.syvitia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.net.handler.JsonHandler;
import com.syvitia.android.net.handler.NotifyHandler;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeMap;

/** NetManager's path rule and KS-Sig, checked by the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Gives each test a running stub and a logged-in account; tearDown stops the server so the
        // next test starts fresh.
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String refresh() {
        return AppContext.getInstance().mNetManager.sendHttpGetRequest("messages/refresh", new TreeMap<String, String>());
    }

    private String notices() {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The teacher id is the logged-in user's id, turned into a String by concatenation with an
        // empty string.
        params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
        params.put("new", "0");
        return AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/api/v1704t/messages", params);
    }

    @Test
    public void relativeAndAbsolutePathsAreSignedForTheirApi() {
        // JsonHandler replies signal success with the string code e0000, while NotifyHandler uses
        // the number 0.
        assertEquals("e0000", new Gson().fromJson(refresh(), JsonHandler.class).code);
        NotifyHandler notices = new Gson().fromJson(notices(), NotifyHandler.class);
        assertEquals(0, notices.code);
        assertFalse(notices.data.isEmpty());
    }

    @Test
    public void aSignatureWithTheWrongTokenIsRefused() {
        // The token is changed in place on the current account, so the next signature uses it
        // without logging in again.
        AppContext.getInstance().mAccountManager.getCurrentAccount().setToken("not-the-token");
        // The stub answers a bad signature on this path with e1000; on the notices path the test
        // only checks that the code is nonzero.
        assertEquals("e1000", new Gson().fromJson(refresh(), JsonHandler.class).code);
        assertTrue(new Gson().fromJson(notices(), NotifyHandler.class).code != 0);
    }
}
