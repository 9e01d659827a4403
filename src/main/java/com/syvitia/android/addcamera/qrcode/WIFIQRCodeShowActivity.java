/*
 * Draws the "ssid_pwd_myuserid" extra as a QR code and shows the "WifiSSID" and "WifiPWD" extras
 * as text under it. All the work happens once in initData: the side is three quarters of the
 * screen width, and createQRCode turns ZXing's bit matrix into a bitmap of black and white pixels.
 * Back and Done both just finish the screen. It registers no broadcast receiver.
 */
package com.syvitia.android.addcamera.qrcode;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;

/**
 * Shows the string built by WIFIListSelectActivity as a QR code for the camera's lens to read,
 * with the network name and password under it.
 */
public class WIFIQRCodeShowActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mImageBtnBack;
    private TextView mTitleView;
    private ImageView mQRImage;
    private TextView tv_ssid;
    private TextView tv_pwd;
    private Button mDone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifiqrcode_show;
    }

    @Override
    protected void initTitle() {
        mTitleView.setText(R.string.wifi_qrcode_title_show);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        mImageBtnBack = (ImageButton) findViewById(R.id.button_back);
        mImageBtnBack.setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.textview_title);
        mQRImage = (ImageView) findViewById(R.id.qr_image);
        tv_ssid = (TextView) findViewById(R.id.tv1);
        tv_pwd = (TextView) findViewById(R.id.tv2);
        mDone = (Button) findViewById(R.id.btn_done);
        mDone.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        tv_ssid.setText(getString(R.string.wifi_qrcode_ssid, intent.getStringExtra("WifiSSID")));
        tv_pwd.setText(getString(R.string.wifi_qrcode_pwd, intent.getStringExtra("WifiPWD")));
        // Three quarters of the screen width, so the camera can read it from a hand's length.
        int size = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        // If encoding fails createQRCode returns null, and the image view is left without a
        // picture.
        mQRImage.setImageBitmap(createQRCode(intent.getStringExtra("ssid_pwd_myuserid"), size));
    }

    /**
     * Black modules on white, size x size pixels; null when the text can't be encoded.
     */
    private Bitmap createQRCode(String text, int size) {
        try {
            // QRCodeWriter scales the modules and a white quiet zone to fill the requested width
            // and height, so the matrix is size x size.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels go in row by row: with size 540 the point x=3, y=2 lands at index 2 *
                    // 540 + 3 = 1083.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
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
    public void onClick(View v) {
        int viewid = v.getId();
        if (viewid == R.id.button_back || viewid == R.id.btn_done) {
            finish();
        }
    }
}
