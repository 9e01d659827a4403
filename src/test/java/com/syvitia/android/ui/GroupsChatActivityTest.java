/*
 * Drives GroupsChatActivity under Robolectric against a stub server that starts signed in. Each
 * test opens the screen through open(), which passes the group id, the group name and the p2p flag
 * as extras. Loading happens off the test thread, so each test waits with Backend.await until the
 * list shows what it expects. Robolectric only records the services the screen starts and does not
 * run them, so runStartedService takes the matching intent and runs the service by hand before the
 * test checks the server state. setUp makes bindService to WebSocketService resolve, and every
 * test depends on that.
 */
package com.syvitia.android.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.Backend;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.service.PollService;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.teacher.R;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Chatting in a parents' group: reading, paging back, sending text and pictures, new messages on a push. */
@RunWith(RobolectricTestRunner.class)
public class GroupsChatActivityTest {
    /**
     * Each test gets its own stub from setUp, and tearDown stops it; the tests expect group 401 to
     * start with three messages and user 1001 to be the signed-in teacher.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The returned stub is what the assertions read back through server.state() to see what
        // the screen actually sent.
        server = Backend.startLoggedIn();
        app = RuntimeEnvironment.getApplication();
        // the device binds the screen to the real push service
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WebSocketService.class),
                new ComponentName(app, WebSocketService.class),
                Robolectric.buildService(WebSocketService.class).create().get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Paired with the start in setUp, so no stub outlives its test.
        server.stop();
    }

    /**
     * Always passes the same group name, which the filter-screen check in
     * readsTheGroupAndSendsText depends on; setup() runs create, start and resume, so loading has
     * already begun when this returns.
     */
    private GroupsChatActivity open(int groupId, int p2p) {
        Intent intent = new Intent(app, GroupsChatActivity.class).putExtra("group_id", groupId)
                .putExtra("group_name", "小一班家长群").putExtra("group_p2p", p2p);
        return Robolectric.buildActivity(GroupsChatActivity.class, intent).setup().get();
    }

