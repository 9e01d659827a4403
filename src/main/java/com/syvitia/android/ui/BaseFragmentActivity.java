/*
 * Gives fragment activities a fixed start-up sequence and an optional broadcast subscription.
 * onCreate sets the layout when getLayoutId() is non-zero, then, if registerReceiver() returns
 * true, gets a receiver from the app-wide DataBroadcast for this listener, lets the subclass fill
 * an IntentFilter, and registers it. After that it calls findViewById(), initData() and
 * initTitle() in that order. onDestroy unregisters the receiver under the same registerReceiver()
 * check, and onReceive is a no-op default that subclasses override to react to broadcasts.
 */
package com.syvitia.android.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.syvitia.android.AppContext;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ThreadPoolManager;

/**
 * 所有FragmentActivity都需要继承的类
 * 1、必须实现的方法：
 * getLayoutId、findViewById、initData、initTitle、setBroadcastFilter、registerReceiver
 * 2、可选方法：
 * onReceive
 * 3、其他变量
 * mCurrentActivity：当前的activity
 * mImageLoader： 用于加载图片
 * mThreadPooManager
 *
 */
public abstract  class BaseFragmentActivity extends FragmentActivity implements DataBroadcast.DataBroadcasterListener{
    /*
       当前activity
     */
    protected BaseFragmentActivity mCurrentActivity;
    protected ImageLoader mImageLoader;
    protected ThreadPoolManager mThreadPooManager;

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any subclass hook runs, so findViewById, initData and initTitle can already
        // use mCurrentActivity as a Context.
        mCurrentActivity = this;

        // A layout id of 0 means the subclass builds its own content, so setContentView is
        // skipped; getLayoutId() is called a second time when the id is used.
        int resID = getLayoutId();
        if(resID != 0){
            setContentView(getLayoutId());
        }
        // The filter is passed to setBroadcastFilter before registration, so every action a
        // subclass adds there is in place when the receiver starts listening.
        if(registerReceiver()) {
            receiver = getDataBroadcase().getReceiver(this);
            IntentFilter mFilter = new IntentFilter();
            setBroadcastFilter(mFilter);
            getDataBroadcase().registerReceiver(receiver, mFilter);
        }
        // Views are looked up before initData so that initData can bind data to them, and
        // initTitle runs last.
        findViewById();
        initData(savedInstanceState);
        initTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each call reads the shared broadcaster from the AppContext instance instead of caching it in
     * the activity.
     */
    private DataBroadcast getDataBroadcase() {
        return AppContext.getInstance().getBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // registerReceiver() must return the same answer here as in onCreate, because receiver is
        // only assigned when it returned true there.
        if(registerReceiver()){
            getDataBroadcase().unregisterReceiver(receiver);
        }

    }

    /**
     * 给每个activity 设置 组装的intent filter
     */
    protected abstract void setBroadcastFilter(IntentFilter mFilter);
       /**
        * 从xml布局文件中读取 UI
        */
    protected abstract int getLayoutId();

        /**
         *获取控件
         */
    protected abstract void findViewById();

        /**
         *初始化数据
         */
    protected abstract void initData(Bundle savedInstanceState);
        /**
         * 初始化标题信息
         */
    protected abstract void initTitle();
    protected  abstract boolean registerReceiver();

    /**
     * 收到广播的基本操作
     * @param action
     * @param code
     * @param data
     */
    @Override
    public  void onReceive(String action,int code,Bundle data){
        return;
    }
}
