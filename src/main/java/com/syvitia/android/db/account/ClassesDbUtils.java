package com.syvitia.android.db.account;

import com.syvitia.android.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.WhereCondition;

/**
 * Reads and writes the classes table of the account database.
 */
public class ClassesDbUtils {

    private ClassesDao mClassesDao;

    public ClassesDbUtils(DBManager dbManager) {
        mClassesDao = dbManager.getAccountDaoSession().getClassesDao();
    }

    public ClassesDbUtils(ClassesDao classesDao) {
        mClassesDao = classesDao;
    }

    /**
     * 查询用户的所有班级
     * @param userId 用户id
     * @return the user's classes in the order they were stored
     */
    public List<Classes> queryClassByUserId(int userId) {
        return mClassesDao.queryBuilder()
                .where(ClassesDao.Properties.User_id.eq(userId))
                .orderAsc(ClassesDao.Properties.Id)
                .list();
    }

    /**
     * 查询当前登录用户选中的班级
     * @return the selected class of the logged-in account, or null when none is selected
     */
    public Classes querCurrentSelectedClass() {
        List<Classes> selected = mClassesDao.queryBuilder()
                .where(ClassesDao.Properties.Isselected.eq(1),
                        new WhereCondition.StringCondition("T.USER_ID IN (SELECT USER_ID FROM "
                                + AccountDao.TABLENAME + " WHERE ISLOGIN = ?)", 1))
                .limit(1)
                .list();
        return selected.size() > 0 ? selected.get(0) : null;
    }

    /**
     * Replaces the stored classes of every user found in the list with the list's classes.
     * @param classes classes carrying their user_id
     */
    public void bulkInert(final List<Classes> classes) {
        mClassesDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                List<Integer> userIds = new ArrayList<Integer>();
                for (Classes clase : classes) {
                    if (!userIds.contains(clase.getUser_id())) {
                        userIds.add(clase.getUser_id());
                    }
                }
                for (Integer userId : userIds) {
                    mClassesDao.deleteInTx(mClassesDao.queryBuilder()
                            .where(ClassesDao.Properties.User_id.eq(userId))
                            .list());
                }
                mClassesDao.insertOrReplaceInTx(classes);
            }
        });
    }
}
