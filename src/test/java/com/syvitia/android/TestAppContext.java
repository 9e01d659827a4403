package com.syvitia.android;

import com.syvitia.android.manager.AccountManager;
import com.syvitia.android.manager.DBManager;

/**
 * The app's Application for tests. Robolectric makes a new application and new database files for
 * every test, while static state lives on in the same class loader: the databases DBManager keeps
 * open and AccountManager's cached account are dropped before the app starts again.
 */
public class TestAppContext extends AppContext {
    @Override
    public void onCreate() {
        DBManager.mAccountDaoSession = null;
        DBManager.mJzDaoSession = null;
        DBManager.mCommonDaoSession = null;
        DBManager.mAllCommonDBContainers.clear();
        new AccountManager(new DBManager(this)).LoginOut();
        super.onCreate();
    }
}
