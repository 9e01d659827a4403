package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;

import java.util.List;

/**
 * Reads and writes the kids of the current class (table KID) with their parents (table PARENT).
 */
public class KidRecordDbUtils {

    private KidDao mKidDao;
    private ParentDao mParentDao;

    public KidRecordDbUtils() {
        CommonDaoSession session = AppContext.getInstance().mDbManager.getCommonDaoSession();
        mKidDao = session.getKidDao();
        mParentDao = session.getParentDao();
    }

    public List<Kid> queryAllDatas() {
        return mKidDao.queryBuilder().orderAsc(KidDao.Properties.Id).list();
    }

    /**
     * Replaces the stored kids by the server's list of the class's kids, each with its
     * family_info.
     */
    public void bulkInsertKids(final List<Kid> kids) {
        if (kids == null) {
            return;
        }
        mKidDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                mKidDao.deleteAll();
                mParentDao.deleteAll();
                for (Kid kid : kids) {
                    mKidDao.insertOrReplace(kid);
                    if (kid.family_info != null) {
                        for (Parent parent : kid.family_info) {
                            parent.setId(null);
                            parent.setKid_id(kid.getId());
                            mParentDao.insert(parent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes the kid's row again, e.g. with its new avatar; a kid not stored stays so.
     */
    public void updateKid(Kid kid) {
        mKidDao.update(kid);
    }

    /**
     * Removes the kid and its parents.
     */
    public void deleteKid(long kidId) {
        mKidDao.deleteByKey(kidId);
        mParentDao.queryBuilder().where(ParentDao.Properties.Kid_id.eq(kidId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
