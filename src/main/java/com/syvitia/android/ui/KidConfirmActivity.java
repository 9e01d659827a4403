/*
 * Shows one kid's details to a teacher in one of two modes, chosen by the "kids_confirm_tag"
 * intent extra. In "from_title" mode the teacher confirms or denies that the kid belongs to the
 * class, and the kid's name and parents are fetched from the server each time the screen resumes.
 * In "from_content" mode the locally stored record is shown at once, with actions to remove the
 * kid or move it to another class. Tapping the avatar starts a gallery pick, then a crop, then an
 * upload that updates the local kid record. The background tasks and the broadcast handler all
 * read and update the shared `children` object and report through the shared dialogs.
 */
package com.syvitia.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.UnconfirmKid;
import com.syvitia.android.db.common.Kid;
import com.syvitia.android.db.common.KidRecordDbUtils;
import com.syvitia.android.db.common.Parent;
import com.syvitia.android.db.common.ParentDbUtils;
import com.syvitia.android.net.handler.KidHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.net.handler.UpdateHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.FamilyListAdapter;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ImageUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 确认一个幼儿是否属于本班
 */
public class KidConfirmActivity extends BaseActivity implements View.OnClickListener{

	private TextView mKidName;  //姓名
	private TextView mKidNick; //昵称
	private TextView mKidBirth;  //生日
	private TextView mKidEthnic;  //民族
	private TextView mKidAddress; // 家庭住址
	private TextView mKidHealth;  // 健康状况
	
	private ImageView mAvatar; //幼儿头像
	
	private Button mSureBtn; // 确认按钮
	private Button mDenyBtn;  //否认孩子信息
	private Button mSendMessageBtn; // 给幼儿家长发送消息的按钮
	
	private Button mRemoveBtn; // 过期幼儿移除按钮
	
	private Button mRemoveOtherBtn; // 移到其他班级按钮
	private Button mCoppyBtn; // 复制到其他班级
	
	private ListView mFmaliyInfoListView; //家长信息列表
	private FamilyListAdapter mAdapter; // 家长信息适配器
	
	/**
	 * Progress dialog used only while a removal request is pending; it is created lazily and
	 * dismissed by the "remove_kid" branch of onReceive.
	 */
	private ProgressDialog mProgress; //进程圈
	private AlertDialog mTipsDialog;  // 提示对话框
	
	private ImageLoader mImageloaLoader; //图片加载器
	
	private TextView mTitleName; /** 标题栏姓名显示 */

	/**
	 * Shared progress dialog for the detail fetch and the confirm/deny request; each task
	 * dismisses it in onPostExecute, whatever the result.
	 */
	ProgressDialog mDialog;
	
	
	
	/**
	 * The kid on screen, read from the "kids_info" extra; the detail fetch and the avatar upload
	 * both change it in place.
	 */
	private Kid children;  //小孩信息
	
	private KidRecordDbUtils mKidRecordDbUtils; /** 幼儿记录数据库操作工具类 */
	
	
	/**
	 * Request codes passed to the gallery and crop activities and matched again in
	 * onActivityResult to chain the two steps.
	 */
	public static final int RESULT_LOAD_IMAGE = 120; //加载图片
	public static final int RESULT_CROP_IMAGE = 121; //切图功能
	
	private TextView mFamilyInfoTag; // 家长信息提示，没有家长信息就不显示

	/**
	 * 小孩是去编辑还是去确认信息
	 */
	private String tag; // 区别从详情还是从标题过来
	
	/**
	 * Hint view that is hidden only in "from_content" mode.
	 */
	private View tips;
	
	private View addressView; // 家庭住址布局
	private View ethnicView; // 民族布局
	private View healthView; // 健康状况布局
	
