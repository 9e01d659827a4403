/*
 * Drives a loading overlay made of a progress bar and a text line. The constructor looks both
 * views up once in the given container, and the show methods then switch their visibility and text
 * between a loading state, a result message and hidden. In the no-network case the overlay is
 * hidden and a short toast reports the problem, so whatever the overlay covered stays in view.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.teacher.R;

/**
 * 育儿页面的默认页：加载中、加载结果（如没有数据）和没网络的提示。调用者的布局要包含
 * jz_default_page_layout（jz_pb_loading、jz_tv_loading_info），它盖在列表上。
 */
public class JzDefaultPageUtils {

    private Context mContext;
    private ProgressBar mLoadingBar;
    private TextView mLoadingInfo;

    public JzDefaultPageUtils(Context context, View container) {
        mContext = context;
        // Both lookups must find their views in container, or the later visibility calls fail on a
        // null field.
        mLoadingBar = (ProgressBar) container.findViewById(R.id.jz_pb_loading);
        mLoadingInfo = (TextView) container.findViewById(R.id.jz_tv_loading_info);
    }

    /**
     * 加载中
     */
    public void showProgressBar() {
        mLoadingBar.setVisibility(View.VISIBLE);
        mLoadingInfo.setVisibility(View.VISIBLE);
        mLoadingInfo.setText(R.string.jz_dialog_message_inloading);
    }

    /**
     * 加载结束，显示结果提示，如没有数据
     */
    public void showLoadingResult(int tips) {
        mLoadingBar.setVisibility(View.GONE);
        mLoadingInfo.setVisibility(View.VISIBLE);
        mLoadingInfo.setText(tips);
    }

    /**
     * 没网络：列表上已有的内容留着，只提示一下
     */
    public void showNoNetWork() {
        goneALl();
        ToastUtils.showShortToast(mContext, R.string.jz_tips_default_no_network);
    }

    public void goneALl() {
        mLoadingBar.setVisibility(View.GONE);
        mLoadingInfo.setVisibility(View.GONE);
    }
}
