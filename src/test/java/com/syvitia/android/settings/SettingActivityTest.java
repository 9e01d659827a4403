/*
 * Robolectric tests for SettingActivity, each against a StubServer that starts logged in as
 * teacher 1001. The tests change the teacher's stub state before or during a test to steer the
 * replies. They check both the screen and the server state: profile fields, the two push switches,
 * the avatar pick and crop upload, and cache clearing. They also cover the password-reset and
 * logout screens, and the services stopped on exit. Broadcasts and started or stopped services are
 * read back from the Robolectric application shadow.
 */
package com.syvitia.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.main.CaihongMainTabsActivity;
import com.syvitia.android.map.MapBusActivity;
import com.syvitia.android.service.PullService;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.UploadService;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.RegistActivity;
import com.syvitia.android.ui.SettingActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older settings screen the magic box's "我的设置" row opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The cast assumes the id belongs to a TextView; any other view type throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileSetsAPushSwitchAndChangesTheAvatar() throws Exception {
        // The name is set on the server before the screen opens, so the loaded profile must come
        // from the server.
        server.state().teacher(1001).name = "王丽";
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("设置", text(activity, R.id.title_name));
        Backend.await(() -> "王丽".equals(text(activity, R.id.tv_babyname)));
        assertEquals("阳光幼儿园", text(activity, R.id.tv_schoolname));

        activity.findViewById(R.id.iv_gpush_switch).performClick();
        Backend.await(() -> "推送设置已更新".equals(ShadowToast.getTextOfLatestToast()));
        // Tapping the group switch sets group_chat_push_sw to 0 on the server.
        assertEquals(0, server.state().teacher(1001).settings.group_chat_push_sw);

        activity.findViewById(R.id.iv_setting_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery pick returns a content URI. The screen must answer it by starting the crop
        // step read next.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop result carries a 120 by 120 bitmap under the data extra, which the screen
        // uploads.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
        // The uploaded file's path begins with the avatar folder and the teacher id, 1001.
        Backend.await(() -> server.state().teacher(1001).avatar_url.startsWith("/files/avatar/1001_"));
        // The account's avatar URL only has to end with the server path, so a base URL in front of
        // it is allowed.
        Backend.await(() -> AppContext.getInstance().mAccountManager.getCurrentAccount().getAvatar_url()
                .endsWith(server.state().teacher(1001).avatar_url));

        activity.findViewById(R.id.bt_setting_busmap).performClick();
        assertEquals(MapBusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedPushSwitchIsUndoneAndTheNextTapAsksAgain() throws Exception {
        server.state().teacher(1001).name = "王丽";
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Backend.await(() -> "王丽".equals(text(activity, R.id.tv_babyname)));
        // This is the second, single-chat switch; its value is kid_chat_push_sw on the server.
        ImageView single = (ImageView) activity.findViewById(R.id.iv_gpush_switch_single);
        // the server no longer takes this login: the switch stays on
        server.state().teacher(1001).token = "tok-1001-other";
        single.performClick();
        Backend.await(() -> "推送设置更新失败".equals(ShadowToast.getTextOfLatestToast()));
        // The refused request leaves the server value at 1, and the drawable level returns to 1.
        assertEquals(1, server.state().teacher(1001).settings.kid_chat_push_sw);
        assertEquals(1, single.getDrawable().getLevel());
        // and the next tap asks again to turn it off
        server.state().teacher(1001).token = "tok-1001-wang-00";
        single.performClick();
        Backend.await(() -> server.state().teacher(1001).settings.kid_chat_push_sw == 0);
        Backend.await(() -> single.getDrawable().getLevel() == 0);
    }

    @Test
    public void clearsTheCacheAndOpensThePasswordReset() throws Exception {
        // One stored group gives the cache clear something visible to remove.
        new GroupDbUtils().insertGroup(new Groups(401L, "小一班家长群", null, 2, 0, 0));
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.bt_setting_deleteCache).performClick();
        Backend.await(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new GroupDbUtils().queryAllDatas().size());
        boolean sent = false;
        // Any one broadcast with the cache_clear action is enough; the loop ORs over all of them.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            sent |= "cache_clear".equals(broadcast.getAction());
        }
        assertTrue(sent);

        activity.findViewById(R.id.rl_reset_password).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("setting_reset", false));
    }

    @Test
    public void logsOutAndStopsTheServices() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The exit button logs out on the server, clears the account and finishes the screen.
        activity.findViewById(R.id.bt_setting_exit).performClick();
        Backend.await(activity::isFinishing);
        assertEquals(1001, server.state().logouts.get(0).teacher_id);
        assertNull(AppContext.getInstance().mAccountManager.getCurrentAccount());
        List<String> stopped = new ArrayList<String>();
        Intent next;
        // The stopped services are drained in the order the shadow recorded them.
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            stopped.add(next.getComponent().getClassName());
        }
        // All four services must stop, in exactly this order.
        assertEquals(Arrays.asList(SendChatMessageService.class.getName(), UploadService.class.getName(),
                WebSocketService.class.getName(), PullService.class.getName()), stopped);
    }

    @Test
    public void aPasswordResetLogsOutThroughTheOpenMainScreen() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // RegistActivity's word after a reset from the settings
        AppContext.getInstance().sendBroadcast("reset_password_setting", 1048581);
        Backend.await(activity::isFinishing);
        assertNull(AppContext.getInstance().mAccountManager.getCurrentAccount());
        // After the reset broadcast, the settings screen returns to the main screen, which handles
        // the logout.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaihongMainTabsActivity.class.getName(), main.getComponent().getClassName());
        // Exactly these two flags are set, so the existing main screen is reused rather than
        // stacked.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, main.getFlags());
        boolean loggedOut = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            loggedOut |= "login_out".equals(broadcast.getAction());
        }
        assertTrue(loggedOut);
    }
}
