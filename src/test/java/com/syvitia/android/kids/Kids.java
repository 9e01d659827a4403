package com.syvitia.android.kids;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Kid;
import com.syvitia.android.db.common.KidRecordDbUtils;
import com.syvitia.android.net.handler.KidsRecordHandler;

import java.util.TreeMap;

/** The steps of the kids tab a screen under test starts from. */
final class Kids {
    private Kids() {}

    /** Loads the current class's kids as the kids tab does and keeps them; returns the one with this id. */
    static Kid listed(long kidId) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
        params.put("clase_id", "" + AppContext.getInstance().mAccountManager.getClassId());
        String reply = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/api/v1704t/class/kids", params);
        KidsRecordHandler handler = new Gson().fromJson(reply, KidsRecordHandler.class);
        assertEquals(0, handler.code);
        new KidRecordDbUtils().bulkInsertKids(handler.data.kids);
        for (Kid kid : handler.data.kids) {
            if (kid.getId().longValue() == kidId) {
                return kid;
            }
        }
        throw new AssertionError("no kid " + kidId);
    }
}
