/*
 * Lets the teacher pick a target class for one kid and asks the server to move or copy the kid
 * there. initData reads the operation type and kid id from the launching Intent. It copies the
 * current account's classes into new objects and binds them to the list. Tapping an unselected
 * class marks it as the only selected one, shows a progress dialog and starts KidOperationTask,
 * which posts "class/set_class" off the main thread. Back on the UI thread the task shows a toast,
 * and for a move it also deletes the kid's local record and sends "set_class_remove". The activity
 * then finishes whatever the reply was.
 */
package com.syvitia.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.db.common.KidRecordDbUtils;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.ClassListAdapter;
import com.syvitia.android.utils.LogUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The activity is its own listener: onClick handles the back view and the login button, and
 * onItemClick handles taps in the class list.
 */
public class SelectClassActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    private TextView mTitleName;
    private TextView mTips;
    private ListView mClassList;
    private Button mLoginClass;
    /**
     * These are separate copies of the account's classes, so the isselected changes made by
     * updateClasses never reach the account's own Classes objects.
     */
    private List<Classes> mClasses;
    private ClassListAdapter mAdapter;
    private Account mAccount;
    /**
     * Holds the "classes_operation_type" extra. It chooses the titles, the "dup" request value and
     * whether the kid's local record is deleted afterwards.
     */
    private String operationType;
    private ProgressDialog mProgressDialog;
    /**
     * Defaults to -1 when the launching Intent has no "kid_id" extra.
     */
    private long mCurrentKidId;
    private KidRecordDbUtils mDbUtils;
    /**
     * These two constants are the expected values of the "classes_operation_type" extra.
     */
    public final static String OPERATION_TYPE_REMOVE_OTHER = "remove_to_other_class";
    public final static String OPERATION_TYPE_COPY_OTHER = "copy_to_other_class";
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_login_class:
                
                break;
            case R.id.back:
                this.finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classlist_layout;
    }

    @Override
    protected void findViewById() {
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTips = (TextView)findViewById(R.id.tv_tips);
        View back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        mClassList = (ListView) findViewById(R.id.lv_classes_list);
        mClassList.setOnItemClickListener(this);
        mLoginClass = (Button) findViewById(R.id.bt_login_class);
        mLoginClass.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        // Reads operationType, which initData sets from the Intent. A value matching neither
        // constant leaves the title and tips texts as they are.
        if (OPERATION_TYPE_REMOVE_OTHER.equals(operationType)) {
            mTitleName.setText(R.string.kid_confirm_remove_other);
            mTips.setText(R.string.tips_remove_class_select);
        } else if (OPERATION_TYPE_COPY_OTHER.equals(operationType)) {
            mTitleName.setText(R.string.kid_confirm_copy);
            mTips.setText(R.string.tips_copy_class_select);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        operationType = intent.getStringExtra("classes_operation_type");
        mCurrentKidId = intent.getLongExtra("kid_id", -1L);
        mDbUtils = new KidRecordDbUtils();
        mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
        // copyClassesData iterates the account's list, so mAccount.classes must not be null here.
        mClasses = this.copyClassesData(mAccount.classes);
        if (mClasses != null) {
            mAdapter = new ClassListAdapter(mCurrentActivity, mClasses);
            mClassList.setAdapter(mAdapter);
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mClasses directly because the adapter was built from this same
        // list.
        Classes mClass = mClasses.get(position);
        // A class already marked 1 only shows a toast, and no request is sent for it.
        if (mClass.getIsselected().intValue() == 1) {
            ToastUtils.showLongToast(mCurrentActivity, R.string.tips_always_in);
        } else {
            // The selection is updated before notifyDataSetChanged, so the list shows the new
            // choice while the request is still running.
            updateClasses(mClass);
            new KidOperationTask().execute("" + mClass.getClase_id());
            showTipsDialog();
            mAdapter.notifyDataSetChanged();
        }
    }
    
    public void updateClasses(Classes selectedClasses) {
        // Exactly the class whose id matches is set to 1 and all others to 0. For example, with
        // ids 3, 5 and 7, selecting 5 leaves the flags as 0, 1 and 0.
        for (Classes mClass : mClasses) {
            if (mClass.getClase_id() == selectedClasses.getClase_id()) {
                mClass.setIsselected(1);
            } else {
                mClass.setIsselected(0);
            }
        }
    }
    
    /**
     * Runs on the task's background thread, because the POST returns its response string
     * synchronously. "clase_id" is the account's current class, "t_class_id" is the chosen target
     * class and "kid_id" is the kid being moved or copied.
     */
    private String setKidClassRequest(String classId) {
        TreeMap<String, String> params = new TreeMap<String, String>();
        params.put("clase_id", "" + AppContext.getInstance().mAccountManager.getClassId());
        params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
        params.put("t_class_id", classId);
        LogUtils.e("classid" + classId);
        params.put("kid_id", "" + mCurrentKidId);
        // "dup": 0 moves the kid to the target class, 1 copies it there
        if (OPERATION_TYPE_REMOVE_OTHER.equals(operationType)) {
            params.put("dup", "0");
        } else if (OPERATION_TYPE_COPY_OTHER.equals(operationType)) {
            params.put("dup", "1");
        }
        // When operationType matches neither constant, the request is sent with no "dup" entry.
        String result = AppContext.getInstance().mHomeNetManager.sendHttpPostRequest("class/set_class", params);
        return result;
    }
    
    /**
     * Only the id, school name, selected flag and name are copied, so any other Classes fields
     * stay at their defaults in the copies.
     */
    private List<Classes> copyClassesData(List<Classes> datas) {
        List<Classes> resultData = new ArrayList<Classes>();
        for (Classes cls : datas) {
            Classes mCls = new Classes();
            mCls.setClase_id(cls.getClase_id());
            mCls.setSchool_name(cls.getSchool_name());
            mCls.setIsselected(cls.getIsselected());
            mCls.setName(cls.getName());
            resultData.add(mCls);
        }
        return resultData;
    }
    
    private void showTipsDialog() {
        // The dialog is built once and reused if the user picks again before the activity closes.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mCurrentActivity);
            mProgressDialog.setMessage(this.getString(R.string.tips_in_setting_clase));
        }
        mProgressDialog.show();
    }
    
    private void dismissTipsDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }
    
    /**
     * An inner class, so it reads the outer activity's operationType, mCurrentKidId and mDbUtils,
     * and it calls finish on the activity.
     */
    class KidOperationTask extends AsyncTask<String, Void, ResultHandler> {

        @Override
        protected ResultHandler doInBackground(String... params) {
            String result = setKidClassRequest(params[0]);
            LogUtils.e(result);
            ResultHandler handler;
            try {
                // A JsonParseException leaves the handler null, and onPostExecute reports a null
                // handler as a server error.
                handler = new Gson().fromJson(result, ResultHandler.class);
            } catch (JsonParseException e) {
                handler = null;
            }
            return handler;
        }

        @Override
        protected void onPostExecute(ResultHandler result) {
            super.onPostExecute(result);
            dismissTipsDialog();
            if (result != null) {
                // Code 0 means success, -1 shows a generic server error, and any other code shows
                // the server's own message.
                if (result.code == 0) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_success);
                    // Only a move deletes the kid locally and broadcasts the change; a copy leaves
                    // the local record in place.
                    if (OPERATION_TYPE_REMOVE_OTHER.equals(operationType)) {
                        mDbUtils.deleteKid(mCurrentKidId);
                        AppContext.getInstance().sendBroadcast("set_class_remove", 1048578);
                    }
                } else if (result.code == -1) {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, result.message);
                }
            } else {
                ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
            }
            // Runs in every branch, so the screen closes after each reply, whether it succeeded or
            // failed.
            SelectClassActivity.this.finish();
        }
        
    }
    
}
