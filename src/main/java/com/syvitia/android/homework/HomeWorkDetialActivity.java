/*
 * Activity that shows a teacher one homework assignment and which children have or have not
 * finished it. onResume sends a GET request keyed by the class id and the homework_id from the
 * launching intent, and the reply arrives later as a "notify_hw_get_task_status" broadcast handled
 * in onReceive. A successful reply is parsed with Gson into mStatus, which then fills the teacher
 * header, the finished and unfinished tab counts and list, and the collapsible detail area.
 * tag_tab and tag_show record the current tab and detail mode, and the click handlers read them to
 * decide what to do.
 */
package com.syvitia.android.homework;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvitia.android.AlbumWall.AlbumDetailImageListAdapter;
import com.syvitia.android.AppContext;
import com.syvitia.android.homework.adapter.FinishKidsAdapter;
import com.syvitia.android.homework.object.TaskFinishStatus;
import com.syvitia.android.homework.object.TaskFinishStatusHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.widget.CustomGridView;
import com.syvitia.android.ui.widget.CustomListView;
import com.syvitia.android.ui.widget.RoundedImageView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;

public class HomeWorkDetialActivity extends BaseActivity {

	/**ScrollView滑动*/
	private ScrollView mscrollview;
	/**教师头像*/
	private RoundedImageView iavater;
	/**教师姓名*/
	private TextView iname;
	/**返回按钮*/
	private ImageButton iback;
	/**标题*/
	private TextView mTitleName;
	/**评论按钮*/
	private TextView iComment;
	/**图片加载*/
	private ImageLoader mImageLoader;
	

	/**已完成选中text和line*/
	private RelativeLayout rl_title_finish;
	/**
	 * Label and underline of the finished tab; setTitle recolours the label and shows or hides the
	 * line.
	 */
	private TextView tv_title_finish;
	private View line_title_finish;

	/**未完成选中text和line*/
	private RelativeLayout rl_title_unfinish;
	private TextView tv_title_unfinish;
	private View line_title_unfinish;

	/**item点击*/
	private CustomListView mlistView;
	/**展示详情的标题和图片*/
	private TextView tv_show_text;
	/**
	 * Arrow next to the detail toggle text; setShowTitle swaps its drawable.
	 */
	private ImageView iv_show_image;
	
	/**布局的改变*/
	private LinearLayout layout_detail;
	
	
	/**传递过来的homeworkdetail ID*/
	private int homework_id = 0;
	/**标记当前显示状态，1.概述  2.详情**/
	private int tag_show = 1;
	/**标记当前显示的列表，0.已完成  1.未完成**/
	private int tag_tab = 0;

	/**作业完成状态 */
	private TaskFinishStatus mStatus;
	
	/**
	 * Created on the first initListView call and refilled through updateList afterwards, so the
	 * list view keeps one adapter.
	 */
	private FinishKidsAdapter mAdapter = null;
	

	@Override
	protected int getLayoutId() {
		return R.layout.activity_homework_detial;
	}

	@Override
	protected void initTitle() {
		// Writes into mTitleName, so it needs findViewById to have bound that view already.
		mTitleName.setText("作业详情");
	}

