/*
 * Hosts three child fragments in a ViewPager behind three title text tabs, and keeps the header
 * text and tab colours in step with the page shown. Pages come from the addFragment order in
 * initData, and titles[i] names page i. Swiping reaches setTitle through onPageSelected; a tab tap
 * calls setTitle and then moves the pager. The pager opens on page 1. Each resume sends an
 * "update_jz_data" broadcast with code 1048581, and this fragment registers no receiver of its
 * own.
 */
package com.syvitia.android.main.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.main.CaihongMainTabsActivity;
import com.syvitia.android.schoolvideo.SchoolVideoPagerAdapter;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.fragment.BaseFragment;
import com.syvitia.android.ui.fragment.ParentingInfoFragment;
import com.syvitia.android.ui.fragment.ProfessionalClassFragment;
import com.syvitia.android.ui.fragment.QaTabsFragment;
import com.syvitia.android.utils.SharePreferenceUtil;

public class ParentingFragment extends BaseFragment {

    private TextView title_name;
    SharePreferenceUtil spUtils;
    private TextView tv_title_class;
    private TextView tv_title_Info;

    private TextView tv_title_qa;
    private ViewPager mViewPager;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_maintab_parenting;
    }


    @Override
    protected void findViewById(View viewcontainer) {
        title_name = (TextView) viewcontainer.findViewById(R.id.title_name);
        tv_title_Info = (TextView) viewcontainer.findViewById(R.id.tv_title_Info);
        tv_title_Info.setOnClickListener(mOnClickListener);
        tv_title_qa = (TextView) viewcontainer.findViewById(R.id.tv_title_qa);
        tv_title_qa.setOnClickListener(mOnClickListener);
        tv_title_class = (TextView) viewcontainer.findViewById(R.id.tv_title_class);
        tv_title_class.setOnClickListener(mOnClickListener);
        mViewPager = (ViewPager) viewcontainer.findViewById(R.id.viewpager);
    }

    @Override
    protected void initTitle() {
        title_name.setText(R.string.tab_display_parenting);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("resume", "--------parenting--------");
        // Sent on every resume, including returns from other screens, not just the first show.
        AppContext.getInstance().getBroadcast().sendBroadcast("update_jz_data", 1048581);
    }

    private void TurnToTab() {
        if (getActivity() != null && getActivity() instanceof CaihongMainTabsActivity) {
            CaihongMainTabsActivity fca = (CaihongMainTabsActivity) getActivity();
            fca.SetTab();
        }
    }

    /**
     * Indexed by page number, so its order must match the addFragment calls below.
     */
    String[] titles = new String[]{"育儿问答", "育儿资讯", "专家课堂"};

    @Override
    protected void initData(Bundle savedInstanceState) {

        spUtils = new SharePreferenceUtil(getActivity(), "caihong");

        // Uses the child fragment manager, so the three pages are nested under this fragment.
        SchoolVideoPagerAdapter schoolVideo = new SchoolVideoPagerAdapter(getChildFragmentManager());
        schoolVideo.addFragment(new QaTabsFragment(), titles[0]);
        schoolVideo.addFragment(new ParentingInfoFragment(), titles[1]);
        // Page order is 0 QaTabsFragment, 1 ParentingInfoFragment, 2 ProfessionalClassFragment.
        schoolVideo.addFragment(new ProfessionalClassFragment(), titles[2]);
        mViewPager.setAdapter(schoolVideo);

        // Keeps the header in step when the user swipes instead of tapping a tab.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setTitle(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        mViewPager.setCurrentItem(1);
        // Called directly so the header matches the start page whether or not the page listener
        // fires for this first move.
        setTitle(1);

    }

    /**
     * type must be 0, 1 or 2; any other value throws at titles[type] after all three tabs have
     * already turned gray.
     */
    public void setTitle(int type) {

        // All tabs are reset to gray first, so exactly one ends up highlighted.
        tv_title_Info.setTextColor(getResources().getColor(R.color.gray));
        tv_title_qa.setTextColor(getResources().getColor(R.color.gray));
        tv_title_class.setTextColor(getResources().getColor(R.color.gray));

        title_name.setText(titles[type]);

        if (type == 0) {
            // Index 0 highlights tv_title_Info and index 1 highlights tv_title_qa, matching the
            // click handler below.
            tv_title_Info.setTextColor(getResources().getColor(R.color.titlebar_background));
        } else if (type == 1) {
            tv_title_qa.setTextColor(getResources().getColor(R.color.titlebar_background));
        } else if (type == 2) {
            tv_title_class.setTextColor(getResources().getColor(R.color.titlebar_background));
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    /**
     * 跳转到相关页面
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_title_Info:
                    // If the page really changes, onPageSelected calls setTitle again with the
                    // same index, which only repaints the same state.
                    setTitle(0);
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.tv_title_qa:
                    setTitle(1);
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.tv_title_class:
                    setTitle(2);
                    mViewPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }
        }
    };
}
