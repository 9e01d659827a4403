/*
 * Registers one receiver on the app's DataBroadcast for five actions, recording each broadcast's
 * action, code and bundle in order. It then feeds replies and errors straight into
 * CustomResponseListener and CustomErrorListener, with no network involved. A good reply is parsed
 * and sent under its request's action, with the parsed handler stored under the action plus _key.
 * An e1000 reply is sent as signature_error instead, and an error on the class kids path goes to
 * an action chosen by the code the listener was built with.
 */
package com.syvitia.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.IntentFilter;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.net.handler.GroupChatSessionHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The listeners turn a reply into its action and bundle key, and a failure into its error action. */
@RunWith(RobolectricTestRunner.class)
public class ResponseRoutingTest {
    /**
     * The receiver appends to these three lists in step, so the same index refers to one
     * broadcast; awaitBroadcasts polls their size.
     */
    private final List<String> actions = new ArrayList<String>();
    private final List<Integer> codes = new ArrayList<Integer>();
    private final List<Bundle> bundles = new ArrayList<Bundle>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        // Only these actions reach the lists, so a broadcast under any other action shows up as a
        // wait that never ends.
        for (String action : new String[] {"chat_groups", "signature_error", "remove_kid",
                "statistics_all_students", "class_kids"}) {
            filter.addAction(action);
        }
        DataBroadcast broadcast = AppContext.getInstance().getBroadcast();
        broadcast.registerReceiver(broadcast.getReceiver(new DataBroadcast.DataBroadcasterListener() {
            @Override
            public void onReceive(String action, int code, Bundle data) {
                actions.add(action);
                codes.add(code);
                bundles.add(data);
            }
        }), filter);
    }

    private void awaitBroadcasts(final int count) throws Exception {
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return actions.size() >= count;
            }
        });
    }

    @Test
    public void replyIsParsedAndBroadcastUnderItsKey() throws Exception {
        // The reply nests data twice: the handler's data.data is the list of groups.
        new CustomResponseListener("chat_groups").onResponse(
                "{\"code\":\"e0000\",\"data\":{\"data\":[{\"g_cgroup_id\":7,\"title\":\"小一班家长群\",\"p2p\":0,\"unread\":2}]}}");
        awaitBroadcasts(1);
        assertEquals("chat_groups", actions.get(0));
        // A parsed reply carries 1048581, a different code from the 1048580 used for the signature
        // error and for failures.
        assertEquals(1048581, codes.get(0).intValue());
        // The bundle key is the action with _key appended, and the value is the parsed
        // GroupChatSessionHandler.
        GroupChatSessionHandler groups = (GroupChatSessionHandler) bundles.get(0).getSerializable("chat_groups_key");
        assertEquals("小一班家长群", groups.data.data.get(0).getTitle());
    }

    @Test
    public void signatureErrorForcesTheLogoutAction() throws Exception {
        // With code e1000 the chat_groups listener broadcasts signature_error instead of its own
        // action.
        new CustomResponseListener("chat_groups").onResponse("{\"code\":\"e1000\",\"message\":\"sig\"}");
        awaitBroadcasts(1);
        assertEquals("signature_error", actions.get(0));
        assertEquals(1048580, codes.get(0).intValue());
    }

    @Test
    public void classKidsFailureGoesToTheScreenThatAsked() throws Exception {
        // On the same path, code 1048582 routes to remove_kid, 1048583 to statistics_all_students,
        // and no code to class_kids; the broadcasts arrive in call order.
        new CustomErrorListener("/api/v1704t/class/kids", 1048582).onErrorResponse(new VolleyError());
        new CustomErrorListener("/api/v1704t/class/kids", 1048583).onErrorResponse(new VolleyError());
        new CustomErrorListener("/api/v1704t/class/kids").onErrorResponse(new VolleyError());
        awaitBroadcasts(3);
        assertEquals("remove_kid", actions.get(0));
        assertEquals("statistics_all_students", actions.get(1));
        assertEquals("class_kids", actions.get(2));
        assertEquals(1048580, codes.get(0).intValue());
        // A failure broadcast carries code 1048580 and no bundle.
        assertNull(bundles.get(0));
    }
}
