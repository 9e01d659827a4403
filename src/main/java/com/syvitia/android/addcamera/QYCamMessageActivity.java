/*
 * Screen for binding a camera to a class or a school of the current account. The ID is typed or
 * filled by the QR scan started with request code 1000, the name comes from a text field, and the
 * radio group picks class mode (public_tag 1) or school mode (2), each with its own spinner filled
 * by initSpinner. Pressing add validates the input, builds a JSON body and posts it; the outcome
 * arrives as the notify_camera_add broadcast, which onReceive turns into messages for the
 * main-thread handler. While the screen is resumed, CheckRunnable asks the server about the typed
 * ID every 2 s, and its verdict in isExecute can block adding.
 */
package com.syvitia.android.addcamera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.addcamera.scanqrcode.ScanQRCodeActivity;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ThreadPoolManager;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QYCamMessageActivity extends BaseActivity implements View.OnClickListener {
    private static final int ADD_CAMERA_SUCCESS = 1;
    private static final int ADD_CAMERA_FAIL = 2;
    private static final int ADD_CAMERA_ERROR = 3;
    private static final int CHECK_CAMERA_ID = 4;
    private static final int SHOW_RESULT = 5;

	private ImageButton mImageBtnBack;
	private TextView mTitleView;
    private TextView mTitleClass;

    private EditText et_cam_id;
    private EditText et_cam_desc;
    private TextView tv_camid_check;

    private LinearLayout ll_select_classid;
    private Spinner sp_classid;
    private List<String> class_names;

    private LinearLayout ll_select_schoolid;
    private Spinner sp_schoolid;
    private List<String> school_names;
    /**
     * Indexes into class_names and school_names; each stays 0 until its spinner's selection
     * callback fires.
     */
    private int pos_classid = 0;
    private int pos_schoolid = 0;

    private Button btn_add;
    private Account mAccount;
    private ArrayList<Classes> mClasses;//当前账号下的班级
    private ImageButton mImageBtnScan;


	private ProgressDialog mProgress;
    /**
     * Server message shown for ADD_CAMERA_ERROR; onReceive writes it before sending that message.
     */
    private String message_error = "";
    /**
     * Set by CheckRunnable from the latest check and starts true, so adding works before any
     * answer arrives; handleData refuses while it is false.
     */
    private boolean isExecute = true;
    /**
     * Token for the ID-check loop. Each loop message carries the value current when it was made,
     * and the handler only starts a check while that value still matches, so raising it in
     * onResume or onStop retires every older loop.
     */
    private int checkGeneration = 0;
    private int public_tag =1 ;// 1-班级模式 2-学校模式


    @Override
    protected int getLayoutId() {
        return R.layout.activity_qycam_message;
    }

    @Override
    protected void initTitle() {
        mTitleView.setText(R.string.qycam_msg_title);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        mImageBtnBack = (ImageButton)findViewById(R.id.back);
        mImageBtnBack.setVisibility(View.VISIBLE);
        mImageBtnBack.setOnClickListener(this);

        mTitleView= (TextView) findViewById(R.id.title_name);
        mTitleView.setVisibility(View.VISIBLE);

        mTitleClass= (TextView) findViewById(R.id.title_class);
        mTitleClass.setVisibility(View.GONE);

        tv_camid_check = (TextView) findViewById(R.id.tv_camid_check);
        et_cam_id = (EditText) findViewById(R.id.ed_cam_id);
        et_cam_desc = (EditText) findViewById(R.id.ed_cam_desc);

        mImageBtnScan = (ImageButton)findViewById(R.id.iv_scan_qrcode);
        mImageBtnScan.setOnClickListener(this);

        ll_select_classid = (LinearLayout) findViewById(R.id.ll_cam_select_classid);
        sp_classid = (Spinner) findViewById(R.id.sp_classid);

		ll_select_schoolid = (LinearLayout) findViewById(R.id.ll_cam_select_schoolid);
		sp_schoolid = (Spinner) findViewById(R.id.sp_schoolid);


        btn_add = (Button) findViewById(R.id.bt_add_qycam_msg);
        btn_add.setOnClickListener(this);

        //添加监听事件
        RadioGroup radiogroup = (RadioGroup)findViewById(R.id.radioGroup);
        // The mode switch only changes public_tag and which spinner row is visible; both spinner
        // positions are kept.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId)
                {
                    case R.id.radio_class://班级
                        public_tag=1;
                        ll_select_classid.setVisibility(View.VISIBLE);
                        ll_select_schoolid.setVisibility(View.GONE);
                        break;
                    case R.id.radio_school://学校
                        public_tag=2;
                        ll_select_classid.setVisibility(View.GONE);
                        ll_select_schoolid.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
        // initSpinner and addClassCamera both read this list, so it must be set before initSpinner
        // runs.
        mClasses = (ArrayList<Classes>) mAccount.classes;
        initSpinner();
    }

    /**
     * Puts classes with isselected not 0 first and the rest after, each group in list order, and
     * collects distinct school names in first-seen order. For example, A(0,S1), B(1,S1), C(1,S2)
     * gives classes B, C, A and schools S1, S2.
     */
    private void initSpinner() {
        class_names = new ArrayList<String>();

        school_names = new ArrayList<String>();

        List<String> class_names_nuselected = new ArrayList<String>();
        for (int i = 0; i < mClasses.size(); i++) {
            String name = mClasses.get(i).getName();
            int isselected =  mClasses.get(i).getIsselected();
            if(isselected == 0)
                class_names_nuselected.add(name);
            else
                class_names.add(name);
            //查找出对应的学校
            String school_name = mClasses.get(i).getSchool_name();
            if(!school_names.contains(school_name))
                school_names.add(school_name);
        }
        class_names.addAll(class_names_nuselected);

        // Create the adapter and set it to the dropdown list.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, class_names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_classid.setAdapter(adapter);
        sp_classid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                pos_classid = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Create the adapter and set it to the dropdown list.
        ArrayAdapter<String> adapter_school = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, school_names);
        adapter_school.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_schoolid.setAdapter(adapter_school);
        sp_schoolid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                pos_schoolid = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("notify_camera_add");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle data) {
		super.onReceive(action, resultCode, data);
        // Result code 1048580 is reported as failure without reading the bundle. Any other code
        // must carry a ResultHandler under bundle_camera_add, and its code 0 means success.
        if (action.equalsIgnoreCase("notify_camera_add")) {
            if (resultCode == 1048580) {
                handle.sendEmptyMessage(ADD_CAMERA_FAIL);
                return;
            }
            ResultHandler handler;
            Log.i("HOME", "--------add camera get return data!------------");
            handler = (ResultHandler) data.get("bundle_camera_add");
            Log.i("HOME", "------code----- " + handler.code);
            Log.i("HOME", "------message---- " + handler.message);

            if (handler.code == 0) {// 成功
                handle.sendEmptyMessage(ADD_CAMERA_SUCCESS);
            } else {
                message_error = handler.message;
                handle.sendEmptyMessage(ADD_CAMERA_ERROR);
            }
        }
	}



	@Override
	public void onClick(View v) {
        int viewid = v.getId();
		if (viewid == R.id.back) {
			finish();
        } else if (viewid == R.id.bt_add_qycam_msg) {
            handleData();
        } else if (viewid == R.id.iv_scan_qrcode) {
            Intent intent = new Intent(mCurrentActivity, ScanQRCodeActivity.class);
            // The scan result comes back in onActivityResult under request code 1000.
            startActivityForResult(intent, 1000);
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QRCode
        if (requestCode == 1000
                && resultCode == RESULT_OK) {
            // Only the ID field is filled; the check loop queries the new ID on its next 2 s
            // round.
            String ret = (String) data.getCharSequenceExtra("qrcodedata");
            et_cam_id.setText(ret);

        }
    }

    /*
     * 获取输入框的内容判断是否可以添加相机
     */
    public void handleData() {
        // Checks run in this order: network, ID availability, non-empty ID, non-empty name. The
        // first failure shows a toast and stops, and trimming makes whitespace-only input count as
        // empty.
        if(!NetUtils.hasNetwork(this)) {
            ToastUtils.showLongToast(this, R.string.networkerror_please_checknetwork);
            return;
        }
        if(!isExecute){
            ToastUtils.showLongToast(mCurrentActivity, "该相机ID不可用！");
            return;
        }
        String camid = et_cam_id.getText().toString().trim();
        String name = et_cam_desc.getText().toString().trim();

        if((camid==null) || (camid.length() <=0)){
            ToastUtils.showLongToast(mCurrentActivity, "请输入正确的相机ID！");
        }else if((name==null) || (name.length()<=0)){
            ToastUtils.showLongToast(mCurrentActivity, "请输入相机的名称！");
        } else {
            addClassCamera(camid);
        }
    }

    private void addClassCamera(String camid) {
        try {

            Classes class_Selected = null;
            // The loops do not break, so both modes end with the last matching entry in mClasses:
            // in school mode any class of that school, in class mode the last class with that
            // name. A position beyond the list gives null, which matches nothing.
            if(public_tag == 2){//学校视频
                String school_name = pos_schoolid < school_names.size() ? school_names.get(pos_schoolid) : null;
                for (int i = 0; i < mClasses.size(); i++) {
                    if(mClasses.get(i).getSchool_name().equals(school_name))
                        class_Selected = mClasses.get(i);
                }
            }else{//班级视频
                String class_name = pos_classid < class_names.size() ? class_names.get(pos_classid) : null;
                for (int i = 0; i < mClasses.size(); i++) {
                    if(mClasses.get(i).getName().equals(class_name))
                        class_Selected = mClasses.get(i);
                }
            }

            //根据选择的模式来确定如何构造Json
            if(class_Selected != null){
                // Reached only with a matched class; otherwise the method returns with no dialog
                // and no request.
                JSONObject data = new JSONObject();
                // 相机基本数据
                data.put("camera_id", camid);
                String name = et_cam_desc.getText().toString().trim();
                data.put("camera_name", name);

                // In both modes the owner is the chosen class's school; only the authority entry
                // differs.
                JSONObject owner = new JSONObject();
                owner.put("type", "school");
                owner.put("name", "");
                // 写入所选班级对应的学校ID
                String schoolid = String.valueOf(class_Selected.getSchool_id());
                owner.put("id", schoolid);
                data.put("owner", owner);

                JSONArray authoritie = new JSONArray();
                JSONObject auth = new JSONObject();
                // School mode makes the camera visible school-wide through the school id, and
                // class mode scopes it to the class id. Either way, GET is the only granted
                // action.
                if(public_tag == 2) {
                    auth.put("public_level", "school");
                    auth.put("authority_id", schoolid);//设置全校可见
                }else {
                    auth.put("public_level", "class");
                    String classid = String.valueOf(class_Selected.getClase_id());
                    auth.put("authority_id", classid);//设置班级可见
                }
                JSONArray action = new JSONArray();
                action.put("GET");
                auth.put("actions", action);
                authoritie.put(auth);

                data.put("authorities",  authoritie);
                Log.i("HOME", "----add personal camera request json data-----" + data.toString());
                // The dialog is shown before the request; the handler dismisses it when any of the
                // three result messages arrives.
                showProgressDialog();
                AppContext.getInstance().mHomeNetManager.sendPostJsonRequest("/CameraService/v1/cameras/", data, Config.AddCameraState.STATE_ADDCAMERA_ADD_CAMERA);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    final Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 收到消息后取消对话框
            if((msg.what == ADD_CAMERA_SUCCESS || msg.what == ADD_CAMERA_FAIL || msg.what == ADD_CAMERA_ERROR)
                    && mProgress != null && mProgress.isShowing())
                mProgress.dismiss();
            switch (msg.what) {
                case ADD_CAMERA_SUCCESS:
                    // 执行添加相机成功后处理
                    ToastUtils.showLongToast(mCurrentActivity, "添加相机成功！");
                    QYCamMessageActivity.this.finish();
                    break;
                case ADD_CAMERA_FAIL:
                    ToastUtils.showLongToast(mCurrentActivity, "添加相机失败,请重试！");
                    break;
                case ADD_CAMERA_ERROR:
                    ToastUtils.showLongToast(mCurrentActivity, message_error);
                    break;
                case CHECK_CAMERA_ID:
                    //开启线程进行请求
                    if (msg.arg1 == checkGeneration)
                        ThreadPoolManager.getInstance().addTask(new CheckRunnable());
                    break;
                case SHOW_RESULT:
                    Bundle bundle = msg.getData();
                    // An empty result clears any earlier warning from the label.
                    String check_result = bundle.getString("check_result", "");
                    tv_camid_check.setText(check_result);
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // 开始定时检测相机ID
        checkGeneration++;
        // Raising the generation and removing queued checks leaves at most one live loop after
        // repeated resumes; the first check starts at once.
        handle.removeMessages(CHECK_CAMERA_ID);
        handle.sendMessage(handle.obtainMessage(CHECK_CAMERA_ID, checkGeneration, 0));
    }

	@Override
	protected void onStop() {
        super.onStop();
        checkGeneration++;
        // Queued checks are removed, and a check already on a pool thread reposts with the old
        // generation, which the handler drops, so polling ends while the screen is stopped.
        handle.removeMessages(CHECK_CAMERA_ID);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showProgressDialog() {
        // Created once and reused for later adds.
        if (mProgress == null) {
            mProgress = new ProgressDialog(this);
            mProgress.setTitle(R.string.kid_dialog_leavealert);
            mProgress.setMessage(getString(R.string.add_filter_loading));
        }
        mProgress.show();
    }

    /**
     * Last ID the server answered with code 0. CheckRunnable skips the request while the field
     * still holds it, ignoring case, so isExecute keeps that ID's verdict.
     */
    public String camid_old = "";

    class CheckRunnable implements Runnable {
        /**
         * Captured when the handler creates the task on the main thread, and carried into the next
         * loop message.
         */
        private final int generation = checkGeneration;

        @Override
        public void run() {

            String camid = et_cam_id.getText().toString().trim();
            // Empty or unchanged IDs skip the request but are still rescheduled below.
            if(camid != null && camid.length() > 0 && !camid.equalsIgnoreCase(camid_old)) {
                String path = "/CameraService/v1/cameras/camera_info/" + camid;
                String response = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest(path, null);

                // A null response or a non-zero code leaves isExecute and camid_old unchanged, so
                // the same ID is asked about again next round.
                if (response != null) {
                    Gson gson = new Gson();
                    CheckCamIDHandler Check_handler = gson.fromJson(response, CheckCamIDHandler.class);
                    // A zero code first marks the ID usable and remembers it; is_bind then
                    // overrides that. "true" means another user holds the camera and the message
                    // names that mobile, "invalid" rejects the ID, and any other value leaves an
                    // empty result.
                    if (Check_handler != null && Check_handler.code == 0) {
                        isExecute = true;
                        camid_old = camid;
                        String result = "";
                        // If data is missing, the ID counts as usable and the label is not
                        // updated.
                        if (Check_handler.data != null) {
                            String is_bind = Check_handler.data.is_bind;
                            if (is_bind.equalsIgnoreCase("true")) {
                                isExecute = false;//不能执行
                                result = "该相机已被用户" + Check_handler.data.mobile + "绑定！";
                            } else if (is_bind.equalsIgnoreCase("invalid")) {
                                isExecute = false;//不能执行
                                result = "该相机ID为无效数据！";
                            }
                            //更新显示信息
                            Message msg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("check_result", result);
                            msg.setData(bundle);
                            msg.what = SHOW_RESULT;
                            // The label is updated through the handler because views must be
                            // touched on the main thread.
                            handle.sendMessage(msg);
                        }
                    }
                }
            }
            //2秒之后再次检测结果
            handle.sendMessageDelayed(handle.obtainMessage(CHECK_CAMERA_ID, generation, 0), 2 * 1000);
        }
    }
}
