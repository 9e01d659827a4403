/*
 * First screen of the QR code Wi-Fi setup: it shows the back button and plain title, hides the
 * class title, and its search button opens WIFIListSelectActivity. It holds no data and listens
 * for no broadcasts.
 */
package com.syvitia.android.addcamera.qrcode;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;

/**
 * First step of the Wi-Fi QR code setup: tells how the camera reads the code, then goes on to
 * WIFIListSelectActivity to pick the network.
 */
public class WIFIQRCodeStartActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mImageBtnBack;
    private TextView mTitleView;
    private Button mSearchWifi;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifiqrcode_start;
    }

    @Override
    protected void initTitle() {
        mTitleView.setText(R.string.wifi_qrcode_title_start);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        mImageBtnBack = (ImageButton) findViewById(R.id.back);
        mImageBtnBack.setVisibility(View.VISIBLE);
        mImageBtnBack.setOnClickListener(this);

        mTitleView = (TextView) findViewById(R.id.title_name);
        mTitleView.setVisibility(View.VISIBLE);
        // mTitleClassView comes from BaseActivity; it is hidden so only the plain title shows on
        // this screen.
        mTitleClassView.setVisibility(View.GONE);

        mSearchWifi = (Button) findViewById(R.id.search_wifi_auto);
        mSearchWifi.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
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
        int viewid = v.getId();
        if (viewid == R.id.back) {
            finish();
        } else if (viewid == R.id.search_wifi_auto) {
            Intent intent = new Intent(this, WIFIListSelectActivity.class);
            // This screen is not finished here, so it stays under the network list and Back from
            // the list returns to it.
            startActivity(intent);
        }
    }
}
