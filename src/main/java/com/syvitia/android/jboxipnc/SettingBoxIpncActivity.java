/*
 * Lists the teacher's cameras from the local camera table and keeps that table in step with the
 * server. Each onResume starts GetunbindIpncTask, which fetches the list in the background and, on
 * the main thread, rewrites the table and reloads the list through updateListView; a
 * "set_ipnc_success" broadcast triggers the same reload. Tapping a row opens
 * SettingIpncMessageActivity with that row's IpncInfo.
 */
package com.syvitia.android.jboxipnc;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.BoxIpncDbUtils;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SettingBoxIpncActivity extends BaseActivity implements android.view.View.OnClickListener {

    private ImageButton mImageBtnBack;  //返回按钮
    private TextView mTitleView;   //标题
    private TextView mTitleClass;
    private TextView mTVdefault;

    private ListView mListView;
	private List<IpncInfo> ipncs;
	private BoxIpncDbUtils boxIpncDbUtils;
	private SettingBoxIpncAdapter mSettingBoxIpncAdapter; 

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cameralist_layout;
	}

	@Override
	protected void initTitle() {
		 // Relies on findViewById having run first, since mTitleView is assigned there.
		 this.mTitleView.setText(R.string.setting_jbox_ipnc);
	}

	@Override
	protected void findViewById() {
		 super.findViewById();
		 this.mImageBtnBack = (ImageButton) findViewById(R.id.back);
		 this.mImageBtnBack.setVisibility(View.VISIBLE);
		 this.mImageBtnBack.setOnClickListener(this);
		 
		 this.mTitleView = (TextView) findViewById(R.id.title_name);
		 this.mTitleView.setVisibility(View.VISIBLE);
		 
		 this.mTitleClass = (TextView) findViewById(R.id.title_class);
		 this.mTitleClass.setVisibility(View.GONE);
		 
		 this.mTVdefault = (TextView)findViewById(R.id.default_page);
		 this.mTVdefault.setVisibility(View.GONE);
		 
		 this.mListView = (ListView)findViewById(R.id.camera_listview);
		 mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// ipncs is the same list the adapter last received, so positions match the rows on
				// screen.
				IpncInfo ipnc_click = ipncs.get(position);
				Intent intent = new Intent();
	  			intent.setClass(SettingBoxIpncActivity.this, SettingIpncMessageActivity.class);
	  			intent.putExtra("box_ipnc", ipnc_click);
	  			SettingBoxIpncActivity.this.startActivity(intent);			
			}
		 });
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		 ipncs = new ArrayList<IpncInfo>();
		 this.boxIpncDbUtils = new BoxIpncDbUtils();
		 // Runs before the adapter is built because initDbData replaces ipncs with a new list;
		 // building the adapter first would leave it holding the discarded empty list.
		 initDbData();
		 mSettingBoxIpncAdapter = new SettingBoxIpncAdapter(this, ipncs);
		 mListView.setAdapter(mSettingBoxIpncAdapter);
	}

	private void initDbData(){
		// Clearing empties the list the adapter currently holds before ipncs is pointed at the
		// freshly queried one; updateListView hands that new list to the adapter right after.
		ipncs.clear();
		ipncs = boxIpncDbUtils.queryAllIpncs();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			finish();
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		 filter.addAction("set_ipnc_success");
	}

	@Override
	protected boolean registerReceiver() {
		 return true;
	}
	
	@Override
	public void onReceive(String action,int msgType,Bundle bundle) {
		 super.onReceive(action,msgType,bundle);
		 if(action.equalsIgnoreCase("set_ipnc_success")){
			 updateListView();
		 }
	}
	
	public void updateListView(){
		// Does nothing until initData has created the adapter.
		if(mSettingBoxIpncAdapter!= null){
			initDbData();
			mSettingBoxIpncAdapter.updateListData(ipncs); 
			mSettingBoxIpncAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen comes back to the foreground, for example after returning
		// from the camera detail screen.
		new GetunbindIpncTask().execute();
	}
	
	private class GetunbindIpncTask extends AsyncTask<Void,Void,JboxCameraHandler>{

		@Override
		protected JboxCameraHandler doInBackground(Void... params) {
			JboxCameraHandler handler = null;
			TreeMap<String,String> tree = new TreeMap<String,String>();
			// The current account's mobile value is sent as teacher_id, as in HandleJboxIpnc.
			String teacher_account = AppContext.getInstance().mAccountManager.getCurrentAccount().getMobile();
			tree.put("teacher_id", teacher_account);
			String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/CameraService/v1/cameras/jbox", tree);
			if(result!=null){
				Log.i("chjy", "-----jbox camera list -------- "+result);
				handler = new Gson().fromJson(result, JboxCameraHandler.class);	
			}
			return handler;
		}
		
		@Override
		protected void onPostExecute(JboxCameraHandler jboxCamhandler) {
			if(jboxCamhandler != null){
				// The table is wiped for any parsed response, so a non-zero code or a null data
				// list leaves it empty after the reload below.
				boxIpncDbUtils.clearAllDatas();
				if(jboxCamhandler.code == 0){
					if(jboxCamhandler.data != null){
						List<JboxCameraHandler.JboxCam> jboxcamlist = jboxCamhandler.data;
						for(int i=0; i<jboxcamlist.size(); i++){
							IpncInfo ipnc = new IpncInfo();
							ipnc.setCameraID(jboxcamlist.get(i).device_id);
							ipnc.setDesc(jboxcamlist.get(i).description);
							boxIpncDbUtils.insertIpncInfo(ipnc);
						}
					}else{
						ToastUtils.showLongToast(mCurrentActivity, "没有未分配的相机！");
					}
				}else {
				    if(jboxCamhandler.message != null){
				    	ToastUtils.showLongToast(mCurrentActivity, jboxCamhandler.message);
				    }
				}
				// Reloads from the table rather than the response, so the list shows exactly what
				// was stored.
				updateListView();
			}
		}
	}
	
}
