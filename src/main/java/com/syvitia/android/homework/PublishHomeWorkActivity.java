/*
 * Lets the teacher enter a homework title and content, attach up to five pictures, and publish the
 * homework. Pictures come back from CameraActivity as local paths; they are kept in mPicturePaths
 * and drawn as thumbnails before the add button. Publishing checks the text and shows a progress
 * dialog. UploadPicturesTask then uploads each picture in turn on a background thread, and only
 * when every upload succeeds does sendHomeWork post the homework with the returned paths. The
 * dialog stays up until the "notify_hw_post" broadcast reports the outcome, which either closes
 * the screen or shows an error.
 */
package com.syvitia.android.homework;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.homework.object.ResultFileHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.CameraActivity;
import com.syvitia.android.ui.widget.ClassesListDialog;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.localcache.ImageFetcher;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes a homework to the current class: title, content and up to five pictures taken or
 * picked through CameraActivity. The pictures are uploaded one by one first, then the homework is
 * sent with their paths.
 */
public class PublishHomeWorkActivity extends BaseActivity {

	/**
	 * Identifies the CameraActivity result in onActivityResult.
	 */
	private static final int REQUEST_CODE_CAMERA = 100;
	/**作业最多添加的图片数*/
	private static final int MAX_PICTURE_COUNT = 5;

	private ImageButton iback;
	private TextView titleName;
	private TextView isend;
	private LinearLayout ll_input;
	private EditText et_task_title;
	private EditText et_task_content;
	private ImageView iv_insert_image;
	private Spinner sp_task_school;
	private TextView tv_task_class;
	private ProgressDialog mProgress;
	private ImageFetcher mImageFetcher;

