/*
 * Checks SettingManager's static bit helpers with worked values, then toggles two switches for a
 * logged-in account and reads the setting back from the database. The seed value 41 is 32 + 8 + 1:
 * kid push, group push and image are on.
 */
package com.syvitia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The switches are bits of Account.setting: 1 image, 2 video, 4 upload, 8 group push, 32 kid push. */
@RunWith(RobolectricTestRunner.class)
public class SettingManagerTest {

    @Test
    public void bitsAreSetAndClearedOneByOne() {
        // getSettingCode(on, bit, current): setting 8 on 1 gives 9, clearing 1 from 9 gives 8, and
        // setting 32 when it is already in 41 leaves 41 unchanged.
        assertEquals(9, SettingManager.getSettingCode(true, 8, 1));
        assertEquals(8, SettingManager.getSettingCode(false, 1, 9));
        assertEquals(41, SettingManager.getSettingCode(true, 32, 41));
        // getPreferenceTag tests a single bit: 41 contains 32 but not 4.
        assertTrue(SettingManager.getPreferenceTag(41, 32));
        assertFalse(SettingManager.getPreferenceTag(41, 4));
    }

    @Test
    public void switchesPersistInTheStoredAccount() {
        Account account = new Gson().fromJson(
                "{\"user_id\":1001,\"token\":\"t\",\"setting\":41,\"classes\":[{\"clase_id\":11,\"name\":\"小一班\"}]}", Account.class);
        AppContext.getInstance().mAccountManager.LoginSuccess(account, false);
        SettingManager settings = AppContext.getInstance().mSettingManager;
        // Turning group push off clears 8 and turning upload on sets 4, so the stored value
        // becomes 41 - 8 + 4 = 37.
        settings.setGroupPushSwitchStatus(false);
        settings.setUploadDataSwitchStatus(true);

        int stored = new AccountDbUtils(AppContext.getInstance().mDbManager).getCurrentLoginAccount().getSetting();
        assertEquals(41 - 8 + 4, stored);
        assertFalse(settings.getGroupPushSwitchState());
        assertTrue(settings.getUploadDateSwitchState());
        // The single group-push state is still true with bit 8 cleared, so it does not follow bit
        // 8.
        assertTrue(settings.getGroupPushSingleSwitchState());
    }
}
