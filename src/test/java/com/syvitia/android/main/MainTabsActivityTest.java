/*
 * Tests the main tab screen started through MainScreen with the push service bound. One test
 * covers the tabs and title, the started and bound services, the push connection, and the
 * settings, filter alert, boxes and app statistics fetched at start. Others check that
 * notifications route to the right screen or tab, and that a signature error, a permission error
 * and a logout each lead to the login screen. A last test covers the double back press. tearDown
 * waits for the main screen's background threads before stopping the server, so late requests
 * cannot reach the next test's server.
 */
package com.syvitia.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.syvitia.android.AlbumWall.AlbumWallActivity;
import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.common.BoxIpncDbUtils;
import com.syvitia.android.manager.DBManager;
import com.syvitia.android.schoolnotice.NotifyActivity;
import com.syvitia.android.service.PullService;
import com.syvitia.android.service.UploadService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.LoginActivity;
import com.syvitia.android.utils.NotificationUtils;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TreeMap;
import java.util.concurrent.Callable;

/** The main screen's start: its four tabs, the services, and the calls it makes to the server. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsActivityTest {
    /**
     * Stub backend, started logged in by setUp and stopped by tearDown.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
    }

    @After
    public void tearDown() throws Exception {
        // Waiting before stopping keeps pending start-up requests from failing against a stopped
        // server or hitting the next one.
        MainScreen.awaitBackgroundWork();
        server.stop();
    }

    @Test
    public void startsItsTabsServicesAndStartUpCalls() throws Exception {
        // the teacher turned the kid chat push off on another phone
        server.state().teacher(1001).settings.kid_chat_push_sw = 0;
        CaihongMainTabsActivity main = MainScreen.start().get();

        TabWidget tabs = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals(4, tabs.getTabCount());
        String[] labels = {"学校", "育儿", "宝贝", "设置"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.textview)).getText().toString());
        }
        assertEquals("学校", ((TextView) main.findViewById(R.id.title_name)).getText().toString());

        Application app = RuntimeEnvironment.getApplication();
        // The start launches UploadService and then PullService in that order, and binds one
        // connection, the push service MainScreen wired.
        assertEquals(UploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PullService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                // The push socket for teacher 1001 connects asynchronously.
                return server.isPushConnected(1001);
            }
        });

        final SharePreferenceUtil prefs = new SharePreferenceUtil(app, "caihong");
        final AccountDbUtils accounts = new AccountDbUtils(AppContext.getInstance().mDbManager);
        // Three start-up results arrive in the background, and all are awaited together: the
        // filter alert saved in preferences, bit 32 cleared in the account setting, and two boxes
        // stored.
        Backend.await(new Callable<Boolean>() {
            public Boolean call() {
                return !"".equals(prefs.getStringValue("ch_filter_alert", ""))
                        && (accounts.getCurrentLoginAccount().getSetting() & 32) == 0
                        && new BoxIpncDbUtils().queryAllIpncs().size() == 2;
            }
        });
        assertEquals("本群已开启过滤词，含过滤词的消息家长看不到", prefs.getStringValue("ch_filter_alert", ""));
        // Bit 8 of the setting stays set, so the sync clears only the switched-off bit.
        assertEquals(8, accounts.getCurrentLoginAccount().getSetting() & 8);
        // The first app statistic the server recorded carries the teacher id, the OS and the app
        // version.
        State.AppStat stat = server.state().app_stats.get(0);
        assertEquals(1001, stat.teacher_id);
        assertEquals("android", stat.os);
        assertEquals("1.0", stat.app_version);
    }

    /** The main screen a notification of the kind opens. */
    private static CaihongMainTabsActivity tapNotification(int id) {
        // Reads the saved intent from the notification's content pending intent and starts the
        // main screen with it, as tapping it on a device would; the test below uses ids 1, 2 and 3
        // for the album, notice and chat pushes.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent();
        return MainScreen.start(intent).get();
    }

    @Test
    public void notificationsOpenTheAlbumWallTheNoticesOrTheSettingsTab() throws Exception {
        NotificationUtils notifications = AppContext.getInstance().mNotificationUtils;
        notifications.pushAlbum("新相册", "手工课");
        notifications.pushNotice("新通知", "明天放假");
        notifications.pushChat("新消息", "张妈妈：收到");

        // The album notification opens the album wall on top of the school tab, index 0.
        CaihongMainTabsActivity main = tapNotification(1);
        assertEquals(AlbumWallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        main = tapNotification(2);
        assertEquals(NotifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The chat notification opens no further screen, only the settings tab at index 3.
        main = tapNotification(3);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(3, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());

        // after logging out an old notification leads to the login screen, also once the app has started
        // anew and opened no class's database
        AccountDbUtils accounts = new AccountDbUtils(AppContext.getInstance().mDbManager);
        // Logs out in both the database and the account manager, then empties the static database
        // containers and the class id, as after a fresh start.
        accounts.loginOut(accounts.getCurrentLoginAccount());
        AppContext.getInstance().mAccountManager.LoginOut();
        DBManager.mAllCommonDBContainers.clear();
        AppContext.getInstance().mDbManager.mCurrentClassId = 0;
        main = tapNotification(1);
        // Running the looper lets the screen notice there is no login, finish itself and start the
        // login screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signatureErrorPermissionDeniedAndLogoutLeaveForTheLoginScreen() throws Exception {
        final AccountDbUtils accounts = new AccountDbUtils(AppContext.getInstance().mDbManager);
        // Expected toast per round: an expired login, denied permission, and none for the user's
        // own logout.
        String[] tips = {"登录已失效，请重新登录", "没有权限，请重新登录", null};
        for (int i = 0; i < 3; i++) {
            // Each round starts a new main screen and waits for the push connection before
            // changing server state, so the start-up calls are not the ones that fail.
            final CaihongMainTabsActivity main = MainScreen.start().get();
            Backend.await(new Callable<Boolean>() {
                public Boolean call() {
                    return server.isPushConnected(1001);
                }
            });
            if (i == 0) {
                // the server no longer knows this login: the group list gets e1000
                server.state().teacher(1001).token = "tok-1001-new";
            } else if (i == 1) {
                // the teacher was taken off class 11: e1006
                server.state().teacher(1001).classes.remove(Integer.valueOf(11));
            }
            if (i < 2) {
                // Any request through the net manager will do; chat_groups with no parameters gets
                // the error response.
                AppContext.getInstance().mNetManager.sendGetRequest("chat_groups", new TreeMap<String, String>());
            } else {
                // the settings tab's log-out
                ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
                shadowOf(Looper.getMainLooper()).idle();
                main.findViewById(R.id.bt_setting_exit).performClick();
            }
            Backend.await(new Callable<Boolean>() {
                public Boolean call() {
                    return main.isFinishing();
                }
            });
            assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            if (tips[i] != null) {
                assertEquals(tips[i], ShadowToast.getTextOfLatestToast());
                // A forced logout clears the account in both places; the test then logs in again,
                // switching to class 12 after round 1 because class 11 was taken away.
                assertNull(accounts.getCurrentLoginAccount());
                assertNull(AppContext.getInstance().mAccountManager.getCurrentAccount());
                Backend.login("13800000001", "123456");
                AppContext.getInstance().mAccountManager.switchClass(i == 0 ? 11 : 12);
            } else {
                Application app = RuntimeEnvironment.getApplication();
                // A logout also stops PullService and unbinds the push connection, which is the
                // activity itself.
                assertEquals(PullService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
                assertTrue(shadowOf(app).getUnboundServiceConnections().contains(main));
            }
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        CaihongMainTabsActivity main = MainScreen.start().get();
        // The first press only warns with a toast.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // two seconds later the first press no longer counts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
