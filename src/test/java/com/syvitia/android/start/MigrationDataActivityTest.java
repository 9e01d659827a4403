/*
 * Logs an old account in through the real login screen, which starts the migration screen; that
 * screen is then built from the same intent. Agreeing is answered by the server, so that test
 * waits for the screen to finish. It then checks the toast, the server's flag, the class list it
 * opens and the logged-in user. Refusing is handled at the tap: the screen finishes at once,
 * starts nothing and leaves the flag and the login empty.
 */
package com.syvitia.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.ClassListActivity;
import com.syvitia.android.ui.LoginActivity;
import com.syvitia.android.ui.MigrationDataActivity;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** An old account's first login asks to move its data across: agreeing goes on to the class list, refusing closes the app. */
@RunWith(RobolectricTestRunner.class)
public class MigrationDataActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs the old account in on the login screen, which hands it to the migration screen. */
    private MigrationDataActivity open() throws Exception {
        // Uses LoginActivityTest.login with the old account's number, which belongs to teacher
        // 1002.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.login(login, "13800000002", "abcdef");
        Backend.await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MigrationDataActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MigrationDataActivity.class, next).setup().get();
    }

    @Test
    public void agreeingMovesTheDataAndOpensTheClassList() throws Exception {
        final MigrationDataActivity activity = open();
        assertEquals("迁移数据授权", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        activity.findViewById(R.id.btn_migration_agree).performClick();
        Backend.await(activity::isFinishing);
        assertEquals("迁移数据成功！", ShadowToast.getTextOfLatestToast());
        // The server marks the account as migrated by setting this flag to 1.
        assertEquals(1, server.state().teacher(1002).new_chbb_user);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassListActivity.class.getName(), next.getComponent().getClassName());
        // The class list receives the account's classes; the first one has id 11.
        assertEquals(11, ((List<Classes>) next.getSerializableExtra("classes_list")).get(0).getClase_id().intValue());
        assertEquals(1002, AppContext.getInstance().mAccountManager.getUUid());
    }

    @Test
    public void refusingClosesTheApp() throws Exception {
        MigrationDataActivity activity = open();
        activity.findViewById(R.id.btn_migration_refuse).performClick();
        // Checked without waiting, so refusing finishes the screen at the tap.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The flag stays 0, so the refusal sends nothing to the server that changes the account.
        assertEquals(0, server.state().teacher(1002).new_chbb_user);
        assertNull(AppContext.getInstance().mAccountManager.getCurrentAccount());
    }
}
