/*
 * Walks the user through two fragment pages in one container. A config page fills in the current
 * WiFi name, and a radar page hands the entered name and password to the shared MulticastSender.
 * The outer SSID and PWD fields carry the values from the config page's confirm button to the
 * radar page's view creation. replaceFragment swaps the pages and adds each swap to the back
 * stack, so system back from the radar page returns to config, while back on config finishes the
 * activity. The radar page's ISenderStateCallback drives its button and spinning image, and
 * leaving that page stops the sender.
 */
package com.syvitia.android.addcamera;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvitia.android.teacher.R;

import java.util.List;

public class CameraWiFiRadarActivity extends Activity {
	/**
	 * Both pages are built once in onCreate and reused, so switching back shows the same
	 * instances; onBackPressed checks this one's visibility.
	 */
	private WiFiConfigFragment mWiFiConfigFragment;
	private WiFiRadarFragment mWiFiRadarFragment;
	/**
	 * Written only by the config page's confirm button and read when the radar page builds its
	 * view; it stays null until a non-empty name is confirmed.
	 */
	private String SSID = null;
	/**
	 * Trimmed password stored with SSID; it may be empty for open networks.
	 */
	private String PWD = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The pages are inner classes, which the system cannot build again from saved state, so
		// that state is not handed on and the config page is shown anew.
		super.onCreate(null);
		setContentView(R.layout.camera_wifi_radar_layout);
        mWiFiConfigFragment = new WiFiConfigFragment();  
        mWiFiRadarFragment = new WiFiRadarFragment(); 
        replaceFragment(mWiFiConfigFragment);  		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override  
    public void onBackPressed() {     
		// The config page is the first page, so back there leaves the activity; otherwise the
		// default handling pops the radar page off the back stack and config shows again.
		if(mWiFiConfigFragment.isVisible())
		{
			finish();
		}
		else
		{
			super.onBackPressed();
		}     
    }
	
	/**
	 * Acts only when the page is not already attached: it replaces the container content and
	 * records the swap on the back stack so back undoes it, and any exception from the transaction
	 * is dropped.
	 */
	private void replaceFragment(Fragment newFragment) {  
		FragmentTransaction trasection = getFragmentManager().beginTransaction();  
        if (!newFragment.isAdded()) {  
        	try {
				trasection.replace(R.id.container, newFragment);  
				trasection.addToBackStack(null); 
				trasection.commit(); 
			} catch (Exception e) {
			}
        } else {  
            trasection.show(newFragment);  
        }  
    } 
	
	public class ResultFragment extends Fragment{
		@Override  
        public View onCreateView(LayoutInflater inflater, ViewGroup container,  
                Bundle savedInstanceState) {  
            View rootView = inflater.inflate(R.layout.wifi_radar_result_layout,  
                    container, false);
            
    		rootView.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {					
				}
    		});   		
            		
