/*
 * Hosts the question-and-answer screen as three tabs in a FragmentTabHost that uses the child
 * fragment manager, plus an ask button that opens AskActivity. The newest and mine tabs both use
 * QaFragment, which reads its tab tag to choose what to show; the search tab uses
 * QaSearchFragment. After the activity is created, each tab's title is recolored and given a
 * selector background.
 */
package com.syvitia.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.AskActivity;
import com.syvitia.android.utils.UIUtils;

public class QaTabsFragment extends Fragment implements View.OnClickListener {
    /**
     * The tag strings must match those QaFragment compares against, because the tab host gives
     * each fragment its tab's tag.
     */
    public static final String TAG_TAb_MINE = "tag_mine";
    public static final String TAG_TAb_NEW = "tag_new";
    public static final String TAG_TAb_SEARCH = "tag_search";

    private TextView mAskBtn;
    private FragmentTabHost mTabHost;
    private FrameLayout mFrameLayout;

    public QaTabsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jz_fragment_qa_tab, container, false);
        mTabHost = (FragmentTabHost) view.findViewById(R.id.tabhost);

        mAskBtn = (TextView) view.findViewById(R.id.iv_ask_qa);
        mAskBtn.setOnClickListener(this);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.content);

        // setup must run before addTab; R.id.content is the container the tab fragments are placed
        // in.
        mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.content);

        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_NEW).setIndicator(getActivity().getString(R.string.jz_qa_tab_news)),
                QaFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_MINE).setIndicator(getActivity().getString(R.string.jz_qa_tab_mine)),
                QaFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec(TAG_TAb_SEARCH).setIndicator(getActivity().getString(R.string.jz_qa_tab_search)),
                QaSearchFragment.class, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TabWidget mtab = mTabHost.getTabWidget();
        // Runs in onActivityCreated, after onCreateView has added all three tabs; tabs whose
        // indicator has no title view are left unstyled.
        for (int i = 0; i < mtab.getChildCount(); i++) {
            View v = mtab.getChildAt(i);
            TextView tv = (TextView) v.findViewById(android.R.id.title); //Unless you've defined else

            if (tv == null)
                continue;
            tv.setTextColor(this.getResources().getColor(R.color.titlebar_background));
            v.setBackgroundResource(R.drawable.jz_tab_fragment_selector);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_ask_qa) {
            startAskActivity();
        }
    }

    private void startAskActivity() {
        Intent intent = new Intent(getActivity(), AskActivity.class);
        UIUtils.startActivityWrapper(getActivity(), intent);
    }
}
