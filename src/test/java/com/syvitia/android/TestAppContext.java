package com.syvitia.android;

import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.syvitia.android.manager.AccountManager;
import com.syvitia.android.manager.DBManager;
import com.syvitia.android.manager.NetManager;

/**
 * The app's Application for tests. Robolectric makes a new application and new database files for
 * every test, while static state lives on in the same class loader: the databases DBManager keeps
 * open and AccountManager's cached account are dropped before the app starts again, and the last
 * test's requests are cancelled so that no late reply reaches this one.
 */
public class TestAppContext extends AppContext {
    private static AppContext previous;

    @Override
    public void onCreate() {
        if (previous != null) {
            cancelAll(previous.mNetManager);
            cancelAll(previous.mHomeNetManager);
        }
        DBManager.mAccountDaoSession = null;
        DBManager.mJzDaoSession = null;
        DBManager.mCommonDaoSession = null;
        DBManager.mAllCommonDBContainers.clear();
        new AccountManager(new DBManager(this)).LoginOut();
        // a phone has an ANDROID_ID, which the app sends as device_id; Robolectric's device has none
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5e1d0c7a9b3f2468");
        super.onCreate();
        previous = this;
    }

    private static void cancelAll(NetManager netManager) {
        if (netManager != null) {
            netManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }
}
