/*
 * Robolectric tests for the two notice services, each against a StubServer that starts logged in.
 * PullService is started, then the main looper clock is moved ahead so its scheduled pull runs.
 * The test then waits for notices in NoticeDbUtils and one notification. RefreshMessageService is
 * started over a stored notice that has no counts. The test waits until the read and discussion
 * counts from the server are copied onto it.
 */
package com.syvitia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.google.gson.Gson;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The services that keep the stored notices up to date from the server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeServicesTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Every ten minutes PullService stores the notices the server has and the app doesn't, and notifies. */
    @Test
    public void pullStoresNewNoticesAndNotifies() throws Exception {
        Robolectric.buildService(PullService.class).create().startCommand(0, 1);
        final NoticeDbUtils notices = new NoticeDbUtils();
        // An empty notice table reports a maximum id of 0, so any later positive value means the
        // pull stored something.
        assertEquals(0, notices.getMaxNoticeId());

        // idleFor moves the looper clock ahead ten minutes. Without it, the delayed pull would
        // never fire in the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return notices.getMaxNoticeId() > 0;
            }
        });
        assertTrue(notices.queryLatestNotice().size() > 0);
        NotificationManager manager = (NotificationManager) AppContext.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one notification is expected for the notices stored by the pull.
                return shadowOf(manager).getAllNotifications().size() == 1;
            }
        });
    }

    @Test
    public void refreshCopiesReadsAndDiscussionsOntoStoredNotices() throws Exception {
        final NoticeDbUtils notices = new NoticeDbUtils();
        // Gson fills only g_message_id and title, so getReads and getDiscusses start as null. A
        // non-null reads value then proves the refresh ran.
        notices.insertNotices(Arrays.asList(new Gson().fromJson("{\"g_message_id\":101,\"title\":\"春游通知\"}", Notice.class)));
        Robolectric.buildService(RefreshMessageService.class).create().startCommand(0, 1);

        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return notices.queryLatestNotice().get(0).getReads() != null;
            }
        });
        Notice stored = notices.queryLatestNotice().get(0);
        // Notice 101 in the stub data has 2 reads and 1 discussion; both must be copied over.
        assertEquals(2, stored.getReads().intValue());
        assertEquals(1, stored.getDiscusses().intValue());
    }
}
