/*
 * Holds the logged-in account and derives the token, user id and selected class id from it. When
 * no account is cached, it loads one lazily from the account database. The cached account is
 * static, so every AccountManager instance shares it until LoginOut clears it. Login and class
 * switches pass the user id and class id to the shared DBManager, so later database work targets
 * that user and class. Class name, school name and class id lookups read the classes database
 * directly instead of the cached account.
 */
package com.syvitia.android.manager;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.db.account.ClassesDbUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountManager {
    /**
     * Static cache: set by LoginSuccess, loaded lazily by getCurrentAccount, cleared by LoginOut.
     */
    private static Account mCurrentAccount;
    private ClassesDbUtils mClassesDbUtils;

    /**
     * 数据库操作工具类
     */
    private AccountDbUtils mAccountDbUtils;
    /**
     * Fallback token, returned by getAuthToken only when no account can be found.
     */
    private String mAuthToken ="";


    public AccountManager(DBManager dbManager) {
        mAccountDbUtils = new AccountDbUtils(dbManager);
        mClassesDbUtils = new ClassesDbUtils(dbManager);
    }

    /**
     * Recreates the helper from the application's DBManager if the field is null. The constructor
     * normally sets it already.
     */
    public ClassesDbUtils getClassDbUtils(){
        if (mClassesDbUtils == null){
            mClassesDbUtils = new ClassesDbUtils(AppContext.getInstance().mDbManager);
        }
        return mClassesDbUtils;
    }

    /**
     * 获得数据库操作类
     *
     * @return 数据库操作类
     */
    public AccountDbUtils getAccountDbUtils() {
        if (mAccountDbUtils == null) {
            mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        }
        return mAccountDbUtils;
    }

    /**
     * 获得帐号信息
     *
     * @return 帐号信息
     */
    public Account getCurrentAccount() {
        // Queries the database only while nothing is cached, so a null result means a new query on
        // every call.
        if (mCurrentAccount == null) {
            mCurrentAccount =
                    this.getAccountDbUtils().getCurrentLoginAccount();
        }
        return mCurrentAccount;
    }
    /**
     * 获取当前accessToken
     * @return AuthToken
     */
    public String getAuthToken(){
        // With no account, the empty default token is returned instead of null.
        return getCurrentAccount() != null ? getCurrentAccount().getToken() : mAuthToken;
    }
    /**
     * 获取当前用户id
     * @return UUid
     */
    public int getUUid(){
        // 0 stands for "no user". Callers such as DBManager.init receive it unchanged.
        return getCurrentAccount() != null ? getCurrentAccount().getUser_id().intValue() : 0;
    }
    /**
     * 获取当前classid
     * @return classid
     */
    public int getClassId(){
        return getCurrentAccount() != null ? getCurrentAccount().getSelectedClassId() : 0;
    }
    /**
     * 登陆成功
     * @param account  Account
     * @param isLogined
     */
    public void LoginSuccess(Account account,boolean isLogined){
        if (account == null) {
            return;
        }
        // The cache must be set first because getUUid and getClassId below read from it. Then the
        // databases and the SplitSaveManager are opened for that user and class, in that order,
        // and a fresh SettingManager replaces the old one.
        mCurrentAccount = account;
        if (!isLogined && account != null) {
            // When isLogined is false, the account is written to the database, marked as the
            // current login, before the per-user databases are opened.
            mAccountDbUtils.insertAccount(account, true);
        }
        //切换数据库
        AppContext.getInstance().mDbManager.init(getUUid(),
                getClassId());
        //更新SplitSaveManager
        AppContext.getInstance().getSplitSaveManager().init(
                getUUid(), getClassId(),
                AppContext.getInstance().mDbManager);
        //初始化SettingManager
        AppContext.getInstance().mSettingManager = new SettingManager();
    }
    /**
     * switchClass(切换班级)
     * @param classId classId
     */
    public void switchClass(int classId){
        // Requires a logged-in account. The selection is changed on the cached account, its whole
        // class list is written back, and only then are the class-specific databases switched to
        // the new class id.
        getCurrentAccount().setSelectedId(classId);
        getClassDbUtils().bulkInert(getCurrentAccount().classes);
        // 切换数据库
        AppContext.getInstance().mDbManager.init(getUUid(),
                getClassId());
    }
    /**
     * switchClass(切换班级)
     * @param clase Classes
     */
    public void switchClass(Classes clase){
        // A null class, or one without an id, is ignored and nothing is switched.
        if (clase == null || clase.getClase_id() == null ){
            return;
        }
        switchClass(clase.getClase_id().intValue());
    }
    public void LoginOut(){
        // Only the static cache is cleared. The stored account and the opened databases are left
        // as they are, and the next getCurrentAccount queries the account database again.
        mCurrentAccount =null;
    }
    /**
     * 获取当前选择的班级的名字
     * @return current class'name
     */
    public String getCurrentClassesName() {
        // Queries the database on each call. Returns "" when no selected class is found.
        Classes mClasses = mClassesDbUtils.querCurrentSelectedClass();
        return mClasses != null ? mClasses.getName() : "";

    }
    /**
     * 获取当前选择的班级所在学校的名字
     * @return current school's name
     */
    public String getCurrentSchoolName() {
        Classes mClasses = mClassesDbUtils.querCurrentSelectedClass();
        return mClasses != null ? mClasses.getSchool_name() : "";
    }
    public int getCurrentClassesId() {
        Classes mClasses = mClassesDbUtils.querCurrentSelectedClass();
        // Returns -1 when no class is selected, whereas getClassId uses 0 for the same case.
        return mClasses != null ? mClasses.getClase_id().intValue() : -1;
    }
    /**
     * 判断是否是在该班级
     * @param classId  班级id
     * @return true :在该班级 ,否则不在
     */
    public boolean isCurrentClass(int classId){
        // Compares against the id kept by the account database helper, not the cached account.
        // Returns false when the helper is null.
        return mAccountDbUtils != null && mAccountDbUtils.getCurrentSelectedClassesId() == classId;
    }
    /**
     * 判断是否login
     * @return true :has logined ,否则未登录
     */
    public boolean isHasLogined(){
        boolean result = false;
        // Reads the database rather than the cache. A login counts only when the account has at
        // least one class.
        Account currentaccount = mAccountDbUtils.getCurrentLoginAccount();
        if (currentaccount !=null && currentaccount.classes != null && currentaccount.classes.size()>0){
            result = true;
        }
        return result;
    }

    /**
     * 复制当前用户所有Classes数据
     * @return List<Classes>
     */
    public List<Classes> getAllClassesByLoginUser(){
        List<Classes> datas = new ArrayList<>();
        // Needs a current account. Each class is rebuilt field by field, so callers get their own
        // objects rather than those in the cached account's list.
        for (Classes classes: getCurrentAccount().classes){
            Classes clase = new Classes(classes.getId(),classes.getUser_id(),classes.getClase_id(),classes.getName(),classes.getSchool_id(),classes.getSchool_name(),classes.getIsselected());
            datas.add(clase);
        }
        return datas;
    }
}
