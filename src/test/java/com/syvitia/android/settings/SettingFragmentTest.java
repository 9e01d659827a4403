/*
 * Runs the settings tab under Robolectric against a server that starts with a teacher already
 * logged in. Each test checks what the tab shows and what its controls change on screen, in the
 * stored account and on the server. openTab hosts the fragment alone in a bare activity.
 * openInMainScreen shows it as a tab of the main screen, which the avatar, reset and log-out flows
 * use. Server replies arrive on other threads, so the tests wait with Backend.await and then read
 * view levels, toasts, broadcasts, the account database and the server's state.
 */
package com.syvitia.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.datastatistics.StatisticsAllStudentActivity;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.main.CaihongMainTabsActivity;
import com.syvitia.android.main.fragment.SettingFragment;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.LoginActivity;
import com.syvitia.android.ui.RegistActivity;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.stub.State;
import com.syvitia.stub.StubServer;
import com.umeng.fb.ConversationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings tab: profile, switches, push switches on the server, cache, avatar, password, the other rows, log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * Fresh per test from setUp; tests read and change its state directly to set up replies and to
     * check what reached it.
     */
    private StubServer server;
    private Application app;
    /**
     * Set only by openTab, and read by text and level, so those helpers work only after openTab
     * has run.
     */
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        server = Backend.startLoggedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The tab hosted alone, once the profile it asks for on showing has landed (the server's name shows). */
    private FragmentActivity openTab() throws Exception {
        // Set before the tab is shown, so the profile the tab requests carries this name; seeing
        // it on screen below is the sign that the reply has been applied.
        server.state().teacher(1001).name = "王丽";
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commit is asynchronous; executePendingTransactions then runs it at once, so the
        // fragment's views exist before the await.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingFragment()).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        Backend.await(() -> "王丽".equals(text(R.id.tv_babyname)));
        return host;
    }

    /**
     * The tab in the main screen, which hands it the gallery's and the crop's results; once the profile the
     * main screen and the tab ask for on showing has landed.
     */
    private CaihongMainTabsActivity openInMainScreen() throws Exception {
        // Registers the component and binder that a bindService call for WebSocketService
        // receives, so the main screen's binding gets the binder of a service created here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, WebSocketService.class),
                new ComponentName(app, WebSocketService.class),
                Robolectric.buildService(WebSocketService.class).create().get().onBind(new Intent()));
        // The main screen is built and set up before its tab is switched, and the switch then
        // needs executePendingTransactions to attach the fragment at once.
        CaihongMainTabsActivity main = Robolectric.buildActivity(CaihongMainTabsActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        main.getSupportFragmentManager().executePendingTransactions();
        // Two profile broadcasts are awaited, not one, so that neither reply is still on its way
        // when the test starts clicking. Idling the main looper then runs the work those replies
        // posted to it.
        Backend.await(() -> profileReplies() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The dialog on screen with this message, or null. */
    private static AlertDialog shownDialog(String message) {
        // The shadow's list can still hold dialogs that have since closed, hence the isShowing
        // check; the null check skips dialogs that carry no message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && shadowOf((AlertDialog) dialog).getMessage() != null
                    && message.equals(shadowOf((AlertDialog) dialog).getMessage().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * Counts every broadcast with the "profile" action sent so far in this test; openInMainScreen
     * waits for this count to reach 2.
     */
    private static int profileReplies() {
        int n = 0;
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // the replies' threads add to it while it is read
        synchronized (broadcasts) {
            for (Intent broadcast : broadcasts) {
                n += "profile".equals(broadcast.getAction()) ? 1 : 0;
            }
        }
        return n;
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /**
     * Switches show their state as the drawable's level: 1 is on and 0 is off in the checks below.
     */
    private int level(int id) {
        return ((ImageView) host.findViewById(id)).getDrawable().getLevel();
    }

    /**
     * A bit field in the stored account; the tests here use 1 for pictures, 2 for video and 4 for
     * uploads on mobile data, 8 for group chat push and 32 for kid chat push.
     */
    private static int savedSetting() {
        return new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount().getSetting();
    }

    @Test
    public void showsTheProfileFromTheServerAndKeepsTheMobileNetworkSwitches() throws Exception {
        // changed on another phone since this one logged in: the name (openTab) and the kid chat push
        server.state().teacher(1001).settings.kid_chat_push_sw = 0;
        openTab();
        assertEquals("设置", text(R.id.title_name));
        assertEquals("版本：1.0", text(R.id.tv_setting_version_info));
        assertEquals("阳光幼儿园", text(R.id.tv_schoolname));
        assertEquals("13800000001", text(R.id.tv_setting_phone_number));
        // The group push switch is still on, while the kid push switch shows the server's 0 rather
        // than the seed's value.
        assertEquals(1, level(R.id.iv_gpush_switch));
        assertEquals(0, level(R.id.iv_gpush_switch_single));
        // The seed 41 is 32 + 8 + 1, so bit 32 was set before; after the profile has landed it
        // reads 0, so the server's value is written into the stored setting too.
        assertEquals(0, savedSetting() & 32);

        // seed setting 41: pictures on, video and uploads off on mobile data
        assertEquals(1, level(R.id.iv_download_image));
        assertEquals(0, level(R.id.iv_download_video));
        assertEquals(0, level(R.id.iv_uploaddata));
        // Each click flips one switch locally, with nothing awaited from the server.
        host.findViewById(R.id.iv_download_image).performClick();
        host.findViewById(R.id.iv_download_video).performClick();
        host.findViewById(R.id.iv_uploaddata).performClick();
        assertEquals(0, level(R.id.iv_download_image));
        assertEquals(1, level(R.id.iv_download_video));
        assertEquals(1, level(R.id.iv_uploaddata));
        // Before the clicks, 41 & 7 = 1, meaning pictures only; afterwards pictures are off and
        // video and uploads are on, giving 2 | 4 = 6. The mask keeps the push bits out of the
        // check.
        assertEquals(2 | 4, savedSetting() & 7);
    }

    @Test
    public void pushSwitchesGoToTheServerAndAreUndoneWhenRefused() throws Exception {
        openTab();
        // Tapping the group switch sends the change to the server; the success toast shows once
        // the reply has been handled.
        host.findViewById(R.id.iv_gpush_switch).performClick();
        Backend.await(() -> "推送设置已更新".equals(ShadowToast.getTextOfLatestToast()));
        // Only the group field changed on the server; the kid field keeps its 1. The switch and
        // bit 8 follow the change locally.
        assertEquals(0, server.state().teacher(1001).settings.group_chat_push_sw);
        assertEquals(1, server.state().teacher(1001).settings.kid_chat_push_sw);
        assertEquals(0, level(R.id.iv_gpush_switch));
        assertEquals(0, savedSetting() & 8);

        // the server no longer takes this login: the switch stays on
        server.state().teacher(1001).token = "tok-1001-other";
        host.findViewById(R.id.iv_gpush_switch_single).performClick();
        Backend.await(() -> "推送设置更新失败".equals(ShadowToast.getTextOfLatestToast()));
        // After a refused request the server keeps 1, and both the switch and bit 32 stay on, so
        // nothing local changes.
        assertEquals(1, server.state().teacher(1001).settings.kid_chat_push_sw);
        assertEquals(1, level(R.id.iv_gpush_switch_single));
        assertEquals(32, savedSetting() & 32);
        // and the next tap asks again to turn it off
        server.state().teacher(1001).token = "tok-1001-wang-00";
        host.findViewById(R.id.iv_gpush_switch_single).performClick();
        Backend.await(() -> server.state().teacher(1001).settings.kid_chat_push_sw == 0);
        // The server's value and the switch's level are awaited separately, since the reply
        // reaches the screen only after the server has stored the change.
        Backend.await(() -> level(R.id.iv_gpush_switch_single) == 0);
    }

    @Test
    public void clearsTheCache() throws Exception {
        // A group row is stored before the tab opens, so clearing the cache has something to
        // delete and the empty table below proves it.
        new GroupDbUtils().insertGroup(new Groups(401L, "小一班家长群", null, 2, 0, 0));
        openTab();
        host.findViewById(R.id.bt_setting_deleteCache).performClick();
        Backend.await(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, new GroupDbUtils().queryAllDatas().size());
        boolean sent = false;
        // Clearing is also announced as a "cache_clear" broadcast; the loop only checks that one
        // was sent.
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            sent |= "cache_clear".equals(broadcast.getAction());
        }
        assertTrue(sent);
    }

    @Test
    public void changesTheAvatarFromTheGallery() throws Exception {
        CaihongMainTabsActivity main = openInMainScreen();
        main.findViewById(R.id.iv_setting_avatar).performClick();
        // The tap starts a gallery pick for a result; the shadow records the intent without
        // launching anything.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returning an image URI from the pick makes the main screen start a crop. The crop's
        // result carries a 120 × 120 bitmap under "data", and that bitmap is what gets uploaded.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));

        // The prefix, with the teacher's id, shows that the upload reached the server; the stored
        // file must also be non-empty.
        Backend.await(() -> server.state().teacher(1001).avatar_url.startsWith("/files/avatar/1001_"));
        String path = server.state().teacher(1001).avatar_url;
        assertTrue(server.state().file(path).length > 0);
        // The local account's avatar URL only has to end with the server's path, so something may
        // stand in front of it.
        Backend.await(() -> AppContext.getInstance().mAccountManager.getCurrentAccount().getAvatar_url().endsWith(path));
    }

    @Test
    public void resetsThePasswordWithACodeSentToTheTeachersOwnPhone() throws Exception {
        CaihongMainTabsActivity main = openInMainScreen();
        // The reset row starts RegistActivity, which is then built from that same intent so it
        // receives whatever the tab put in it.
        main.findViewById(R.id.rl_reset_password).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class, next).setup();
        try {
            RegistActivity regist = controller.get();
            EditText phone = (EditText) regist.findViewById(R.id.et_regist_phonenumber);
            // The field starts with the account's own number. Another number is rejected at the
            // tap with a toast, and the server never receives a code request for it.
            assertEquals("13800000001", phone.getText().toString());
            phone.setText("13800000002");
            regist.findViewById(R.id.bt_get_code).performClick();
            assertEquals("只能使用当前帐号的手机号", ShadowToast.getTextOfLatestToast());
            assertNull(server.state().lastCode("13800000002"));

            phone.setText("13800000001");
            regist.findViewById(R.id.bt_get_code).performClick();
            // Waits both for the server to have issued the code and for the code entry section to
            // be on screen, before typing the code in.
            Backend.await(() -> server.state().lastCode("13800000001") != null
                    && regist.findViewById(R.id.ll_checkcode_layout).isShown());
            ((EditText) regist.findViewById(R.id.et_auth_code)).setText(server.state().lastCode("13800000001").code);
            regist.findViewById(R.id.bt_auth_code).performClick();
            Backend.await(() -> regist.findViewById(R.id.ll_passwordset_layout).isShown());
            ((EditText) regist.findViewById(R.id.et_password)).setText("wang2024");
            regist.findViewById(R.id.bt_password_set).performClick();
            // The dialog is found by its message because other dialogs may be showing too;
            // confirming it makes the reset screen finish.
            Backend.await(() -> shownDialog("密码设置成功，请重新登录") != null);
            shownDialog("密码设置成功，请重新登录").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Backend.await(regist::isFinishing);
        } finally {
            // Destroyed in finally, so the reset screen goes away even when a check above fails.
            controller.destroy();
        }
        // The server stores the new password as the SHA-1 that UIUtils.sha1Hash computes.
        assertEquals(UIUtils.sha1Hash("wang2024"), server.state().teacher(1001).password_sha1);
        // logged out: the main screen leaves for the login screen
        Backend.await(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The log-out clears both the stored current account and the one held in memory.
        assertNull(new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount());
        assertNull(AppContext.getInstance().mAccountManager.getCurrentAccount());
    }

    @Test
    public void opensFeedbackStatisticsAndCallsTheHotline() throws Exception {
        openTab();
        host.findViewById(R.id.bt_setting_feedback).performClick();
        // Each row starts its activity directly; getNextStartedActivity hands the recorded intents
        // back one at a time, in order.
        assertEquals(ConversationActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.rl_data_statistics).performClick();
        assertEquals(StatisticsAllStudentActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.tv_setting_feedback_phonenumber).performClick();
        // Tapping the hotline number starts a direct call intent with a tel: URI.
        Intent call = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }

    @Test
    public void logsOutToTheLoginScreen() throws Exception {
        CaihongMainTabsActivity main = openInMainScreen();
        main.findViewById(R.id.bt_setting_exit).performClick();
        Backend.await(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The server records the log-out with the teacher's id and the device id the app sends.
        State.Logout logout = server.state().logouts.get(0);
        assertEquals(1001, logout.teacher_id);
        assertEquals("5e1d0c7a9b3f2468", logout.device_id);
        assertNull(new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount());
        assertNull(AppContext.getInstance().mAccountManager.getCurrentAccount());
    }
}
