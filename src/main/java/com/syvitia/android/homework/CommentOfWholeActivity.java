/*
 * Read-only screen showing the overall comment on one homework, with the commenter's avatar and
 * name, all taken from intent extras. The edit button opens PublishTotalCommentActivity for the
 * same homework and closes this screen. It registers for no broadcasts, so its content never
 * changes after initData.
 */
package com.syvitia.android.homework;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.widget.RoundedImageView;
import com.syvitia.android.utils.ImageLoader;

public class CommentOfWholeActivity extends BaseActivity{
	/**
	 * 0 when the extra is missing, in which case the edit button does nothing.
	 */
	private int homework_id;
	private String homework_teacher_avater;
	private String homework_teacher_name;
	private String total_comment;
	private ImageButton iback;
	private TextView titleName;
	private TextView isend;
	private RoundedImageView iv_avatar; 
	private TextView tv_name;
	private TextView tv_comment_content;
	private ImageLoader mImageLoader;
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_homework_comment_whole;
	}
	

	@Override
	protected boolean registerReceiver() {
		// No broadcasts are handled, which is why setBroadcastFilter adds no actions.
		return false;
	}


	@Override
	protected void initTitle() {
		titleName.setText("总评");
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		
	}

	@Override
	protected void findViewById() {
		iback = (ImageButton) findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(onClickListener);
		titleName = (TextView) findViewById(R.id.title_name);
		isend = (TextView) findViewById(R.id.tv_setting);
		isend.setText("修改");
		isend.setVisibility(View.VISIBLE);
		isend.setOnClickListener(onClickListener);
		
		iv_avatar = (RoundedImageView) findViewById(R.id.iv_commenter_avatar);
		tv_name = (TextView) findViewById(R.id.tv_commenter_name);
		tv_comment_content = (TextView) findViewById(R.id.tv_comment_content);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		homework_id = getIntent().getIntExtra("homework_id", 0);
		homework_teacher_avater = getIntent().getStringExtra("homework_teacher_avater");
		homework_teacher_name = getIntent().getStringExtra("homework_teacher_name");
		total_comment = getIntent().getStringExtra("total_comment");
		mImageLoader = new ImageLoader(this, R.drawable.photo_thumbnail);
		showView();
	}
	
	public void showView(){
		// If any of the three extras is null, nothing is filled in and the layout's defaults stay
		// visible; partial data is not shown.
		if (homework_teacher_avater == null || homework_teacher_name == null || total_comment == null){
			return;
		} else {
			mImageLoader.get(homework_teacher_avater, iv_avatar);
			tv_name.setText(homework_teacher_name);
			tv_comment_content.setText(total_comment);
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				CommentOfWholeActivity.this.finish();
				
				break;
			case R.id.tv_setting:
				if (homework_id != 0) {
					Intent intent = new Intent(CommentOfWholeActivity.this,
							PublishTotalCommentActivity.class);
					// The target reads the id under "comment_homework_id", not the "homework_id"
					// key this screen was started with.
					intent.putExtra("comment_homework_id", homework_id);
					startActivity(intent);
					// Finishing removes this screen from the back stack, so leaving the editor
					// does not return to this copy of the old comment.
					CommentOfWholeActivity.this.finish();
				}
				break;
			}
		}
	};
	
}
