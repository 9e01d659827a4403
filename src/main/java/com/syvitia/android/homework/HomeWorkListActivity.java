/*
 * Shows a teacher's homework list for the current class, loaded page by page from the homework
 * service, and lets the user filter by date, open a task's details, publish a new task or delete
 * one. Requests go out through the shared home network manager, and the answers come back as
 * broadcast actions handled in onReceive, so each request and its response sit in different
 * methods. The flags isGetNextPage and isGetByDate, task_list and pos_delete are the state that
 * links them. getHomeWorkList reads the flags to build its parameters, and onReceive reads
 * isGetNextPage again to decide whether the results are appended or replace the list.
 */
package com.syvitia.android.homework;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.homework.object.ResultTaskListHandler;
import com.syvitia.android.homework.object.Task;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.TimeUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeMap;

public class HomeWorkListActivity extends BaseActivity{
	
	private ImageButton iback;
	private TextView titleName;
	private ImageButton ib_date;
	private LinearLayout ll_publish_task;
	private TextView mDefaultPage;
	private ProgressDialog mProgress;
	private List<Task> task_list;
	/**
	 * When true, the next request asks for rows after the last loaded task and the response is
	 * appended; when false, the response replaces the list. It is read again when the answer
	 * arrives, so it must keep the same value from the request until onReceive.
	 */
	private boolean isGetNextPage = false;
	/**
	 * Only the date picker sets this to true; pull-down and a class switch clear it, and while it
	 * is true every list request carries query_time.
	 */
	private boolean isGetByDate = false;//是否按时间查询
	/**
	 * Set only from the date picker: the picked day's midnight timestamp divided by 1000.
	 */
	private long query_time;

	private ImageLoader mImageLoader;
	/**
	 * Index into task_list of the task chosen for deletion; it is set by handleDeleteHomeWork and
	 * read both when the delete is sent and when its answer arrives.
	 */
	private int pos_delete = 0;
	private PullToRefreshListView lv_task_list;
	private AlertDialog mDeleateHWDialog;
	private HomeWorkListAdapter mHomeWorkListAdapter;
	
