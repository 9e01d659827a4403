/*
 * Lists nearby Wi-Fi networks from the system's latest scan and turns a chosen network and a typed
 * password into a message for a QR code screen. initData loads the scan list into WifiListAdapter,
 * and onReceive reloads it through updateWIFIListView. Clicking a network checks its SSID against
 * a character pattern and opens either the password dialog or a warning dialog. Confirming the
 * password builds the message from the SSID, the password and the account's class id, then starts
 * WIFIQRCodeShowActivity with it. scanResultList, mScanResult and et_pwd are shared between these
 * steps, so the handlers read whatever the latest scan and dialog left there.
 */
package com.syvitia.android.addcamera.qrcode;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.addcamera.wifi.WifiListAdapter;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WIFIListSelectActivity extends BaseActivity {
	
	private static final String TAG = "WIFIListSelectActivity";
	
	private TextView mTitleView;
	private TextView mTitleClass;
	private ListView mListView;
	
	/**
	 * Replaced on every getData call and returned to the adapter, so item click positions index
	 * the same list the adapter shows.
	 */
	private List<ScanResult> scanResultList;
	/**
	 * The network last clicked; the password dialog and the confirm handler read its SSID.
	 */
	private ScanResult mScanResult;
	
	private WifiListAdapter mWifiListAdapter;
	
	private TextView tv_notice;
	private TextView tv_confirm;
	private TextView tv_cancel;
	
	private ImageButton mImageBtnBack;
	
	private String wifissid = null;
	private String wifipwd = null;
	private String classid = "";

	private EditText et_pwd;
	
	private Dialog inputSSIDDialog;
	private Dialog infoDialog;
	private AlertDialog tipDialog;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_wifiqrcode_listselect;
	}
	
	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.wifi_qrcode_title_listselect);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mImageBtnBack = (ImageButton) findViewById(R.id.back);		
		mImageBtnBack.setVisibility(View.VISIBLE);		
		mImageBtnBack.setOnClickListener(onClickListener);

		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);		

		mListView = (ListView)findViewById(R.id.lv_wifi);
		View emptyView = findViewById(R.id.emptyView);
		// The empty view takes the list's place whenever getData returns no networks.
		mListView.setEmptyView(emptyView);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// getData also requests a new scan here and may show the tip dialog if the current results
		// are empty.
		mWifiListAdapter = new WifiListAdapter(this, getData());
		mListView.setAdapter(mWifiListAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mScanResult = scanResultList.get(position);
				wifissid = mScanResult.SSID;
				Log.i("TOMX","------wifissid----:"+wifissid+":");
				// Only SSIDs without special characters or spaces are accepted
				String regEx = "[^/\\\\:*?'\"<>|% ]{1,}";
                // The pattern must match the whole SSID and excludes / \ : * ? ' " < > | % and
                // space; "Home Net" fails on the space, an empty SSID fails the one-character
                // minimum, and "HomeNet_5G" passes.
                Pattern p = Pattern.compile(regEx);
                Matcher m = p.matcher(wifissid);
                if (m.matches()) {
                    showinputSSIDDialog();
                } else {
                    show_warning_dialog();
                }
			}
		});


		// Concatenating with "" turns the account's class id into text for the message.
		classid = "" + AppContext.getInstance().mAccountManager.getClassId();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// The receiver filter; onReceive below reloads the list for every broadcast it gets,
		// without looking at the action.
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		// Each reload also calls getData, which starts another scan.
		super.onReceive(action, type, bundle);
		updateWIFIListView();
	}
	

	private void turntoQRCodeShowActivity(String msg) {
		Intent intent = new Intent();
		// The built message travels under this key, with the SSID and password also passed
		// separately.
		intent.putExtra("ssid_pwd_myuserid", msg);
		intent.putExtra("WifiSSID", wifissid);
		intent.putExtra("WifiPWD", wifipwd);
		intent.setClass(this, WIFIQRCodeShowActivity.class);
		startActivity(intent);
	}

	private void show_warning_dialog() {
		// Shown when the SSID fails the pattern; its confirm area only dismisses it.
		infoDialog = new Dialog(this, R.style.DaYanNotificationDialog);
		infoDialog.setContentView(R.layout.dialog_notification_layout);
		TextView tv = (TextView) infoDialog.findViewById(R.id.tv_notice);
		RelativeLayout rl_confirm = (RelativeLayout) infoDialog.findViewById(R.id.rl_confirm);
		tv.setText(R.string.wifi_spec_char_warning);
		rl_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				infoDialog.dismiss();
			}
		});
		infoDialog.show();
	}

	
	public void showinputSSIDDialog() {
		Log.e(TAG,"showinputSSIDDialog()");
		// A new dialog is built on each click, and et_pwd and tv_confirm are rebound to it, so the
		// shared click listener always reads the newest dialog.
		inputSSIDDialog = new Dialog(this, R.style.DaYanNotificationDialog);
		inputSSIDDialog.setContentView(R.layout.dialog_input_ssid);
		inputSSIDDialog.setCancelable(true);
		
		et_pwd = (EditText)inputSSIDDialog.findViewById(R.id.et_pwd);
		et_pwd.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				Log.i("TOMXX","-----count---"+arg0.length());
				// Confirm is on only for 8 to 63 characters: a length of 7 keeps it off, 8 turns
				// it on, and 64 turns it off again.
				if(arg0.length()>=8 && arg0.length()<64)
					tv_confirm.setEnabled(true);
				else
					tv_confirm.setEnabled(false);
			}
			
		});
		
        tv_notice = (TextView)inputSSIDDialog.findViewById(R.id.tv_notice);
        // This local shadows the field and only fills the notice; the field is set again on
        // confirm.
        String wifissid = mScanResult.SSID.toString();
        tv_notice.setText(wifissid);
        
        tv_confirm = (TextView)inputSSIDDialog.findViewById(R.id.tv_confirm);
        // Starts disabled so confirm cannot be pressed until the watcher sees a valid length.
        tv_confirm.setEnabled(false);
        tv_confirm.setOnClickListener(onClickListener);
        
        tv_cancel = (TextView)inputSSIDDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(onClickListener);
        
        inputSSIDDialog.show();
    }
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.tv_confirm:
			    // Both values are read when confirm is pressed, so the extras carry the password
			    // exactly as typed at that moment.
			    wifissid = mScanResult.SSID.toString();
			    wifipwd = et_pwd.getText().toString();

				// "NJQY" header, 2-byte lengths of SSID, password and class id, "00", then the values
				String msg = "NJQY" +
						StringUtils.StringLengthTo2ByteString(wifissid) +
						StringUtils.StringLengthTo2ByteString(wifipwd)+
						StringUtils.StringLengthTo2ByteString(classid)+
						"00"+wifissid+wifipwd+classid;
				turntoQRCodeShowActivity(msg);
				inputSSIDDialog.dismiss();
				
				break;
			case R.id.tv_cancel:
				inputSSIDDialog.dismiss();
				break;
			case R.id.back:
				finish();
				break;
			}
		}
    };
	
	/**
	 * The null check skips reloads while no adapter exists yet, for example before initData has
	 * run.
	 */
	public synchronized void updateWIFIListView() {
		Log.e(TAG,"-------updateWIFIListView()--------->");
		if(mWifiListAdapter != null) {
			mWifiListAdapter.updateListView(getData());
			mWifiListAdapter.notifyDataSetChanged();
		}
	}
	
	private List<ScanResult> getData() {
		// startScan only requests a scan, and getScanResults returns the last completed results;
		// finished scans arrive as SCAN_RESULTS_AVAILABLE_ACTION, which leads back here through
		// onReceive.
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Log.d(TAG, "connected wifi ssid is $$$$$$$$$$$$$$$$" + wifiInfo.getSSID() + " info is " + wifiInfo.toString());
		wifiManager.startScan();
		
		scanResultList = null;
		scanResultList = wifiManager.getScanResults();
		if(scanResultList != null && scanResultList.size() > 0) {
			Log.i(TAG, "scanResultList size is " + scanResultList.size());
			for(int i =0;i<scanResultList.size();i++) 
				Log.i(TAG, " WIFIInfo:" + scanResultList.get(i).toString());
		} else {
			// An empty list replaces null, so the adapter and item clicks never see null; the tip
			// dialog appears on an empty scan unless one is already showing.
			scanResultList = new ArrayList<ScanResult>();
			Log.e(TAG, "scanResultList is null");
			showTipDialog();
		}
		return scanResultList;
	}
	
	public void showTipDialog() {
		// The dialog from the last show() is kept so that repeated empty scans do not stack tip
		// dialogs.
		if (tipDialog != null && tipDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);  
        dialog.setTitle(R.string.common_alert);  
        String message = "没有获取WIFI列表，可能的问题：\n 一：确认是否存在WIFI网络 \n 二：没有打开手机WIFI设备 \n 三：读取位置信息的权限被关闭，可在设置->权限管理中打开";
        dialog.setMessage(message);
        // With a null listener, the OK button only closes the dialog.
        dialog.setPositiveButton(R.string.common_ok,null);  
        tipDialog = dialog.show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i(TAG,"onPause()");
		super.onPause();
	}

	@Override
	public void onResume() {
		Log.i(TAG,"onResume()");
		super.onResume();
	}
	
	@Override
	public void onStop() {
		Log.i(TAG,"onStop()");
		super.onStop();
	}
}
