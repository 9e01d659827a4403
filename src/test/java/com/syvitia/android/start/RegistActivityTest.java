/*
 * Tests the SMS code screen in its two modes, opened from the login screen's activate and
 * reset-password buttons. getAndEnterCode carries a screen through requesting a code, reading the
 * code the server recorded and entering it until the password section shows. The last test checks
 * the 60-second countdown on the code button, including resuming it from the request time kept in
 * shared preferences. Each test gets a fresh server, and tearDown destroys the last screen built,
 * which must happen before the server stops.
 */
package com.syvitia.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.ClassListActivity;
import com.syvitia.android.ui.LoginActivity;
import com.syvitia.android.ui.RegistActivity;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Activating an account and recovering a forgotten password by SMS code, and the code button's 60 s countdown. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
    private StubServer server;
    /**
     * Holds the last screen built by open. A test that opens the screen twice must destroy the
     * first itself, as the countdown test does, because open replaces this field.
     */
    private ActivityController<RegistActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // stops the countdown thread
            controller.destroy();
        }
        server.stop();
    }

    /** Opens the screen as the login screen's button does. */
    private RegistActivity open(LoginActivity login, int button) {
        // Taps the given button on the login screen and builds RegistActivity from the intent it
        // started, so the screen receives the mode that button put in it.
        login.findViewById(button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(RegistActivity.class, next).setup();
        return controller.get();
    }

    private static void type(RegistActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Checks only the view's own visibility, not whether its parents are shown.
     */
    private static boolean shown(RegistActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Asks for a code and enters the one the stub sent. */
    private void getAndEnterCode(RegistActivity activity, String mobile) throws Exception {
        // Sends the code request, waits for the code section, then types the code the server
        // recorded for this number. Confirming it switches the screen to the password section.
        type(activity, R.id.et_regist_phonenumber, mobile);
        activity.findViewById(R.id.bt_get_code).performClick();
        Backend.await(() -> shown(activity, R.id.ll_checkcode_layout));
        type(activity, R.id.et_auth_code, server.state().lastCode(mobile).code);
        activity.findViewById(R.id.bt_auth_code).performClick();
        Backend.await(() -> shown(activity, R.id.ll_passwordset_layout));
    }

    @Test
    public void activatesAnAccountAndOpensTheClassList() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistActivity activity = open(login, R.id.bt_login_activate);
        assertEquals("激活帐号", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());

        getAndEnterCode(activity, "13800000004");
        // Five characters are rejected at the tap with the length tip; "chen123" is then accepted
        // and the screen finishes once the server replies.
        type(activity, R.id.et_password, "12345");
        activity.findViewById(R.id.bt_password_set).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_password_length),
                ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_password, "chen123");
        activity.findViewById(R.id.bt_password_set).performClick();
        Backend.await(activity::isFinishing);

        // Activating turns teacher 1004's account active and stores the new password's SHA-1.
        assertTrue(server.state().teacher(1004).active);
        assertEquals(UIUtils.sha1Hash("chen123"), server.state().teacher(1004).password_sha1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassListActivity.class.getName(), next.getComponent().getClassName());
        // The class list opens with the account's classes, the first of which has id 12.
        assertEquals(12, ((List<Classes>) next.getSerializableExtra("classes_list")).get(0).getClase_id().intValue());
        assertEquals(1004, AppContext.getInstance().mAccountManager.getUUid());
        assertTrue("active_success closes the login screen", login.isFinishing());
    }

    @Test
    public void recoversAForgottenPasswordThenLogsInWithIt() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistActivity activity = open(login, R.id.bt_login_resetpassword);
        assertEquals("重置密码", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());

        type(activity, R.id.et_regist_phonenumber, "13800000001");
        activity.findViewById(R.id.bt_get_code).performClick();
        Backend.await(() -> shown(activity, R.id.ll_checkcode_layout));
        String sent = server.state().lastCode("13800000001").code;
        // Chooses a code sure to differ from the one sent: "111111" if the sent code is "000000",
        // else "000000".
        type(activity, R.id.et_auth_code, "000000".equals(sent) ? "111111" : "000000");
        activity.findViewById(R.id.bt_auth_code).performClick();
        Backend.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code the code section stays on screen, so the user can try again.
        assertTrue(shown(activity, R.id.ll_checkcode_layout));

        type(activity, R.id.et_auth_code, sent);
        activity.findViewById(R.id.bt_auth_code).performClick();
        Backend.await(() -> shown(activity, R.id.ll_passwordset_layout));
        assertNull("a code is used once", server.state().lastCode("13800000001"));
        type(activity, R.id.et_password, "wang2024");
        activity.findViewById(R.id.bt_password_set).performClick();
        // Waits for the reset-success alert; the null checks cover the time before any alert, or
        // one with a message, has appeared.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                        .equals(RuntimeEnvironment.getApplication().getString(R.string.tips_password_reset_success)));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(activity::isFinishing);
        // A reset does not log anyone in, and the login screen stays open to take the new
        // password.
        assertNull(AppContext.getInstance().mAccountManager.getCurrentAccount());
        assertFalse(login.isFinishing());

        LoginActivityTest.login(login, "13800000001", "wang2024");
        Backend.await(login::isFinishing);
        assertEquals(ClassListActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCodeButtonCountsDownSixtySecondsAndResumesOnReturn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistActivity activity = open(login, R.id.bt_login_resetpassword);
        Button getCode = (Button) activity.findViewById(R.id.bt_get_code);
        // Waits for the plain label, so no countdown is running before the test starts.
        Backend.await(() -> "获取验证码".equals(getCode.getText().toString()));

        // A seven-digit number is rejected with the phone-number toast, and the button stays
        // clickable, so no countdown began.
        type(activity, R.id.et_regist_phonenumber, "1380000");
        getCode.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_phonenumber_error),
                ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.isClickable());

        type(activity, R.id.et_regist_phonenumber, "13800000001");
        getCode.performClick();
        // The label shows the seconds left, starting at 60, and the button cannot be clicked;
        // seeing 59 proves the count ticks.
        Backend.await(() -> "获取验证码(60)".equals(getCode.getText().toString()));
        assertFalse(getCode.isClickable());
        Backend.await(() -> "获取验证码(59)".equals(getCode.getText().toString()));
        controller.destroy();

        // back on the screen later: the count goes on from the time of the request
        SharePreferenceUtil common = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "sp_common");
        // With the request 55 s ago, 60 − 55 = 5 s remain, so the resumed label shows a number
        // from 5 down to 1, depending on how long the reopening takes.
        common.writeLongValue("lastrequesttiem", System.currentTimeMillis() - 55000);
        RegistActivity again = open(login, R.id.bt_login_resetpassword);
        Button resumed = (Button) again.findViewById(R.id.bt_get_code);
        Backend.await(() -> resumed.getText().toString().matches("获取验证码\\([1-5]\\)"));
        assertFalse(resumed.isClickable());
        // When the count runs out, the plain label returns and the button can be clicked again.
        Backend.await(() -> "获取验证码".equals(resumed.getText().toString()));
        assertTrue(resumed.isClickable());
    }
}
