/*
 * Shows a teacher every student across all of their classes, one row per student with the class
 * name. getStudentsData walks the account's classes one at a time, starting by requesting the
 * first class. Each "statistics_all_students" broadcast of type 0x100005 goes to handleResult,
 * which adds that class's kids; handleNextData then advances pos and requests the next class, and
 * the last class ends the walk in initListView. A failure broadcast (0x100004) restarts the whole
 * walk, for up to three attempts counted by inum, before a toast reports the error.
 */
package com.syvitia.android.datastatistics;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.db.common.Kid;
import com.syvitia.android.manager.AppTipsManager;
import com.syvitia.android.net.handler.KidsRecordHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class StatisticsAllStudentActivity extends BaseActivity implements View.OnClickListener  {

	
	private ListView lv_student_desc;
	private ImageButton mImageBtnBack;
	private ArrayList<Classes> mClasses;
	private Account mAccount;
	private TextView mTitleView;
	private TextView tv_teacher;
	private TextView tv_student_num;
	private TextView mTitleClass;// 班级标题
	private  List<KidData> kid_datas;
	private StatisticsAllStudentAdapter mAdapter;
	/**
	 * Index into mClasses of the class whose response is awaited. handleResult reads the class
	 * name at this index, so pos must still point at the requested class when the response
	 * arrives.
	 */
	private int pos = 0;
	/**
	 * Counts calls to getStudentsData and is never reset, so once three attempts have been made a
	 * further error only shows a toast.
	 */
	private int inum = 0;
	private int num_unconfirm = 0;
	private AppTipsManager mAppTipsManager;
	private View default_page;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_statistics_allstudent;
	}

	@Override
	protected void initTitle() {
		mTitleView.setText(R.string.data_statistics);
	
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		mImageBtnBack = (ImageButton) findViewById(R.id.back);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mImageBtnBack.setOnClickListener(this);
		mTitleView = (TextView) findViewById(R.id.title_name);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleClass = (TextView) findViewById(R.id.title_class);
		mTitleClass.setVisibility(View.GONE);
		tv_teacher = (TextView) findViewById(R.id.tv_teacher);
		tv_student_num = (TextView) findViewById(R.id.tv_show_num);
		lv_student_desc = (ListView) findViewById(R.id.lv_show_student);
		default_page = (View) findViewById(R.id.default_page);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		// mClasses must be non-null, since getStudentsData calls size() on it.
		mClasses = (ArrayList<Classes>) mAccount.classes;

		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		// Must be set up before getStudentsData runs, because that method shows the loading tip
		// through it.
		mAppTipsManager.init(default_page);
		
		kid_datas = new  ArrayList<KidData>();
		
		
		getStudentsData();
	}
	
	public void initListView(){
		// Hides the loading tip that getStudentsData showed.
		mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, false);
		
		getDescMsg();
		
		//若为第一次加载(mAdapter == null)
		if(mAdapter == null) {
			// The adapter keeps a reference to kid_datas itself, so it reads whatever that list
			// holds when rows are drawn.
			mAdapter = new StatisticsAllStudentAdapter(mCurrentActivity, kid_datas);
			lv_student_desc.setAdapter(mAdapter);
		}
		
		
	}
	
	public void getDescMsg() {
		String tel = mAccount.getMobile();
		tv_teacher.setText("老师："+tel);
		// The total counts list entries after the per-class name check, so the same name found in
		// two classes counts twice.
		int count = kid_datas.size();
		String desc = "所有班级总人数为："+count;
		tv_student_num.setText(desc);
		
	}
	
	/**
	 * 轮询查询所有班级下学生信息
	 */
	 public void getStudentsData() {
		mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading,false);
		inum++;
		// Clearing the list and resetting pos makes a retry start over from the first class,
		// discarding kids gathered before the failure.
		kid_datas.clear();
		pos = 0;
		num_unconfirm = 0;
		// With no classes, no request is sent and the empty list is shown at once.
		if(mClasses.size() > 0) {
			 String  classid = "" + mClasses.get(pos).getClase_id(); //班级Id
			 getRecordsByClass(classid);
		} else {
			initListView();
		}
		
	}

	
	private void getRecordsByClass(String classid) {
		 // The TreeMap keeps the parameters sorted by key, so clase_id precedes teacher_id.
		 TreeMap<String, String> params = new TreeMap<String, String>();
		 params.put("teacher_id", ""+AppContext.getInstance().mAccountManager.getUUid());
		 params.put("clase_id", classid);
		 AppContext.getInstance().mHomeNetManager.nSendGetRequest("/api/v1704t/class/kids", params, Config.RequestAction.STATISTICS_ALL_STUDENT);
		
	}
	
	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("statistics_all_students");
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
		default:
			break;
		}
	}

	@Override
	public void onReceive(String action, int type, Bundle bundle) {
		super.onReceive(action, type, bundle);
		
		if(action.equalsIgnoreCase("statistics_all_students")) {
			if(type == 0x100005){
				// Only the success type carries a bundle; the error broadcast sends none, and that
				// branch never reads it.
				KidsRecordHandler  handler = (KidsRecordHandler) bundle.get("class_kids_key");
				 handleResult(handler);
			}else if(type == 0x100004){
				mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, false);
				// Traced: the first load sets inum to 1, and a first error retries with inum 2. A
				// second error retries with inum 3, and a third error fails the 3 < 3 test and
				// shows the toast.
				if(inum < 3) {
					getStudentsData();
				} else {
					ToastUtils.showLongToast(mCurrentActivity,R.string.data_statistics_err);
				}
				
			}
		}
	}

	/**
	 * 处理当前班级的学生数据,按姓名去重后加入列表.
	 * @param handler
	 */
	private void handleResult(KidsRecordHandler handler) {
		// A non-zero code or missing data skips this class but still moves on, so one failed class
		// does not stop the walk.
		if(handler.code == 0 && handler.data != null) { // 成功
			String  class_name = mClasses.get(pos).getName();
			List<String>   name_list = new ArrayList<String>();
			for(Kid kid: handler.data.kids) {
				String name = kid.getName();
				// Names are checked within this class only. Two kids with the same name in one
				// class keep just the first, while the same name in another class is added again.
				if(!name_list.contains(name)) {
					name_list.add(name);
					KidData kidData = new KidData();
					kidData.setKid(kid);
					kidData.setClassName(class_name);
					kid_datas.add(kidData);
				}
				
			}
		}
		
		handleNextData();
	}
	
	public void handleNextData(){
		// For example, with three classes pos goes 0, 1, 2, and the response for pos 2 ends the
		// walk in initListView.
		if(pos < mClasses.size()-1){
			pos ++;
			 String  classid = "" + mClasses.get(pos).getClase_id(); //班级Id
			 getRecordsByClass(classid);
		} else {
			initListView();
		}
	}
	
	/**
	 * One list row: a kid paired with the name of the class it was fetched for.
	 */
	public class KidData {
		public Kid  kid; // 学生
		public String class_name; // 班级
		
		public void setClassName(String className) {
			class_name = className;
		}
		public String getClassName(){
			return class_name;
		}
		
		public void setKid(Kid kid) {
			this.kid = kid;
		}
		
		public Kid getKid() {
			return kid;
		}
		
	}
	
}
