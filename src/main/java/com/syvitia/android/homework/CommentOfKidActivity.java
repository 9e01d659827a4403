/*
 * Screen on which a teacher views or writes the comment on one kid's homework solution. initData
 * reads the Solution, homework id and kid id from the launching intent, and showView shows either
 * the existing comment read-only or the input layout with the publish button. Publishing validates
 * the text, shows a progress dialog and posts homework_id, comment, kid_id and score as JSON
 * through the shared network manager. The reply arrives as the "notify_hw_kidcomment" broadcast;
 * onReceive closes the dialog and, on code 0, returns RESULT_OK and finishes. initTitle, initData
 * and the click handler use views assigned in findViewById.
 */
package com.syvitia.android.homework;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.homework.object.Solution;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.widget.RoundedImageView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentOfKidActivity extends BaseActivity {
	private Solution mSolution;
	private LinearLayout layout_comment;
	private LinearLayout layout_nocomment;
	private RatingBar ratingbar_show;
	private TextView tv_comment_content;
	private RatingBar ratingbar_setting;
	private EditText et_input_comment;
	private TextView tv_name;
	private RoundedImageView iv_avatar; 
	/**
	 * Both ids come from intent extras and default to 0, which sendKidComment treats as missing
	 * and refuses to post.
	 */
	private int homework_id;
	private int kid_id;
	private ImageButton iback;
	private TextView titleName;
	private TextView isend;
	private ImageLoader mImageLoader;
	private ProgressDialog mProgress;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_homework_comment_kid;
	}

	/**
	 * onReceive relies on this and the action added in setBroadcastFilter to get the post reply.
	 */
	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	protected void initTitle() {
		titleName.setText("点评");
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("notify_hw_kidcomment");
	}

	@Override
	protected void findViewById() {
		iback = (ImageButton) findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(onClickListener);
		titleName = (TextView) findViewById(R.id.title_name);
		isend = (TextView) findViewById(R.id.tv_setting);
		isend.setText("发布");
		isend.setOnClickListener(onClickListener);
		
		layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
		layout_nocomment = (LinearLayout) findViewById(R.id.layout_nocomment);
		iv_avatar = (RoundedImageView) findViewById(R.id.iv_avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ratingbar_show = (RatingBar) findViewById(R.id.ratingbar_show);
		tv_comment_content = (TextView) findViewById(R.id.comment_content);
		et_input_comment = (EditText) findViewById(R.id.et_input_comment);
		ratingbar_setting = (RatingBar) findViewById(R.id.ratingbar);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// May be null; showView treats a null solution like one not yet commented.
		mSolution = (Solution) getIntent().getSerializableExtra("kid_solution");
		homework_id = getIntent().getIntExtra("kid_homework_id", 0);
		kid_id = getIntent().getIntExtra("kid_id", 0);
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		showView();
	}
	
	public void showView(){
		// Example: a solution with is_commented true shows the comment layout and hides the
		// publish button; otherwise the input layout and button show.
		if (mSolution != null && mSolution.is_commented){
			layout_comment.setVisibility(View.VISIBLE);
			layout_nocomment.setVisibility(View.GONE);
			isend.setVisibility(View.GONE);
			
			String avater_url = mSolution.kid_image;
			mImageLoader.get(avater_url, iv_avatar);
			String name = mSolution.kid_name;
			tv_name.setText(name);
			// The score sets both the star count and the rating, so a score of 3 shows three full
			// stars out of three.
			int num = mSolution.score;
			ratingbar_show.setNumStars(num);
			ratingbar_show.setRating(num);
			tv_comment_content.setText(mSolution.comment);
		} else {
			layout_comment.setVisibility(View.GONE);
			layout_nocomment.setVisibility(View.VISIBLE);
			isend.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void sendKidComment() {
		// Trimming makes a whitespace-only comment count as empty.
		String content = et_input_comment.getText().toString().trim();
		if (content.length() == 0) {
			ToastUtils.showLongToast(this, "请输入评论的内容！");
		} else if (homework_id != 0 && kid_id != 0) {
			// The dialog is shown before the request and closed only in onReceive.
			showProgressDialog();
			handleSendData(content);
		}
	}
	
	public void handleSendData(String content){
		JSONObject json = new JSONObject();
		try {
			json.put("homework_id", homework_id);
			json.put("comment", content);
			json.put("kid_id", kid_id);
			// getRating returns a float, so half a star is sent as a fraction such as 3.5.
			json.put("score", ratingbar_setting.getRating());
			Log.i("HOME","-------post homework-------- " + json.toString());
			AppContext.getInstance().mHomeNetManager.
				sendPostJsonRequest("/HomeworkService/v1/teacher/comment_solution", json, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				
				break;
			case R.id.tv_setting:
				sendKidComment();
				
				break;
		}
	}
	};
	
	@Override
	public void onReceive(String action, int result, Bundle bundle) {
		// The base class handles the broadcast first; then only this screen's action is handled.
		super.onReceive(action, result, bundle);
		if (action.equalsIgnoreCase("notify_hw_kidcomment")) {
			dismessProgressDialog();
			// The result code 1048580 is handled as a failed post and the response bundle is not
			// read.
			if(result == 1048580) {
				ToastUtils.showLongToast(this, "发布孩子的作业点评失败！");
			} else {
				// The bundle holds the reply as a JSON string; Gson returns null for a null
				// string, which falls through to the failure toast.
				String resultdata = (String) bundle.get("bundle_hw_kidcomment");
				ResultHandler resultHandler = new Gson().fromJson(resultdata, ResultHandler.class);
				if (resultHandler != null) {
					int code = resultHandler.code;
					// Code 0 is success; any other code shows the server's message.
					if (code == 0) {
						Intent intent = new Intent();
						// Reports RESULT_OK with an empty intent to the activity that started this
						// one.
						setResult(RESULT_OK,intent);
						finish();
						CommentOfKidActivity.this.finish();
						ToastUtils.showLongToast(this, "发布孩子的作业点评成功！");
					} else {
						ToastUtils.showLongToast(this, resultHandler.message);
					}
				} else {
					ToastUtils.showLongToast(this, "发布孩子的作业点评失败！");
				}
					
			}
		}
	}
	
	private void showProgressDialog(){
		// Created once and reused for later posts.
		if(mProgress == null){
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}
		mProgress.show();
	}
	
	private void dismessProgressDialog(){
		// The isShowing check makes a broadcast without an open dialog harmless.
		if(mProgress != null && mProgress.isShowing()){
			mProgress.dismiss();
		}
	}
	
}
