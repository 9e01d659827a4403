/*
 * onCreate drives every subclass through fixed steps: content view from getLayoutId, optional
 * broadcast receiver, findViewById, initData, then initTitle. This order means views exist before
 * data is loaded, and the title can use that data. The receiver comes from the app's DataBroadcast
 * with this activity as listener, using the filter the subclass fills in, and broadcasts reach
 * onReceive. Subclasses that keep the class title call super.findViewById, which wires the
 * title_class view to the class list dialog and shows the current class name.
 */
package com.syvitia.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.ClassesListDialog;
import com.syvitia.android.utils.ThreadPoolManager;

/**
 * 所有Activity都需要继承的类，与BaseFragmentActivity相同
 * 1、必须实现的方法：
 * getLayoutId、initData、initTitle、setBroadcastFilter、registerReceiver
 * 2、可选方法：
 * findViewById（先调用super，找到班级标题title_class）、onReceive、onSwitchClasses、clearCache
 */
public abstract class BaseActivity extends Activity implements DataBroadcast.DataBroadcasterListener {

    protected BaseActivity mCurrentActivity;
    protected ThreadPoolManager mThreadPooManager;
    /**
     * 标题栏上的班级名，点击弹出班级列表；布局中没有时为null
     */
    protected TextView mTitleClassView;

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that anonymous listeners can use the activity as their context.
        mCurrentActivity = this;

        // A layout id of 0 means the subclass sets its own content view.
        int resID = getLayoutId();
        if (resID != 0) {
            setContentView(resID);
        }
        if (registerReceiver()) {
            // The receiver is created before the filter is filled, and both are handed to
            // DataBroadcast together.
            receiver = getDataBroadcase().getReceiver(this);
            IntentFilter mFilter = new IntentFilter();
            setBroadcastFilter(mFilter);
            getDataBroadcase().registerReceiver(receiver, mFilter);
        }
        // Must follow setContentView, because the views come from that layout, and must come
        // before initData, which uses them.
        findViewById();
        initData(savedInstanceState);
        initTitle();
    }

    private DataBroadcast getDataBroadcase() {
        return AppContext.getInstance().getBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // registerReceiver is asked again here, so it must return the same value as in onCreate.
        // Otherwise a receiver that was never created gets unregistered, or a live one stays
        // registered.
        if (registerReceiver()) {
            getDataBroadcase().unregisterReceiver(receiver);
        }
    }

    protected abstract void setBroadcastFilter(IntentFilter mFilter);

    protected abstract int getLayoutId();

    /**
     * 获取控件：班级标题title_class
     */
    protected void findViewById() {
        mTitleClassView = (TextView) findViewById(R.id.title_class);
        if (mTitleClassView != null) {
            mTitleClassView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog lists the classes of whichever account is current at click time.
                    new ClassesListDialog(mCurrentActivity,
                            AppContext.getInstance().mAccountManager.getCurrentAccount().classes).showDialog();
                }
            });
            setClassesName(AppContext.getInstance().mAccountManager.getCurrentClassesName());
        }
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initTitle();

    protected abstract boolean registerReceiver();

    /**
     * 显示当前班级名
     */
    protected void setClassesName(String classesName) {
        if (mTitleClassView != null) {
            // The name fills the placeholder of the title_classname string; without a title view
            // nothing happens.
            mTitleClassView.setText(getResources().getString(R.string.title_classname, classesName));
        }
    }

    /**
     * 切换班级后刷新班级名；子类在收到switch_classes时调用
     */
    protected void onSwitchClasses() {
        setClassesName(AppContext.getInstance().mAccountManager.getCurrentClassesName());
    }

    /**
     * 清除缓存后清空界面数据；子类在收到cache_clear时调用
     */
    public void clearCache() {
    }

    @Override
    public void onReceive(String action, int code, Bundle data) {
        // The default ignores every broadcast; subclasses that register a receiver override it.
        return;
    }
}
