/*
 * Lets the user bind a child, passed in as the "kids_info" extra, to an attendance machine by
 * entering the machine's serial number and a work number. The last serial number is kept in shared
 * preferences and filled in again next time. On confirm, handleData builds a JSON body from the
 * child, the current account's class and the phone's Wi-Fi MAC address. SendData then posts that
 * body on a worker thread. The outcome reaches the main thread through handler as message 1 for
 * success or 0 for failure.
 */
package com.syvitia.android.wifiSignIn;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.db.common.Kid;
import com.syvitia.android.db.common.Parent;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeasureSignInActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleName;
    private Kid mKid;
    private EditText et_serial_number;
    private EditText et_work_number;
    private ImageView iv_sure;
    private SharePreferenceUtil spUtils;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_kid_signin;
    }

    @Override
    protected void findViewById() {
        View mBack = findViewById(R.id.back);
        mBack.setVisibility(View.VISIBLE);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        et_serial_number = (EditText)findViewById(R.id.et_serial_num);
        et_work_number = (EditText)findViewById(R.id.et_work_num);
        iv_sure = (ImageView)findViewById(R.id.iv_sure);
        iv_sure.setOnClickListener(this);
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.sign_in);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The launching Intent must carry this extra, because handleData reads mKid without a null
        // check.
        mKid = (Kid) getIntent().getSerializableExtra("kids_info");
        spUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
        // Fills in the serial number saved by onClick under the same key.
        String str = spUtils.getStringValue("signin_fingerprint_bind","");
        if (str!="" && str.length()>0){
            et_serial_number.setText(str);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.iv_sure:
                String serial_number = et_serial_number.getText().toString();
                String work_number = et_work_number.getText().toString();
                // The serial number is saved before the work number is checked, so it is
                // remembered even when no request is sent.
                if (serial_number!=null && serial_number.length()>0) {
                    spUtils.writeStringValue("signin_fingerprint_bind",serial_number);
                    if (work_number!= null && work_number.length()>0){
                        // handleData returns null only after a JSONException, and in that case
                        // nothing is sent.
                        String send_data = handleData(serial_number,work_number);
                        if (send_data!=null){
                            SendData(send_data);
                        }
                    }else{
                        ToastUtils.showLongToast(mCurrentActivity,"请输入正确的卡号！");
                    }
                }else {
                    ToastUtils.showLongToast(mCurrentActivity,"请输入正确的打卡机账号！");
                }
                break;

        }
    }

    private void SendData(final String data) {
        new Thread() {
            @Override
            public void run() {
                String url = Config.getHost(Config.API_HOST) + "/attendance/v1/user/fingerprint_bind";
                String result = new ManagerSignInNet(mCurrentActivity).postHttpData(url, data);
                // A null reply, a body Gson cannot parse, or Code -1 posts message 0, and Code 0
                // posts 1. Any other Code posts nothing, so no toast appears.
                if (result!=null){
                    SendDataBack back = null;
                    try {
                        back = new Gson().fromJson(result,SendDataBack.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (back == null){
                        handler.sendEmptyMessage(0);
                    }else if (back.Code ==0){
                        handler.sendEmptyMessage(1);
                    }else if(back.Code == -1){
                        handler.sendEmptyMessage(0);
                    }
                }else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Built with the default constructor while the activity is constructed, so it runs on the main
     * thread. This lets the worker in SendData show toasts and finish the screen.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ToastUtils.showLongToast(mCurrentActivity, "绑定数据成功！");
                    // The screen closes only on success; after a failure the user stays on it and
                    // can retry.
                    finish();
                    break;

                case 0:
                    ToastUtils.showLongToast(mCurrentActivity, "绑定数据失败！");
                    break;

                default:
                    break;
            }
        }
    };

    public String handleData(String serial_number,String work_number) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        JSONObject result = new JSONObject();
        try {
            String school_Id = "";
            String class_id = "";
            String parent = "";
            String parent_phone = "";

            Account account = AppContext.getInstance().mAccountManager.getCurrentAccount();
            List<Classes> mclasses = account.classes;
            if (mclasses != null && mclasses.size()>0) {
                boolean log = false;
                // The loop has no break, so when several classes are selected the last one wins.
                // With none selected the first class is used, and with no classes both ids stay
                // empty strings.
                for (Classes clase : mclasses) {
                    if (clase.getIsselected() == 1) {
                        class_id = clase.getClase_id() + "";
                        school_Id = clase.getSchool_id()+"";
                        log = true;
                    }
                }
                if (!log) {
                    class_id = mclasses.get(0).getClase_id() + "";
                    school_Id = mclasses.get(0).getSchool_id() + "";
                }

            }
            // Only the first family member's role and mobile are sent; without family info both
            // stay empty strings.
            if (mKid.getFamily_info() != null && mKid.getFamily_info().size() >0){
                parent = ((Parent) mKid.getFamily_info().get(0)).role;
                parent_phone = ((Parent) mKid.getFamily_info().get(0)).mobile;
            }


            json.put("student_id", mKid.getId() + "");
            json.put("student_name", mKid.getName());
            json.put("student_parent", parent);
            json.put("parent_phone", parent_phone);
            json.put("phone_mac", getLocalMacAddress());
            json.put("serial_number", serial_number);
            json.put("work_number",work_number);
            json.put("class_id", class_id);
            json.put("school_id", school_Id);
            // The body has the shape {"student":[{...}]}, an array that holds this one student.
            array.put(json);
            result.put("student",array);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result.toString();
    }

    /**
     * 获取手机MAC
     */
    public String getLocalMacAddress() {
        // Sends the MAC address reported by the current Wi-Fi connection info as phone_mac.
        WifiManager wifi = (WifiManager) mCurrentActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

}