	/**
	 * One listener serves the back, calendar and publish buttons and tells them apart by view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.back){
				finish();
			}else if(id == R.id.save){
				showDatePickDlg();
			}else if(id == R.id.ll_publish_homework){
				Intent intent = new Intent(HomeWorkListActivity.this,PublishHomeWorkActivity.class);
				startActivity(intent);
			}
		}
	};

	protected int getLayoutId() {
		return R.layout.activity_homework_layout;
	}

	@Override
	protected void initTitle() {
		titleName.setText(R.string.homework_list_title);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		iback = (ImageButton) findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(onClickListener);
		
		titleName = (TextView) findViewById(R.id.title_name);
		
		ib_date = (ImageButton) findViewById(R.id.save);
		ib_date.setVisibility(View.VISIBLE);
		ib_date.setImageResource(R.drawable.hw_calendar);
		ib_date.setOnClickListener(onClickListener);
		
		ll_publish_task = (LinearLayout) findViewById(R.id.ll_publish_homework);
		ll_publish_task.setOnClickListener(onClickListener);

		mDefaultPage = (TextView) findViewById(R.id.default_page);

		lv_task_list = (PullToRefreshListView) findViewById(R.id.lv_task_list);
		// While task_list is empty the default page is shown; Mode.BOTH allows both pulls, which
		// map to reload and next page below.
		lv_task_list.setEmptyView(mDefaultPage);
		lv_task_list.setMode(PullToRefreshBase.Mode.BOTH);
		
		lv_task_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//跳转详情
				Intent intent = new Intent(HomeWorkListActivity.this,HomeWorkDetialActivity.class);
				// The clicked position is one ahead of its task_list index, so one is subtracted:
				// position 1 opens task_list.get(0).
				intent.putExtra("homework_id", task_list.get(position-1).gethomework_id());
				startActivity(intent);
			}
		});
		
		// 上下拉的动作
		PullToRefreshBase.OnRefreshListener2<RefreshListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				setPulltoRefreshTime(refreshView);
				// Pull-down drops both paging and the date filter, so it reloads the first
				// unfiltered page.
				isGetNextPage = false;
				isGetByDate = false;
				getHomeWorkList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				setPulltoRefreshTime(refreshView);
				// Pull-up leaves isGetByDate as it is, so paging continues inside a date filter if
				// one is set.
				isGetNextPage = true;
				getHomeWorkList();
			}
		};

		lv_task_list.setOnRefreshListener(onRefreshListener2);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mImageLoader = new ImageLoader(this,R.drawable.photo_thumbnail);
		// Created before initListView so the adapter is built over this same list object, which
		// later updates change in place.
		task_list = new ArrayList<Task>();
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page each time the screen comes back to the front, keeping any
		// date filter.
		if (NetUtils.hasNetwork(this)) {
			// Only paging is reset here; isGetByDate and query_time are left alone.
			isGetNextPage = false;
			getHomeWorkList();
		} else {
			ToastUtils.showLongToast(this, R.string.networkerror_please_checknetwork);
		}
	}
	
	public void initListView() {
		// The adapter is built on the first call only; later calls hand the same list back and
		// notify, so rows redraw after task_list has changed.
		if(mHomeWorkListAdapter == null)
		{
			mHomeWorkListAdapter = new HomeWorkListAdapter(this,task_list,mImageLoader,this);
			lv_task_list.setAdapter(mHomeWorkListAdapter);
		}
		else
		{
			mHomeWorkListAdapter.updateList(task_list);
			mHomeWorkListAdapter.notifyDataSetChanged();
		}
	}
	
	private void getHomeWorkList() {
		
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("class_id", ""+AppContext.getInstance().mAccountManager.getClassId());
		if(isGetByDate)
		{
			params.put("query_time", ""+query_time);
		}
		// The last loaded task acts as the page cursor: with 10 tasks loaded and task_list.get(9)
		// having id 57, query_homework_id is "57". On an empty list no cursor is sent, but
		// onReceive still appends because isGetNextPage stays true.
		if(isGetNextPage && !task_list.isEmpty())
		{
			Task task = task_list.get(task_list.size()-1);
			params.put("query_homework_id",""+task.gethomework_id());
		}
		
		AppContext.getInstance().mHomeNetManager.sendGetRequest("/HomeworkService/v1/teacher/homework_list", params);
	}
	
	private void deleteHomeWork()
	{
		// The bounds are checked because pos_delete came from an earlier adapter callback and
		// task_list may have changed since.
		if (pos_delete > -1 && pos_delete < task_list.size()) {
			showProgressDialog();
			Task task = task_list.get(pos_delete);
			// The progress dialog shown above is dismissed in onReceive when notify_hw_delete
			// arrives.
			AppContext.getInstance().mHomeNetManager.sendDeleteRequest("/HomeworkService/v1/teacher/delete_homework/",""+task.gethomework_id(),0);
		}
	}

	@Override
	protected void setBroadcastFilter(android.content.IntentFilter filter) {
		// These are the three actions that onReceive branches on.
		filter.addAction("notify_hw_get_alltask");
		filter.addAction("notify_hw_delete");
		filter.addAction("switch_classes");
	}

	protected boolean registerReceiver() {
		return true;
	}

	public void onReceive(String action, int errorCode, Bundle bundle) {
		super.onReceive(action, errorCode, bundle);
		if (action.equalsIgnoreCase("notify_hw_get_alltask")) {
			// The pull indicator is stopped before any result check, so it ends on success and on
			// failure alike.
			lv_task_list.onRefreshComplete();
			// Error code 1048580 is handled as a failed request; any other value goes on to parse
			// the JSON held in the bundle.
			if (errorCode != 1048580) {
				String result = (String) bundle.get("bundle_hw_get_alltask");
				ResultTaskListHandler resultHandler = new Gson().fromJson(result, ResultTaskListHandler.class);
				if (resultHandler != null) {
					int code = resultHandler.code;
					if (code == 0) {
						// The flag is read at response time: a pull-up appends the new page, while
						// pull-down, resume, a date pick or a class switch replaces the whole
						// list.
						if(isGetNextPage)
						{
							task_list.addAll(resultHandler.data);
						}
						else
						{
							task_list.clear();
							task_list.addAll(resultHandler.data);
						}
						initListView();
					} else {
						ToastUtils.showLongToast(this, resultHandler.message);
					}
				}

				else {
					ToastUtils.showLongToast(this, "获取家庭作业列表失败！");
				}
			} else {
				ToastUtils.showLongToast(this, "获取家庭作业列表失败！");
			}
		} else if (action.equalsIgnoreCase("notify_hw_delete")) {
			dismessProgressDialog();
			if (errorCode != 1048580) {
				String result = (String) bundle.get("bundle_hw_delete");
				ResultHandler resultHandler = new Gson().fromJson(result, ResultHandler.class);
				if (resultHandler != null) {
					int code = resultHandler.code;
					if (code == 0) {
						ToastUtils.showLongToast(this,"删除家庭作业成功！");
						// The index is checked again before removal because the list may have been
						// reloaded while the request ran; the row removed is the one at
						// pos_delete, not one looked up by homework id.
						if(pos_delete > -1 && pos_delete < task_list.size())
						{
							task_list.remove(pos_delete);
							initListView();
						}
					} else {
						ToastUtils.showLongToast(this, resultHandler.message);
					}
				}

				else {
					ToastUtils.showLongToast(this, "删除家庭作业失败！");
				}
			} else {
				ToastUtils.showLongToast(this, "删除家庭作业失败！");
			}
		}else if (action.equalsIgnoreCase("switch_classes")) {
			// Both flags are reset so the first page of the new class loads without a date filter.
			isGetNextPage = false;
			isGetByDate = false;
			getHomeWorkList();
		}
	}
	
	/**
	 * Called by the adapter's delete button with the row position; the delete itself waits until
	 * the user confirms in the dialog.
	 */
	public void handleDeleteHomeWork(int pos)
	{
		pos_delete = pos;
		showDeletePhotoDialog();
	}
	
