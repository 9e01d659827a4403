/*
 * Shows a preview of the invitation text, built from the current school, class and account name,
 * with the number of chosen contacts, and sends the invitation when the send button is tapped. The
 * BaseActivity hooks bind the title bar and text views (findViewById), set the title (initTitle)
 * and read the contact list from the intent (initData). A tap on send starts an InviteTask. The
 * task disables the button and shows a progress dialog, posts the comma-joined numbers from a
 * worker thread, and then, back on the main thread, either toasts the error or stores the
 * contacts, broadcasts and finishes.
 */
package com.syvitia.android.ui;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.ContactBean;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.common.Contacts;
import com.syvitia.android.db.common.ContactsDbUtils;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 短信预览：显示邀请短信的内容和收信人数，确认后由服务器给选中的家长发送邀请短信（免费）
 */
public class SmsPreviewActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleName;
    private TextView mSmsInfo;
    private TextView mTips;
    private Button mSendBtn;
    /**
     * Filled once in initData. It is read for the preview count, by doInBackground on the worker
     * thread and by onPostExecute on the main thread.
     */
    private ArrayList<ContactBean> mContacts;
    /**
     * Created in onPreExecute and dismissed in onPostExecute of the same task.
     */
    private ProgressDialog mSendingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sms_preview;
    }

    @Override
    protected void findViewById() {
        mTitleName = (TextView) findViewById(R.id.title_name);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mSendBtn = (Button) findViewById(R.id.send_notice);
        mSendBtn.setVisibility(View.VISIBLE);
        mSendBtn.setText(R.string.btn_send);
        mSendBtn.setOnClickListener(this);
        mSmsInfo = (TextView) findViewById(R.id.tv_sms_info);
        mTips = (TextView) findViewById(R.id.tv_tips);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_preview_sms);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The cast is unchecked, which is why this method suppresses the warning. The key is
        // spelled "seleted_contacts", so the sender must use that exact spelling.
        mContacts = (ArrayList<ContactBean>) getIntent().getSerializableExtra("seleted_contacts");
        Account account = AppContext.getInstance().mAccountManager.getCurrentAccount();
        // Fills the three placeholders of sms_preview_info in order: school name, class name, then
        // the current account's name.
        mSmsInfo.setText(getString(R.string.sms_preview_info, AppContext.getInstance().mAccountManager.getCurrentSchoolName(),
                AppContext.getInstance().mAccountManager.getCurrentClassesName(), account.getName()));
        // The count is the list size at this moment; for example, 3 chosen contacts pass 3 into
        // tips_preview_sms.
        mTips.setText(getString(R.string.tips_preview_sms, mContacts.size()));
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            finish();
        } else if (view.getId() == R.id.send_notice) {
            // Each tap builds a new task because an AsyncTask runs only once. onPreExecute runs
            // before execute returns and disables the button, so a second tap cannot start another
            // request while one is running.
            new InviteTask().execute();
        }
    }

    /**
     * Asks the server to send the invitation to the chosen numbers. On success the numbers are
     * kept as sent, and invate_success closes the contacts list as well.
     */
    class InviteTask extends AsyncTask<Void, Void, ResultHandler> {

        @Override
        protected void onPreExecute() {
            // Re-enabled in onPostExecute whatever the outcome.
            mSendBtn.setEnabled(false);
            mSendingDialog = ProgressDialog.show(mCurrentActivity, null, getString(R.string.tips_submiting));
        }

        @Override
        protected ResultHandler doInBackground(Void... params) {
            // Only phone numbers go to the server; display names are used later, only for the
            // local rows.
            List<String> mobiles = new ArrayList<String>();
            for (ContactBean contact : mContacts) {
                mobiles.add(contact.phoneNumber);
            }
            // A TreeMap keeps the parameters ordered by key: clase_id, mobiles, teacher_id.
            TreeMap<String, String> param = new TreeMap<String, String>();
            param.put("clase_id", "" + AppContext.getInstance().mAccountManager.getClassId());
            param.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
            // Comma-joined, so numbers A and B become "A,B". An empty list gives an empty string.
            param.put("mobiles", TextUtils.join(",", mobiles));
            String result = AppContext.getInstance().mHomeNetManager.sendHttpPostRequest("/api/v1704t/kid/invite_kids", param);
            // Gson returns null for a null response, and onPostExecute reports that as a network
            // error.
            return new Gson().fromJson(result, ResultHandler.class);
        }

        @Override
        protected void onPostExecute(ResultHandler result) {
            // The dialog is dismissed and the button re-enabled before branching, so every outcome
            // leaves the screen usable.
            mSendingDialog.dismiss();
            mSendBtn.setEnabled(true);
            if (result == null) {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
            } else if (result.code != 0) {
                ToastUtils.showLongToast(mCurrentActivity, result.message);
            } else {
                List<Contacts> sended = new ArrayList<Contacts>();
                for (ContactBean contact : mContacts) {
                    // Each contact becomes a Contacts row built from null, the number and the
                    // display name.
                    sended.add(new Contacts(null, contact.phoneNumber, contact.desplayName));
                }
                new ContactsDbUtils().insertContacts(sended);
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_success);
                // The action string "invate_success" is sent with the value 1048581 before the
                // activity finishes; receivers match the action by this exact spelling.
                AppContext.getInstance().sendBroadcast("invate_success", 1048581);
                finish();
            }
        }
    }
}
