/*
 * Feeds a ViewPager from two parallel lists, pages and their titles, which addFragment fills in
 * the order the pages appear.
 */
package com.syvitia.android.schoolvideo;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager, one fragment each, in the order they were added.
 */
public class SchoolVideoPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private List<String> mTitles = new ArrayList<String>();

	public SchoolVideoPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Fragment and title are appended together, so position i in both lists always describes the
	 * same page. Pages are only ever added.
	 */
	public void addFragment(Fragment fragment, String title) {
		mFragments.add(fragment);
		mTitles.add(title);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}
}
