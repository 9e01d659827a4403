/*
 * Opens and holds SQLite databases through generated DAO masters and sessions. There is one
 * account database, one common database per class of the current user, and one jz database for the
 * current user and class. getAccountDaoSession opens the account database lazily. init then reads
 * the user's classes from it, fills the static map of per-class common containers, and opens the
 * jz database for the chosen class. Masters, sessions, databases and the map are static and shared
 * by all instances, while the current user and class ids belong to each instance.
 */
package com.syvitia.android.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.AccountDaoMaster;
import com.syvitia.android.db.account.AccountDaoSession;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.db.account.ClassesDbUtils;
import com.syvitia.android.db.common.CommonDaoMaster;
import com.syvitia.android.db.common.CommonDaoSession;
import com.syvitia.android.db.jz.JZ_DaoMaster;
import com.syvitia.android.db.jz.JZ_DaoSession;
import com.syvitia.android.utils.LogUtils;

import java.util.HashMap;
import java.util.List;

public class DBManager {
    private static final String TAG = "DBManager";
    public Context mContext;

    public static final String ACCOUNT_DATABASENAME = "account";

    public static AccountDaoMaster mAccountDaoMaster;
    public static CommonDaoMaster mCommonDaoMaster;
    public static JZ_DaoMaster  mJzDaoMaster;
    public static AccountDaoSession mAccountDaoSession;
    public static JZ_DaoSession mJzDaoSession;
    public static CommonDaoSession mCommonDaoSession;
    public static SQLiteDatabase mAccountDb;
    public static SQLiteDatabase mJzDb;
    public static SQLiteDatabase mCommonDb;
    /**
     * Boxed ids starting at 0. Each call to init overwrites both.
     */
    public Integer mCurrentClassId = 0;
    public Integer mCurrentUUID  = 0;
    /**
     * Keyed by class id. Each value holds the open common database of one class of the user.
     */
    public static HashMap<Integer,CommonDBContainer> mAllCommonDBContainers = new HashMap<Integer, CommonDBContainer>();

    public DBManager(Context context) {
        mContext = context;
    }
    /**
     * 初始化数据库
     * @param uUid 用户id
     * @param classId 班级id
     */
    public void init(int uUid,int classId) {


        // Set before the containers are built, so getCommonDaoSession() looks up this class
        // afterwards.
        mCurrentClassId =  classId;
        ClassesDbUtils classesDbUtils = new ClassesDbUtils(getAccountDaoSession().getClassesDao());
        // Reads the account database, opening it first through getAccountDaoSession if needed.
        List<Classes> allclases = classesDbUtils.queryClassByUserId(uUid);
        // mCurrentUUID is unboxed, so this compares by value. Common containers are rebuilt only
        // when the user changes, the map is empty or the current class has no container.
        if (mCurrentUUID != uUid || mAllCommonDBContainers.size() == 0 || mAllCommonDBContainers.get(classId) == null){
            if (allclases != null && allclases.size() >0){
                for (Classes classes : allclases ){
                    CommonDBContainer old = mAllCommonDBContainers.get(classes.getClase_id());
                    // An existing container of the same user is kept, so a repeated init does not
                    // reopen its database. A container of another user with the same class id is
                    // replaced.
                    if (old != null && old.uuId == uUid) {
                        continue;
                    }
                    CommonDBContainer commonDBContainer = new CommonDBContainer(uUid,classes.getClase_id());
                    mAllCommonDBContainers.put(classes.getClase_id(),commonDBContainer);
                }
            }
        }
        // Recorded only after the containers are built, so the comparison above still sees the
        // previous user.
        mCurrentUUID = uUid;



        // The jz database is reopened on every init, even for unchanged ids, and its session
        // replaces the static one. For example, user 12 and class 3 open "12_3_jz".
        JZ_DaoMaster.DevOpenHelper jzhelper = new JZ_DaoMaster.DevOpenHelper(mContext,
                getJZDatabaseName(uUid,classId), null);
        mJzDb = jzhelper.getWritableDatabase();
        mJzDaoMaster = new JZ_DaoMaster(mJzDb);
        mJzDaoSession = mJzDaoMaster.newSession();
    }

    /**
     * account数据库初始化
    */
    public void initAccountDb() {
        // Opened under the fixed name "account", whatever the user or class.
        AccountDaoMaster.DevOpenHelper accounthelper = new AccountDaoMaster.DevOpenHelper(mContext, ACCOUNT_DATABASENAME, null);
        mAccountDb = accounthelper.getWritableDatabase();
        mAccountDaoMaster = new AccountDaoMaster(mAccountDb);
        mAccountDaoSession = mAccountDaoMaster.newSession();
    }

    public AccountDaoSession getAccountDaoSession() {
        if (mAccountDaoSession == null) {
            LogUtils.e(TAG,"AccountDaoSession == null -------------------------------");
            initAccountDb();
        }
        return mAccountDaoSession;
    }

    public CommonDaoSession getCommonDaoSession(Integer classId) {
        // Returns null when there are no containers or classId is 0.
        if (mAllCommonDBContainers == null || mAllCommonDBContainers.size() ==0 || classId == 0){
            return  null;
        }

        return mAllCommonDBContainers.get(classId).session;
    }

    public CommonDaoSession getCommonDaoSession() {
        // If the current class has no container, init runs with the account manager's ids. The
        // lookup after it uses mCurrentClassId, which init has just set.
        if (mAllCommonDBContainers.get(mCurrentClassId) == null ) {
            LogUtils.e(TAG,"mCommonDaoSession == null ------------------------------");
            init(AppContext.getInstance().mAccountManager.getUUid(),AppContext.getInstance().mAccountManager.getClassId());
        }
        return mAllCommonDBContainers.get(mCurrentClassId).session;
    }

    public JZ_DaoSession getJzDaoSession() {
        // Only checks whether a session exists, so the session stays tied to the user and class of
        // the last init.
        if (mJzDaoSession == null) {
            init(AppContext.getInstance().mAccountManager.getUUid(),AppContext.getInstance().mAccountManager.getClassId());
        }
        return mJzDaoSession;
    }

    public String getDatabaseName(int uUid,int classId) {
        StringBuilder sb = new StringBuilder();
        // User 12 and class 3 give "12_3_common", one file per user and class pair.
        sb.append(uUid).append("_").append(classId).append("_common");
        return sb.toString();
    }

    /**
     * 获取jz数据库的名称
     * @param uUid 用户id
     * @param classId 班级id
     * @return 数据库名称
     */
    private String getJZDatabaseName(int uUid, int classId) {
        StringBuilder sb = new StringBuilder();
        sb.append(uUid).append("_").append(classId).append("_jz");
        return sb.toString();
    }

    /**
     * A non-static inner class, so it can use the outer mContext and getDatabaseName. Creating one
     * opens its database at once.
     */
    public class CommonDBContainer {
        public Integer uuId;
        public Integer classId;
        public CommonDaoMaster master;
        public CommonDaoSession session;
        public SQLiteDatabase db;

        public CommonDBContainer(Integer uuId, Integer classId) {
            this.uuId = uuId;
            this.classId = classId;
            CommonDaoMaster.DevOpenHelper commonhelper = new CommonDaoMaster.DevOpenHelper(mContext,
                    getDatabaseName(uuId,classId), null);
            db = commonhelper.getWritableDatabase();
            master = new CommonDaoMaster(db);
            session = master.newSession();
        }
    }
}
