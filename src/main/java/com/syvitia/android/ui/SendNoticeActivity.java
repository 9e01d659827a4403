/*
 * Builds a class notice from a title, text and up to five pictures, uploads the pictures, then
 * posts the notice and reports the server's answer. insertImage opens the camera screen for the
 * remaining slots. onActivityResult merges the returned paths into mPicturePaths, and showPictures
 * redraws the thumbnails. sendNotice checks the fields and starts UploadPicturesTask, whose URLs
 * go to publishNotice. The progress dialog stays up until the upload fails or the messages
 * broadcast arrives in onReceive.
 */
package com.syvitia.android.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.net.handler.UpdateNoticeHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 给当前班级发通知：标题、内容和最多5张用CameraActivity拍摄或选取的图片。图片先逐张上传到messages/upload_att，
 * 再把通知发到/api/v1704t/messages，结果是广播messages（UpdateNoticeHandler）。
 */
public class SendNoticeActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_title;
	private EditText et_text;
	private LinearLayout ll_image_publish;
	private View iv_insert_image;
	private ProgressDialog mProgress;

	private static final int REQUEST_CODE_CAMERA = 100;
	/**通知最多添加的图片数*/
	private static final int MAX_PICTURE_COUNT = 5;
	/**已添加图片的本地路径*/
	private ArrayList<String> mPicturePaths = new ArrayList<String>();
	/**
	 * Holds the thumbnails currently added to ll_image_publish, so showPictures can remove exactly
	 * these and leave the layout's other children.
	 */
	private List<ImageView> mPictureViews = new ArrayList<ImageView>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sendnotice_layout;
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.send_notice).setOnClickListener(this);
		et_title = (EditText) findViewById(R.id.et_title);
		et_text = (EditText) findViewById(R.id.et_text);
		ll_image_publish = (LinearLayout) findViewById(R.id.ll_image_publish);
		iv_insert_image = findViewById(R.id.insert_image);
		iv_insert_image.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
		((TextView) findViewById(R.id.title_name)).setText(R.string.title_send_notice);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("messages");
		filter.addAction("switch_classes");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.send_notice:
			sendNotice();
			break;
		case R.id.insert_image:
			insertImage();
			break;
		default:
			break;
		}
	}

	private void sendNotice() {
		String title = et_title.getText().toString().trim();
		String content = et_text.getText().toString().trim();
		// Both fields are trimmed first, so text made only of spaces counts as empty.
		if (title.length() == 0) {
			ToastUtils.showShortToast(this, R.string.tips_title_null);
		} else if (content.length() == 0) {
			ToastUtils.showShortToast(this, R.string.tips_notice_content_null);
		} else {
			showProgressDialog();
			new UploadPicturesTask(title, content).execute();
		}
	}

	/**拍照或从相册选取图片*/
	private void insertImage() {
		if (mPicturePaths.size() >= MAX_PICTURE_COUNT) {
			ToastUtils.showShortToast(this, R.string.tips_over_sendnotice_maxcount);
		} else {
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra("camera_tag", "SendNoticeActivity");
			// Passes the free slots, for example 5 - 2 = 3 when two pictures are already added.
			intent.putExtra("available_count", MAX_PICTURE_COUNT - mPicturePaths.size());
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && data != null) {
			ArrayList<String> pics = data.getStringArrayListExtra("sendnotice_insert_pics");
			if (pics != null) {
				for (String path : pics) {
					// Duplicates are skipped and the cap is rechecked for each path: with 4
					// pictures and 3 new paths returned, only the first new one is added.
					if (!mPicturePaths.contains(path) && mPicturePaths.size() < MAX_PICTURE_COUNT) {
						mPicturePaths.add(path);
					}
				}
				showPictures();
			}
		}
	}

	/**在插入图片按钮前显示已添加的图片*/
	private void showPictures() {
		// Rebuilds from mPicturePaths each time instead of appending, so the thumbnails always
		// follow the list's order.
		for (ImageView view : mPictureViews) {
			ll_image_publish.removeView(view);
		}
		mPictureViews.clear();
		int size = UIUtils.dip2px(this, 64);
		for (String path : mPicturePaths) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			AppContext.getInstance().mImageFetcher.loadImage(path, imageView, R.drawable.photo_thumbnail);
			// Each thumbnail is inserted at the button's current index, which pushes the button
			// right, so the pictures appear in order before it.
			ll_image_publish.addView(imageView, ll_image_publish.indexOfChild(iv_insert_image));
			mPictureViews.add(imageView);
		}
	}

	/**逐张上传图片，全部成功后发布通知*/
	private class UploadPicturesTask extends AsyncTask<Void, Void, List<String>> {
		private String title;
		private String content;

		UploadPicturesTask(String title, String content) {
			this.title = title;
			this.content = content;
		}

		@Override
		protected List<String> doInBackground(Void... params) {
			List<String> urls = new ArrayList<String>();
			for (String path : mPicturePaths) {
				TreeMap<String, String> map = new TreeMap<String, String>();
				map.put("type", "photo");
				String result = AppContext.getInstance().mNetManager.uploadMedia("messages/upload_att", map, path);
				try {
					JSONObject json = new JSONObject(result);
					if (!"e0000".equals(json.optString("code"))) {
						return null;
					}
					urls.add(json.getJSONObject("data").getString("url"));
				} catch (JSONException e) {
					return null;
				}
			}
			return urls;
		}

		@Override
		protected void onPostExecute(List<String> urls) {
			// Runs on the UI thread; on failure the dialog is closed here because no request
			// follows.
			if (urls == null) {
				dismissProgressDialog();
				ToastUtils.showShortToast(SendNoticeActivity.this, R.string.tips_notice_send_false);
			} else {
				publishNotice(title, content, urls);
			}
		}
	}

	/**
	 * 发布通知：内容转成html，图片接在文字后面，第一张图片作封面
	 */
	private void publishNotice(String title, String content, List<String> urls) {
		// Content is HTML-escaped before newlines become breaks, so typed tags show as text. For
		// example, a<b, a newline and c becomes a&lt;b<br/>c. Each URL then follows as an image
		// tag, in upload order.
		StringBuilder html = new StringBuilder(TextUtils.htmlEncode(content).replace("\n", "<br/>"));
		for (String url : urls) {
			html.append("<br/><img src=\"").append(url).append("\"/>");
		}
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
		params.put("clase_id", "" + AppContext.getInstance().mAccountManager.getClassId());
		params.put("title", title);
		params.put("content", html.toString());
		// The first picture is also sent as image_url; a notice without pictures omits the key.
		if (urls.size() > 0) {
			params.put("image_url", urls.get(0));
		}
		AppContext.getInstance().mHomeNetManager.sendPostRequest("/api/v1704t/messages", params, Config.RequestAction.NOTIFY_UPLOAD);
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		if (action.equals("messages")) {
			dismissProgressDialog();
			// The handler is only read for this response type; any other type, or a null handler,
			// ends in the failure tip.
			UpdateNoticeHandler handler = type == 1048581 ? (UpdateNoticeHandler) bundle
					.getSerializable("update_notice_key") : null;
			// On success the screen closes; the dialog was already dismissed above for every
			// outcome.
			if (handler != null && handler.code == 0) {
				ToastUtils.showShortToast(this, R.string.tips_notice_send_success);
				finish();
			} else if (handler != null && handler.message != null) {
				ToastUtils.showShortToast(this, handler.message);
			} else {
				ToastUtils.showShortToast(this, R.string.tips_notice_send_false);
			}
		} else if (action.equals("switch_classes")) {
			onSwitchClasses();
		}
	}

	private void showProgressDialog() {
		// Created once and reused; it cannot be cancelled, so the user waits for the upload and
		// the response.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setMessage(getString(R.string.tips_submiting));
			mProgress.setCancelable(false);
		}
		mProgress.show();
	}

	private void dismissProgressDialog() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
}