	@Override
	protected void findViewById() {
		iback = (ImageButton) findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(mOnClickListener);

		mTitleName = (TextView) findViewById(R.id.title_name);
		
		// The title bar's right-hand text button is reused as the entry to the overall comment.
		iComment = (TextView) findViewById(R.id.tv_setting);
		iComment.setVisibility(View.VISIBLE);
		iComment.setText("总评");
		iComment.setOnClickListener(mOnClickListener);

		mscrollview=(ScrollView)findViewById(R.id.scrollView);
		iavater = (RoundedImageView) findViewById(R.id.iv_teacher_avatar);
		iname = (TextView) findViewById(R.id.tv_teacher_name);
		
		layout_detail = (LinearLayout) findViewById(R.id.layout_detail);
		
		rl_title_finish = (RelativeLayout) findViewById(R.id.rl_title_finish);
		rl_title_finish.setOnClickListener(mOnClickListener);
		rl_title_unfinish = (RelativeLayout) findViewById(R.id.rl_title_unfinish);
		rl_title_unfinish.setOnClickListener(mOnClickListener);
		tv_title_finish = (TextView) findViewById(R.id.tv_title_finish);
		tv_title_unfinish = (TextView) findViewById(R.id.tv_title_unfinish);
		line_title_finish = findViewById(R.id.line_title_finish);
		line_title_unfinish= findViewById(R.id.line_title_unfinish);

		RelativeLayout rl_show_title = (RelativeLayout) findViewById(R.id.rl_show_title);
		rl_show_title.setOnClickListener(mOnClickListener);
		tv_show_text = (TextView) findViewById(R.id.tv_show_text);
		iv_show_image =  (ImageView) findViewById(R.id.iv_show_image);

		mlistView = (CustomListView) findViewById(R.id.listview_finish_status);
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Only rows of the finished tab have a solution to open; they index completed_list.
				if (tag_tab == 0 && mStatus.completed_list != null) {
					//跳转到该学生的作业详情
					Intent intent = new Intent(HomeWorkDetialActivity.this,
							KidSolutionActivity.class);
					intent.putExtra("homework_id", homework_id);
					// The row position indexes completed_list directly, which relies on the
					// adapter listing finished children in the same order on this tab.
					intent.putExtra("kid_id",mStatus.completed_list.get(position).kid_id);
					startActivity(intent);
				}
			}
		});
		
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		mImageLoader.setFadeInImage(true);
		// Defaults to 0 when the extra is missing; onResume then sends no request.
		homework_id = getIntent().getIntExtra("homework_id", 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, for example after publishing a total comment, so
		// the data is fetched again each time.
		if (NetUtils.hasNetwork(HomeWorkDetialActivity.this)) {
			if (homework_id != 0) {
				getHomeWorkFinishStatus();
			}
		} else {
			ToastUtils.showLongToast(HomeWorkDetialActivity.this,
					R.string.networkerror_please_checknetwork);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.back:
				finish();
				break;
			case R.id.tv_setting:
				turnToTotalComment();
				break;
			case R.id.rl_title_finish:
				// setTitle updates tag_tab before the list changes, so item clicks immediately use
				// the new tab.
				setTitle(0);
				initListView("finish");
				break;
			case R.id.rl_title_unfinish:
				setTitle(1);
				initListView("unfinish");
				break;
			case R.id.rl_show_title:
				// Flips between summary mode (1) and full detail mode (2).
				if (tag_show == 1) {
					setDetailLayout(2);
				} else if (tag_show == 2) {
					setDetailLayout(1);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	/**跳转到总评页面*/
	public void turnToTotalComment() {
		// A non-empty total_comment means a comment already exists, so it is opened for viewing
		// with the teacher's info; otherwise the publish screen opens with the id under
		// "comment_homework_id".
		if (mStatus != null && mStatus.total_comment != null
				&& mStatus.total_comment.length() > 0) {
			// 查看整体评论
			Intent intent = new Intent(HomeWorkDetialActivity.this,
					CommentOfWholeActivity.class);
			intent.putExtra("homework_teacher_avater", mStatus.teacher_image);
			intent.putExtra("homework_teacher_name", mStatus.teacher_name);
			intent.putExtra("total_comment", mStatus.total_comment);
			intent.putExtra("homework_id", homework_id);
			startActivity(intent);
		} else {
			// 发表评论
			Intent intent = new Intent(HomeWorkDetialActivity.this,
					PublishTotalCommentActivity.class);
			intent.putExtra("comment_homework_id", homework_id);
			startActivity(intent);
		}
	}
	
	/**获取作业完成的状态*/
	public void getHomeWorkFinishStatus() {
		// TreeMap keeps the parameters sorted by key, so class_id comes before homework_id.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("class_id", "" + AppContext.getInstance().mAccountManager.getClassId());
		params.put("homework_id", "" + homework_id);
		// Nothing is returned here; the result comes back asynchronously through onReceive.
		AppContext.getInstance().mHomeNetManager.sendGetRequest("/HomeworkService/v1/teacher/homework_info",params);
	}
	
	
	/**广播处理**/
	@Override
	protected void setBroadcastFilter(IntentFilter intentFilter) {
		// The only action this screen subscribes to, matching the check in onReceive.
		intentFilter.addAction("notify_hw_get_task_status");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int reqType, Bundle bundle) {
		super.onReceive(action, reqType, bundle);
		
		if (action.equalsIgnoreCase("notify_hw_get_task_status")) {
			// Any reqType other than 1048580 is treated as a delivered response; that one value
			// takes the failure toast.
			if(reqType != 1048580){
				//获取返回结果
				String result = (String) bundle.get("bundle_hw_get_task_status");
				// Gson returns null for a null or empty string, which falls through to the
				// parse-failure toast below.
				TaskFinishStatusHandler resultHandler = new Gson().fromJson(result,
						TaskFinishStatusHandler.class);
				
				if (resultHandler != null) {
					int code = resultHandler.code;
					if (code == 0) {// 成功
						mStatus = resultHandler.data;
						// Each successful load resets to summary mode, then initView fills the
						// header and the lists.
						setDetailLayout(1);
						initView();
					} else {
						// 返回错误信息
						String message  = resultHandler.message;
						ToastUtils.showLongToast(HomeWorkDetialActivity.this, message);
					}
				} else {
					// 解析失败
					ToastUtils.showLongToast(HomeWorkDetialActivity.this,"获取作业的整体完成情况失败！");
				}
			}else{
				//请求失败
				ToastUtils.showLongToast(HomeWorkDetialActivity.this,"获取作业的整体完成情况失败！");
			}
		}
	}
	
	
	/**显示内容***/
	public void initView(){
		if(mStatus != null){
			String avater_url = mStatus.teacher_image;
			// The avatar loads asynchronously through mImageLoader, with photo_thumbnail as the
			// placeholder.
			mImageLoader.get(avater_url, iavater);
			String name = mStatus.teacher_name;
			iname.setText(name);
			
			// 未完成 和已完成
			int completed = mStatus.completed;
			// The counts come from the server fields rather than list sizes; completed = 3 shows
			// "已完成（3）".
			tv_title_finish.setText("已完成（" + completed + "）");
			int uncompleted = mStatus.uncompleted;
			tv_title_unfinish.setText("未完成（" + uncompleted + "）");
			// Every reload returns to the finished tab, whichever tab was selected before.
			setTitle(0);
			initListView("finish");
		}
		
		//向上滑动
		mscrollview.fullScroll(ScrollView.FOCUS_UP);
	}
	
	
	public void initListView( String tag){
				// 数据尚未加载
				if(mStatus == null){
					return;
				}
				// Later calls pass the current lists, because mStatus is replaced on each response
				// while the adapter is kept.
				if(mAdapter == null){
					mAdapter = new FinishKidsAdapter(this, mStatus.completed_list,mStatus.uncompleted_list, tag);
					mlistView.setAdapter(mAdapter);
				}else{
					mAdapter.updateList(tag, mStatus.completed_list,mStatus.uncompleted_list);
				}
			}
	
	
	
    /**显示详情*/
	public void setDetailLayout(int tag) {
		if (mStatus != null) {
			// Summary mode shows only the content text, at 18 sp.
			if (tag == 1) {
				tag_show = 1;
				// The old children are cleared first, so that toggling replaces the views instead
				// of stacking them.
				layout_detail.removeAllViews();
				TextView textView = new TextView(this);
				//文本
				textView.setText(mStatus.content);
				textView.setTextSize(18);
				layout_detail.addView(textView);

			} else if (tag == 2) {
				tag_show = 2;
				layout_detail.removeAllViews();
				
				// Inflated with a null parent, so the layout params on the XML root are not
				// applied when the view is added.
				View view = LayoutInflater.from(this).inflate(R.layout.layout_homework_detail, null);

				TextView tv_title = (TextView) view.findViewById(R.id.tv_detail_title);
				tv_title.setText(mStatus.title);
				TextView tv_content = (TextView) view.findViewById(R.id.tv_detail_content);
				tv_content.setText(mStatus.content);
				
				CustomGridView lv_detail_image = (CustomGridView) view.findViewById(R.id.lv_detail_image);
				List<String> mlist = mStatus.images;
				// This local mAdapter shadows the field, so the image grid never touches the
				// finished-kids list adapter.
				AlbumDetailImageListAdapter mAdapter= new AlbumDetailImageListAdapter(this, mlist,mImageLoader);
				lv_detail_image.setAdapter(mAdapter);
				lv_detail_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,View view, int position, long id) {
					}
				});
				layout_detail.addView(view);
			}
			
			// Reached only when mStatus is non-null, so clicks before the data loads leave the
			// toggle label unchanged.
			setShowTitle(); //显示 查看详情
		}
	}
	
	
	/*****互动title**/
	public void setShowTitle(){
		// The label names the next action: in summary mode it offers "查看详情" with an up arrow, and
		// in detail mode "收起" with a down arrow.
		if (tag_show == 1) {// 显示详情
			tv_show_text.setText("查看详情");
			iv_show_image.setImageResource(R.drawable.direction_up);
		} else if (tag_show == 2) {
			tv_show_text.setText("收起");
			iv_show_image.setImageResource(R.drawable.direction_down);
		}
	}

	/*****互动title**/
	@Override
	public void setTitle(int tab) {
		// Overrides Activity.setTitle(int), which normally takes a string resource id; here the
		// int is a tab index, and any value other than 0 or 1 only stores tag_tab.
		tag_tab = tab;
		if (tab == 0) {// 已完成 
			// The selected finished tab uses the title bar blue, while the selected unfinished tab
			// below uses red_port.
			tv_title_finish.setTextColor(getResources().getColor(R.color.jz_titlebar_background_blue));
			tv_title_unfinish.setTextColor(getResources().getColor(R.color.gray));
			line_title_finish.setVisibility(View.VISIBLE);
			line_title_unfinish.setVisibility(View.GONE);
		} else if (tab == 1) {
			tv_title_finish.setTextColor(getResources().getColor(R.color.gray));
			tv_title_unfinish.setTextColor(getResources().getColor(R.color.red_port));
			line_title_finish.setVisibility(View.GONE);
			line_title_unfinish.setVisibility(View.VISIBLE);
		}
	}

	
}
