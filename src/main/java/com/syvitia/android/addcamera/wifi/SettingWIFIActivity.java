/*
 * Lists the Wi-Fi networks from the latest scan and reloads the list whenever the system reports
 * new scan results; the update text starts another scan. Tapping a row compares its SSID with the
 * network the phone is connected to, and only a match opens CameraWiFiRadarActivity; any other row
 * shows a toast. getData stores each fetch in scanResultList and hands that same list to the
 * adapter, so row positions and the click lookup read the same results.
 */
package com.syvitia.android.addcamera.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.addcamera.CameraWiFiRadarActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi setup by the camera radar. Lists the networks around; the one the phone is connected to
 * leads to CameraWiFiRadarActivity, which sends it to the camera over that same network.
 */
public class SettingWIFIActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mImageBtnBack;
    private TextView mTitleView;
    private TextView mUpdate;
    private ListView mListView;

    private WifiManager mWifiManager;
    private List<ScanResult> scanResultList;
    private WifiListAdapter mWifiListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settingwifi;
    }

    @Override
    protected void initTitle() {
        mTitleView.setText(R.string.cam_setting_type_3);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        mImageBtnBack = (ImageButton) findViewById(R.id.back);
        mImageBtnBack.setVisibility(View.VISIBLE);
        mImageBtnBack.setOnClickListener(this);

        mTitleView = (TextView) findViewById(R.id.title_name);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleClassView.setVisibility(View.GONE);

        mUpdate = (TextView) findViewById(R.id.tv_update);
        mUpdate.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.lv_wifi_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The radar sends over the phone's own network, so only that one can be chosen.
                String ssid = mWifiManager.getConnectionInfo().getSSID().replace("\"", "");
                if (scanResultList.get(position).SSID.equals(ssid)) {
                    startActivity(new Intent(SettingWIFIActivity.this, CameraWiFiRadarActivity.class));
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.wifi_connect_first);
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiListAdapter = new WifiListAdapter(this, getData());
        mListView.setAdapter(mWifiListAdapter);
        // The adapter first shows the results already cached; the scan started here reports back
        // through SCAN_RESULTS_AVAILABLE_ACTION.
        mWifiManager.startScan();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // A system action rather than one of the app's own broadcasts.
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int code, Bundle data) {
        super.onReceive(action, code, data);
        // The action is not checked here: every broadcast that reaches this method reloads the
        // list.
        mWifiListAdapter.updateList(getData());
        mWifiListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.back) {
            finish();
        } else if (viewid == R.id.tv_update) {
            mWifiManager.startScan();
        }
    }

    /**
     * The latest scan results, never null.
     */
    private List<ScanResult> getData() {
        scanResultList = mWifiManager.getScanResults();
        // A null result is replaced with an empty list, so the adapter and the click handler
        // always have a list to read.
        if (scanResultList == null) {
            scanResultList = new ArrayList<ScanResult>();
        }
        return scanResultList;
    }
}
