// Stand-in for the iermu camera SDK (com.cms.iermu), which can't be had here: its device set-up screen. The real one
// puts a new device on Wi-Fi and registers it with the cloud; this one asks for the device id, then starts the screen
// given to cmsUtils.setNextActivity with "scan_dev" (the id) and "scan_dev_streamid" (its stream, here the same id),
// as the SDK hands a set-up device back to the app.
package com.cms.iermu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SetupDevActivity extends Activity {

	private EditText mDevId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView tip = new TextView(this);
		tip.setText("请输入设备ID");
		root.addView(tip);
		mDevId = new EditText(this);
		mDevId.setInputType(InputType.TYPE_CLASS_TEXT);
		root.addView(mDevId);
		Button done = new Button(this);
		done.setText("完成");
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String id = mDevId.getText().toString().trim();
				if (id.length() == 0 || cmsUtils.sNextActivity == null) {
					return;
				}
				Intent next = new Intent(SetupDevActivity.this, cmsUtils.sNextActivity);
				next.putExtra("scan_dev", id);
				next.putExtra("scan_dev_streamid", id);
				startActivity(next);
				finish();
			}
		});
		root.addView(done);
		setContentView(root);
	}
}
