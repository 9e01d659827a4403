// Stand-in for RTMP live pushing, which needs an encoder and a media server: it shows the push settings (see the class comment).
package com.syvitia.android.schoolvideo.teacherlive;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

/**
 * Stand-in for the live pushing screen: pushing RTMP from the phone's camera needs an encoder
 * and a media server, neither of which can be had here. It shows the push settings it was given
 * (push_url, res_w x res_h, frame_rate, bitrate, oritation_landscape, teacherlive_id); the
 * button leaves.
 */
public class StreamingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		boolean landscape = intent.getBooleanExtra("oritation_landscape", false);
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.activity_streaming_landscape);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.activity_streaming_portrait);
		}
		TextView settings = (TextView) findViewById(R.id.tv_streaming_action);
		settings.setText(getString(R.string.streaming_settings, intent.getStringExtra("push_url"),
				intent.getIntExtra("res_w", 0), intent.getIntExtra("res_h", 0),
				intent.getIntExtra("frame_rate", 0), intent.getIntExtra("bitrate", 0),
				landscape ? "横屏" : "竖屏", intent.getStringExtra("teacherlive_id")));
		Button stop = (Button) findViewById(R.id.btn_streaming_action);
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
