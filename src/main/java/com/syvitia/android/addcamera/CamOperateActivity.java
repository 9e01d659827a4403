/*
 * Shows one of two button panels on a single screen, a first panel and a settings panel, and
 * starts the next screens from their items. setView switches the panels and records which one is
 * shown in tag. Both back paths read tag, so back from the settings panel returns to the first
 * panel, and back from the first panel closes the activity. Screens started from the items are
 * launched without finishing this one, so returning from them comes back to the same panel.
 */
package com.syvitia.android.addcamera;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.addcamera.qrcode.WIFIQRCodeStartActivity;
import com.syvitia.android.addcamera.wifi.SettingWIFIActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;

public class CamOperateActivity extends BaseActivity implements
		OnClickListener {
	private TextView operate_type_1, operate_type_2;
	private TextView setting_type_1, setting_type_2;
	private ImageButton mImageBtnBack;
	private TextView mTitleView;
	private LinearLayout ll_operate, ll_setting;
	/**
	 * Empty until setView first runs; any value other than "setting" (compared ignoring case)
	 * makes back finish the activity.
	 */
	private String tag = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cam_operate;
	}

	@Override
	protected void initTitle() {
		// Needs mTitleView already bound by findViewById, or this call has no view to write to.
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
		// mTitleClassView is not declared in this class, so it comes from the superclass; it is
		// hidden on this screen.
		mTitleClassView.setVisibility(View.GONE);

		ll_operate = (LinearLayout) findViewById(R.id.ll_view_operate);
		operate_type_1 = (TextView) findViewById(R.id.operate_item_1);
		operate_type_1.setOnClickListener(this);

		operate_type_2 = (TextView) findViewById(R.id.operate_item_2);
		operate_type_2.setOnClickListener(this);

		ll_setting = (LinearLayout) findViewById(R.id.ll_view_cam_setting);
		setting_type_1 = (TextView) findViewById(R.id.setting_item_1);
		setting_type_1.setOnClickListener(this);

		setting_type_2 = (TextView) findViewById(R.id.setting_item_2);
		setting_type_2.setOnClickListener(this);

		// Called last because setView uses mTitleView and both panels, which are all bound above;
		// the screen opens on the first panel.
		setView(0);
	}

	// 0 显示operate, 1 显示setting
	public void setView(int type) {
		// Values other than 0 and 1 change nothing, so tag, the panels and the title all stay as
		// they were.
		if (type == 0) {
			tag = "operate";
			ll_operate.setVisibility(View.VISIBLE);
			ll_setting.setVisibility(View.GONE);
			mTitleView.setText(R.string.cam_setting_type);
		} else if (type == 1) {
			tag = "setting";
			ll_operate.setVisibility(View.GONE);
			ll_setting.setVisibility(View.VISIBLE);
			mTitleView.setText(R.string.cam_setting_type_1);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	public void onClick(View v) {
		int viewid = v.getId();
		if (viewid == R.id.back) {
			// Same rule as onBackPressed, so the on-screen back button and the system back key
			// behave alike.
			if (tag.equalsIgnoreCase("setting")) {
				setView(0);
			} else {
				finish();
			}
		} else if (viewid == R.id.operate_item_1) {
			// Opens the settings panel in place instead of starting a new screen; back then
			// returns to the first panel.
			setView(1);
		} else if (viewid == R.id.operate_item_2) {
			Intent intent = new Intent(this, QYCamMessageActivity.class);
			startActivity(intent);
		} else if (viewid == R.id.setting_item_1) {
			Intent intent_wifi = new Intent(this, SettingWIFIActivity.class);
			startActivity(intent_wifi);
		} else if (viewid == R.id.setting_item_2) {
			Intent intent_qy = new Intent(this, WIFIQRCodeStartActivity.class);
			startActivity(intent_qy);
		} 
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {

	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (tag.equalsIgnoreCase("setting")) {
			setView(0);
		}else{
			finish();
		}
	}

}
