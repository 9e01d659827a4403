package com.syvitia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Every ten minutes PullService stores the notices the stub has and the app doesn't, and notifies. */
@RunWith(RobolectricTestRunner.class)
public class PullServiceTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
        Backend.login("13800000001", "123456");
        AppContext.getInstance().mAccountManager.switchClass(11);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pullStoresNewNoticesAndNotifies() throws Exception {
        Robolectric.buildService(PullService.class).create().startCommand(0, 1);
        final NoticeDbUtils notices = new NoticeDbUtils();
        assertEquals(0, notices.getMaxNoticeId());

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
                return shadowOf(manager).getAllNotifications().size() == 1;
            }
        });
    }
}
