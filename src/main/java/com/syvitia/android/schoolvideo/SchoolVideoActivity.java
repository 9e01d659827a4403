/*
 * Shows a two-page pager of live listings: a camera page and a teacher page. Header tabs and
 * swipes both go through setTitle, which highlights the active tab. setTitle also records in
 * add_tag which screen the shared add button opens. onCreate must bind every view before its final
 * setTitle(0) call, because setTitle uses those fields. When the intent carries scan extras, a
 * dialog offers the user's classes plus one generated entry per school.
 */
package com.syvitia.android.schoolvideo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.addcamera.CamTypeListActivity;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.schoolvideo.cameralive.CameraLiveFragment;
import com.syvitia.android.schoolvideo.teacherlive.AddTeacherLiveActivity;
import com.syvitia.android.schoolvideo.teacherlive.TeacherLiveFragment;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.AddDeviceSelectClassesListDialog;
import com.syvitia.android.ui.widget.ClassesListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 校园直播、教师直播界面管理
 */
public class SchoolVideoActivity extends FragmentActivity {

	/**
	 * Page titles in pager order; index 0 pairs with CameraLiveFragment and index 1 with
	 * TeacherLiveFragment in onCreate.
	 */
	String[] titles=new String[]{"在线课堂","教师直播"};
	private ViewPager mViewPager;
	private Button mAddDevice;

	private RelativeLayout rl_title_camera;
	private RelativeLayout rl_title_teacher;

	private TextView live_title_camera;
	private TextView live_title_teacher;
	private View line_title_camera;
	private View line_title_teacher;

	private ImageButton mImageBtnBack;
	private TextView mTitleView;
	private TextView mTitleClassView;
	private ClassesListDialog mClassesListDialog;

	/**
	 * Selects the add button's action: 0 opens the camera-type list and 1 opens the teacher-live
	 * form. It stays -1, so the button does nothing, until setTitle first runs at the end of
	 * onCreate.
	 */
	private int add_tag=-1;

	public View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int viewid = v.getId();

			if (viewid == R.id.back) {
				finish();
			}
			else if (viewid == R.id.add_device)
			{
				// Only values 0 and 1 act; any other value ignores the click.
				if (add_tag==0)
				{
					startAddDeviceActivity();
				}
				else if (add_tag==1)
				{
					startAddLiveActivity();
				}
			}
			else if (viewid ==R.id.rl_title_camera)
			{
				// Updates the tab styling and add_tag directly, then moves the pager so the tab
				// and the page stay in step.
				setTitle(0);
				mViewPager.setCurrentItem(0);
			}
			else if (viewid ==R.id.rl_title_teacher)
			{
				setTitle(1);
				mViewPager.setCurrentItem(1);
			}
			else if (viewid == R.id.title_class) {
				// A new dialog is built on each tap, so it lists the current account's classes at
				// the moment of the tap.
				mClassesListDialog = new ClassesListDialog(SchoolVideoActivity.this, AppContext.getInstance().mAccountManager.getCurrentAccount().classes);
				mClassesListDialog.showDialog();
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_school_video);

		Log.i("Tab", "------on create----");
		View view=findViewById(R.id.school_video_bar);

		mImageBtnBack = (ImageButton)view.findViewById(R.id.back);
		mTitleView = (TextView)view.findViewById(R.id.title_name);
		mImageBtnBack.setVisibility(View.VISIBLE);
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setText("直播列表");
		mImageBtnBack.setOnClickListener(mOnClickListener);

		mTitleClassView = (TextView)view.findViewById(R.id.title_class);
		mTitleClassView.setVisibility(View.VISIBLE);
		mTitleClassView.setOnClickListener(mOnClickListener);
		// Runs after mTitleClassView is assigned, since setClassesName writes into that view.
		SetClasses();

		mAddDevice = (Button)view.findViewById(R.id.add_device);
		mAddDevice.setVisibility(View.VISIBLE);
		mAddDevice.setOnClickListener(mOnClickListener);
		
		rl_title_camera = (RelativeLayout)findViewById(R.id.rl_title_camera);
		rl_title_camera.setOnClickListener(mOnClickListener);
		rl_title_teacher = (RelativeLayout)findViewById(R.id.rl_title_teacher);
		rl_title_teacher.setOnClickListener(mOnClickListener);
		