	/**已添加图片的本地路径*/
	private ArrayList<String> mPicturePaths = new ArrayList<String>();
	/**
	 * Thumbnail views currently added to ll_input, kept so showPictures can remove them before it
	 * redraws.
	 */
	private List<ImageView> mPictureViews = new ArrayList<ImageView>();
	/**
	 * Distinct school names of the teacher's classes in first-seen order; this list backs the
	 * school spinner.
	 */
	private List<String> mSchoolNames = new ArrayList<String>();

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.back) {
				finish();
			} else if (id == R.id.tv_setting) {
				publishHomeWork();
			} else if (id == R.id.insert_image) {
				insertImage();
			} else if (id == R.id.rl_task_class) {
				// The dialog receives only the classes of the school selected in the spinner.
				new ClassesListDialog(mCurrentActivity, getSchoolClasses()).showDialog();
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_homework_publish;
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.homework_publish_title);
	}

	@Override
	protected void findViewById() {
		iback = (ImageButton) findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(onClickListener);
		titleName = (TextView) findViewById(R.id.title_name);
		isend = (TextView) findViewById(R.id.tv_setting);
		isend.setText("发布");
		isend.setVisibility(View.VISIBLE);
		isend.setOnClickListener(onClickListener);

		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		et_task_title = (EditText) findViewById(R.id.tv_publish_task_title);
		et_task_content = (EditText) findViewById(R.id.tv_publish_task_content);
		iv_insert_image = (ImageView) findViewById(R.id.insert_image);
		iv_insert_image.setOnClickListener(onClickListener);

		sp_task_school = (Spinner) findViewById(R.id.sp_task_school);
		RelativeLayout rl_task_class = (RelativeLayout) findViewById(R.id.rl_task_class);
		rl_task_class.setOnClickListener(onClickListener);
		tv_task_class = (TextView) findViewById(R.id.tv_task_class);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageFetcher = AppContext.getInstance().mImageFetcher;
		// 学校列表取自老师所在的班级，默认选中当前班级的学校
		for (Classes classes : AppContext.getInstance().mAccountManager.getAllClassesByLoginUser()) {
			// Skips repeats, so a school with several classes appears once.
			if (!mSchoolNames.contains(classes.getSchool_name())) {
				mSchoolNames.add(classes.getSchool_name());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mSchoolNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_task_school.setAdapter(adapter);
		int index = mSchoolNames.indexOf(AppContext.getInstance().mAccountManager.getCurrentSchoolName());
		// indexOf gives -1 when the current school is not among the teacher's classes; the spinner
		// then keeps its default selection.
		if (index > -1) {
			sp_task_school.setSelection(index);
		}
		tv_task_class.setText(AppContext.getInstance().mAccountManager.getCurrentClassesName());
	}

	/**选中学校的班级*/
	private List<Classes> getSchoolClasses() {
		List<Classes> classes = new ArrayList<Classes>();
		Object school = sp_task_school.getSelectedItem();
		for (Classes each : AppContext.getInstance().mAccountManager.getAllClassesByLoginUser()) {
			// A null selection, as with an empty spinner, lets every class through.
			if (school == null || school.equals(each.getSchool_name())) {
				classes.add(each);
			}
		}
		return classes;
	}

	/**拍照或从相册选取图片*/
	private void insertImage() {
		// Once five pictures are attached, the camera is not opened.
		if (mPicturePaths.size() >= MAX_PICTURE_COUNT) {
			ToastUtils.showLongToast(this, R.string.tips_over_homework_maxcount);
		} else {
			Intent intent = new Intent(this, CameraActivity.class);
			intent.putExtra(Config.IntentKey.CAMERA_TAG, Config.CameraTag.HOMEWORKTAG);
			// Tells CameraActivity how many more pictures fit: with 2 already added it receives 5
			// - 2 = 3.
			intent.putExtra(Config.IntentKey.CAMERA_AVAILABLE_COUNT, MAX_PICTURE_COUNT - mPicturePaths.size());
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CAMERA && resultCode == RESULT_OK && data != null) {
			ArrayList<String> pics = data.getStringArrayListExtra(Config.IntentKey.SENDNOTICE_INSERT_PICS);
			if (pics != null) {
				for (String path : pics) {
					// Skips paths already added and stops at five; for example, with 3 added and
					// four new paths returned, only the first two new paths are kept.
					if (!mPicturePaths.contains(path) && mPicturePaths.size() < MAX_PICTURE_COUNT) {
						mPicturePaths.add(path);
					}
				}
				// Rebuilds all thumbnails from mPicturePaths.
				showPictures();
			}
		}
	}

	/**在添加按钮前显示已添加的图片，点击查看大图*/
	private void showPictures() {
		// Old thumbnails are removed first; otherwise each call would add a second copy of every
		// picture.
		for (ImageView view : mPictureViews) {
			ll_input.removeView(view);
		}
		mPictureViews.clear();
		// Each thumbnail uses the add button's layout width as both its width and its height.
		int size = iv_insert_image.getLayoutParams().width;
		for (final String path : mPicturePaths) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageFetcher.loadImage(path, imageView, R.drawable.photo_thumbnail);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PublishHomeWorkActivity.this, ShowPictureActivity.class);
					intent.putExtra("homework_picture_url", path);
					startActivity(intent);
				}
			});
			// The add button's index is read again each time, so each picture lands just before
			// the button and the pictures keep their list order: with the button at 2, the first
			// picture goes to 2 and pushes the button to 3, where the second picture goes.
			ll_input.addView(imageView, ll_input.indexOfChild(iv_insert_image));
			mPictureViews.add(imageView);
		}
	}

	private void publishHomeWork() {
		String title = et_task_title.getText().toString().trim();
		String content = et_task_content.getText().toString().trim();
		// The checks run on trimmed text, so a title or content of only whitespace is refused.
		if (title.length() == 0) {
			ToastUtils.showLongToast(this, "请输入作业的标题！");
		} else if (content.length() == 0) {
			ToastUtils.showLongToast(this, "请输入作业的内容！");
		} else {
			showProgressDialog();
			// The dialog shown here is dismissed by onPostExecute if an upload fails, and
			// otherwise by the broadcast handler.
			new UploadPicturesTask(title, content).execute();
		}
	}

	/**逐张上传图片，全部成功后发布作业*/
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
			// Runs on a background thread and reads mPicturePaths directly; with no pictures it
			// returns an empty list, and the homework is sent without images.
			for (String path : mPicturePaths) {
				String result = AppContext.getInstance().mHomeNetManager.uploadHMMedia(
						"/HomeworkService/v1/teacher/upload_file", null, path);
				ResultFileHandler handler = new Gson().fromJson(result, ResultFileHandler.class);
				// An unparsable reply, a non-zero code or a missing url aborts the whole batch by
				// returning null, so no homework is sent.
				if (handler == null || handler.getcode() != 0 || handler.getUrl() == null) {
					return null;
				}
				// Keeps only the path part of the returned url, which is what the homework request
				// carries.
				urls.add(handler.getUrl().getPath());
			}
			return urls;
		}

		@Override
		protected void onPostExecute(List<String> urls) {
			if (urls == null) {
				dismessProgressDialog();
				ToastUtils.showLongToast(PublishHomeWorkActivity.this, "上传作业图片失败！");
			} else {
				// Runs on the main thread; the progress dialog stays up until the server's reply
				// arrives by broadcast.
				sendHomeWork(title, content, urls);
			}
		}
	}

	private void sendHomeWork(String title, String content, List<String> urls) {
		JSONObject json = new JSONObject();
		try {
			// class_id is read from the account manager at send time, not from the spinner.
			json.put("class_id", AppContext.getInstance().mAccountManager.getClassId());
			json.put("title", title);
			json.put("content", content);
			// images is a JSON array of the uploaded paths, which may be empty.
			json.put("images", new JSONArray(urls));
			AppContext.getInstance().mHomeNetManager.sendPostJsonRequest(
					"/HomeworkService/v1/teacher/assign_homework", json, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("notify_hw_post");
		filter.addAction("switch_classes");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int result, Bundle bundle) {
		super.onReceive(action, result, bundle);
		if (action.equalsIgnoreCase("notify_hw_post")) {
			dismessProgressDialog();
			// A result of 1048580 is treated as failure without reading the bundle.
			if (result == 1048580) {
				ToastUtils.showLongToast(this, "发布家庭作业失败！");
			} else {
				// The server's reply text is read from the bundle key "bundle_hw_post" and parsed
				// as a ResultHandler.
				String resultdata = (String) bundle.get("bundle_hw_post");
				ResultHandler resultHandler = new Gson().fromJson(resultdata, ResultHandler.class);
				if (resultHandler != null) {
					// Code 0 means success and closes the screen; any other code shows the
					// server's message and leaves the input in place.
					if (resultHandler.code == 0) {
						ToastUtils.showLongToast(this, "发布家庭作业成功！");
						finish();
					} else {
						ToastUtils.showLongToast(this, resultHandler.message);
					}
				} else {
					ToastUtils.showLongToast(this, "发布家庭作业失败！");
				}
			}
		} else if (action.equalsIgnoreCase("switch_classes")) {
			// Refreshes the class label when the current class changes.
			tv_task_class.setText(AppContext.getInstance().mAccountManager.getCurrentClassesName());
		}
	}

	private void showProgressDialog() {
		// Created on first use and reused for later publishes.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}
		mProgress.show();
	}

	private void dismessProgressDialog() {
		// Acts only on a dialog that is showing, so calling it twice, or before any show, does
		// nothing.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
}