	//---------------------------------------------------------------------------
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_kid_info;
	}

	/**
	 * Looks up the views and registers this activity as the single click listener for the back
	 * arrow, the action buttons and the avatar; onClick tells them apart by view id. Whether each
	 * button is shown is decided later in initData.
	 */
	@Override
	protected void findViewById() {
		/**
		 * 幼儿姓名
		 */
		mKidName = (TextView) findViewById(R.id.tv_kid_name);
		/**
		 * 幼儿昵称
		 */
		mKidNick = (TextView) findViewById(R.id.tv_kid_nick);
		/**
		 * 幼儿生日
		 */
		mKidBirth = (TextView) findViewById(R.id.tv_kid_birthday);
		/**
		 * 幼儿种族
		 */
		mKidEthnic = (TextView) findViewById(R.id.tv_kid_ethnic);
		/**
		 * 家庭住址
		 */
		mKidAddress = (TextView) findViewById(R.id.tv_kid_address);
		/**
		 * 幼儿健康状况
		 */
		mKidHealth = (TextView) findViewById(R.id.tv_kid_health);
		
		tips = findViewById(R.id.tips);
		
		//返回按键
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setOnClickListener(this);
	
        mTitleName = (TextView) findViewById(R.id.title_name); // 幼儿姓名显示
        
        mFamilyInfoTag = (TextView) findViewById(R.id.family_info_tag);
		
		/**
		 * 幼儿头像
		 */
		mAvatar = (ImageView) findViewById(R.id.iv_kid_avatar);
		/**
		 * 确认按钮
		 */
		mSureBtn = (Button) findViewById(R.id.bt_kidconfirm_sure);
		/**
		 * 拒绝按钮
		 */
		mDenyBtn = (Button) findViewById(R.id.bt_kidconfirm_deny);
		mSendMessageBtn = (Button) findViewById(R.id.bt_kidconfirm_sendmessage);
		
		mRemoveOtherBtn = (Button) findViewById(R.id.bt_kidconfirm_remove_other);
		mCoppyBtn = (Button) findViewById(R.id.bt_kidconfirm_copy);
		
		/**
		 * 发送消息按钮
		 */
		mSendMessageBtn = (Button) findViewById(R.id.bt_kidconfirm_sendmessage);
		
		//添加监听
		mSureBtn.setOnClickListener(this);
		mDenyBtn.setOnClickListener(this);
		mSendMessageBtn.setOnClickListener(this);
		mRemoveOtherBtn.setOnClickListener(this);
		mCoppyBtn.setOnClickListener(this);
		
		/**
		 * 家长信息列表
		 */
        mFmaliyInfoListView = (ListView) findViewById(R.id.lv_familyinfo_list);
        // 获取需要根据进入方式隐藏或调整的布局
        addressView = findViewById(R.id.rl_address);
        healthView = findViewById(R.id.rl_health);
        ethnicView = findViewById(R.id.rl_ethnic);
        
        /**
         * 移除幼儿按钮
         */
        mRemoveBtn = (Button) findViewById(R.id.bt_kidconfirm_remove);
        mRemoveBtn.setOnClickListener(this);
        
        mAvatar.setOnClickListener(this);
	}
	
	/**
	 * 标题显示的数据,显示幼儿姓名
	 */
    @Override
    protected void initTitle() {
        
    	// Reads `children`, so it relies on initData having already set it from the intent.
    	mTitleName.setText(children.getName());
    }

	
    /**
     * 处理服务端返回的数据
     * @param action
     * @param what
     * @param data       Bundle  服务端传回的数据
     * 
     */
	@Override
	public void onReceive(String action, int what, Bundle data) {
		super.onReceive(action, what, data);
		// The "remove_kid" reply ends the wait started from the removal dialog, so the progress
		// dialog is dismissed before any outcome is shown.
		if ("remove_kid".equalsIgnoreCase(action)) {
			dismissProgressDialog();
			
			// A missing handler is treated like code -1: both show the generic removal-failed
			// message, while any other non-zero code shows the server's own message text.
			ResultHandler dataHandler = (ResultHandler) data.get("class_kids_key");
			
			if (dataHandler != null && dataHandler.code == 0) {
				finish();
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_remove_success);
			} else if (dataHandler != null && dataHandler.code == -1) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_remove_fail);
			} else if (dataHandler != null) {
				ToastUtils.showLongToast(mCurrentActivity, dataHandler.message);
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_remove_fail);
			}
			
		} else if ("set_class_remove".equalsIgnoreCase(action)) {
			// Any "set_class_remove" broadcast closes this screen, with no check of its payload.
			finish();
		}
	}
	/**
	 * 初始化数据
	 * @param savedInstanceState
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageloaLoader = new ImageLoader(mCurrentActivity, -1);
		ParentDbUtils mParentDbUtils = new ParentDbUtils();
		mKidRecordDbUtils = new KidRecordDbUtils();
		
		//获得intent对象
		Intent intent = getIntent();
		//接收从上一个activity传来的对象
		children = (Kid) intent.getSerializableExtra("kids_info");
		// A tag other than the two known values matches neither branch below, so every button
		// keeps the visibility set in the layout.
		tag = intent.getExtras().getString("kids_confirm_tag");
		
		//根据tag来确定按钮的显示和隐藏
		if ("from_title".equalsIgnoreCase(tag)) { // 如果点击标题栏的按钮进入,幼儿移除操作这个按钮就不显示
		    // Title mode shows only confirm and deny. The address and health rows are hidden,
		    // which leaves the ethnic row last, so it takes the last-row background.
		    mSureBtn.setVisibility(View.VISIBLE);
			mDenyBtn.setVisibility(View.VISIBLE);
			
			mRemoveBtn.setVisibility(View.GONE); 
			mSendMessageBtn.setVisibility(View.GONE);
			mRemoveOtherBtn.setVisibility(View.GONE);
			mCoppyBtn.setVisibility(View.GONE);
			addressView.setVisibility(View.GONE);
			healthView.setVisibility(View.GONE);
			ethnicView.setBackgroundResource(R.drawable.setting_last_normal);
		} else if ("from_content".equalsIgnoreCase(tag)) {// 如果从幼儿列表进入，隐藏确认和拒绝按钮
			
			mSureBtn.setVisibility(View.GONE);
			mDenyBtn.setVisibility(View.GONE);
			
			mRemoveBtn.setVisibility(View.VISIBLE); 
			mSendMessageBtn.setVisibility(View.GONE);
			
			mRemoveOtherBtn.setVisibility(View.VISIBLE);
			mCoppyBtn.setVisibility(View.GONE);
			
			// List mode fills the fields at once from the passed record and loads its parents from
			// the local database by kid id, replacing any family list carried in the intent.
			tips.setVisibility(View.GONE);
			initKidInfoView(); //初始化数据
			
            children.family_info = mParentDbUtils
                    .queryAllParentsByKid(children.getId());
		}
		
		/**
		 * 判断该幼儿有没有家长，如果没有将提示隐藏
		 */
        if (children.family_info == null) {
            mFamilyInfoTag.setVisibility(View.GONE);
            children.family_info = new ArrayList<Parent>();
        }

        mAdapter = new FamilyListAdapter(children.family_info, mCurrentActivity);
		mFmaliyInfoListView.setAdapter(mAdapter);
		
		 // Created here, before onResume first runs, because onResume shows this dialog in title
		 // mode.
		 mDialog = new ProgressDialog(mCurrentActivity);
	     mDialog.setTitle(R.string.title_kid_confirm_post);
	     mDialog.setMessage(getString(R.string.tips_kid_confirm_posting));
	     mDialog.setIndeterminate(false);//这一方法控制是否转圈生成等待效果
	}
	
	/**
     * 初始化小孩基本信息
     * 
     */
	private void initKidInfoView() {
	    // Copies every displayed field from `children` and loads its avatar URL through the image
	    // loader; both the list-mode setup and the fetch result call it.
	    mKidName.setText(children.getName());
	    Log.i("chjy", "-----kid info name-------"+children.getName());
         
	    mKidNick.setText(children.getNick());
        Log.i("chjy", "-----kid info nick-------"+children.getNick());
        
        mKidBirth.setText(children.getBirth());
        mKidEthnic.setText(children.getEthnic());
        mKidAddress.setText(children.getAddress());
        mKidHealth.setText(children.getHealth());
        
        mImageloaLoader.get(children.getAvatar(), mAvatar);
    }
	
	/**
	 * 如果是点击标题栏跳过来，就需要请求服务端获取到该幼儿的信息跟家长信息
	 */
    @Override
    protected void onResume() {
        super.onResume();
        // Because it runs on every resume, returning from the gallery or crop screen in title mode
        // fetches the details again. show() comes after execute(), yet it still runs first, since
        // onPostExecute is posted to this same main thread.
        if ("from_title".equalsIgnoreCase(tag)) {
            new GetKidInfoByKid().execute();
            mDialog.show();
        }
    }

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("remove_kid");
		filter.addAction("set_class_remove");
	}
	
	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		
		// Deny sends "0" and confirm sends "1" as the "permitted" value in ConfirmTask; both show
		// the shared dialog before the request starts.
		int id = v.getId();
		if (id == R.id.back) { //如果是返回按键就结束当前activities
			finish();
		} else if (id == R.id.bt_kidconfirm_deny) { // 对本班没有此幼儿的信息提问的拒绝掉
			mDialog.show();
		     new ConfirmTask(mCurrentActivity).execute("0");
		} else if (id == R.id.bt_kidconfirm_sure) { // 对本班没有此幼儿的信息提问的确定
			mDialog.show();
            new ConfirmTask(mCurrentActivity).execute("1");
		} else if (id == R.id.bt_kidconfirm_sendmessage) { // 发送消息给家长
			startChatActivity();
		} else if (id == R.id.bt_kidconfirm_remove) { // 把过期的幼儿从本班中删除
			showTipsDialog();
		} else if (id == R.id.bt_kidconfirm_remove_other) { // 从本班移除孩子，并转到其它班级
			// The two class operations differ only in the type string handed to the class picker.
			startSelectClasses("remove_to_other_class");
		} else if (id == R.id.bt_kidconfirm_copy) { // 把此幼儿复制到其他班级
			startSelectClasses("copy_to_other_class");
		} else if (id == R.id.iv_kid_avatar) { // 设置幼儿头像
			// Starts the avatar chain: the gallery result comes back with RESULT_LOAD_IMAGE and is
			// forwarded to cropping in onActivityResult.
			ImageUtils.startActivityGallery(this, RESULT_LOAD_IMAGE);
		}
	}
	
    /**
     * 把当前幼儿移除或者复制到别的班级
     * 
     * @param operationType
     */
    public void startSelectClasses(String operationType) {
        Intent intent = new Intent(mCurrentActivity, SelectClassActivity.class);
        intent.putExtra("classes_operation_type", operationType);
        // The picker receives only the operation type and the kid id; the class list and the move
        // or copy itself are left to that screen.
        intent.putExtra("kid_id", children.getId());
        startActivity(intent);
    }
    
    /**
     * 启动聊天页面
     */
    public void startChatActivity() {
        Intent intent = new Intent(mCurrentActivity, GroupsChatActivity.class);
        intent.putExtra("group_id", children.getCgroup_id().intValue());
        // The kid's name is passed as the chat's group name, and the kid's cgroup_id is used as
        // the group id.
        intent.putExtra("group_name", children.getName());
        startActivity(intent);
    }
    
    /**
     * 移除过期幼儿
     */
    private void removeKid() {
        // Posts to the same endpoint as ConfirmTask, but with "quit"=1 in place of "permitted".
        // Nothing is returned here; the outcome arrives later through onReceive while the progress
        // dialog stays up.
        TreeMap<String, String> params = new TreeMap<String, String>();
        // 用户登录时的班级ID
        params.put("clase_id", "" + AppContext.getInstance().mAccountManager.getClassId());
        // 用户ID
        params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
        // 该幼儿的ID
        params.put("kid_id", "" + children.getId());
        params.put("quit", "1");
        AppContext.getInstance().mHomeNetManager.sendPostRequest(
                "/api/v1704t/class/kids", params,
                Config.RequestAction.REMOVE_KID);
    }
    
    /**
     * 显示一个提示对话框
     * 
     */
    private void showTipsDialog() {
        // The dialog is built once and reused, so its button listeners refer to the same
        // mTipsDialog on every later show.
        if (mTipsDialog == null) {
            mTipsDialog = new AlertDialog.Builder(mCurrentActivity)
                    .setTitle(R.string.dialog_title_tips)
                    .setMessage(R.string.tips_remove_kid)
                    .setPositiveButton(R.string.btn_dialog_sure,
                            new DialogInterface.OnClickListener() {

                                // Sends the removal before showing the progress dialog; the
                                // "remove_kid" branch of onReceive closes that dialog again.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 删除幼儿
                                    removeKid();
                                    mTipsDialog.dismiss();
                                    // 显示一个进程圈
                                    showProgressDialog();
                                }
                            })
                    .setNegativeButton(R.string.btn_dialog_dismiss,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mTipsDialog.dismiss();
                                }
                            }).create();
        }
        mTipsDialog.show();
    }

    /**
     * Created lazily with the removal-in-progress message; later calls only show it again.
     */
    private void showProgressDialog() {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mCurrentActivity);
            mProgress.setMessage(getString(R.string.tips_remove_kid_inrequesting));
        }
        mProgress.show();
    }

    private void dismissProgressDialog() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop returns null data and is ignored. Any Exception or Error thrown
        // by either step is caught and only printed.
        if (null != data) {
            try {
                if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {

                    Uri selectedImage = data.getData();
                    // Sends the chosen image Uri to the crop screen, whose result returns with
                    // RESULT_CROP_IMAGE.
                    ImageUtils.startActivityCropImage(this, RESULT_CROP_IMAGE, selectedImage);
                    
                } else if (requestCode == RESULT_CROP_IMAGE && resultCode == RESULT_OK) {
                    try {
                        getImageToView(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 取出裁剪后的图片，显示并上传为幼儿头像
     * @param data
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {

            // The cropped image is expected as a Bitmap under the "data" extra. When the extras
            // are missing, nothing happens and the user is not told.
            Bitmap photo = extras.getParcelable("data");
            if (photo == null) {
                Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show();
            } else {
                // The new picture is shown before the upload. If the upload fails, the view goes
                // back to the avatar kept in the kid record.
                mAvatar.setImageBitmap(photo);
                new UploadAvatarTask().execute(photo);
            }
        }
    }
    
    class UploadAvatarTask extends AsyncTask<Bitmap, Void, String> {

        @Override
        protected String doInBackground(Bitmap... params) {
            // Runs off the main thread: the bitmap is first written to a file, and that file path
            // is uploaded together with the kid and class ids.
            String filePath = ImageUtils.saveImage(params[0], mCurrentActivity);
            String result = uploadAvatar(filePath);
            return result;
        }

        private String uploadAvatar(String filePath) {
            TreeMap<String, String> params = new TreeMap<String, String>();
            params.put("kid_id", "" + children.getId());
            params.put("clase_id",
                    "" + AppContext.getInstance().mAccountManager.getClassId());
            String result = AppContext.getInstance().mHomeNetManager.uploadMedia(
                    "/api/v1704t/kid/set_avatar", params,
                    filePath);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null reply or a non-zero code restores the old avatar and tells the user.
            if (result != null) {
                // Only code 0 counts as success; the returned URL becomes the kid's avatar and is
                // saved to the local kid record before the refresh broadcast is sent.
                UpdateHandler updateHandler = new Gson().fromJson(result,
                        UpdateHandler.class);
                if (updateHandler != null && updateHandler.code == 0) {
                    children.setAvatar(updateHandler.data.url);
                    mKidRecordDbUtils.updateKid(children);
                    AppContext.getInstance().getBroadcast().sendBroadcast(
                            "refresh_kidrecrod",
                            1048578);
                    // Returning early skips the restore below, which would otherwise replace the
                    // newly shown picture with the old URL.
                    return;
                }
            }
            // `children` still holds the previous avatar URL here, so reloading it undoes the
            // optimistic preview set in getImageToView.
            mImageloaLoader.get(children.getAvatar(), mAvatar);
            ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
        }
    }
	
	/**
	 * Fetches the kid's details and parents for title mode. A null network reply yields a null
	 * handler, which onPostExecute treats as a network error.
	 */
	class GetKidInfoByKid extends AsyncTask<Void, Void, KidHandler> {

        @Override
        protected KidHandler doInBackground(Void... params) {
            TreeMap<String, String> param = new TreeMap<String, String>();
            param.put("kid_id", "" + children.getId());
            param.put("clase_id",
                    "" + AppContext.getInstance().mAccountManager.getClassId());
            String jsonResult = AppContext.getInstance().mHomeNetManager
                    .sendHttpGetRequest("/api/v1704t/class/kid",
                            param);
            KidHandler result = null;
            if (jsonResult != null) {
                System.out.println(jsonResult);
                result = new Gson().fromJson(jsonResult, KidHandler.class);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            mDialog.show();
        }

        @Override
        protected void onPostExecute(KidHandler result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the result is checked, so it closes on success and on
            // failure alike.
            mDialog.dismiss();
            if (result != null && result.code == 0 && result.data != null) {
                UnconfirmKid kidInfo = result.data.kid_info;
                List<Parent> familyInfo = result.data.family_info;
                
                // Only the name is taken from the server's kid_info. The other fields that
                // initKidInfoView shows still come from the record passed in the intent.
                children.setName(kidInfo.getKid_name());
                
                // An empty or missing parent list keeps the current list and heading as they are.
                // A non-empty one replaces the adapter data and the kid's stored family list, and
                // shows the heading.
                if (familyInfo != null && familyInfo.size() > 0) {
                    mFamilyInfoTag.setVisibility(View.VISIBLE);
                    mAdapter.resetDatas(familyInfo);
                    children.setFamily_info(familyInfo);
                }
                
                initKidInfoView();
            } else {
                ToastUtils.showLongToast(mCurrentActivity,
                        R.string.tips_network_error);
            }
        }
    }
	
	/**
	 * Sends the teacher's confirm or deny answer for the kid. The single string argument becomes
	 * the "permitted" value, "1" for confirm or "0" for deny.
	 */
	class ConfirmTask extends AsyncTask<String, Void, String> {

        /**
         * The context used for the toasts; onClick passes the activity itself.
         */
        private Context mContext;
        
        public ConfirmTask(Context mContext) {
            super();
            this.mContext = mContext;
        }


        @Override
        protected String doInBackground(String... params) {
            TreeMap<String, String> param = new TreeMap<String, String>();
            param.put("clase_id",
                    "" + AppContext.getInstance().mAccountManager.getClassId());
            param.put("teacher_id",
                    "" + AppContext.getInstance().mAccountManager.getUUid());
            param.put("kid_id", ""+children.getId());
            param.put("permitted", params[0]);
            String result = AppContext.getInstance().mHomeNetManager
                    .sendHttpPostRequest("/api/v1704t/class/kids", param);
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mDialog.dismiss();
            // A null reply means the request produced no response body and is reported as a server
            // error; a parsed non-zero code is reported as a failed confirmation.
            if (result == null) {
                ToastUtils.showLongToast(mContext, R.string.tips_server_error);
            } else {
                ResultHandler resultHandler = new Gson().fromJson(result,
                        ResultHandler.class);
                if (resultHandler != null && resultHandler.code==0) {
                    ToastUtils.showLongToast(mContext, R.string.kid_confirm_ok);
                    // Only a code 0 reply closes the screen; after a failure the teacher stays
                    // here and can try again.
                    mCurrentActivity.finish();
                } else {
                    ToastUtils.showLongToast(mContext, R.string.kid_confirm_faile);
                }
            }
        }
    }
}
