package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;

import java.util.List;

/**
 * Reads the parents stored with the current class's kids (see KidRecordDbUtils).
 */
public class ParentDbUtils {

    private ParentDao mParentDao;

    public ParentDbUtils() {
        mParentDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getParentDao();
    }

    public List<Parent> queryAllParentsByKid(Long kidId) {
        return mParentDao.queryBuilder().where(ParentDao.Properties.Kid_id.eq(kidId)).list();
    }
}
