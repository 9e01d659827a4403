/*
 * Shows one student's answer to a homework task (avatar, name, text and images) and opens a
 * comment screen for it. initData reads homework_id and kid_id from the launching intent and
 * requests the solution. The answer arrives as a broadcast in onReceive, is kept in mSolution and
 * is drawn by initView. The comment button passes mSolution and both ids on to
 * CommentOfKidActivity, and when that screen returns with result -1 the solution is fetched again.
 */
package com.syvitia.android.homework;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvitia.android.AlbumWall.AlbumDetailImageListAdapter;
import com.syvitia.android.AppContext;
import com.syvitia.android.homework.object.ResultTaskSolutionHandler;
import com.syvitia.android.homework.object.Solution;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.widget.CustomGridView;
import com.syvitia.android.ui.widget.RoundedImageView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

public class KidSolutionActivity extends BaseActivity{
	
	private ImageButton iback;
	private TextView titleName;
	private TextView iComment;
	private ScrollView mscrollview;
	private RoundedImageView mkid_avater;
	private TextView mkid_name;
	private TextView tv_solution_content;
	private CustomGridView solution_images;
	private ProgressDialog mProgress;
	
	/**
	 * Both ids default to 0 when the intent lacks them, and 0 in either one means no request is
	 * made.
	 */
	private int homework_id = 0;
	private int kid_id = 0;
	private ImageLoader mImageLoader;
	/**
	 * Null until the first successful response; until then the comment button only shows a toast.
	 */
	private Solution mSolution;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.back){
				finish();
			}else if(id == R.id.tv_setting){
				//点评
				if(mSolution != null)
				{
					Intent intent = new Intent(KidSolutionActivity.this, CommentOfKidActivity.class);
					intent.putExtra("kid_solution", mSolution);
					intent.putExtra("kid_homework_id", homework_id);
					intent.putExtra("kid_id", kid_id);
					// Request code 111 marks this launch; onActivityResult reloads when the result
					// is -1, which is Activity.RESULT_OK.
					startActivityForResult(intent, 111);
				}
				else
				{
					ToastUtils.showLongToast(KidSolutionActivity.this, "缺少数据！");
				}
			}
		}
	};

	protected int getLayoutId() {
		return R.layout.activity_homework_kid;
	}

	@Override
	protected void initTitle() {
		titleName.setText("学生作业");
	}

	@Override
	protected void findViewById() {
		iback = (ImageButton) findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(onClickListener);
		
		titleName = (TextView) findViewById(R.id.title_name);
		
		iComment = (TextView) findViewById(R.id.tv_setting);
		iComment.setVisibility(View.VISIBLE);
		iComment.setText("点评");
		iComment.setOnClickListener(onClickListener);
		
		mscrollview = (ScrollView) findViewById(R.id.scrollView);
		mkid_avater = (RoundedImageView) findViewById(R.id.iv_kid_avatar);
		mkid_name = (TextView) findViewById(R.id.tv_kid_name);
		tv_solution_content = (TextView) findViewById(R.id.tv_solution_content);
		solution_images = (CustomGridView) findViewById(R.id.lv_solution_image);
		
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		homework_id = getIntent().getIntExtra("homework_id", 0);
		kid_id = getIntent().getIntExtra("kid_id", 0);
		
		mImageLoader = new ImageLoader(this,R.drawable.photo_thumbnail);
		
		// With a missing id nothing loads, the page stays empty, and the comment button then shows
		// its missing-data toast.
		if(homework_id != 0 && kid_id != 0)
		{
			showProgressDialog();
			getKidSolution();
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload after commenting shows no progress dialog, unlike the first load.
		if(resultCode == -1)
		{
			//重新获取
			getKidSolution();
		}
	}
	
	private void getKidSolution(){
		TreeMap<String, String> params = new TreeMap<String, String>();
		params .put("homework_id", ""+homework_id);
		params.put("kid_id", ""+kid_id);
		// The response comes back as the notify_hw_get_task_solution broadcast, which onReceive
		// handles.
		AppContext.getInstance().mHomeNetManager.sendGetRequest("/HomeworkService/v1/teacher/solution_info", params);
	}
	
	@Override
	protected void setBroadcastFilter(android.content.IntentFilter filter) {
		filter.addAction("notify_hw_get_task_solution");
	}

	protected boolean registerReceiver() {
		return true;
	}

	public void onReceive(String action, int errorCode, Bundle bundle) {
		super.onReceive(action, errorCode, bundle);
		if (action.equals("notify_hw_get_task_solution")) {
			// The dialog is closed before the result is checked, so it goes away on success and on
			// failure alike.
			dismessProgressDialog();
			// 1048580 is handled as a failed request; for any other value the bundle should hold
			// the JSON under bundle_hw_get_task_solution.
			if (errorCode != 1048580) {
				Log.i("HOME", "---------get task solution success!------------");
				String result = (String) bundle.get("bundle_hw_get_task_solution");
				ResultTaskSolutionHandler TaskSoluhandler = new Gson().fromJson(result,
						ResultTaskSolutionHandler.class);
				if (TaskSoluhandler != null) {
					int code = TaskSoluhandler.code;
					if (code == 0) {
						// Stored before initView so that the comment button has the solution to
						// pass on.
						mSolution = TaskSoluhandler.data;
						initView();

					} else {
						ToastUtils.showLongToast(this, TaskSoluhandler.message);
					}
				} else {
					ToastUtils.showLongToast(this, "获取学生的家庭作业失败！");
				}
			} else {
				Log.i("HOME", "---------get task solution fail!------------");
				ToastUtils.showLongToast(this, "获取学生的家庭作业失败！");
			}
		}
	}
	
	private void initView(){
		if(mSolution != null)
		{
			String avater_url = mSolution.kid_image;
			mImageLoader.get(avater_url, mkid_avater);
			
			String name = mSolution.kid_name;
			mkid_name.setText(name);
			
			String content = mSolution.content;
			tv_solution_content.setText(content);
			
			List<String> mlist = mSolution.images;
			// A new image adapter is made on each call, so a reload replaces the grid content
			// instead of adding to it.
			AlbumDetailImageListAdapter mAdapter = new AlbumDetailImageListAdapter(this,mlist, mImageLoader);
			
			solution_images.setAdapter(mAdapter);
			solution_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				}
			});
			
			// After rebinding, the scroll view moves to the top so the student header is in view.
			mscrollview.fullScroll(ScrollView.FOCUS_UP);
		}
	}

	private void showProgressDialog() {
		// The dialog is built once and reused across loads.
		if (mProgress == null) {
			mProgress = new ProgressDialog(this);
			mProgress.setTitle(R.string.kid_dialog_leavealert);
			mProgress.setMessage(getString(R.string.add_filter_loading));
		}
		mProgress.show();
	}

	private void dismessProgressDialog() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}


}
