/*
 * Collects the settings for a new teacher live broadcast (name, start and end time, school and
 * watching classes) and posts them as JSON. The schools come from the current account's classes,
 * one entry per distinct school. Picking a school on the spinner rebuilds the class choices and
 * clears the selection. The class dialog writes its checks back into mSelectedClasses and the
 * label, and publish() validates the form before sending. The answer arrives as the
 * notify_teacher_live_publish broadcast, which closes the progress dialog and finishes the screen
 * on success.
 */
package com.syvitia.android.schoolvideo.teacherlive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 创建教师直播：名称、起止时间、学校和观看的班级
 * 结果由notify_teacher_live_publish广播返回，成功后关闭，直播列表在onResume时刷新
 */
public class AddTeacherLiveActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mImageBtnBack;
	private TextView mTitleView;
	private EditText mNameView;
	private TextView mBeginView;
	private TextView mEndView;
	private Spinner mSchoolSpinner;
	private TextView mClassView;
	private ProgressDialog mProgressDialog;

	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * mBegin and mEnd are edited in place by the time dialog and read by publish().
	 */
	private Calendar mBegin;
	private Calendar mEnd;

	/** 账号所在的学校，每个学校一项（班级的学校字段） */
	private List<Classes> mSchools = new ArrayList<Classes>();
	/**
	 * Classes of the school chosen on the spinner, in account order; row i of the class dialog is
	 * mSchoolClasses.get(i).
	 */
	private List<Classes> mSchoolClasses = new ArrayList<Classes>();
	/**
	 * Holds only objects taken from mSchoolClasses, and both lists are reset together when the
	 * school changes, so contains() in the class dialog finds them.
	 */
	private List<Classes> mSelectedClasses = new ArrayList<Classes>();

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_teacherlive;
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		View view = findViewById(R.id.add_teacherlive_bar);
		mImageBtnBack = (ImageButton) view.findViewById(R.id.back);
		mTitleView = (TextView) view.findViewById(R.id.title_name);
		mImageBtnBack.setOnClickListener(this);

		mNameView = (EditText) findViewById(R.id.et_name_text);
		mBeginView = (TextView) findViewById(R.id.tv_livetime_begin);
		mEndView = (TextView) findViewById(R.id.tv_livetime_end);
		mSchoolSpinner = (Spinner) findViewById(R.id.sp_school_list);
		mClassView = (TextView) findViewById(R.id.tv_class_select);
		findViewById(R.id.rl_teacherlive_time_begin).setOnClickListener(this);
		findViewById(R.id.rl_teacherlive_time_end).setOnClickListener(this);
		findViewById(R.id.rl_teacherlive_class).setOnClickListener(this);
		findViewById(R.id.btn_teacherlive_publish).setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 默认从现在开始，直播一小时
		mBegin = Calendar.getInstance();
		// Only seconds are cleared. Leftover milliseconds are dropped later, when publish divides
		// by 1000.
		mBegin.set(Calendar.SECOND, 0);
		mEnd = (Calendar) mBegin.clone();
		// A begin of 14:37 gives an end of 15:37; an hour past midnight rolls into the next day.
		mEnd.add(Calendar.HOUR_OF_DAY, 1);
		mBeginView.setText(mFormat.format(mBegin.getTime()));
		mEndView.setText(mFormat.format(mEnd.getTime()));

		List<String> names = new ArrayList<String>();
		// One spinner entry per distinct school. A class goes into mSchools only if no earlier
		// entry shares its school_id, and its school name goes into names at the same moment, so
		// spinner position i matches mSchools.get(i). Two classes of school 7 and one of school 9
		// give two entries.
		for (Classes classes : AppContext.getInstance().mAccountManager.getCurrentAccount().classes) {
			boolean known = false;
			for (Classes school : mSchools) {
				known |= school.getSchool_id().equals(classes.getSchool_id());
			}
			if (!known) {
				mSchools.add(classes);
				names.add(classes.getSchool_name());
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSchoolSpinner.setAdapter(adapter);
		mSchoolSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// 换学校后重新选班级
				Integer school_id = mSchools.get(position).getSchool_id();
				// The class list is rebuilt from the account for the chosen school. The old choice
				// is dropped because it may belong to another school.
				mSchoolClasses.clear();
				for (Classes classes : AppContext.getInstance().mAccountManager.getCurrentAccount().classes) {
					if (school_id.equals(classes.getSchool_id())) {
						mSchoolClasses.add(classes);
					}
				}
				mSelectedClasses.clear();
				mClassView.setText("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void initTitle() {
		mTitleView.setText("创建直播");
	}

	@Override
	protected void setBroadcastFilter(IntentFilter mFilter) {
		mFilter.addAction("notify_teacher_live_publish");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.rl_teacherlive_time_begin) {
			showTimeDialog(mBegin, mBeginView);
		} else if (id == R.id.rl_teacherlive_time_end) {
			showTimeDialog(mEnd, mEndView);
		} else if (id == R.id.rl_teacherlive_class) {
			showClassDialog();
		} else if (id == R.id.btn_teacherlive_publish) {
			publish();
		}
	}

	private void showTimeDialog(final Calendar time, final TextView timeView) {
		View layout = getLayoutInflater().inflate(R.layout.dialog_timepicker_layout, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.dateAndTimePicker_datePicker);
		final TimePicker timePicker = (TimePicker) layout.findViewById(R.id.dateAndTimePicker_timePicker);
		// DatePicker and Calendar both count months from 0, so values pass between them unchanged.
		datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
		new AlertDialog.Builder(this).setView(layout)
				.setPositiveButton(R.string.btn_sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Writes straight into the Calendar passed in, which is mBegin or mEnd
						// itself, and sets seconds to 0 again. Cancel leaves it untouched.
						time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
						timeView.setText(mFormat.format(time.getTime()));
					}
				})
				.setNegativeButton(R.string.button_cancle, null).show();
	}

	private void showClassDialog() {
		final Dialog dialog = new Dialog(this, R.style.dayan_setpwdsuccess_dialog);
		dialog.setContentView(R.layout.dialog_live_classlist);
		((TextView) dialog.findViewById(R.id.dialog_title)).setText("选择观看的班级");
		final ListView listView = (ListView) dialog.findViewById(R.id.lv_class_list);
		List<String> names = new ArrayList<String>();
		for (Classes classes : mSchoolClasses) {
			names.add(classes.getName());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem_live_dialog_class, names));
		// Pre-checks the rows already chosen, so reopening the dialog shows the previous
		// selection.
		for (int i = 0; i < mSchoolClasses.size(); i++) {
			listView.setItemChecked(i, mSelectedClasses.contains(mSchoolClasses.get(i)));
		}
		dialog.findViewById(R.id.tv_modify_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.tv_modify_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is rebuilt from the checked rows only on confirm; cancel keeps the
				// old one.
				mSelectedClasses.clear();
				StringBuilder text = new StringBuilder();
				SparseBooleanArray checked = listView.getCheckedItemPositions();
				for (int i = 0; i < mSchoolClasses.size(); i++) {
					// SparseBooleanArray.get returns false for rows never checked.
					if (checked.get(i)) {
						mSelectedClasses.add(mSchoolClasses.get(i));
						// Names are joined with the ideographic comma, e.g. classes A and C become
						// "A、C".
						text.append(text.length() > 0 ? "、" : "").append(mSchoolClasses.get(i).getName());
					}
				}
				mClassView.setText(text.toString());
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void publish() {
		// Checks run in the order network, name, classes. The first failure shows a toast and
		// stops.
		if (!NetUtils.hasNetwork(this)) {
			ToastUtils.showLongToast(this, R.string.networkerror_please_checknetwork);
			return;
		}
		String name = mNameView.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showLongToast(this, "请输入直播名称！");
			return;
		}
		if (mSelectedClasses.isEmpty()) {
			ToastUtils.showLongToast(this, "请选择观看的班级！");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			JSONArray class_id = new JSONArray();
			for (Classes classes : mSelectedClasses) {
				class_id.put(classes.getClase_id());
			}
			json.put("name", name);
			json.put("teacher_id", AppContext.getInstance().mAccountManager.getUUid());
			// Classes can only be chosen from the selected school, so a non-empty selection means
			// the spinner has a valid position here.
			json.put("school_id", mSchools.get(mSchoolSpinner.getSelectedItemPosition()).getSchool_id());
			json.put("class_id", class_id);
			// Times are sent in whole seconds, e.g. 90,500 ms becomes 90.
			json.put("start_time", mBegin.getTimeInMillis() / 1000);
			json.put("end_time", mEnd.getTimeInMillis() / 1000);
		} catch (JSONException e) {
			// If building the JSON fails, nothing is sent and no dialog is shown.
			e.printStackTrace();
			return;
		}
		// The progress dialog is built once and reused on later attempts.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(getString(R.string.tips_in_loading));
		}
		mProgressDialog.show();
		AppContext.getInstance().mHomeNetManager.sendPostJsonRequest("/CameraService/v1/teacher_cameras", json, Config.SchoolVideoLive.STATE_TEACHER_LIVE_PUBLISH);
	}

	@Override
	public void onReceive(String action, int code, Bundle data) {
		if (action.equalsIgnoreCase("notify_teacher_live_publish")) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// The result is read only when code is not 1048580. Otherwise handler stays null and
			// the server-error toast shows.
			ResultHandler handler = code != 1048580 ? (ResultHandler) data.get("bundle_live_publish") : null;
			if (handler == null) {
				ToastUtils.showLongToast(this, R.string.tips_server_error);
			} else if (handler.code == 0) {
				ToastUtils.showLongToast(this, "创建直播成功！");
				// Only success closes the screen. After an error message the form stays filled, so
				// it can be sent again.
				finish();
			} else {
				ToastUtils.showLongToast(this, handler.message);
			}
		}
	}
}
