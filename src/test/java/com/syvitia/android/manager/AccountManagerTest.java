/*
 * Drives the shared AccountManager through a login with a parsed Account, class switches and a
 * logout, and after each step checks that the manager and what AccountDbUtils reads back from the
 * database agree. The notice store follows the selected class: a notice inserted under one class
 * is not seen after switching to another. A class that first appears on a later login can also
 * hold notices once it is selected.
 */
package com.syvitia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.db.common.NoticeDbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Login, class switch and logout against the account database. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    /**
     * One teacher, user_id 1001, with classes 11 and 12 at school 1; setting 41 holds the switch
     * bits that SettingManagerTest decodes.
     */
    private static final String LOGIN_DATA = "{\"user_id\":1001,\"token\":\"t\",\"mobile\":\"13800000001\",\"name\":\"王老师\","
            + "\"setting\":41,\"classes\":[{\"clase_id\":11,\"name\":\"小一班\",\"school_id\":1,\"school_name\":\"阳光幼儿园\"},"
            + "{\"clase_id\":12,\"name\":\"中二班\",\"school_id\":1,\"school_name\":\"阳光幼儿园\"}]}";

    @Test
    public void loginSwitchAndLogoutKeepTheDatabaseInStep() {
        AccountManager accounts = AppContext.getInstance().mAccountManager;
        AccountDbUtils stored = new AccountDbUtils(AppContext.getInstance().mDbManager);
        // The stored row read at the check below comes from LoginSuccess itself, because nothing
        // else writes the account first.
        accounts.LoginSuccess(new Gson().fromJson(LOGIN_DATA, Account.class), false);
        assertTrue(accounts.isHasLogined());
        assertEquals(1001, accounts.getUUid());
        assertEquals(1001, stored.getCurrentLoginAccount().getUser_id().intValue());

        // switchClass changes the manager's class id and name and also the stored selected class
        // id, so all three are checked against the second class in LOGIN_DATA.
        accounts.switchClass(12);
        assertEquals(12, accounts.getClassId());
        assertEquals("中二班", accounts.getCurrentClassesName());
        assertEquals(12, stored.getCurrentSelectedClassesId());
        Notice notice = new Gson().fromJson("{\"g_message_id\":5,\"title\":\"放假通知\"}", Notice.class);
        new NoticeDbUtils().insertNotices(Arrays.asList(notice));
        // The maximum is 5, the id just inserted, so the insert landed in class 12's notices.
        assertEquals(5, new NoticeDbUtils().getMaxNoticeId());

        accounts.switchClass(11);
        // Back on class 11 the maximum is 0: class 12's notice is not visible here, and an empty
        // store reports 0.
        assertEquals(0, new NoticeDbUtils().getMaxNoticeId());

        // The database logout runs first, while getCurrentAccount still returns the account; after
        // the manager's logout it returns null.
        stored.loginOut(accounts.getCurrentAccount());
        accounts.LoginOut();
        assertNull(accounts.getCurrentAccount());
        assertFalse(accounts.isHasLogined());
    }

    @Test
    public void aClassGainedSinceTheLastLoginGetsItsDatabase() {
        AccountManager accounts = AppContext.getInstance().mAccountManager;
        AccountDbUtils stored = new AccountDbUtils(AppContext.getInstance().mDbManager);
        accounts.LoginSuccess(new Gson().fromJson(LOGIN_DATA, Account.class), false);
        stored.loginOut(accounts.getCurrentAccount());
        accounts.LoginOut();
        // the same teacher logs in again with a third class and switches to it
        accounts.LoginSuccess(new Gson().fromJson(LOGIN_DATA.replace("]}",
                ",{\"clase_id\":13,\"name\":\"大三班\",\"school_id\":1,\"school_name\":\"阳光幼儿园\"}]}"), Account.class), false);
        // Class 13 was absent at the first login, so this switch and the insert below work only if
        // the second login set up storage for the new class.
        accounts.switchClass(13);
        Notice notice = new Gson().fromJson("{\"g_message_id\":7,\"title\":\"开学通知\"}", Notice.class);
        new NoticeDbUtils().insertNotices(Arrays.asList(notice));
        // Reading back 7 shows the new class's store accepted the notice.
        assertEquals(7, new NoticeDbUtils().getMaxNoticeId());
    }
}
