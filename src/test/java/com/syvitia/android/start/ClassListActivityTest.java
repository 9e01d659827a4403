/*
 * Logs a teacher in through Backend to get the account's classes, then starts ClassListActivity
 * with them as its "classes_list" extra. It taps the second row and checks three results: the
 * choice is held by the account manager and written to the account database, and the screen
 * finishes after starting the main screen.
 */
package com.syvitia.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Backend;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.main.CaihongMainTabsActivity;
import com.syvitia.android.manager.AccountManager;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.ClassListActivity;
import com.syvitia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Choosing the class to work in after login: the choice is written as the selected class, then the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ClassListActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Backend.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void choosingAClassSelectsItAndOpensTheMainScreen() throws Exception {
        // This teacher has two classes; the second one has id 12.
        Account account = Backend.login("13800000001", "123456");
        // Copied into an ArrayList, which is Serializable, so the extra travels as one serialized
        // list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassListActivity.class)
                .putExtra("classes_list", new ArrayList<Classes>(account.classes));
        ClassListActivity activity = Robolectric.buildActivity(ClassListActivity.class, intent).setup().get();
        assertEquals("选择班级", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        assertEquals("王老师，请选择班级", ((TextView) activity.findViewById(R.id.tv_tips)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.lv_classes_list);
        assertEquals(2, list.getAdapter().getCount());

        // performItemClick needs a row view, so getView builds one for position 1, and 1 is passed
        // as the row id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AccountManager accounts = AppContext.getInstance().mAccountManager;
        // The selected class id is checked both in memory and in the stored account data.
        assertEquals(12, accounts.getClassId());
        assertEquals(12, new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentSelectedClassesId());
        assertEquals("中二班", accounts.getCurrentClassesName());
        assertTrue(activity.isFinishing());
        assertEquals(CaihongMainTabsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
