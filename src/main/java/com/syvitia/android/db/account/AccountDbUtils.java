package com.syvitia.android.db.account;

import com.syvitia.android.manager.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the account table. At most one stored account is logged in (islogin 1); an
 * account read back carries its stored classes.
 */
public class AccountDbUtils {

    private AccountDao mAccountDao;
    private ClassesDbUtils mClassesDbUtils;

    public AccountDbUtils(DBManager dbManager) {
        AccountDaoSession session = dbManager.getAccountDaoSession();
        mAccountDao = session.getAccountDao();
        mClassesDbUtils = new ClassesDbUtils(session.getClassesDao());
    }

    /**
     * 获取当前登录的帐号
     * @return the logged-in account with its classes, or null when nobody is logged in
     */
    public Account getCurrentLoginAccount() {
        List<Account> accounts = mAccountDao.queryBuilder()
                .where(AccountDao.Properties.Islogin.eq(1))
                .limit(1)
                .list();
        if (accounts.size() == 0) {
            return null;
        }
        Account account = accounts.get(0);
        account.classes = new ArrayList<Classes>(
                mClassesDbUtils.queryClassByUserId(account.getUser_id().intValue()));
        return account;
    }

    /**
     * 保存帐号及其班级
     * @param account the account; a stored account with the same user_id is replaced
     * @param isLogin true stores it as the logged-in account and logs every other account out
     */
    public void insertAccount(final Account account, final boolean isLogin) {
        mAccountDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                if (isLogin) {
                    for (Account logined : mAccountDao.queryBuilder()
                            .where(AccountDao.Properties.Islogin.eq(1)).list()) {
                        logined.setIslogin(0);
                        mAccountDao.update(logined);
                    }
                }
                List<Account> stored = mAccountDao.queryBuilder()
                        .where(AccountDao.Properties.User_id.eq(account.getUser_id()))
                        .limit(1)
                        .list();
                account.setId(stored.size() > 0 ? stored.get(0).getId() : null);
                account.setIslogin(isLogin ? 1 : 0);
                mAccountDao.insertOrReplace(account);
                if (account.classes != null) {
                    for (Classes clase : account.classes) {
                        clase.setUser_id(account.getUser_id());
                    }
                    mClassesDbUtils.bulkInert(account.classes);
                }
            }
        });
    }

    /**
     * 当前登录帐号选中的班级id
     * @return the selected clase_id, or 0 when nobody is logged in or no class is selected
     */
    public int getCurrentSelectedClassesId() {
        Account account = getCurrentLoginAccount();
        return account != null ? account.getSelectedClassId() : 0;
    }

    /**
     * 退出登录: the stored rows of this account's user are no longer logged in. A null account is
     * ignored.
     */
    public void loginOut(Account account) {
        if (account == null) {
            return;
        }
        List<Account> stored = mAccountDao.queryBuilder()
                .where(AccountDao.Properties.User_id.eq(account.getUser_id()))
                .list();
        for (Account logined : stored) {
            logined.setIslogin(0);
        }
        mAccountDao.updateInTx(stored);
        account.setIslogin(0);
    }

    /**
     * 更新帐号信息 (the account row only; classes are saved by ClassesDbUtils.bulkInert)
     */
    public void updateAccount(Account account) {
        mAccountDao.update(account);
    }
}
