/*
 * Syncs the teacher's camera list from the server into the local camera table, then prompts the
 * user to set cameras up. checkNObelongIpnc starts a worker thread that waits two seconds and
 * calls getJboxCameraList, which does the request and table writes on that worker, then posts to
 * handler so showDialog runs on the thread that built this object. Confirm opens
 * SettingBoxIpncActivity; cancel shows a reminder toast.
 */
package com.syvitia.android.jboxipnc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.common.BoxIpncDbUtils;
import com.syvitia.android.teacher.R;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

public class HandleJboxIpnc {
	
	private BoxIpncDbUtils boxIpncDb;
	private Context mcontext;
	private AlertDialog mTips;
	/**
	 * Must run on a thread with a Looper, since the handler field is created here with the
	 * no-argument Handler constructor.
	 */
	public HandleJboxIpnc(Context context){
		this.mcontext = context;
		this.boxIpncDb = new BoxIpncDbUtils();
	}
	
	public void checkNObelongIpnc(){
		Log.i("jbox", "-----jbox camera: check ipnc-------- ");
		new Thread(){
				@Override
				public void run() {
					try {
						// An interrupt during the 2000 ms wait skips the fetch and only prints the
						// stack trace.
						sleep(2000);
						getJboxCameraList();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			}.start();
	}

	/**
	 * The message content is ignored; any message just shows the dialog.
	 */
	final Handler handler = new Handler(){  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            showDialog();
        }  
    };  
    
    public void showDialog() {      
       
        if(mcontext != null) {
        	Log.i("jbox", "-----jbox camera list: show dialog dialog dialog!-------- ");
        	mTips = new AlertDialog.Builder(mcontext)
        	.setTitle(R.string.dialog_title_tips)
        	.setMessage(R.string.tips_ipnc_classes)
        	.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mTips.dismiss();
					String message = mcontext.getResources().getString(R.string.tips_setting_ipnc);
					Toast.makeText(mcontext, message, Toast.LENGTH_LONG).show(); 
				}
			})
        	.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mTips.dismiss();
					Intent intent = new Intent();
		  			intent.setClass(mcontext, SettingBoxIpncActivity.class);
		  			mcontext.startActivity(intent);
				}
			}).create();
        	mTips.show();
        	
        }
    }  
	 
	public void getJboxCameraList(){
		TreeMap<String, String> params = new TreeMap<String, String>();
		
		// A missing account, mobile, response, parsed object or data list ends the method with the
		// table untouched and no dialog.
		Account mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		if(mAccount != null){
			String teacher_account = mAccount.getMobile();
			if(teacher_account != null){
				params.put("teacher_id",teacher_account);
				String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/CameraService/v1/cameras/jbox", params);
				if(result != null){
					Log.i("jbox", "-----jbox camera list -------- "+result);
					JboxCameraHandler jboxCamhandler = new Gson().fromJson(result, JboxCameraHandler.class);
					if(jboxCamhandler != null){
						if(jboxCamhandler.data != null){
							List<JboxCameraHandler.JboxCam> jboxcamlist = jboxCamhandler.data;
							// Clearing first leaves the table holding exactly the server's list;
							// an empty list still clears it and still shows the dialog.
							boxIpncDb.clearAllDatas();
							for(int i=0; i<jboxcamlist.size(); i++){
								IpncInfo ipnc = new IpncInfo();
								ipnc.setCameraID(jboxcamlist.get(i).device_id);
								ipnc.setDesc(jboxcamlist.get(i).description);
								boxIpncDb.insertIpncInfo(ipnc);
							}
							handler.sendEmptyMessage(0); 
						}
					}
				}
			}
		}
	}
}
