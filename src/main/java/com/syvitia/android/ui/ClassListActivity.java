/*
 * initData takes the current account and the class list from the intent and fills the list.
 * initTitle runs afterwards and needs that account for the tip text. A tap hands the chosen class
 * to the account manager, opens the main tabs and finishes this screen, so Back does not return to
 * the choice.
 */
package com.syvitia.android.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.account.Account;
import com.syvitia.android.db.account.Classes;
import com.syvitia.android.main.CaihongMainTabsActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.ClassListAdapter;
import com.syvitia.android.utils.UIUtils;

import java.util.List;

/**
 * 登录后选择班级：列出"classes_list"中的班级，选中后切换到该班级并进入主页面
 */
public class ClassListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private TextView mTitleName;
	private TextView mTips;
	private ListView mClassList;

	private Account mAccount;
	private List<Classes> mClasses;
	private ClassListAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_classlist_layout;
	}

	@Override
	protected void findViewById() {
		// No super call: this screen has no class title.
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTips = (TextView) findViewById(R.id.tv_tips);
		mClassList = (ListView) findViewById(R.id.lv_classes_list);
		mClassList.setOnItemClickListener(this);
	}

	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_classeslist);
		// mAccount is set in initData, which BaseActivity runs before initTitle.
		mTips.setText(getResources().getString(R.string.tips_classeslist, mAccount.getName()));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The caller has already logged the account in, with no class selected yet.
		mAccount = AppContext.getInstance().mAccountManager.getCurrentAccount();
		mClasses = (List<Classes>) getIntent().getSerializableExtra("classes_list");
		// Without the extra no adapter is set and the list stays empty.
		if (mClasses != null) {
			mAdapter = new ClassListAdapter(mCurrentActivity, mClasses);
			mClassList.setAdapter(mAdapter);
		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	protected boolean registerReceiver() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 切换班级（写入选中的班级并切换数据库）后进入主页面
		AppContext.getInstance().mAccountManager.switchClass(mClasses.get(position));
		UIUtils.startActivityWrapper(mCurrentActivity, new Intent(mCurrentActivity, CaihongMainTabsActivity.class));
		finish();
	}
}
