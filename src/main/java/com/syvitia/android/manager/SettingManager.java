/*
 * Stores on/off switches as bits of the current account's integer setting. Setters change one bit
 * and save the account through its database helper; getters test one bit of the stored value. With
 * no account or no stored setting, getters read DEFAULT_MARK 1, meaning only the image switch is
 * on.
 */
package com.syvitia.android.manager;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;

/**
 * 设置开关管理。All switches live in one bitmask, the current account's setting; a set bit means
 * the switch is on:
 * 1 非wifi下载图片, 2 非wifi下载视频, 4 非wifi上传数据, 8 群聊推送, 32 单聊（幼儿）推送.
 * Setters save the account, so getters and the settings screen read the same value.
 */
public class SettingManager {

    /**
     * 账号没有设置时的默认值
     */
    private static final int DEFAULT_MARK = 1;

    private static final int TAG_IMAGE = 1;
    private static final int TAG_VIDEO = 2;
    private static final int TAG_UPLOAD = 4;
    private static final int TAG_GROUP_PUSH = 8;
    private static final int TAG_SINGLE_PUSH = 32;

    /**
     * @return code with the tag bit set (isOpen) or cleared
     */
    public static int getSettingCode(boolean isOpen, int tag, int code) {
        // Example: code 9 (8|1) opened with tag 2 gives 11; closed with tag 8 it gives 1. A bit
        // already in the wanted state leaves code unchanged.
        return isOpen ? (code | tag) : (code & ~tag);
    }

    /**
     * @return true 该开关在code中为打开
     */
    public static boolean getPreferenceTag(int code, int tag) {
        // Example: code 11 with tag 4 gives 11 & 4 = 0, so the switch reads off.
        return (code & tag) != 0;
    }

    public void setImageSwitchStatus(boolean isOpen) {
        setSwitchStatus(isOpen, TAG_IMAGE);
    }

    public void setVideoSwitchStatus(boolean isOpen) {
        setSwitchStatus(isOpen, TAG_VIDEO);
    }

    public void setUploadDataSwitchStatus(boolean isOpen) {
        setSwitchStatus(isOpen, TAG_UPLOAD);
    }

    public void setGroupPushSwitchStatus(boolean isOpen) {
        setSwitchStatus(isOpen, TAG_GROUP_PUSH);
    }

    public void setGroupPushSingleSwitchStatus(boolean isOpen) {
        setSwitchStatus(isOpen, TAG_SINGLE_PUSH);
    }

    public boolean getImageSwitchState() {
        return getPreferenceTag(getCurrentCode(), TAG_IMAGE);
    }

    public boolean getVideoSwitchState() {
        return getPreferenceTag(getCurrentCode(), TAG_VIDEO);
    }

    public boolean getUploadDateSwitchState() {
        return getPreferenceTag(getCurrentCode(), TAG_UPLOAD);
    }

    public boolean getGroupPushSwitchState() {
        return getPreferenceTag(getCurrentCode(), TAG_GROUP_PUSH);
    }

    public boolean getGroupPushSingleSwitchState() {
        return getPreferenceTag(getCurrentCode(), TAG_SINGLE_PUSH);
    }

    private int getCurrentCode() {
        Account account = AppContext.getInstance().mAccountManager.getCurrentAccount();
        // A null setting is checked before it is returned as an int, since unboxing null would
        // throw.
        if (account == null || account.getSetting() == null) {
            return DEFAULT_MARK;
        }
        return account.getSetting();
    }

    /**
     * 修改当前账号的开关并保存到数据库
     */
    private void setSwitchStatus(boolean isOpen, int tag) {
        AccountManager accountManager = AppContext.getInstance().mAccountManager;
        Account account = accountManager.getCurrentAccount();
        // Without an account nothing changes or is saved, and the getters keep returning the
        // default.
        if (account == null) {
            return;
        }
        // A null setting starts from DEFAULT_MARK, so turning on video for a new account saves 3,
        // not 2.
        account.setSetting(getSettingCode(isOpen, tag, getCurrentCode()));
        accountManager.getAccountDbUtils().updateAccount(account);
    }
}
