/*
 * Collects a phone number and password and posts them, with device details, to the login endpoint
 * through the home network manager; the phone number is trimmed and the password goes through
 * UIUtils.sha1Hash first. The reply arrives as an "auth_login" broadcast handled in onReceive.
 * Depending on the returned code and the account's class list, onReceive opens
 * MigrationDataActivity, records the login and opens ClassListActivity, shows a no-class dialog,
 * or shows an error toast. One progress dialog is toggled on each click and again when the reply
 * arrives, and an "active_success" broadcast closes the screen.
 */
package com.syvitia.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.manager.SettingManager;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read twice: once to build the request and again when the reply arrives, so the mobile stored
     * on the account is whatever the field holds at reply time.
     */
    private EditText mPhoneNumber;
    private EditText mPassword;
    private Button mLoginBtn;
    private Button mActiveBtn;
    /**
     * Rebuilt on every showTips call; the dialog's own button dismisses it through this field.
     */
    private AlertDialog mTips;
    private TextView titleName;
    /**
     * Created lazily on first use and then reused, so there is never more than one login progress
     * dialog.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void findViewById() {
        //重置密码
        findViewById(R.id.bt_login_resetpassword).setOnClickListener(this);
        //激活帐号
        mActiveBtn = (Button) findViewById(R.id.bt_login_activate);
        mActiveBtn.setOnClickListener(this);
        mPhoneNumber = (EditText) findViewById(R.id.et_login_phone);
        mPassword = (EditText) findViewById(R.id.et_login_password);
        mLoginBtn = (Button) findViewById(R.id.bt_login_login);
        mLoginBtn.setOnClickListener(this);
        titleName = (TextView) findViewById(R.id.title_name);
    }

    @Override
    protected void initTitle() {
        titleName.setText(R.string.title_login);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Each time the screen's data is initialized, the account the database reports as
        // currently logged in is logged out.
        AccountDbUtils mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        mAccountDbUtils.loginOut(mAccountDbUtils.getCurrentLoginAccount());

    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {
        intentFilter.addAction("auth_login");
        intentFilter.addAction("active_success");
    }

    @Override
    public void onReceive(String action, int requestTag, Bundle bundle) {
        super.onReceive(action, requestTag, bundle);
        // The action is compared ignoring case here, while "active_success" below is compared
        // exactly.
        if (action.equalsIgnoreCase("auth_login")) {
            // Toggles the dialog that onClick showed, so it is normally hidden before the result
            // is acted on.
            showProgressDialog();
            // Any tag other than 1048580 is treated as a server reply to parse; that tag goes to
            // the network-error toast instead.
            if (requestTag != 1048580) {
                LoginHandler handler = (LoginHandler) bundle.get("authresult");
                Log.i("chjy", "handler.code------ " + (handler != null ? handler.code : null));
                // Code 0 is the success path; a null handler matches none of the branches and so
                // produces no feedback at all.
                if (handler != null && handler.code == 0) {
                    // The mobile in the reply is replaced with the normalized number from the
                    // input field before the data is stored or forwarded.
                    handler.data.setMobile(UIUtils.trimPhonNumber(mPhoneNumber.getText().toString()));
                    // Only an account with at least one class proceeds; a null or empty class list
                    // falls through to the no-class dialog.
                    if (handler.data.classes != null && handler.data.classes.size() > 0) {
                        Log.i("chjy", "handler.data------ " + handler.data.getMobile());
                        // A value of 0 sends the raw account data to MigrationDataActivity without
                        // calling LoginSuccess; any other value, such as 1, records the login and
                        // opens the class list.
                        int Tag = handler.data.getnew_chbb_user();
                        if (0 == Tag) {
                            Intent intent = new Intent(mCurrentActivity, MigrationDataActivity.class);
                            intent.putExtra("appaccount_message", handler.data);
                            startActivity(intent);
                        } else {
                            // The classes are copied into a new ArrayList so the extra is an
                            // ArrayList whatever list type the reply uses.
                            ArrayList<Classes> allclasses = new ArrayList<Classes>();
                            allclasses.addAll(handler.data.classes);
                            AppContext.getInstance().mAccountManager.LoginSuccess(handler.data, false);
                            Intent intent = new Intent(mCurrentActivity, ClassListActivity.class);
                            intent.putExtra("classes_list", allclasses);
                            UIUtils.startActivityWrapper(mCurrentActivity, intent);
                        }
                        // Reached by both branches, so this screen always closes after a
                        // successful login with classes.
                        finish();
                    } else {
                        //当前帐号不关联任何班级
                        showTips();
                    }
                } else if (handler != null && handler.code == -1) {
                    // Code -1 shows a fixed invalid-request message; any other non-zero code shows
                    // the server's own message text.
                    ToastUtils.showLongToast(mCurrentActivity, R.string.invalid_request);
                } else if (handler != null) {
                    ToastUtils.showLongToast(mCurrentActivity, handler.message);
                }

            } else {
                //网络连接不可用
                ToastUtils.showLongToast(mCurrentActivity, R.string.networkerror_please_checknetwork);
            }
        } else if (action.equals("active_success")) {
            // Closes the login screen once an account has been activated elsewhere.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Activation and password reset both open RegistActivity with setting_reset false;
            // only the is_active_account flag tells them apart.
            case R.id.bt_login_activate:
                // 激活帐号
                Intent intent = new Intent(mCurrentActivity, RegistActivity.class);
                intent.putExtra("setting_reset", false);
                intent.putExtra("is_active_account", true);
                UIUtils.startActivityWrapper(mCurrentActivity, intent);
                break;
            case R.id.bt_login_resetpassword:
                // 重置密码
                Intent resetPwdIntent = new Intent(mCurrentActivity, RegistActivity.class);
                resetPwdIntent.putExtra("setting_reset", false);
                resetPwdIntent.putExtra("is_active_account", false);
                UIUtils.startActivityWrapper(mCurrentActivity, resetPwdIntent);
                break;
            case R.id.bt_login_login:
                // 登录
                String username = mPhoneNumber.getText().toString().trim();
                // Trimming first means whitespace-only input such as "   " becomes "" and gets the
                // username hint toast instead of a request.
                if (username != null && username.length() > 0) {
                    String password = mPassword.getText().toString().trim();
                    login(UIUtils.trimPhonNumber(username), UIUtils.sha1Hash(password));
                    // The dialog is shown after the request is dispatched; the matching auth_login
                    // reply toggles it off again.
                    showProgressDialog();
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.login_username_hint);
                }

                break;
        }
    }

    /**
     * 登录请求
     *
     * @param phone    电话号码
     * @param password 密码
     */
    private void login(String phone, String password) {
        // A TreeMap keeps the request parameters ordered by key name.
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", phone);
        params.put("password", password);
        params.put("identifier", UIUtils.getAppPackageName(getApplication()));
        params.put("os", "android");
        params.put("os_version", UIUtils.getOsVersion());
        params.put("device_model", UIUtils.getDeviceModel());
        params.put("device_id", UIUtils.getPhoneUid(getApplicationContext()));
        params.put("app_version", UIUtils.getAppVersionCode(getApplication()));

        AppContext.getInstance().mHomeNetManager.sendPostRequest(
                "/api/v1704t/users/login", params);

    }

    /**
     * 当前账号不存在班级
     */
    private void showTips() {
        // Only a negative button is offered, and it just dismisses the dialog, so the user stays
        // on the login screen.
        mTips = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips).setMessage(
                R.string.tips_no_classes).setNegativeButton(R.string.btn_dialog_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTips.dismiss();
                    }
                }).create();
        mTips.show();
    }

    /**
     * Works as a toggle: the first call creates and shows the dialog, the next call hides it, and
     * the call after that shows it again.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mCurrentActivity);
            mProgressDialog.setMessage(mCurrentActivity.getString(
                    R.string.login_in_loading));
            // Touches outside the dialog do not close it, so only a later toggle hides it.
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        } else {
            mProgressDialog.show();
        }
    }

    /**
     * 获取设置
     */
    private int getSettingValue(Account mAccount) {
        // The account's stored setting is the starting value; each push switch then passes it
        // through getSettingCode with 8, each call taking the previous result.
        int result = mAccount.getSetting();
        if (mAccount != null && mAccount.settings != null) {
            if (mAccount.settings.group_chat_push_sw == 1) {
                result = SettingManager.getSettingCode(true,
                        8, result);
            } else {
                result = SettingManager.getSettingCode(false,
                        8, result);
            }
            if (mAccount.settings.kid_chat_push_sw == 1) {
                result = SettingManager.getSettingCode(true,
                        8, result);
            } else {
                result = SettingManager.getSettingCode(false,
                        8, result);
            }
        }
        return result;
    }
}
