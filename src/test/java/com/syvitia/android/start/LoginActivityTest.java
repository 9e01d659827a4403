/*
 * Drives the login screen under Robolectric against a fresh server per test. The login helper
 * types a phone number and password and taps the button; the reply arrives later, so each caller
 * waits for its sign with Backend.await. One test follows a successful login into the class list.
 * The other runs four failing attempts on one screen, checking that each ends with a message and
 * leaves nobody logged in.
 */
package com.syvitia.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.ClassListActivity;
import com.syvitia.android.ui.LoginActivity;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Logging in with phone and password, and the ways a login ends. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Package-private and static so other start-screen tests can log in through the real screen.
     * It only starts the request; callers must wait for the outcome.
     */
    static void login(LoginActivity activity, String phone, String password) {
        ((EditText) activity.findViewById(R.id.et_login_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
        activity.findViewById(R.id.bt_login_login).performClick();
    }

    @Test
    public void logsInAndOpensTheClassList() throws Exception {
        // Another account is logged in first, so a stored login exists before the screen opens.
        Backend.login("13800000002", "abcdef");
        AccountDbUtils stored = new AccountDbUtils(AppContext.getInstance().mDbManager);
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull("showing the login screen logs the stored account out", stored.getCurrentLoginAccount());

        // Spaces inside the number still log in as 13800000001, as the checks on the stored
        // account below show.
        login(activity, "138 0000 0001", "123456");
        Backend.await(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassListActivity.class.getName(), next.getComponent().getClassName());
        // The class list is handed on as a serialized extra; the second class is the one named in
        // the check.
        List<Classes> classes = (List<Classes>) next.getSerializableExtra("classes_list");
        assertEquals(2, classes.size());
        assertEquals("中二班", classes.get(1).getName());
        assertEquals(1001, stored.getCurrentLoginAccount().getUser_id().intValue());
        assertEquals("13800000001", AppContext.getInstance().mAccountManager.getCurrentAccount().getMobile());
    }

    @Test
    public void wrongPasswordUnknownPhoneEmptyPhoneAndNoClassEachEndOnTheLoginScreen() throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login(activity, "13800000001", "654321");
        Backend.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        login(activity, "13800000009", "123456");
        Backend.await(() -> "手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

        // A blank phone is rejected before any request, so its hint toast is checked at once,
        // without waiting.
        login(activity, "  ", "123456");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_username_hint),
                ShadowToast.getTextOfLatestToast());

        login(activity, "13800000003", "000000");
        // For the account without classes, the reply replaces the progress dialog with an alert.
        // Waiting until the latest dialog is no longer a ProgressDialog makes its message the one
        // to read.
        Backend.await(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tips_no_classes),
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

        // After all four attempts the screen is still open, nothing else was started, and no
        // account is current.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(AppContext.getInstance().mAccountManager.getCurrentAccount());
    }
}