	private void showDeletePhotoDialog() {
		// The dialog is built once and reused, and its positive button reads pos_delete at click
		// time, so it acts on whichever row was chosen last.
		if (mDeleateHWDialog == null) {
			mDeleateHWDialog = new AlertDialog.Builder(this).setTitle(R.string.albumwall_photo_deleate)
					.setMessage("是否确定删除该家庭作业？")
					.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteHomeWork();
						}
					}).setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
		}
		mDeleateHWDialog.show();
	}
	
	private void showProgressDialog() {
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
	
	private void setPulltoRefreshTime(PullToRefreshBase<RefreshListView> refreshView) {
		// The current date and time, in abbreviated form, becomes the list's last-updated label.
		String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	}
	
	protected void showDatePickDlg(){
		
		// The picker opens on today's date.
		Calendar calendar = Calendar.getInstance();
		
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener()	{
			@Override
			public void onDateSet(DatePicker view, int year, int month,
					int day) {
				// DatePicker months start at zero, so month 2 is written as 3 in the string,
				// giving year-3-day 00:00:00.
				int m = month+1;
				String strDate = year+"-"+m+"-"+day+" 00:00:00";
				Log.i("chjy", "----date---"+strDate);
				try {
					long timestamp = TimeUtils.DateToTimeStemp(strDate);
					// Integer division by 1000, so a timestamp of 1500 gives 1.
					query_time = timestamp/1000;
					Log.i("chjy","----query_time--"+query_time);
					isGetByDate = true;
					// Paging is reset so the date-filtered result replaces the list instead of
					// being appended.
					isGetNextPage = false;
					getHomeWorkList();
				} catch (ParseException e) {
					// If the string can't be parsed, the flags and query_time stay unchanged and
					// no request is sent.
					e.printStackTrace();
				}
			}
		},calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

}
