/*
 * Robolectric tests for the chat services, each against a StubServer that starts logged in as
 * teacher 1001. One test starts SendChatMessageService with a GroupsChat extra and waits for the
 * message in the local chat table. Another binds WebSocketService through a Messenger and
 * registers a screen Messenger as replyTo. It then waits for the push socket and has teacher 1002
 * post to group 401. It expects a reply with what 7 and one notification. The last test restarts
 * the server on the same port and resends start commands until the socket is back.
 */
package com.syvitia.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.Config;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.GroupsChatDbUtils;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Sending a group chat message, and the push socket telling the main screen about one. */
@RunWith(RobolectricTestRunner.class)
public class ChatServicesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sentMessageIsStoredFromTheReply() throws Exception {
        GroupsChat chat = new GroupsChat();
        chat.setCgroup_id(401);
        chat.setText("明天穿运动鞋");
        Intent intent = new Intent().putExtra(Config.DeliveryKey.DELIVERY_CHATMSG, chat);
        // startCommand(0, 1) delivers the intent through onStartCommand with start id 1. create()
        // alone would not send anything.
        Robolectric.buildService(SendChatMessageService.class, intent).create().startCommand(0, 1);

        final GroupsChatDbUtils chats = new GroupsChatDbUtils();
        // queryMaxGroupsChat stays null for group 401 until a message is stored. The text check
        // only runs once that happens.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return chats.queryMaxGroupsChat(401) != null;
            }
        });
        assertEquals("明天穿运动鞋", chats.queryMaxGroupsChat(401).getText());
    }

    @Test
    public void pushRepliesSevenToRegisteredScreenAndNotifiesAChat() throws Exception {
        final List<Integer> replies = new ArrayList<Integer>();
        // The handler runs on the main looper and records each incoming what code, so the test can
        // later look for 7.
        Messenger screen = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what);
            }
        });
        // The binder returned by onBind is wrapped in a Messenger so the test sends messages the
        // way a bound screen would.
        Messenger service = new Messenger(Robolectric.buildService(WebSocketService.class).create().get()
                .onBind(new Intent()));
        WebSocketServiceHelper helper = new WebSocketServiceHelper();
        helper.activity = "CaihongMainTabsActivity";
        helper.activityStatus = true;
        helper.groupId = -1;
        // The first message, what 1, carries the helper under the websocketservice_helper key and
        // sets replyTo to the screen. Replies from the service reach the recording handler only
        // through that replyTo.
        Message register = Message.obtain(null, 1);
        register.getData().putSerializable("websocketservice_helper", helper);
        register.replyTo = screen;
        service.send(register);
        // The second message has what 9 and arg1 41. After both sends, the test only waits for
        // teacher 1001's push socket to be open.
        service.send(Message.obtain(null, 9, 41, 0));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.isPushConnected(1001);
            }
        });

        // The post is made as another teacher, 1002, with that teacher's token, so the push goes
        // to 1001. A non-200 status fails here before any waiting.
        assertEquals(200, Backend.postAs(server, 1002, "tok-1002-li", "chat_groups/chats",
                "cgroup_id=401&message=ok"));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return replies.contains(7);
            }
        });
        final NotificationManager manager = (NotificationManager) AppContext.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one notification is expected, not merely at least one.
                return shadowOf(manager).getAllNotifications().size() == 1;
            }
        });
    }

    @Test
    public void connectsAgainAfterTheServerDropsTheSocket() throws Exception {
        final ServiceController<WebSocketService> controller = Robolectric.buildService(WebSocketService.class)
                .create().startCommand(0, 1);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return server.isPushConnected(1001);
            }
        });

        // the server goes away and comes back on the same port
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        server = StubServer.start(port);
        // each start of the main screen starts the service again
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll sends another start command with id 2 until the service is connected
                // again to the new server.
                controller.startCommand(0, 2);
                return server.isPushConnected(1001);
            }
        });
    }
}
