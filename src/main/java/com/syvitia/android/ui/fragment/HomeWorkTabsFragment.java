/*
 * Hosts the homework tabs: two buttons swap a child HomeWorkFragment whose fragment tag is the
 * category string it loads, and two image buttons open other activities. The selected tab is
 * tracked both by its tag string and by its button id, and updateTabButonStatus keeps the button
 * highlight in step with them. On creation it shows a child already held by the child fragment
 * manager, checking the second category's tag first, and otherwise adds a fresh child for the
 * default category.
 */
package com.syvitia.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.syvitia.android.main.CaihongMainTabsActivity;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.android.web.weidian.WeiDianWebActivity;

public class HomeWorkTabsFragment extends BaseFragment implements View.OnClickListener {
	private ImageButton mGoWeiDian;
	private FragmentManager fm;
	private Button mLifeBtn, mOutdoorsBtn;
	/**
	 * Doubles as the child fragment's tag and as the category that child requests, so it must be
	 * one of the two category strings.
	 */
	private String currentShowingFragmentTag = "爱生活";
	private int mCurrentShowBtnId = R.id.bt_life;

	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_homework_tab;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		viewcontainer.findViewById(R.id.title_name).setVisibility(View.GONE);
		viewcontainer.findViewById(R.id.jz_homework_tab).setVisibility(View.VISIBLE);
		mLifeBtn = (Button) viewcontainer.findViewById(R.id.bt_life);
		mLifeBtn.setOnClickListener(this);
		mOutdoorsBtn = (Button) viewcontainer.findViewById(R.id.bt_outdoors);
		mOutdoorsBtn.setOnClickListener(this);
		ImageButton mGoCaihong = (ImageButton) viewcontainer.findViewById(R.id.jz_go_caihong_logo);
		mGoCaihong.setVisibility(View.VISIBLE);
		mGoCaihong.setOnClickListener(this);

		mGoWeiDian = (ImageButton) viewcontainer.findViewById(R.id.turntoweidian);
		mGoWeiDian.setVisibility(View.VISIBLE);
		mGoWeiDian.setOnClickListener(this);
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		fm = getChildFragmentManager();
		// After recreation the child fragment manager may still hold the second category's
		// fragment; finding it restores that tab instead of the default.
		if (fm.findFragmentByTag("大自然") != null) {
			currentShowingFragmentTag = "大自然";
			mCurrentShowBtnId = R.id.bt_outdoors;
		}
		updateTabButonStatus(mCurrentShowBtnId);
		Fragment mCurrentFragment = fm.findFragmentByTag(currentShowingFragmentTag);
		if (mCurrentFragment != null) {
			fm.beginTransaction().show(mCurrentFragment).commit();
		} else {
			fm.beginTransaction().add(R.id.container, new HomeWorkFragment(), currentShowingFragmentTag).commit();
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
	public void onClick(View v) {
		int id = v.getId();
		// Clicking the tab already shown does nothing. Switching replaces the child with a new
		// instance, so the new tab starts from an empty list and reloads from cache and server.
		if (id == R.id.bt_life) {
			if (!currentShowingFragmentTag.equals("爱生活")) {
				updateTabButonStatus(R.id.bt_life);
				currentShowingFragmentTag = "爱生活";
				fm.beginTransaction().replace(R.id.container, new HomeWorkFragment(), currentShowingFragmentTag).commit();
			}

		} else if (id == R.id.bt_outdoors) {
			if (!currentShowingFragmentTag.equals("大自然")) {
				updateTabButonStatus(R.id.bt_outdoors);
				currentShowingFragmentTag = "大自然";
				mOutdoorsBtn.setSelected(true);
				fm.beginTransaction().replace(R.id.container, new HomeWorkFragment(), currentShowingFragmentTag).commit();

			}

		} else if (id == R.id.jz_go_caihong_logo) {
			Intent intent = new Intent(mCurrentActivity, CaihongMainTabsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
		} else if (id == R.id.turntoweidian) {// 跳转至微店
			Intent intent = new Intent(mCurrentActivity, WeiDianWebActivity.class);
			UIUtils.startActivityWrapper(mCurrentActivity, intent);
		}
	}
	
	/**
	 * Clears both buttons first so that at most one stays selected; an id other than the two tab
	 * buttons leaves both cleared and mCurrentShowBtnId unchanged.
	 */
	public void updateTabButonStatus(int whitchButtonId) {
		mOutdoorsBtn.setSelected(false);
		mLifeBtn.setSelected(false);
		if (whitchButtonId == R.id.bt_life) {
			mCurrentShowBtnId = R.id.bt_life;
			mLifeBtn.setSelected(true);
			
		} else if (whitchButtonId == R.id.bt_outdoors) {
			mCurrentShowBtnId = R.id.bt_outdoors;
			mOutdoorsBtn.setSelected(true);
		}
	}
}
