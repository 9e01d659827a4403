/*
 * Shows one homework picture. initData reads a path or address from the "homework_picture_url"
 * extra and picks a loader: remote addresses go through a per-screen ImageLoader that also drives
 * the progress bar, while existing local files go through the shared ImageFetcher from AppContext
 * with the bar hidden first. Both use photo_thumbnail as the placeholder, and the back button
 * closes the screen.
 */
package com.syvitia.android.homework;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.syvitia.android.AppContext;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.localcache.ImageFetcher;

import java.io.File;

public class ShowPictureActivity extends BaseActivity {

	private ImageView imageView;
	private ProgressBar progressbar;
	private ImageLoader mImageLoader;
	private ImageFetcher mImageFetcher;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.back){
				finish();
				
			}
		}
	};
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_homework_show_pic;
	}

	@Override
	protected void initTitle() {
		
	}

	@Override
	protected void findViewById() {
		super .findViewById();
		 ImageButton back = (ImageButton) findViewById(R.id.back);
		 back.setOnClickListener(onClickListener);
		 imageView = (ImageView)findViewById(R.id.image);
		 progressbar = (ProgressBar)findViewById(R.id.loading);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		 // Callers must always put this extra on the intent; the value is used directly on the
		 // next lines.
		 String pic_url = getIntent().getExtras().getString("homework_picture_url");
		 mImageLoader = new ImageLoader(this,R.drawable.photo_thumbnail);
		 mImageFetcher = AppContext.getInstance().mImageFetcher;
		 // Any value containing "http" counts as remote, so both http and https addresses take
		 // this branch.
		 if(pic_url.contains("http")){
			 mImageLoader.get(pic_url, imageView,progressbar);
		 }
		 else if(!TextUtils.isEmpty(pic_url)&&new File(pic_url).exists()) {
			 // ImageFetcher is not handed the progress bar, so the spinner is hidden here before
			 // the load starts.
			 progressbar.setVisibility(View.GONE);
		 mImageFetcher.loadImage(pic_url, this.imageView, R.drawable.photo_thumbnail, true);
		 }
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		 
	}

	@Override
	protected boolean registerReceiver() {
		 // Together with the empty setBroadcastFilter, this screen listens for no broadcasts.
		 return false;
	}
}
