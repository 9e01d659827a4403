/*
 * Shows an article's web page in an HTML5WebView and lets the user share it. initData shows a
 * loading dialog, reads the Article from the "article_content_url" extra, builds the web view and
 * sets it as the content view, then binds the title bar. The web view's close listener dismisses
 * the dialog. The share icon opens a SharedOptionDialog, and a "shared_article" broadcast then
 * shares through SocialSharedUtil to the target chosen by its type. mIUiListener, given to
 * SocialSharedUtil, turns the outcome into toasts.
 */
package com.syvitia.android.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.Config;
import com.syvitia.android.bean.SharedInfo;
import com.syvitia.android.db.jz.Article;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.HTML5WebView;
import com.syvitia.android.ui.widget.SharedOptionDialog;
import com.syvitia.android.utils.SocialSharedUtil;
import com.syvitia.android.utils.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.lang.reflect.InvocationTargetException;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private HTML5WebView content;
	protected ProgressDialog progressDialog;
	private Article article;
	private ImageView iv_share;
	private SocialSharedUtil mSharedUtil;

	/**
	 * Completion and error each show a toast; cancelling shows nothing.
	 */
	IUiListener mIUiListener = new IUiListener() {
		public void onComplete(Object o) {
			ToastUtils.showLongToast(mCurrentActivity, R.string.tips_share_success);
		}

		/**
		 * 分享出错
		 */
		public void onError(UiError iUiError) {
			ToastUtils.showLongToast(mCurrentActivity, R.string.tips_share_fail);
		}

		/**
		 * 分享取消
		 */
		public void onCancel() {

		}
	};

	private void initHTML5WebView(Bundle savedInstanceState) {
		content = new HTML5WebView(this);
		// After recreation the web view restores its saved state instead of loading again; a fresh
		// start loads article.url only when both article and its url are non-null.
		if (savedInstanceState != null) {
			content.restoreState(savedInstanceState);
		} else {
			if (article != null) {
				if (article.url != null) {
					content.loadUrl(article.url);
				}
			}
		}
		content.setCloseListener(new HTML5WebView.CloseProgressDialogListener() {

			@Override
			public void closeDiog() {
				closeProgressDialog();
			}
		});
		// getLayoutId returns 0 and the content view is set here instead; initView looks up its
		// views in this layout, so it must run after this method.
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.jz_activity_information_detail, null);
		FrameLayout mContent = (FrameLayout) view.findViewById(R.id.fl_content);
		mContent.addView(content.getLayout());
		setContentView(view);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		View back = findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		iv_share.setVisibility(View.VISIBLE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with restoreState in initHTML5WebView so the page survives recreation.
		content.saveState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.iv_share:
			showSharedOptionDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initTitle() {
		// title is assigned in initView, so this needs initView to have run first.
		title.setText(R.string.jz_title_information_detial);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// Shown before the page starts loading; it is closed through the web view's close
		// listener.
		showProgressDialog();
		Intent intent = getIntent();
		article = (Article) intent.getExtras().getSerializable("article_content_url");
		initHTML5WebView(savedInstanceState);
		initView();
		mSharedUtil = new SocialSharedUtil(mCurrentActivity);
		mSharedUtil.setIUiListener(mIUiListener);
	}

	protected void showProgressDialog() {
		// Created once and reused on later calls.
		if (!isFinishing() && progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍等");
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		super.onPause();
		try {
			// Exceptions of these four kinds are ignored, so the activity pauses even if the
			// reflective call fails.
			Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(content, (Object[]) null);
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();
		try {
			// Resumes the web view paused in onPause, invoked through reflection like onPause.
			Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null).invoke(content, (Object[]) null);
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the web view shows its custom view hides that view and keeps the activity
		// open; otherwise back gets normal handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && content.inCustomView()) {
			content.hideCustomView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// These two actions are the ones onReceive handles.
		filter.addAction("shared_article");
		filter.addAction("shared_weixin_false");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if (action.equalsIgnoreCase("shared_article")) {
			SharedInfo info = handleShareData();
			// type picks the target: QQ, Qzone, WeChat session or friends; the two WeChat paths
			// first check isAppInstalled and show a no-WeChat toast when it returns false.
			if (Config.RequestAction.SHARE_ALBUM_QQ == type) {
				mSharedUtil.shareToQQ(info);
			} else if (Config.RequestAction.SHARE_ALBUM_QZONE == type) {
				mSharedUtil.shareToQzone(info);
			} else if (Config.RequestAction.SHARE_ALBUM_WEIXIN == type) {
				if (mSharedUtil.isAppInstalled(3)) {
					mSharedUtil.sharedToWxSession(info);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_wechat);
				}
			} else if (Config.RequestAction.SHARE_ALBUM_FRENDS == type) {
				if (mSharedUtil.isAppInstalled(4)) {
					mSharedUtil.sharedToFrends(info);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.tips_no_wechat);
				}
			}
		} else if (action.equalsIgnoreCase("shared_weixin_false")) {
			ToastUtils.showLongToast(mCurrentActivity, R.string.tips_share_fail);
		}
	}

	private void showSharedOptionDialog() {
		// A new dialog is built on each press and tagged with share type "share_article".
		SharedOptionDialog mDialog = new SharedOptionDialog(this, R.style.Dialog_Fullscreen);
		mDialog.setShareType("share_article");
		mDialog.getWindow().setWindowAnimations(R.style.Dialog_Show_Anim);
		mDialog.show();
	}

	/**
	 * 转化成什么数据结构，以及图片的操作
	 */
	private SharedInfo handleShareData() {
		SharedInfo info = new SharedInfo();
		info.contentUrl = article.getUrl();
		info.title = article.getTitle();
		info.previewImgUrl = article.getTitle_image_url();
		// The summary is the author when non-null and non-empty, otherwise a fixed default text.
		if (article.getAuthor() != null && article.getAuthor().length() > 0) {
			info.summary = article.getAuthor();
		} else {
			info.summary = "育儿咨询";
		}
		return info;
	}
}
