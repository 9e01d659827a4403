package com.syvitia.android.db.common;

import com.syvitia.android.AppContext;

import java.util.List;

/**
 * The phone numbers of the current class that were sent the invitation SMS.
 */
public class ContactsDbUtils {

    private ContactsDao mContactsDao;

    public ContactsDbUtils() {
        mContactsDao = AppContext.getInstance().mDbManager.getCommonDaoSession().getContactsDao();
    }

    public List<Contacts> queryAllContacts() {
        return mContactsDao.loadAll();
    }

    public void insertContacts(List<Contacts> contacts) {
        mContactsDao.insertInTx(contacts);
    }
}
