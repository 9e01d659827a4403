/*
 * Switches a shared set of tip views between loading, network error, server error, empty and
 * hidden states. The caller first passes the containing view to init, which binds the progress
 * bar, the plain tip text, the cartoon tip text and the cartoon image. showTips then sets their
 * visibility and text for the given state. Error states also show a short toast, and when auto is
 * true the cartoon pair is hidden instead of shown.
 */
package com.syvitia.android.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.Config;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;

/**
 * 这是应用没网络，加载中，列表为空，正在刷新的提示管理类。调用者要负责初始化布局。
 */
public class AppTipsManager {

    /**
     * These four views stay null until init runs, and showTips dereferences them, so init must be
     * called first.
     */
    private ProgressBar progress;
    private TextView default_tips, cartoon_tips;
    private ImageView cartoon_people;
    private Context mContext;


    public AppTipsManager(Context context) {
        mContext = context;
    }

    /**
     * 调用者初始化布局
     * @param view
     */
    public void init(View view) {
        progress = (ProgressBar) view.findViewById(R.id.pb_progress);
        default_tips = (TextView) view.findViewById(R.id.tv_tips);
        cartoon_tips = (TextView) view.findViewById(R.id.tv_tips_cartoon);
        cartoon_people = (ImageView) view.findViewById(R.id.iv_cartoon_people);
    }

    public void init(View view,String type){
        // Only an empty, null or "default_simple" type binds the views. Any other type leaves them
        // unbound.
        if("".equals(type) || type == null || type.equals("default_simple") ){
            init(view);
        }
    }

    /**
     * auto为true时隐藏卡通提示，否则显示此界面提示状态
     * @param currentState
     * @param tips
     */
    public void showTips(int currentState, int tips,boolean auto) {
        // An unknown state falls to default and leaves every view as it was.
        switch (currentState) {
            case Config.AppTipsState.STATE_IN_LOADING:
                // Loading shows the spinner with the plain tip text and hides the cartoon pair.
                // tips is a string resource id.
                progress.setVisibility(View.VISIBLE);
                default_tips.setVisibility(View.VISIBLE);
                cartoon_tips.setVisibility(View.GONE);
                cartoon_people.setVisibility(View.GONE);
                default_tips.setText(tips);
                break;
            case Config.AppTipsState.STATE_NETWORK_ERROR:
                // The toast appears whatever auto is, so with auto true the error is shown only as
                // a toast.
                ToastUtils.showShortToast(mContext, R.string.tips_network_error);
                progress.setVisibility(View.GONE);
                default_tips.setVisibility(View.GONE);
                if(!auto){
                    cartoon_tips.setVisibility(View.VISIBLE);
                    cartoon_people.setVisibility(View.VISIBLE);
                    cartoon_tips.setText(tips);
                }else{
                    cartoon_tips.setVisibility(View.GONE);
                    cartoon_people.setVisibility(View.GONE);
                }
                break;
            case Config.AppTipsState.STATE_DISMISS:
                progress.setVisibility(View.GONE);
                default_tips.setVisibility(View.GONE);
                cartoon_tips.setVisibility(View.GONE);
                cartoon_people.setVisibility(View.GONE);
                break;
            case Config.AppTipsState.STATE_NO_DATA:
                progress.setVisibility(View.GONE);
                default_tips.setVisibility(View.GONE);
                // Unlike the error cases, the no-data text is set even when the cartoon views are
                // hidden.
                if(!auto){
                    cartoon_tips.setVisibility(View.VISIBLE);
                    cartoon_people.setVisibility(View.VISIBLE);
                }else{
                    cartoon_tips.setVisibility(View.GONE);
                    cartoon_people.setVisibility(View.GONE);
                }
                cartoon_tips.setText(tips);
                break;
            case Config.AppTipsState.STATE_SERVIER_ERROR:
                // Same view handling as the network error case, but with the server error toast.
                ToastUtils.showShortToast(mContext,R.string.tips_server_error);
                progress.setVisibility(View.GONE);
                default_tips.setVisibility(View.GONE);
                if(!auto){
                    cartoon_tips.setVisibility(View.VISIBLE);
                    cartoon_people.setVisibility(View.VISIBLE);
                    cartoon_tips.setText(tips);
                }else{
                    cartoon_tips.setVisibility(View.GONE);
                    cartoon_people.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
