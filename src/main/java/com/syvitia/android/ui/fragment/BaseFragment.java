/*
 * Base for fragments. onCreateView sets mCurrentActivity and mImageLoader, inflates getLayoutId(),
 * optionally registers a receiver with the app's DataBroadcast, then calls findViewById, initData
 * and initTitle in that order, so those hooks can use the activity, the loader and the root view.
 * onDestroyView unregisters the receiver again.
 */
package com.syvitia.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvitia.android.AppContext;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ThreadPoolManager;

/**
 * 所有Fragment都需要继承的类，与BaseFragmentActivity相同，findViewById传入布局的根View
 */
public abstract class BaseFragment extends Fragment implements DataBroadcast.DataBroadcasterListener {

    protected FragmentActivity mCurrentActivity;
    protected ImageLoader mImageLoader;
    protected ThreadPoolManager mThreadPooManager;

    private BroadcastReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCurrentActivity = getActivity();
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
        View view = inflater.inflate(getLayoutId(), container, false);
        // registerReceiver() is asked again in onDestroyView, so it must return the same value
        // both times for each registration to be matched by one unregister.
        if (registerReceiver()) {
            receiver = getDataBroadcase().getReceiver(this);
            IntentFilter mFilter = new IntentFilter();
            // The subclass adds its actions here, before the receiver is registered with this
            // filter.
            setBroadcastFilter(mFilter);
            getDataBroadcase().registerReceiver(receiver, mFilter);
        }
        findViewById(view);
        initData(savedInstanceState);
        initTitle();
        return view;
    }

    private DataBroadcast getDataBroadcase() {
        return AppContext.getInstance().getBroadcast();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (registerReceiver()) {
            getDataBroadcase().unregisterReceiver(receiver);
        }
    }

    protected abstract void setBroadcastFilter(IntentFilter mFilter);

    protected abstract int getLayoutId();

    protected abstract void findViewById(View viewcontainer);

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initTitle();

    protected abstract boolean registerReceiver();

    /**
     * The default ignores every broadcast; subclasses that register a receiver override it.
     */
    @Override
    public void onReceive(String action, int code, Bundle data) {
        return;
    }
}
