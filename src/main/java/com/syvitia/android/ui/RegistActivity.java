/*
 * Runs a three-step phone verification flow: the user enters a phone number and requests an SMS
 * code, enters that code to have it checked, then sets a new password. switchLayout shows one
 * panel per step and records the step in mCurrentLayoutState, which the back button and back key
 * use to move one step backward. Each request goes out through the shared network manager, and its
 * result is handled in onReceive by broadcast action; each result closes the progress dialog and
 * then either advances the step or shows a toast. flag selects the logged-in endpoints (password
 * reset from settings) over the logged-out ones, and isActiveAccount marks activation of a new
 * account. A background countdown thread posts the remaining seconds to handler, which keeps the
 * get-code button disabled for 60 seconds; the time of the last request is kept in shared
 * preferences so the countdown survives leaving and reopening the screen.
 */
package com.syvitia.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.AccountDbUtils;
import com.syvitia.android.manager.AccountManager;
import com.syvitia.android.net.handler.LoginHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.TreeMap;

public class RegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Current step, one of REGIST, CHECKCODE or PASSWORD_SET; switchLayout writes it and
     * handlerBackClick reads it to pick the previous step.
     */
    private int mCurrentLayoutState;

    private static final int REGIST = 201;
    private static final int CHECKCODE = 202;
    private static final int PASSWORD_SET = 203;

    private LinearLayout mRegistLayout;
    private LinearLayout mCheckcodeLayout;
    private LinearLayout mPasswordsetLayout;
    private Button mGetCodeBtn;
    private Button mCheckCodeBtn;
    private Button mPasswordSet;
    private Button mHasGetBtn;
    private TextView mCheckCodeTextView;
    private EditText mPhoneNumberEditText;
    private EditText mAuthCodeEditText;
    private EditText mPasswordEditText;

    private TextView mTitleNameView;
    private ImageButton mBackImgBtn;

    /**
     * True when the intent extra "setting_reset" is set; selects the logged-in code endpoints,
     * requires the number to match the current account, and changes the title, button text and
     * success dialog.
     */
    private boolean flag;
    /**
     * True when launched with "is_active_account"; only matters when flag is false, where it adds
     * active=1 to the code request and can lead to the class list after the password is set.
     */
    private boolean isActiveAccount;

    private AccountManager mAccountManager;
    private Account mAccount;
    private SharePreferenceUtil mCommenSp;
    /**
     * Preference key holding the number of the last successful code request, so a code check can
     * still find the number when mPhoneNumber is empty.
     */
    private static final String MOBILE = "mobile";
    /**
     * Set only when "get code" is pressed; stays null if the user goes straight to code entry with
     * the "already got code" button.
     */
    private String mPhoneNumber;
    private AlertDialog mDialog;
    private AccountDbUtils mAccountDbUtils;
    private ProgressDialog mProgressDialog;
    /**
     * Countdown loop keeps posting while this is true; onDestroy clears it so the background
     * thread stops on its next check.
     */
    private boolean isRun = true;

    private Dialog mTipsDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_regist_layout;
    }

    @Override
    protected void findViewById() {

        mTitleNameView = (TextView) findViewById(R.id.title_name);

        mBackImgBtn = (ImageButton) findViewById(R.id.back);
        mBackImgBtn.setVisibility(View.VISIBLE);
        mBackImgBtn.setOnClickListener(this);

        mRegistLayout = (LinearLayout) findViewById(R.id.ll_regst_layout);
        mCheckcodeLayout = (LinearLayout) findViewById(R.id.ll_checkcode_layout);
        mPasswordsetLayout = (LinearLayout) findViewById(R.id.ll_passwordset_layout);
        mGetCodeBtn = (Button) findViewById(R.id.bt_get_code);
        mCheckCodeBtn = (Button) findViewById(R.id.bt_auth_code);
        mPasswordSet = (Button) findViewById(R.id.bt_password_set);
        mHasGetBtn = (Button) findViewById(R.id.bt_hasget_code);

        mGetCodeBtn.setOnClickListener(this);
        mCheckCodeBtn.setOnClickListener(this);
        mPasswordSet.setOnClickListener(this);
        mHasGetBtn.setOnClickListener(this);

        mCheckCodeTextView = (TextView) findViewById(R.id.tv_2_checkcode);
        mCheckCodeTextView.setOnClickListener(this);

        mPasswordEditText = (EditText) findViewById(R.id.et_password);
        mAuthCodeEditText = (EditText) findViewById(R.id.et_auth_code);
        mPhoneNumberEditText = (EditText) findViewById(R.id.et_regist_phonenumber);
    }

    @Override
    protected void initTitle() {
        // The activation title shows only for a non-reset launch with is_active_account set; for
        // example, flag false and isActiveAccount true gives title_activite_accout, and every
        // other combination gives title_resetpassword.
        if (flag || !isActiveAccount)
            mTitleNameView.setText(R.string.title_resetpassword);
        else
            mTitleNameView.setText(R.string.title_activite_accout);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Only the step value is set here, and no visibility is changed; the panels start as the
        // layout file defines them.
        mCurrentLayoutState = REGIST;
        mAccountDbUtils = new AccountDbUtils(AppContext.getInstance().mDbManager);
        mAccountManager = AppContext.getInstance().mAccountManager;
        mAccount = mAccountManager.getCurrentAccount();
        mCommenSp = new SharePreferenceUtil(mCurrentActivity, "sp_common");
        Intent intent = getIntent();
        flag = intent.getExtras().getBoolean("setting_reset", false);
        isActiveAccount = intent.getBooleanExtra("is_active_account", false);
        // In reset mode the number field is prefilled with the current account's mobile, which the
        // get-code check later requires.
        if (flag) {
            mPhoneNumberEditText.setText(mAccount.getMobile());
        }
        isRun = true;
        // Mode 1 resumes an unfinished countdown from a request made within the last 60 seconds.
        TimeOFCode(1);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // 注册验证码的广播
        filter.addAction("auth_check_authcode");
        // Action for the result of the get-code request.
        filter.addAction("auth_request_authcode");
        // Action for the result of the set-password request.
        filter.addAction("password_setting");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int resultCode, Bundle bundle) {
        super.onReceive(action, resultCode, bundle);
        // Every result, whatever its action, first closes the progress dialog opened by the
        // request.
        dissmissProgressDialog();
        if (action.equalsIgnoreCase("auth_request_authcode")) {
            // A result code of 1048580 leads to the network-error toast; any other code is treated
            // as a server reply and its result object is inspected.
            if (resultCode != 1048580) {
                // Result code 0 moves on to code entry, -1 shows a data-error toast, any other
                // non-null result shows the server message, and a missing result shows an
                // invalid-number toast.
                ResultHandler tmp = (ResultHandler) bundle.get("result_code");
                if (tmp != null && tmp.code == 0) {
                    // Saves the number so checkAuthCode or checkAuthUnCode can fall back to it
                    // later.
                    mCommenSp.writeStringValue(MOBILE, mPhoneNumber);

                    switchLayout(CHECKCODE);
                } else if (tmp != null && tmp.code == -1) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_data_error);
                } else if (tmp != null) {
                    ToastUtils.showLongToast(mCurrentActivity, tmp.message);
                } else
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_invalid);
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
        }
        if (action.equalsIgnoreCase("auth_check_authcode")) {
            if (resultCode != 1048580) {
                LoginHandler tmp = (LoginHandler) bundle.get("authresult");
                if (tmp != null && tmp.code == 0) {
                    // Clears the saved number once the code has been accepted.
                    mCommenSp.writeStringValue(MOBILE, "");

                    switchLayout(PASSWORD_SET);

                    // Stores the returned account as logged in before the password step;
                    // setPassword later reads the teacher id from this same account manager.
                    AppContext.getInstance().mAccountManager.LoginSuccess(tmp.data, false);

                } else if (tmp != null && tmp.code == -1)
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_data_error);

                else if (tmp != null) {
                    ToastUtils.showLongToast(mCurrentActivity, tmp.message);
                } else
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_error);
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
        }
        // 设置密码广播处理结果
        if (action.equalsIgnoreCase("password_setting")) {
            if (resultCode != 1048580) {
                LoginHandler tmp = (LoginHandler) bundle.get("password_set");
                if (tmp != null && tmp.code == 0) {
                    // This local variable hides the mAccount field; the field, which holds the
                    // account at launch, is not changed here.
                    Account mAccount = tmp.data;

                    // Only the new token is copied onto the current account (see
                    // loginCurrentAccount).
                    loginCurrentAccount(mAccount);

                    // Outcomes: reset mode shows the default success dialog; activation with at
                    // least one class opens ClassListActivity, broadcasts active_success and
                    // finishes; activation with no classes shows the activation message; any other
                    // case shows the default dialog.
                    if (!flag) {
                        // 如果为新号激活密码设置成功则跳入班级列表
                        if (isActiveAccount && null != mAccount) {
                            if (mAccount.classes != null && mAccount.classes.size() > 0) {
                                Intent intent = new Intent(mCurrentActivity, ClassListActivity.class);
                                // The class list is passed as a serializable ArrayList extra, cast
                                // from the account's collection.
                                intent.putExtra("classes_list", (ArrayList) mAccount.classes);
                                UIUtils.startActivityWrapper(mCurrentActivity, intent);
                                AppContext.getInstance().getBroadcast().sendBroadcast("active_success", 1048581);
                                finish();
                            } else {
                                // 没有班级情况
                                showSuccessTipsDialog(R.string.tips_active_success);
                            }
                        } else {
                            showSuccessTipsDialog(-1);
                        }
                    } else {
                        showSuccessTipsDialog(-1);
                    }
                } else
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            }
        }
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();

        if (vId == R.id.bt_get_code) {
            mPhoneNumber = mPhoneNumberEditText.getText().toString();
            // The number is validated before any request, and mPhoneNumber keeps even an invalid
            // value that the user entered.
            if (!UIUtils.validateMobilePhonenumber(mPhoneNumber)) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_error);
            } else {
                // 重设密码时只能使用当前账号的手机号
                if (flag && !mPhoneNumber.equals(mAccount.getMobile())) {
                    // In reset mode a valid number that differs from the current account's mobile
                    // is rejected without sending a request.
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_phonenumber_not_current);
                } else {
                    showProgressDialog(R.string.tips_get_authcode);
                    // The countdown starts and its timestamp is saved before the request goes out,
                    // so the button stays locked for 60 seconds even if the request fails.
                    TimeOFCode(2);
                    if (flag) {
                        getAuthCodeLogin(mPhoneNumber);
                    } else {
                        getAuthCodeUNLogin(mPhoneNumber);
                    }
                }
            }
        } else if (vId == R.id.bt_password_set) {
            String password = mPasswordEditText.getText().toString();
            // Passwords shorter than six characters are rejected; for example, "abc12" (5
            // characters) shows the length toast and sends nothing.
            if ("".equals(password) || password.length() < 6) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_password_length);
            } else {
                showProgressDialog(R.string.tips_setting_password);
                // Only the SHA-1 hash of the password is sent to the server.
                setPassword(UIUtils.sha1Hash(password));
            }

        } else if (vId == R.id.bt_auth_code) {
            String mAuthCode = mAuthCodeEditText.getText().toString();
            if (TextUtils.isEmpty(mAuthCode)) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_exception);
            } else {

                showProgressDialog(R.string.tips_check_authcode);

                if (flag) {
                    // mPhoneNumber may be null here; both check methods then fall back to the
                    // saved number or show a data-error toast.
                    checkAuthCode(mAuthCode, mPhoneNumber);
                } else {
                    checkAuthUnCode(mAuthCode, mPhoneNumber);
                }
            }

        } else if (vId == R.id.back) {
            // The on-screen back button follows the same step-back logic as the hardware back key.
            handlerBackClick(mCurrentLayoutState);

        } else if (vId == R.id.tv_2_checkcode) {

        } else if (vId == R.id.bt_hasget_code) {
            // Goes straight to code entry without a request, for users who already have a code.
            switchLayout(CHECKCODE);
        }
    }

    /**
     * Created on the thread that builds the activity, so the countdown thread's messages are
     * handled there and can safely update the button.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            int num = msg.what;
            String text = getResources().getString(R.string.register_btn_getcode);
            // 1 to 60 shows the remaining seconds and disables the button (what=45 gives
            // "text(45)"); 0 restores it; any other value is ignored.
            if (num <= 60 && num > 0) {
                mGetCodeBtn.setText(text + "(" + num + ")");
                mGetCodeBtn.setClickable(false);
                mGetCodeBtn.setBackgroundResource(R.color.gray_3);

            } else if (num == 0) {

                mGetCodeBtn.setText(text);
                mGetCodeBtn.setClickable(true);
                mGetCodeBtn.setBackgroundResource(R.drawable.button_green_selector);
            }
        }
    };

    /**
     * Mode 1 resumes from the saved timestamp; mode 2 starts a fresh 60-second count and saves the
     * current time. Each call starts its own thread.
     */
    public void TimeOFCode(final int i) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1表示页面加载时候如果小于60秒继续倒数（界面退出后 没有销毁）
                // 2 表示 发送 验证码， 从60 秒倒数
                int tag = 0;
                long new_time = System.currentTimeMillis();
                if (i == 1) {
                    long old_time = mCommenSp.getLongValue("lastrequesttiem", 0);
                    // For example, a request 20 seconds ago gives time 20 and tag 40, so counting
                    // resumes at 40. With no saved time, old_time is 0, so time is huge, tag stays
                    // 0, and the single 0 message just enables the button.
                    long time = (new_time - old_time) / 1000;
                    if (time < 60) {
                        tag = 60 - (int) time;
                    }
                } else if (i == 2) {
                    tag = 60;
                    mCommenSp.writeLongValue("lastrequesttiem", new_time);
                }

                // Sends tag down to 0 inclusive, one message per second, so a fresh count posts 61
                // messages and ends with the button re-enabled.
                while (tag >= 0) {
                    if (isRun) {
                        Message msg = new Message();
                        msg.what = tag;
                        handler.sendMessage(msg);
                        tag--;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Once isRun is false the loop exits, and the button is not reset by this
                        // thread.
                        break;
                    }
                }
            }
        }).start();
    }

    /**
     * login out 检测验证码是否有效
     *
     * @param authcode
     * @param mobilenumber
     */
    private void checkAuthUnCode(String authcode, String mobilenumber) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // Falls back to the number saved after the last successful code request.
        if (TextUtils.isEmpty(mobilenumber))
            mobilenumber = mCommenSp.getStringValue(MOBILE, "");
        if (TextUtils.isEmpty(mobilenumber)) {
            ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_data_error);
        } else {
            params.put("mobile", mobilenumber);
            params.put("code", authcode);

            // Device and app details sent with the logged-out code check, together with number and
            // code.
            params.put("identifier", UIUtils.getAppPackageName(getApplication()));
            params.put("os", "android");
            params.put("os_version", UIUtils.getOsVersion());
            params.put("device_model", UIUtils.getDeviceModel());
            params.put("device_id", UIUtils.getPhoneUid(getApplicationContext()));
            params.put("app_version", UIUtils.getAppVersionCode(getApplication()));

            // Logged-out check; the reply arrives as auth_check_authcode with the result under
            // "authresult".
            AppContext.getInstance().mHomeNetManager
                    .sendPostRequest("/api/v1704t/users/token", params);
        }
    }

    /**
     * 登陆后验证验证码是否有效
     */
    private void checkAuthCode(String authcode, String mobilenumber) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        if (TextUtils.isEmpty(mobilenumber))
            mobilenumber = mCommenSp.getStringValue(MOBILE, "");
        if (TextUtils.isEmpty(mobilenumber)) {
            ToastUtils.showLongToast(mCurrentActivity, R.string.tips_authcode_data_error);
        } else {
            params.put("mobile", mobilenumber);
            params.put("code", authcode);

            params.put("identifier", UIUtils.getAppPackageName(getApplication()));
            params.put("os", "android");
            params.put("os_version", UIUtils.getOsVersion());
            params.put("device_model", UIUtils.getDeviceModel());
            params.put("device_id", UIUtils.getPhoneUid(getApplicationContext()));
            params.put("app_version", UIUtils.getAppVersionCode(getApplication()));

            // Logged-in variant with the same parameters but a different endpoint; its reply is
            // handled by the same broadcast branch.
            AppContext.getInstance().mHomeNetManager
                    .sendPostRequest("/api/v1704t/users/sms_code_check", params);
        }
    }

    /**
     * login out 获取验证码
     *
     * @param mobilenumber
     */
    private void getAuthCodeUNLogin(String mobilenumber) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobilenumber);
        // Marks the request as an activation when the screen was opened for a new account.
        if (isActiveAccount)
            params.put("active", "1");
        AppContext.getInstance().mHomeNetManager
                .sendGetRequest("/api/v1704t/users/logout_sms_code", params);

    }

    /**
     * 登陆后 进行获取验证码
     *
     * @param mobilenumber
     */
    private void getAuthCodeLogin(String mobilenumber) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("mobile", mobilenumber);
        AppContext.getInstance().mHomeNetManager
                .sendGetRequest("/api/v1704t/users/sms_code", params);
    }

    /**
     * 设置密码
     */
    private void setPassword(String password) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        // The teacher id is read from the account manager at send time and converted to text by
        // concatenation.
        params.put("teacher_id", "" + (AppContext.getInstance().mAccountManager.getUUid()));
        params.put("password", password);
        params.put("identifier", UIUtils.getAppPackageName(getApplication()));
        params.put("device_id", UIUtils.getPhoneUid(getApplication()));
        AppContext.getInstance().mHomeNetManager
                .sendPostRequest("/api/v1704t/profile/set_password", params);
    }

    /**
     * 不同情况的页面切换 </br>
     *
     * @param layoutState
     */
    private void switchLayout(int layoutState) {

        // Records the step before the panels change, so a later back press steps back from this
        // state.
        mCurrentLayoutState = layoutState;

        switch (layoutState) {
            case REGIST:

                mCheckcodeLayout.setVisibility(View.GONE);
                mRegistLayout.setVisibility(View.VISIBLE);
                mPasswordsetLayout.setVisibility(View.GONE);
                break;

            case CHECKCODE:
                // The check-code button text follows the same rule as the title in initTitle.
                if (flag || !isActiveAccount)
                    mCheckCodeBtn.setText(R.string.title_resetpassword);
                else
                    mCheckCodeBtn.setText(R.string.title_activite_accout);

                mCheckcodeLayout.setVisibility(View.VISIBLE);
                mRegistLayout.setVisibility(View.GONE);
                mPasswordsetLayout.setVisibility(View.GONE);

                break;

            case PASSWORD_SET:
                mCheckcodeLayout.setVisibility(View.GONE);
                mRegistLayout.setVisibility(View.GONE);
                mPasswordsetLayout.setVisibility(View.VISIBLE);

                break;
            default:
                break;
        }
    }

    /**
     * Every back press clears all three input fields first, then moves one step back; from the
     * first step or an unknown state it leaves the screen. mPhoneNumber itself is not cleared.
     */
    private void handlerBackClick(int state) {
        clearEditTextView();
        switch (state) {
            case REGIST:
                onBackPressed();
                break;

            case CHECKCODE:
                switchLayout(REGIST);
                break;

            case PASSWORD_SET:
                switchLayout(CHECKCODE);
                break;

            default:
                onBackPressed();
                break;
        }
    }

    private void clearEditTextView() {
        mPasswordEditText.setText("");
        mAuthCodeEditText.setText("");
        mPhoneNumberEditText.setText("");
    }

    private void showTipsDialog() {
        // Closes a dialog that is already showing before building a new one, so only one is on
        // screen.
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
        }
        mTipsDialog = new AlertDialog.Builder(mCurrentActivity)
                .setTitle(getString(R.string.dialog_title_tips))
                .setMessage(R.string.tips_regist_hasregist)
                .setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTipsDialog.dismiss();
                        finish();
                    }
                }).create();

        mTipsDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandler = false;

        // The hardware back key is always consumed here, so from later steps it goes back a step
        // instead of closing the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handlerBackClick(mCurrentLayoutState);
            isHandler = true;
        } else {
            isHandler = super.onKeyDown(keyCode, event);
        }

        return isHandler;
    }

    /**
     * 弹出对话框
     *
     * @param stringId
     */
    private void showProgressDialog(int stringId) {
        // One progress dialog is created lazily and reused, with only its message changed per
        // request.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mCurrentActivity);
        }
        mProgressDialog.setMessage(getString(stringId));
        mProgressDialog.show();
    }

    private void dissmissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void loginCurrentAccount(Account mAccount) {
        // Nothing happens when the returned account is null or has an empty token; otherwise the
        // token goes onto the current account, which is then marked logged in again.
        if (mAccount != null && !TextUtils.isEmpty(mAccount.getToken())) {
            Account currentAccount = mAccountManager.getCurrentAccount();
            currentAccount.setToken(mAccount.getToken());
            mAccountManager.LoginSuccess(currentAccount, false);
        }
    }

    private void loginOut() {
        // Marks the current account logged out in the database and then in the account manager.
        Account mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
        mAccountDbUtils.loginOut(mAccount);
        mAccountManager.LoginOut();
    }

    /**
     * resId -1 keeps the default password-reset message; any other id replaces it, as with the
     * activation message.
     */
    private void showSuccessTipsDialog(int resId) {
        mDialog = new AlertDialog.Builder(mCurrentActivity).setTitle(R.string.dialog_title_tips)
                .setMessage(R.string.tips_password_reset_success)
                .setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // In reset mode a reset_password_setting broadcast is sent; in every other
                        // case the current account is logged out before the screen closes.
                        if (flag) {
                            AppContext.getInstance().sendBroadcast("reset_password_setting",
                                    1048581);
                        } else {
                            loginOut();
                        }

                        mDialog.dismiss();
                        finish();
                    }
                }).create();

        if (resId != -1) {
            mDialog.setMessage(getString(resId));
        }
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown thread on its next check, which can be up to one second later while
        // it sleeps.
        isRun = false;
    }
}