		live_title_camera = (TextView)findViewById(R.id.live_title_camera);
		live_title_teacher = (TextView)findViewById(R.id.live_title_teacher);
		line_title_camera = (View)findViewById(R.id.line_title_camera);
		line_title_teacher = (View)findViewById(R.id.line_title_teacher);

		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		SchoolVideoPagerAdapter viewPagerAdapter = new SchoolVideoPagerAdapter(getSupportFragmentManager());

		viewPagerAdapter.addFragment(new CameraLiveFragment(), titles[0]);
		viewPagerAdapter.addFragment(new TeacherLiveFragment(), titles[1]);

		mViewPager.setAdapter(viewPagerAdapter);
		// Swiping fires onPageSelected, which routes through setTitle just as a tab tap does, so
		// add_tag always follows the visible page.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				setTitle(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Sets the initial tab state and add_tag = 0 to match the pager's first page.
		setTitle(0);
		// Runs last so any scan dialog opens over a fully built screen.
		AddIErMDevice();
		
	}
	public void SetClasses()
	{
	    // Reads the current class name from the account manager and shows it through the
	    // title_classname format string.
	    String class_name=AppContext.getInstance().mAccountManager.getCurrentClassesName();
		setClassesName(class_name);
	}

	private void startAddDeviceActivity() {
		Intent i=new Intent(this,CamTypeListActivity.class);
		startActivity(i);
		// Finishes this screen after launching, unlike startAddLiveActivity, which leaves it on
		// the back stack.
		finish();
	}
	private void startAddLiveActivity() {
		Intent i=new Intent(this,AddTeacherLiveActivity.class);
		startActivity(i);
	}

	@Override
	public void setTitle(int position) {

		if (position ==0 ) {
			live_title_camera.setTextColor(getResources().getColor(R.color.titlebar_background));
			live_title_teacher.setTextColor(getResources().getColor(R.color.gray));
			line_title_camera.setVisibility(View.VISIBLE);
			line_title_teacher.setVisibility(View.GONE);
			
			add_tag=0;
			mAddDevice.setText("添加设备");
		} else if (position == 1) {
			live_title_camera.setTextColor(getResources().getColor(R.color.gray));
			live_title_teacher.setTextColor(getResources().getColor(R.color.titlebar_background));
			line_title_camera.setVisibility(View.GONE);
			line_title_teacher.setVisibility(View.VISIBLE);
			add_tag=1;
			mAddDevice.setText("添加直播");
		}
	}

	/**
	 * 扫描后的添加摄像头
	 */
	public void AddIErMDevice()
	{
		// Both extras must be non-empty for the dialog to appear. If either is missing, the method
		// does nothing.
		String mStrScanDevID = getIntent().getStringExtra("scan_dev");
		String mStrSCanDevName = getIntent().getStringExtra("scan_dev_streamid");
		if(!TextUtils.isEmpty(mStrScanDevID)&&!TextUtils.isEmpty(mStrSCanDevName)) {
			List<Classes> allclasses = AppContext.getInstance().mAccountManager.getAllClassesByLoginUser();
			// filterSchool finishes reading the list before addAll appends to it, so the list ends
			// with the classes followed by one school entry per distinct school.
			allclasses.addAll(filterSchool(allclasses));
			AddDeviceSelectClassesListDialog dialog = new AddDeviceSelectClassesListDialog(this, allclasses);
			dialog.showDialog();
		}
	}

	/**
	 * Builds one placeholder Classes per distinct school_id, keeping the first match and using the
	 * school name as its name. For example, classes with school ids 3, 3 and 5 give two entries,
	 * for schools 3 and 5. A null or empty list gives an empty result.
	 */
	public List<Classes> filterSchool(List<Classes> allclasses)
	{
		List<Classes> allschools=new ArrayList<Classes>();
		Map<Integer,Classes> hashschools=new HashMap<Integer,Classes>();
		if(allclasses!=null&&allclasses.size()>0)
		{
		   for(Classes classes:allclasses)
		   {
			   // The map records which school ids already have an entry, so later classes from the
			   // same school are skipped.
			   if(hashschools.get(classes.getSchool_id().intValue())==null)
			   {
				   Classes clase=new Classes();
				   clase.setName(classes.getSchool_name());
				   clase.setSchool_id(classes.getSchool_id());
				   clase.setSchool_name(classes.getSchool_name());
				   hashschools.put(classes.getSchool_id(),clase);
				   allschools.add(clase);
			   }
		   }
		}
		return allschools;
	}

	protected void setClassesName(String classesName) {
		mTitleClassView.setText(getResources().getString(R.string.title_classname,classesName));
	}
}
