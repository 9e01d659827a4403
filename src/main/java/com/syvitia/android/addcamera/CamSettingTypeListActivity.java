/*
 * Reuses the camera-type list layout as a menu of two setup methods plus an add-device button. The
 * first two list items are relabelled; one opens the WiFi settings screen and the other the
 * QR-code screen, and both leave this screen on the stack. The add-device button opens
 * QYCamMessageActivity and closes this screen, so back from there does not come back here. Back on
 * this screen simply finishes it.
 */
package com.syvitia.android.addcamera;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.addcamera.qrcode.WIFIQRCodeStartActivity;
import com.syvitia.android.addcamera.wifi.SettingWIFIActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;

public class CamSettingTypeListActivity extends BaseActivity implements OnClickListener {
    private TextView tv_type_1, tv_type_2;
    private ImageButton mImageBtnBack;
    private TextView mTitleView, mTitleClass;
    private Button mAddDevice;
    @Override
    protected int getLayoutId() {
        // Same layout as CamTypeListActivity; only the first two list items are set up here, and
        // the third is neither shown nor wired.
        return R.layout.activity_cam_type_list;
    }

    @Override
    protected void initTitle() {
        // Needs mTitleView bound by findViewById first.
        mTitleView.setText(R.string.cam_setting_type);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        mImageBtnBack = (ImageButton) findViewById(R.id.back);
        mImageBtnBack.setVisibility(View.VISIBLE);
        mImageBtnBack.setOnClickListener(this);

        mTitleView = (TextView) findViewById(R.id.title_name);
        mTitleView.setVisibility(View.VISIBLE);

        mTitleClass = (TextView) findViewById(R.id.title_class);
        mTitleClass.setVisibility(View.GONE);
        
        mAddDevice = (Button) findViewById(R.id.add_device);
        // The add-device button is made visible and relabelled only on this screen; it opens the
        // message screen.
        mAddDevice.setText(mCurrentActivity.getResources().getString(R.string.cam_add_msg));
        mAddDevice.setVisibility(View.VISIBLE);
        mAddDevice.setOnClickListener(this);

        tv_type_1 = (TextView) findViewById(R.id.cam_item_1);
        tv_type_1.setOnClickListener(this);
        tv_type_1.setText(mCurrentActivity.getResources().getString(R.string.cam_setting_type_3));
        
        tv_type_2 = (TextView) findViewById(R.id.cam_item_2);
        tv_type_2.setOnClickListener(this);
        tv_type_2.setText(mCurrentActivity.getResources().getString(R.string.cam_setting_type_2));
        
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        // Answers false and leaves the filter empty, so this screen handles no broadcasts.
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.back) {
            finish();
        } else if (viewid == R.id.cam_item_1) {
            Intent intent_wifi = new Intent(this, SettingWIFIActivity.class);
            // The item labelled with cam_setting_type_3 leads to the WiFi settings screen, and the
            // item labelled cam_setting_type_2 leads to the QR-code screen.
            startActivity(intent_wifi);
        } else if (viewid == R.id.cam_item_2) {
            Intent intent_qy = new Intent(this, WIFIQRCodeStartActivity.class);
            startActivity(intent_qy);
        } else if (viewid == R.id.add_device) {
            Intent intent = new Intent(this, QYCamMessageActivity.class);
            startActivity(intent);
            // Finishing after the launch means back from the message screen skips this menu.
            finish();
        }
    }

}