    /**
     * Starts at the header count, so index 0 here is the first message and not the header row that
     * theHeaderPagesBackByMessageId clicks to load older messages.
     */
    private static List<GroupsChat> shown(Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.chat_groupmsg_list);
        List<GroupsChat> chats = new ArrayList<GroupsChat>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            chats.add((GroupsChat) list.getItemAtPosition(i));
        }
        return chats;
    }

    /**
     * Collects each shown message's text in list order, so tests can compare the whole
     * conversation as one string.
     */
    private static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        for (GroupsChat chat : shown(activity)) {
            texts.add(chat.getText());
        }
        return texts;
    }

    /**
     * Offsets the index by the header count and passes no convertView, so each call inflates a
     * fresh row for that message.
     */
    private static View row(Activity activity, int index) {
        ListView list = (ListView) activity.findViewById(R.id.chat_groupmsg_list);
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** Runs the next service the screen started, as the device would; returns its intent. */
    private Intent runStartedService(final Class<?> service) throws Exception {
        // A one-element array, because the anonymous Callable can only write into an effectively
        // final local.
        final Intent[] started = new Intent[1];
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Each call removes one intent from the started-service queue, so intents for
                // other services are dropped while waiting; once a match is found, started[0]
                // stays set even if later polls return null.
                Intent next = shadowOf(app).getNextStartedService();
                if (next != null && next.getComponent().getClassName().equals(service.getName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        // startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, as a first start
        // would; every class other than SendChatMessageService is run as PollService.
        if (service == SendChatMessageService.class) {
            Robolectric.buildService(SendChatMessageService.class, started[0]).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(PollService.class, started[0]).create().startCommand(0, 1);
        }
        return started[0];
    }

    @Test
    public void readsTheGroupAndSendsText() throws Exception {
        // Stored before the screen opens, because the asserts further down expect this text in
        // tv_group_info for a group chat.
        app.getSharedPreferences("caihong", Context.MODE_PRIVATE).edit()
                .putString("ch_filter_alert", "含过滤词的消息不会发给家长").commit();
        // Group 401 as a group chat (p2p 0); the wait below expects the stub's three starting
        // messages.
        final GroupsChatActivity activity = open(401, 0);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity).size() == 3;
            }
        });
        assertEquals("[老师好, 大家好，周五春游, 收到]", texts(activity).toString());
        TextView alert = (TextView) activity.findViewById(R.id.tv_group_info);
        assertEquals(View.VISIBLE, alert.getVisibility());
        assertEquals("含过滤词的消息不会发给家长", alert.getText().toString());
        // Row 0 is laid out on the left side and row 1 on the right, so the first message counts
        // as someone else's and the second as the teacher's own.
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.session_left_text).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.session_right_text).getVisibility());

        // With an empty input, the click only shows a toast; the loop checks every service started
        // so far to confirm that no send service was launched.
        activity.findViewById(R.id.btn_send).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            assertNotEquals(SendChatMessageService.class.getName(), started.getComponent().getClassName());
        }

        ((EditText) activity.findViewById(R.id.et_sendmessage)).setText("明天穿运动鞋");
        activity.findViewById(R.id.btn_send).performClick();
        // The message reaches the server only after the send service runs; the test then waits for
        // the text to appear in the list.
        runStartedService(SendChatMessageService.class);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity).contains("明天穿运动鞋");
            }
        });
        // The newest stored chat must be this send: group 401, sender 1001 and the typed text.
        State.Chat stored = server.state().chats.get(server.state().chats.size() - 1);
        assertEquals(401, stored.g_cgroup_id);
        assertEquals(1001, stored.sender_id);
        assertEquals("明天穿运动鞋", stored.text);
        // The input is cleared after a successful send.
        assertEquals("", ((EditText) activity.findViewById(R.id.et_sendmessage)).getText().toString());

        // The filter button opens AddFilterActivity with the same group id and name the chat
        // screen was given.
        activity.findViewById(R.id.add_filter).performClick();
        Intent filters = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddFilterActivity.class.getName(), filters.getComponent().getClassName());
        assertEquals(401, filters.getIntExtra("group_id", 0));
        assertEquals("小一班家长群", filters.getStringExtra("group_name"));

        // a one-to-one chat has no filter words
        GroupsChatActivity p2p = open(402, 1);
        // Even with the alert text set in preferences, a one-to-one chat hides both the filter
        // button and the alert.
        assertEquals(View.GONE, p2p.findViewById(R.id.add_filter).getVisibility());
        assertEquals(View.GONE, p2p.findViewById(R.id.tv_group_info).getVisibility());
    }

    @Test
    public void sendsAPictureFromTheGallery() throws Exception {
        final GroupsChatActivity activity = open(401, 0);
        // The picture button starts a gallery pick for a result; the request intent is kept so the
        // reply can be matched to it.
        activity.findViewById(R.id.btn_send_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // Known bytes are written to a cache file and returned as a file Uri, so the upload can be
        // compared byte for byte on the server.
        byte[] picture = "picture bytes".getBytes("UTF-8");
        File file = new File(app.getCacheDir(), "pick.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(picture);
        out.close();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        runStartedService(SendChatMessageService.class);

        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                List<GroupsChat> chats = shown(activity);
                // Waits until the last shown message carries an image, which is only true after
                // the send service has run and the list has reloaded.
                return chats.size() > 0 && chats.get(chats.size() - 1).image != null;
            }
        });
        State.Chat stored = server.state().chats.get(server.state().chats.size() - 1);
        assertEquals(401, stored.g_cgroup_id);
        // state().file resolves the stored image_url to the uploaded bytes, which must equal the
        // picked file.
        assertArrayEquals(picture, server.state().file(stored.image_url));
        View row = row(activity, shown(activity).size() - 1);
        // The teacher's own picture row shows the right-hand image view and hides the right-hand
        // text view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.session_item_iamge_right_context).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.session_item_text_right_context).getVisibility());
    }

    @Test
    public void aPushBringsTheNewMessages() throws Exception {
        final GroupsChatActivity activity = open(401, 0);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Also waits for user 1001's push connection, so that the post below has a live
                // connection to send its push on.
                return texts(activity).size() == 3 && server.isPushConnected(1001);
            }
        });
        // Posts as user 1002 with that user's token, straight to the stub, as another teacher
        // would; 200 means it was stored.
        assertEquals(200, Backend.postAs(server, 1002, "tok-1002-li", "chat_groups/chats", "cgroup_id=401&message=ok"));
        // The push makes the screen start PollService for group 401; running it fetches the new
        // message.
        Intent poll = runStartedService(PollService.class);
        assertEquals(401, poll.getIntExtra("group_id", 0));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity).size() == 4;
            }
        });
        assertEquals("ok", texts(activity).get(3));
        // The sender's name comes from the server for user 1002, not from the local user.
        assertEquals("李老师", shown(activity).get(3).sender_name);
    }

    @Test
    public void theHeaderPagesBackByMessageId() throws Exception {
        // Twelve more messages on top of the stub's three gives 15; the screen loads the newest
        // 10, from 消息3 to 消息12, which leaves 5 older ones.
        for (int i = 1; i <= 12; i++) {
            server.state().addChat(401, 1002, "消息" + i);
        }
        final GroupsChatActivity activity = open(401, 0);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity).size() == 10;
            }
        });
        assertEquals("消息3", texts(activity).get(0));
        final ListView list = (ListView) activity.findViewById(R.id.chat_groupmsg_list);

        // Position 0 of the raw adapter is the header; clicking it loads the 5 older messages by
        // id and puts them in front, so the list holds 15.
        list.getAdapter().getView(0, null, list).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity).size() == 15;
            }
        });
        assertEquals("[老师好, 大家好，周五春游, 收到, 消息1, 消息2]", texts(activity).subList(0, 5).toString());

        // A second click finds nothing older; the list stays at 15 and a toast says there is no
        // more.
        list.getAdapter().getView(0, null, list).performClick();
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "没有更多了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(15, texts(activity).size());
    }

    @Test
    public void aGroupTheTeacherIsNotInIsRefused() throws Exception {
        // Integer.valueOf selects List.remove(Object), so the id 1001 is removed from the member
        // list instead of an element at index 1001.
        server.state().group(402).teacher_ids.remove(Integer.valueOf(1001));
        final GroupsChatActivity activity = open(402, 1);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return "你不在这个群里，不能查看和发送消息".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal, no messages are shown.
        assertTrue(texts(activity).isEmpty());
    }
}
