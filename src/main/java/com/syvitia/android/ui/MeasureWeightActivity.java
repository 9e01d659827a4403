/*
 * Shows a child's weight read from a Bluetooth LE scale and submits it to the server. initData
 * checks for BLE support and asks to enable Bluetooth or make the device discoverable. If an A2DP,
 * headset or health profile already has a connected device, it closes the screen. onResume starts
 * an LE scan, and each record that passes the checksum updates mWeight and the WeightView, then
 * queues a handler message that restarts the scan after 100 ms; onStop removes that message and
 * stops scanning. The save button posts mWeight in a background task, and a stored preference
 * decides whether a dialog offering to buy a scale appears.
 */
package com.syvitia.android.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.common.Kid;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.RoundedImageView;
import com.syvitia.android.ui.widget.WeightView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.Set;
import java.util.TreeMap;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class MeasureWeightActivity extends BaseActivity implements View.OnClickListener {
	WeightView view;
	RoundedImageView mAvatarView;
	Button mButton, mWeightCheck;
	ImageButton mBackButton;
	Kid mKid;
	public ImageLoader mImageLoader;
	ProgressDialog mSubmitProgress;
	TextView mTitleName;
	/**
	 * Reloaded from the has_weight_devices preference in onResume, and set and written back the
	 * first time a valid scale record is parsed.
	 */
	private boolean hasWeightScale = false;
	/**
	 * Holds the last parsed weight as a decimal string; it stays "0" until a record arrives, and
	 * onClick refuses to submit "0" or an empty value.
	 */
	String mWeight = "0";
	private SharePreferenceUtil spUtils;
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }

	 @Override
	    protected void onStop() {
	        super.onStop();
	        // Dropping the pending restart message before stopping keeps the handler from starting
	        // a new scan after the activity has stopped.
	        mHandler.removeMessages(1);
	        scanLeDevice(false);
	    }

	 private void scanLeDevice(final boolean enable) {
	        if (enable) {
		      if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
		        	 // Any running scan with the same callback is stopped first, so each call from
		        	 // onResume or the handler begins a fresh scan.
		        	 mBluetoothAdapter.stopLeScan(mLeScanCallback);
		        	  mScanning = true;
		  	        mBluetoothAdapter.startLeScan(mLeScanCallback);
		        }
	        } else {
	        	// Does nothing when the adapter is missing or turned off, the same condition the
	        	// start branch checks.
	        	if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()){
	        		mScanning = false;
	        		 mBluetoothAdapter.stopLeScan(mLeScanCallback);
	        	}
	           
	        }
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        return super.onOptionsItemSelected(item);
	    }
	    // Restarts the LE scan shortly after each received measurement
	    private Handler mHandler = new Handler() {
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		scanLeDevice(true);
	    	};
	    };
	@Override
	protected int getLayoutId() {
		return R.layout.activity_weight_layout;
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void findViewById() {
		view = (WeightView) findViewById(R.id.weight);
		mAvatarView = (RoundedImageView) findViewById(R.id.iv_kid_avatar);
		mButton = (Button) findViewById(R.id.save_weight);
		mButton.setOnClickListener(this);
		mBackButton = (ImageButton) findViewById(R.id.back);
		mBackButton.setVisibility(View.VISIBLE);
		mBackButton.setOnClickListener(this);
		mWeightCheck = (Button)findViewById(R.id.check_weight);
		mWeightCheck.setVisibility(View.VISIBLE);
		mWeightCheck.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText(R.string.weight_measure);
	}

	protected void initData(Bundle savedInstanceState) {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE not enabled", Toast.LENGTH_SHORT).show();
            finish();
        }
        
 		final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				// Asks for discoverable mode only when the adapter is not already connectable and
				// discoverable.
				if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			        startActivity(discoverableIntent);
			    }
		        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
	            for (int i = 0; i < pairedDevices.size(); i++) {
						BluetoothDevice device =  pairedDevices.iterator().next();
	            }
	            int mA2dpstate = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
	            int mHeadsetstate = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
	            int mHealthstate = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH);
	            // Takes the first profile with a connected device, checking A2DP, then headset,
	            // then health; -1 means none of the three is connected.
	            int mConnectedProfile = -1;
	            if (mA2dpstate == BluetoothProfile.STATE_CONNECTED)
	            	mConnectedProfile = BluetoothProfile.A2DP;
	            else if (mHeadsetstate == BluetoothProfile.STATE_CONNECTED)
	            	mConnectedProfile= BluetoothProfile.HEADSET;
	            else if (mHealthstate == BluetoothProfile.STATE_CONNECTED)
	            	mConnectedProfile = BluetoothProfile.HEALTH;
		            if (mConnectedProfile != -1) {
			            // The proxy arrives asynchronously; the listener only reads its connected
			            // devices, releases the proxy at once, and finishes the activity through
			            // closeActivity if the list is non-empty.
			            mBluetoothAdapter.getProfileProxy(mCurrentActivity, new BluetoothProfile.ServiceListener() {
						
							@Override
							public void onServiceDisconnected(int profile) {
		
							}

							@Override
							public void onServiceConnected(int profile, BluetoothProfile proxy) {
								// 返回已连接的设备
								List<BluetoothDevice> mDevices = proxy.getConnectedDevices();		
								mBluetoothAdapter.closeProfileProxy(profile, proxy);
								if (mDevices != null && mDevices.size() > 0) {
									closeActivity();
								}
							}
						}, mConnectedProfile);
		            }
		        
		       
			}
		// Covers both a missing adapter and a disabled one by asking the user to turn Bluetooth
		// on.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
		// The avatar and title are set only when mKid is present, but the check-weight button and
		// SubmitWeightTask call its getters directly, so they need it to be set.
		mKid = (Kid)getIntent().getSerializableExtra("kids_info");
		mImageLoader = new ImageLoader(mCurrentActivity, -1);
		mSubmitProgress = new ProgressDialog(mCurrentActivity);
		mSubmitProgress.setMessage(mCurrentActivity.getString(R.string.tips_submiting));
		if (mKid != null) {
		  mImageLoader.get(mKid.getAvatar(),mAvatarView);
		  view.setTitle(getString(R.string.weight_title,mKid.getName()));
		}
		// Shared by onResume and the scan callback to keep whether a scale has ever been detected.
		spUtils = new SharePreferenceUtil(mCurrentActivity, "homeworkarticle");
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
		case R.id.save_weight:
			// Submits only after a nonzero reading has been parsed; otherwise shows the
			// invalid-weight toast.
			if (!TextUtils.isEmpty(mWeight) && !mWeight.equals("0"))
		         new SubmitWeightTask().execute(mWeight);
			else
				ToastUtils.showLongToast(mCurrentActivity, R.string.weight_invalid);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.check_weight:
			// Opens the weight calendar for the current kid and the account's selected class.
			Intent intent = new Intent(mCurrentActivity,CalendarWeightActivity.class);
			intent.putExtra("kid_id", mKid.getId());
			intent.putExtra("kid_name", mKid.getName());
			intent.putExtra("class_id", AppContext.getInstance().mAccountManager.getCurrentAccount().getSelectedClassId());
			startActivity(intent);
			
			break;
		}

	}

     /**
      * Runs the submit request off the UI thread; the save button stays disabled and the progress
      * dialog shown from onPreExecute until onPostExecute restores them.
      */
     class SubmitWeightTask extends AsyncTask<String, Void, ResultHandler> {
    	 

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mButton.setEnabled(false);
			mSubmitProgress.show();
		}

		@Override
		protected ResultHandler doInBackground(String... params) {
			// Form fields for the POST are the kid id, the weight string passed to execute, and
			// the account's class id.
			TreeMap<String, String> httpparams = new TreeMap<String, String>();
			httpparams.put("kid_id", String.valueOf(mKid.getId()));
			httpparams.put("weight", params[0]);
			httpparams.put("clase_id", AppContext.getInstance().mAccountManager.getClassId() + "");
			String jsonString = AppContext.getInstance().mHomeNetManager
					.sendHttpPostRequest("/api/v1704t/kid/weight", httpparams);
			// Returns the parsed result only for a non-empty response whose code is 0; any other
			// response yields null, which onPostExecute reports as a failed save.
			if (!TextUtils.isEmpty(jsonString)) {
				ResultHandler result = new Gson().fromJson(jsonString,
						ResultHandler.class);
				if (result != null && result.code == 0) {
					return result;
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(ResultHandler result) {
			super.onPostExecute(result);
			if(mSubmitProgress.isShowing()) mSubmitProgress.dismiss();
			mButton.setEnabled(true);
			if (result == null)
				ToastUtils.showLongToast(mCurrentActivity,R.string.weight_savefail);
			else 
				ToastUtils.showLongToast(mCurrentActivity,R.string.weight_savesuccess);
		}
	}
 	private static final long SCAN_PERIOD = 10000;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private int REQUEST_ENABLE_BT ;
    private AlertDialog mBuyDialog;
    // Parses scale advertisements: marker 0xFF at 22, weight bytes 23-25, checksum at 26
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        	// Records of 27 bytes or fewer are ignored before any index is read, so indexes 22 to
        	// 26 are in range whenever they are used.
        	if (scanRecord.length >27 && (scanRecord[22]&0xFF) == 0xFF) {
        		// The sum is cut to a byte and wraps: bytes 0x80, 0x90 and 0x00 give 0x10, which
        		// must equal byte 26.
        		byte sum = (byte)(scanRecord[23]+scanRecord[24]+scanRecord[25]);
        		if(sum == scanRecord[26]) {
        			if (!hasWeightScale) {
        				hasWeightScale = true;
        				spUtils.writeBooleanValue("has_weight_devices", true);
        			}
        			// A detected scale hides the buy dialog even if onResume showed it before any
        			// record arrived.
        			dismissBuyDialog();
	        		mHandler.removeMessages(1);
	        		// Removing the pending message before sending a new one means a burst of
	        		// records delays the scan restart until 100 ms after the latest one.
	        		mHandler.sendEmptyMessageDelayed( 1, 100);
	        		// Bytes 23 and 24 form an unsigned big-endian value in tenths: 0x02 and 0x58
	        		// give 2*256+88 = 600, stored as "60.0"; byte 25 only enters the checksum.
	        		final String result = String.valueOf((256*(scanRecord[23]&0xFF)+(scanRecord[24]&0xFF))/10.0f);
	        		mWeight = result;
	        		// The scan callback is not guaranteed to run on the UI thread, so the view
	        		// update is posted there.
	        		runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	view.setWeight(Float.valueOf(result));
	                    		Log.d("Height", "result = " + result);
	                    }
	                });
        		}
        	}
              
        }
    };

	@Override
	protected void onResume() {
		super.onResume();
		 scanLeDevice(true);
		 // The scan starts before the preference is read; the buy dialog appears only if no scale
		 // has ever been recorded.
		 hasWeightScale = spUtils.getBooleanValue("has_weight_devices", false);
		 if (!hasWeightScale) {
			 showBuyDialog();
		 }
			 
	}
	public void closeActivity() {
		Toast.makeText(this, "正连接其它设备，请先关闭！", Toast.LENGTH_SHORT).show();
		finish();
	}
	 public void showBuyDialog() {
    	// Built once and reused, so repeated onResume calls do not create new dialogs.
    	if (mBuyDialog == null) {
    		 mBuyDialog = new AlertDialog.Builder(mCurrentActivity)
    	       	.setMessage(R.string.tips_no_weighting_scale)
    	       	.setPositiveButton(R.string.btn_call_phone, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					mBuyDialog.dismiss();
    					UIUtils.callPhone(mCurrentActivity.getString(R.string.buy_weightscale_phonenumber),mCurrentActivity);
    				}
    			})
    			.setNegativeButton(R.string.btn_talk_later, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					mBuyDialog.dismiss();
    				}
    			}).create();
    	}
    	if (!mBuyDialog.isShowing())mBuyDialog.show();
    }
    public void dismissBuyDialog() {
    	// Does nothing when the dialog was never built or is hidden; the scan callback calls this
    	// on every valid record.
    	if (mBuyDialog != null && mBuyDialog.isShowing())
    	  mBuyDialog.dismiss();
    }
}