            return rootView;        
		}
	}
	
	
	/**
	 * Starts sending as soon as its view is built, mirrors the sender's state on its button and
	 * spinner, and stops the sender when its view is torn down.
	 */
	public class WiFiRadarFragment extends Fragment{
		private ImageView mProgressBar;
		private Button mButtonStart = null;
		private Animation rotateAnimation;
		/**
		 * Send time in seconds passed to Config; the progress text shows elapsed time out of this
		 * same 60.
		 */
		private final int send_duration = 60;
		/**
		 * OnStart locks the button and spins the image, OnSending writes the elapsed seconds (12
		 * gives "已用时12/60秒"), and OnStop unlocks the button with restart text and halts the spin.
		 */
		private ISenderStateCallback mISenderStateCallback = new ISenderStateCallback() {
			
			@Override
			public void OnStop() {		
				mButtonStart.setEnabled(true);
				mButtonStart.setText("重新启动相机雷达");
				mProgressBar.clearAnimation();
			}
			
			@Override
			public void OnStart() {				
				mButtonStart.setEnabled(false);
				mProgressBar.startAnimation(rotateAnimation); 
			}
			
			@Override
			public void OnSending(int time) {
				mButtonStart.setText("已用时"+time+"/60秒");		
			}
		};

		@Override  
        public View onCreateView(LayoutInflater inflater, ViewGroup container,  
                Bundle savedInstanceState) {  
            View rootView = inflater.inflate(R.layout.wifi_radar_layout,  
                    container, false);  
            
    		rootView.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
					// The config page was replaced away and is no longer added, so it comes back
					// through a new back-stack entry.
					replaceFragment(mWiFiConfigFragment);  
				}
    		});   		
    		
    		Button btn_add_qy_device = (Button)rootView.findViewById(R.id.add_qy_device_2);
    		btn_add_qy_device.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(getActivity(), QYCamMessageActivity.class);
    				startActivity(intent);
    				// Finishes the whole activity, so back from the message screen skips both
    				// pages.
    				getActivity().finish();
    			}
    		});
    		
    		mProgressBar = (ImageView)rootView.findViewById(R.id.ProgressBar_ImageView);
    		//加载动画  
            rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_animation);  
            //匀速旋转  
            LinearInterpolator lin = new LinearInterpolator();
            rotateAnimation.setInterpolator(lin);     

            mButtonStart = (Button)rootView.findViewById(R.id.confirm);
            mButtonStart.setOnClickListener(new OnClickListener() {	
    			public void onClick(View v) {	
    				// Restarts the singleton with no new Config call, relying on the settings
    				// given when this view was built.
    				MulticastSender.GetInstance().start();	
    			}
    		});
            
            // SSID must be non-null here, which holds when this page is reached through the config
            // page's confirm button, since that sets SSID first.
            if(SSID.length()>0)
            {
				// The payload is three lines: the name, the password and a fixed trailing value,
				// so "home" and "1234" give "home\n1234\n10000389". Config also takes the
				// 60-second duration and this page's callback before start.
				MulticastSender.GetInstance().Config(SSID + "\n" + PWD + "\n10000389", send_duration,mISenderStateCallback).start();
            }
    		
            return rootView;        
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Stops sending whenever this page's view goes away, whether by back, the page's back
			// button or finishing.
			MulticastSender.GetInstance().stop();
		}	
	}
	
	/**
	 * Fills in the connected network's name, hides the password field for open networks, and on
	 * confirm stores the entries and moves to the radar page.
	 */
	public class WiFiConfigFragment extends Fragment{
		/** The security value for a WEP network */
		private static final int SECURITY_WEP = 1;
		
		/** The security value for a WPA-PSK network */
		private static final int SECURITY_PSK = 2;
		
		/**
		 * Enterprise key management: WPA_EAP or IEEE8021X.
		 */
		private static final int SECURITY_EAP = 3;

		/**
		 * The default; it is also kept when no saved configuration matches the current connection.
		 */
		private static final int SECURITY_NONE = 0;
		
		private WifiInfo mWifiInfo = null;
		/**
		 * Set in onAttach, which runs before onCreateView reads it to decide whether the password
		 * field is shown.
		 */
		private int netSecurity = SECURITY_NONE;

		private InputMethodManager mInputMethodManager;
		
		@Override  
        public void onAttach(Activity activity) {
			super.onAttach(activity);
			
			// getSystemService is the enclosing activity's method, reachable because this is an
			// inner class.
			WifiManager wifi_service = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			mWifiInfo = wifi_service.getConnectionInfo();
			
			List<WifiConfiguration>wifiConfigList = wifi_service.getConfiguredNetworks();
			// A null list shows a toast asking for WiFi to be turned on and finishes the activity.
			if(wifiConfigList == null)
			{
				Toast.makeText(activity,"请开启WiFi，否则相机雷达无法使用。", Toast.LENGTH_LONG).show();
				activity.finish();
			}
			else
			{
                for(WifiConfiguration wifiConfiguration : wifiConfigList){
                    String configSSid = wifiConfiguration.SSID.replace("\"", "");
                    // A saved entry matches only when both its name, with quotes removed, and its
                    // network id equal the current connection's; if several match, the last one
                    // sets netSecurity.
                    if(mWifiInfo.getSSID() != null && mWifiInfo.getSSID().replace("\"","").equals(configSSid) && mWifiInfo.getNetworkId() == wifiConfiguration.networkId){
                        netSecurity = getSecurity(wifiConfiguration);
                    }
                }
			}		
		}
		
        /**
         * Checks in order: PSK, then EAP or 802.1X, then a WEP key in slot 0. An entry allowing
         * both WPA_PSK and WPA_EAP counts as PSK, and one with none of these and no WEP key counts
         * as open.
         */
        private int getSecurity(WifiConfiguration config) {
            if (config.allowedKeyManagement.get(KeyMgmt.WPA_PSK)) {
                return SECURITY_PSK;
            }
            if (config.allowedKeyManagement.get(KeyMgmt.WPA_EAP) || config.allowedKeyManagement.get(KeyMgmt.IEEE8021X)) {
                return SECURITY_EAP;
            }
            return (config.wepKeys[0] != null) ? SECURITY_WEP : SECURITY_NONE;
        }
        
		@Override  
        public View onCreateView(LayoutInflater inflater, ViewGroup container,  
                Bundle savedInstanceState) {  
            View rootView = inflater.inflate(R.layout.wifi_config_layout,  
                    container, false);  

    		rootView.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				getActivity().finish();
				}
    		});   		

    		Button btn_add_qy_device = (Button)rootView.findViewById(R.id.add_qy_device_1);
    		btn_add_qy_device.setOnClickListener(new OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				Intent intent = new Intent(getActivity(), QYCamMessageActivity.class);
    				startActivity(intent);
    				getActivity().finish();
    			}
    		});
    		   		
    		final EditText ssid_et = (EditText)rootView.findViewById(R.id.ssid_et);
    		final EditText password_et = (EditText) rootView.findViewById(R.id.password_et);
    		final ImageButton password_btn = (ImageButton) rootView.findViewById(R.id.password_btn);
    		password_btn.setOnClickListener(new OnClickListener() {

    			public void onClick(View v) {
    				// Changing the input type can move the cursor, so its end position is saved
    				// here and restored after the switch.
    				int Selection = password_et.getSelectionEnd();
    				
					// Only the exact hidden-password text type switches to visible text; any other
					// type goes back to hidden. Image level 1 marks visible and 0 marks hidden.
					if(password_et.getInputType()==(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT))
					{	
						password_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD|InputType.TYPE_CLASS_TEXT);
						password_btn.setImageLevel(1);
					}
					else
					{
						password_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);		
						password_btn.setImageLevel(0);
					}
					
					password_et.setSelection(Selection);
				}
    		});  		
    		  		
            String ssid = mWifiInfo.getSSID();
            // getSSID() may wrap the name in double quotes; only then are the first and last
            // characters dropped: "\"home\"" becomes "home".
            String new_ssid = "";
            if(ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
            {
            	new_ssid = ssid.substring(1, ssid.length()-1);
            }
            else if(ssid != null && !"<unknown ssid>".equals(ssid))
            {
            	// An unquoted name is used as it is; null or "<unknown ssid>" leaves the field
            	// empty.
            	new_ssid = ssid;
            }
    		ssid_et.setText(new_ssid);
    		
            // Open networks need no password, so the overlay is hidden; every other security type
            // keeps it shown.
            if(netSecurity == SECURITY_NONE)
            {
            	rootView.findViewById(R.id.password_overlay).setVisibility(View.GONE);
            }
            
    		Button b = (Button)rootView.findViewById(R.id.confirm);
    		b.setOnClickListener(new OnClickListener() {	
    			public void onClick(View v) {
    				String ssid = ssid_et.getText().toString().trim();
    				String password = password_et.getText().toString().trim();
    				// An empty name keeps the user on this page, while the password may be empty;
    				// the keyboard is hidden either way.
    				if(ssid != null && ssid.length()>0)
    				{
    					SSID = ssid;
    					PWD = password;
    					replaceFragment(mWiFiRadarFragment);  
    				}
    				
					if(mInputMethodManager.isActive())
					{
						mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
    		    		
    		// Assigned after the click handlers are attached but before either can run, since both
    		// read it only at click time.
    		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    		
			// Tapping the page background hides the soft keyboard.
			rootView.setOnClickListener(new OnClickListener() {  
				public void onClick(View v) {	
					if(mInputMethodManager.isActive())
					{
						mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});
    		
            return rootView;        
		}
		
		@Override
		public void onDestroyView() {			
			super.onDestroyView();
		}	
	}
}
