/*
 * Lets the user choose phone contacts and hands the chosen ones to SmsPreviewActivity. initData
 * shows a blocking loading dialog and loads the stored contacts. It fills the shared surname
 * pinyin map once while it is empty, then starts LoadingContactsTask. Off the main thread, the
 * task reads device contacts that have numbers, keeps the valid trimmed numbers, gives each one an
 * initial letter and flags numbers already stored; it then fills the adapter or shows the no-data
 * tip. Tapping an item toggles it in contacts, which enables the sure button while the list is
 * non-empty. An "invate_success" broadcast closes the screen.
 */
package com.syvitia.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.bean.ContactBean;
import com.syvitia.android.db.common.Contacts;
import com.syvitia.android.db.common.ContactsDbUtils;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.SelectContactAdapter;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class SelectContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener , View.OnClickListener {
    private ListView mContentLv;
    private SelectContactAdapter mAdapter;
    private TextView mNoDataTips;
    /**
     * getPhoneContacts reads these columns by index 0, 1 and 2, so their order here must stay as
     * it is.
     */
    private final String[] selectCol = {
            ContactsContract.Contacts._ID ,
            ContactsContract.Contacts.DISPLAY_NAME ,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
    };
    /**
     * Holds only the contacts the user has tapped to select, not the loaded list. It is what gets
     * sent to SmsPreviewActivity.
     */
    private ArrayList<ContactBean> contacts;
    private Button mSureBtn;
    /**
     * Contacts stored earlier; their phone numbers mark the loaded entries as already sent to.
     */
    private List<Contacts> hasSendedDatas;
    private ContactsDbUtils mDbUtils;
    private TextView title;
    private ProgressDialog mLoadingDialog;
    private SharePreferenceUtil mSpUtils;
    private HanyuPinyinOutputFormat mFormat;
    private AlertDialog mTips;
    /**
     * Static, so it is shared by every instance and filled only while empty. It maps a name's
     * first character to a pinyin reading.
     */
    public static Map<String , String> mDuoyinxingMap = new HashMap<String, String>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_contacts;
    }

    @Override
    protected void initTitle() {
        title.setText(R.string.title_select_contact);
    }

    @Override
    protected void findViewById() {
        mContentLv = (ListView) findViewById(R.id.lv_content);
        mAdapter = new SelectContactAdapter(mCurrentActivity);
        mContentLv.setAdapter(mAdapter);
        mContentLv.setOnItemClickListener(this);
        title = (TextView)findViewById(R.id.title_name);
        mSureBtn = (Button)findViewById(R.id.send_notice);
        mSureBtn.setVisibility(View.VISIBLE);
        mSureBtn.setText(R.string.btn_sure);
        mSureBtn.setOnClickListener(this);
        // Stays disabled until at least one contact is selected.
        mSureBtn.setEnabled(false);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mNoDataTips = (TextView) findViewById(R.id.tv_tips_no_datas);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Relies on mSpUtils having been created in initData. The default of true means the first
        // open shows the dialog, and then false is stored so later opens skip it.
        boolean mFirstOpenFlag = this.mSpUtils.getBooleanValue("select_is_first_open" , true);
        if (mFirstOpenFlag) {
            this.showFirstOpenDialog();
            this.mSpUtils.writeBooleanValue("select_is_first_open", !mFirstOpenFlag);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Shown before loading starts and dismissed only in the task's onPostExecute.
        this.showLoadingDialog();
        this.mDbUtils = new ContactsDbUtils();
        hasSendedDatas = this.mDbUtils.queryAllContacts();
        contacts = new ArrayList<ContactBean>();
        mSpUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
        mFormat = new HanyuPinyinOutputFormat();
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // surname characters with several readings: "character,pinyin" entries
        if (mDuoyinxingMap != null && mDuoyinxingMap.size() == 0) {
            String[] names = getResources().getStringArray(R.array.duoyinxing_array);
            for (String s : names) {
                // The part before the comma becomes the key and the part after it the value, so an
                // entry "A,bcd" maps "A" to "bcd".
                String[] namepinyin = s.split(",");
                mDuoyinxingMap.put(namepinyin[0], namepinyin[1]);
            }
        }
        // the task reads mFormat and mDuoyinxingMap, so it starts once they are set
        new LoadingContactsTask().execute();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // Paired with onReceive below, this closes the picker once an "invate_success" broadcast
        // arrives.
        filter.addAction("invate_success");
    }

    @Override
    protected boolean registerReceiver() {
        
        return true;
    }
    
    @Override
    public void onReceive(String action, int status, Bundle bundle) {
        super.onReceive(action, status, bundle);
        if ("invate_success".equalsIgnoreCase(action)) {
            finish();
        }
    }

    class LoadingContactsTask extends AsyncTask<Void, Void, ArrayList<ContactBean>> {

        @Override
        protected ArrayList<ContactBean> doInBackground(Void... params) {
            ArrayList<ContactBean> datas = this.getPhoneContacts();
            // Compares every loaded number with every stored number. Any match sets hasSended, and
            // duplicate stored numbers just set it again.
            if (hasSendedDatas != null && hasSendedDatas.size() > 0) {
                for (ContactBean mContact : datas) {
                    for (Contacts mHasSended : hasSendedDatas) {
                        if (mHasSended.getPhone_number().equals(mContact.phoneNumber)) {
                            mContact.hasSended = true;
                        }
                    }
                }
            }
            return datas;
        }
        
        @Override
        protected void onPostExecute(ArrayList<ContactBean> result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // An empty result only shows the no-data tip and leaves the adapter empty.
            if (result.size() == 0) {
                mNoDataTips.setVisibility(View.VISIBLE);
            } else {
                mAdapter.addDatas(result);
                mAdapter.notifyDataSetChanged();
            }
        }

        private ArrayList<ContactBean> getPhoneContacts() {
            ContentResolver resolver = mCurrentActivity.getContentResolver();
            // Rows come back ordered by sort_key ascending, and the adapter keeps that order.
            Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, selectCol, null, null, "sort_key asc");
            ArrayList<ContactBean> contacts = new ArrayList<ContactBean>();
            if (phoneCursor != null) {
                if (phoneCursor.moveToFirst()) {
                    do {
                        String contactId = phoneCursor.getString(0);
                        String userName = phoneCursor.getString(1);
                        int count = phoneCursor.getInt(2);
                        // Phone rows are queried only for contacts whose HAS_PHONE_NUMBER is above
                        // zero. Each valid number becomes its own ContactBean, so a contact with
                        // two numbers appears twice.
                        if (count > 0) {
                            Cursor phones = getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);  
                            if (phones != null) {
                                if (phones.moveToFirst()) {
                                    do {
                                        String phoneNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                                        String phoneType = phones.getString(phones.getColumnIndex(Phone.TYPE));
                                        // The number is trimmed before it is checked, and numbers
                                        // that fail isValidPhoneNumber are dropped.
                                        phoneNumber = UIUtils.trimPhonNumber(phoneNumber);
                                        if (UIUtils.isValidPhoneNumber(phoneNumber)) {
                                            ContactBean mContact = new ContactBean();
                                            mContact.phoneNumber = phoneNumber;
                                            mContact.desplayName = userName;
                                            mContact.type = phoneType;
                                            // A mapped first character takes the first letter of
                                            // its reading, lowercased; for example, a reading of
                                            // "shan" gives "s". Any other name gets its initial
                                            // from UIUtils.getInivial on the lowercased name.
                                            String lastName = mDuoyinxingMap.get(userName.substring(0, 1));
                                            if (TextUtils.isEmpty(lastName)) {
                                                mContact.initial = UIUtils.getInivial(userName.toLowerCase(), mFormat);
                                            } else {
                                                mContact.initial = lastName.substring(0, 1).toLowerCase();
                                            }
                                            contacts.add(mContact);
                                        }
                                    } while (phones.moveToNext());
                                }
                            }
                            phones.close();
                        } 
                    } while (phoneCursor.moveToNext());
                } 
                phoneCursor.close(); 
            }
            return contacts;
        }
    }

    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(mCurrentActivity);
            mLoadingDialog.setMessage(getString(R.string.tips_loading_phonenumber));
        }
        // Not cancelable, so the user cannot dismiss it before the contacts have loaded.
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }
    
    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A selected item is removed from contacts and an unselected one is added. The flag is
        // flipped afterwards, so the check sees the state from before the tap.
        ContactBean contact = (ContactBean) mAdapter.getItem(position);
        if (contact.isSelected) {
            if (contacts.contains(contact)) {
                contacts.remove(contact);
            }
        } else {
            contacts.add(contact);
        }
        contact.isSelected = !contact.isSelected;
        mAdapter.notifyDataSetChanged();
        this.changeSureBtnStatus();
    }

    private void changeSureBtnStatus() {
        // Enabled exactly when at least one contact is selected.
        if (contacts.size() > 0) {
            this.mSureBtn.setEnabled(true);
        } else {
            this.mSureBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.back == view.getId()) {
            this.finish();
        } else if (R.id.send_notice == view.getId()) {
            this.startSmsPreviewActivity();
        }
    }
    
    public void startSmsPreviewActivity() {
        Intent intent = new Intent(mCurrentActivity, SmsPreviewActivity.class);
        // The ArrayList travels as a Serializable extra, so its ContactBean elements must be
        // serializable.
        intent.putExtra("seleted_contacts", contacts);
        startActivity(intent);
    }
    
    public void showFirstOpenDialog() {
        // The dialog is kept in mTips so that the button's listener can dismiss it.
        mTips = new AlertDialog.Builder(mCurrentActivity)
        .setTitle(R.string.dialog_title_tips)
        .setMessage(R.string.tips_sms_send_is_free)
        .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTips.dismiss();
            }
        })
        .create();
        mTips.show();
    }
}
