/*
 * Lists three kinds of camera to add and sends each one into its own setup flow. The first item
 * sets SchoolVideoActivity as the next screen through cmsUtils and then opens SetupDevActivity in
 * add mode. The second item opens CamOperateActivity. Both of these close the list. The third item
 * opens SettingBoxIpncActivity and keeps the list open behind it. Unlike
 * CamSettingTypeListActivity, which shares this layout, this screen makes the third item and its
 * divider visible.
 */
package com.syvitia.android.addcamera;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.jboxipnc.SettingBoxIpncActivity;
import com.syvitia.android.schoolvideo.SchoolVideoActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.cms.iermu.SetupDevActivity;
import com.cms.iermu.cmsUtils;

public class CamTypeListActivity extends BaseActivity implements OnClickListener {
    private TextView tv_type_1, tv_type_2,tv_type_3;
    private ImageButton mImageBtnBack;
    private TextView mTitleView, mTitleClass;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cam_type_list;
    }

    @Override
    protected void initTitle() {
        // Needs mTitleView bound by findViewById first.
        mTitleView.setText(R.string.cam_type);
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

        tv_type_1 = (TextView) findViewById(R.id.cam_item_1);
        tv_type_1.setOnClickListener(this);

        tv_type_2 = (TextView) findViewById(R.id.cam_item_2);
        tv_type_2.setOnClickListener(this);
        
        tv_type_3 = (TextView) findViewById(R.id.cam_item_3);
        // The third item and its divider addcam_view_3 are made visible explicitly, because the
        // shared layout is also used by a screen that shows only two items.
        tv_type_3.setVisibility(View.VISIBLE);
        tv_type_3.setOnClickListener(this);
        
        View view = (View)findViewById(R.id.addcam_view_3);
        view.setVisibility(View.VISIBLE);
        
        // Labels are set in code because the same item views carry other text on
        // CamSettingTypeListActivity.
        tv_type_1.setText(mCurrentActivity.getResources().getString(R.string.cam_type_1));
        tv_type_2.setText(mCurrentActivity.getResources().getString(R.string.cam_type_2));
        tv_type_3.setText(mCurrentActivity.getResources().getString(R.string.cam_type_3));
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
        } else if (viewid == R.id.cam_item_1) {
			// Runs before the intent is sent, so this setting is in place by the time
			// SetupDevActivity starts.
			cmsUtils.setNextActivity(SchoolVideoActivity.class);
			Intent intent = new Intent(this, SetupDevActivity.class);
			intent.putExtra("add_new_dev", "add");
			startActivity(intent);
			// Finishing means back from the setup flow does not return to this list.
			finish();
        } else if (viewid == R.id.cam_item_2) {
            Intent intent_qy = new Intent(this, CamOperateActivity.class);
            startActivity(intent_qy);
            // Closed here too, so back from CamOperateActivity leaves the add flow altogether.
            finish();
        } else if (viewid == R.id.cam_item_3) {
        	   Intent intent = new Intent();
        	intent.setClass(mCurrentActivity, SettingBoxIpncActivity.class);
    		// Unlike the other two items, this one leaves the list open behind the new screen.
    		mCurrentActivity.startActivity(intent);
        }
    }

}
