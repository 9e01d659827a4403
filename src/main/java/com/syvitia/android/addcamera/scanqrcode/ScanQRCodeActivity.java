// Stand-in for the camera QR code scanner, which needs a camera: the code's text is typed in (see the class comment).
package com.syvitia.android.addcamera.scanqrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

/**
 * Stand-in for the camera QR code scanner, which can't be had here (no camera to read the code
 * with): the text a scan would read off the camera's label is typed in, and goes back to the
 * caller as RESULT_OK with the String extra "qrcodedata". Back cancels.
 */
public class ScanQRCodeActivity extends Activity implements View.OnClickListener {
    private EditText et_qrcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifiqrcode_scan);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.wifi_qrcode_scan);
        et_qrcode = (EditText) findViewById(R.id.et_qrcode);
        Button done = (Button) findViewById(R.id.bt_qrcode_done);
        done.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == R.id.bt_qrcode_done) {
            String text = et_qrcode.getText().toString().trim();
            if (text.length() > 0) {
                Intent data = new Intent();
                data.putExtra("qrcodedata", text);
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }
}
