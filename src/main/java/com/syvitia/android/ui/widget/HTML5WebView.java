/*
 * A WebView that builds its own screen: init inflates custom_screen, places this view in
 * main_content and turns on JavaScript, DOM storage, wide viewport and zoom. MyWebChromeClient
 * swaps between this view and a page's full-screen view, keeping the shown view and its callback
 * in mCustomView and mCustomViewCallback. inCustomView and hideCustomView let the host check and
 * end that state, and MyWebViewClient keeps link loads inside this view.
 */
package com.syvitia.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syvitia.android.teacher.R;

/**
 * 支持HTML5视频全屏的WebView。The screen shows getLayout() (custom_screen), which holds this view
 * in main_content and a page's full-screen view (e.g. a playing video) in
 * fullscreen_custom_content. Links open in this view; the close listener is told when a page has
 * finished loading.
 */
public class HTML5WebView extends WebView {

	/**
	 * 页面加载完成时关闭加载提示
	 */
	public interface CloseProgressDialogListener {
		void closeDiog();
	}

	private FrameLayout mLayout;
	private FrameLayout mContentView;
	private FrameLayout mCustomViewContainer;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private MyWebChromeClient mWebChromeClient;
	private CloseProgressDialogListener mCloseListener;

	public HTML5WebView(Context context) {
		super(context);
		init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HTML5WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflated with no parent; the host must show getLayout(), because this view now has
		// main_content as its parent and cannot be added to another.
		mLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.custom_screen, null);
		mContentView = (FrameLayout) mLayout.findViewById(R.id.main_content);
		mCustomViewContainer = (FrameLayout) mLayout.findViewById(R.id.fullscreen_custom_content);
		mContentView.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);

		mWebChromeClient = new MyWebChromeClient();
		setWebChromeClient(mWebChromeClient);
		setWebViewClient(new MyWebViewClient());
	}

	/**
	 * This layout is what goes on screen, not the web view itself.
	 */
	public FrameLayout getLayout() {
		return mLayout;
	}

	public void setCloseListener(CloseProgressDialogListener listener) {
		mCloseListener = listener;
	}

	/**
	 * True from onShowCustomView until onHideCustomView clears mCustomView.
	 */
	public boolean inCustomView() {
		return mCustomView != null;
	}

	public void hideCustomView() {
		// Does nothing when no full-screen view is showing.
		mWebChromeClient.onHideCustomView();
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// 已经有全屏内容时不再显示新的
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			// The page content is hidden while the full-screen view takes the screen.
			mContentView.setVisibility(View.GONE);
			mCustomViewContainer.addView(view);
			mCustomView = view;
			mCustomViewCallback = callback;
			mCustomViewContainer.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			mCustomView.setVisibility(View.GONE);
			mCustomViewContainer.removeView(mCustomView);
			mCustomView = null;
			mCustomViewContainer.setVisibility(View.GONE);
			// Tells the page its full-screen view is closed, then shows the page content again.
			mCustomViewCallback.onCustomViewHidden();
			mContentView.setVisibility(View.VISIBLE);
		}

		@Override
		public View getVideoLoadingProgressView() {
			return LayoutInflater.from(getContext()).inflate(R.layout.video_loading_progress, null);
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this view instead of
			// handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The listener is optional; when none is set, a finished page tells no one.
			if (mCloseListener != null) {
				mCloseListener.closeDiog();
			}
		}
	}
}
