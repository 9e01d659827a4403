package com.syvitia.android.manager;

/**
 * 分库保存管理：记录当前用户与班级及其数据库管理器。AccountManager.LoginSuccess calls init after
 * switching the databases to that user and class.
 */
public class SplitSaveManager {

    private int mUuid;
    private int mClassId;
    private DBManager mDbManager;

    public void init(int uuid, int classId, DBManager dbManager) {
        mUuid = uuid;
        mClassId = classId;
        mDbManager = dbManager;
    }
}
