/*
 * Shows the kids of the teacher's current class, filling the list first from the local kid table
 * and then from the server. initData builds the adapter, tip overlay and DB helper, and onResume
 * depends on them, so initData must run first. Each resume, class switch or "refresh_kidrecrod"
 * broadcast sends a GET request. The list changes only when a "class_kids" broadcast reaches
 * onReceive and handleResult runs. handleResult puts unconfirmed kids ahead of confirmed ones,
 * refreshes the adapter and writes the server's kids list to the DB on a background task.
 */
package com.syvitia.android.main.fragment;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.UnconfirmKid;
import com.syvitia.android.db.common.Kid;
import com.syvitia.android.db.common.KidRecordDbUtils;
import com.syvitia.android.manager.AppTipsManager;
import com.syvitia.android.net.handler.KidsRecordHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.KidsRecordAdapter;
import com.syvitia.android.ui.fragment.BaseFragment;
import com.syvitia.android.ui.widget.ClassesListDialog;
import com.syvitia.android.ui.widget.listviewanimations.AlphaInAnimationAdapter;
import com.syvitia.android.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 孩子列表
 */

public class KidsRecordFragment extends BaseFragment {

    /**
     * This is replaced by a new instance on class switch. UpdateDbAsyncTask keeps the instance
     * current when the task is created.
     */
    public KidRecordDbUtils mDbUtils;
    /**
     * Wrapped in an AlphaInAnimationAdapter in initData; the ListView holds the wrapper, while
     * data calls go to this inner adapter.
     */
    private KidsRecordAdapter mAdapter;

    private TextView title_name;
    private TextView mTitleClassView;
    private ClassesListDialog mClassesListDialog;

    public ImageLoader mImageLoader;
    private AppTipsManager mAppTipsManager;
    private ListView lv_content;
    private View default_page;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_maintab_kidsrecord;
    }

    @Override
    protected void findViewById(View viewcontainer) {

        View mTitlebar = viewcontainer.findViewById(R.id.kidsrecord_title_bar);
        title_name = (TextView) mTitlebar.findViewById(R.id.title_name);
        mTitleClassView = (TextView) mTitlebar.findViewById(R.id.title_class);
        mTitleClassView.setOnClickListener(mOnClickListener);

        lv_content = (ListView) viewcontainer.findViewById(R.id.lv_content);
        default_page = viewcontainer.findViewById(R.id.default_page);
    }

    @Override
    protected void initTitle() {
        title_name.setText(R.string.tab_display_kids);

        mTitleClassView.setVisibility(View.VISIBLE);
        String class_name = AppContext.getInstance().mAccountManager.getCurrentClassesName();
        setClassesName(class_name);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any rows already shown, from the cache or an earlier fetch, hide the overlay; an empty
        // list shows the loading tip until the request answers.
        if (mAdapter.getCount() > 0) {
            mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
        } else {
            mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, true);
        }

        getRecords();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        //图片加载工具
        mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.image_in_loading);

        mAdapter = new KidsRecordAdapter(mCurrentActivity, mImageLoader);
        AlphaInAnimationAdapter adapter = new AlphaInAnimationAdapter(mAdapter);
        adapter.setAbsListView(lv_content);
        // Delays the first row fade-in by 500 ms.
        adapter.setInitialDelayMillis(500);

        // 获取数据库工具类
        mDbUtils = new KidRecordDbUtils();
        //指示类
        mAppTipsManager = new AppTipsManager(mCurrentActivity);
        mAppTipsManager.init(default_page);


        // Cached rows give the list something to show before the network answers; with none, the
        // loading tip stays up.
        List<Kid> kids = mDbUtils.queryAllDatas();
        if (kids != null && kids.size() > 0) {
            //加调数据
            mAdapter.addDatas(kids, -1);
        } else {
            //正在加载中，提示用户稍后！
            mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, false);
        }
        // The ListView gets the animation wrapper, not mAdapter itself.
        lv_content.setAdapter(adapter);

        lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    private void getRecords() {

        // Values are built with "" + so numeric ids are sent as strings; keys go in exactly as
        // spelled here.
        TreeMap<String, String> serviceParams = new TreeMap<String, String>();
        serviceParams.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
        serviceParams.put("clase_id", "" + AppContext.getInstance().mAccountManager.getClassId());
        // Nothing comes back from this call; the list is updated only from onReceive when a
        // "class_kids" broadcast arrives.
        AppContext.getInstance().mHomeNetManager.sendGetRequest("/api/v1704t/class/kids", serviceParams);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // These strings must match the comparisons in onReceive: "class_kids" is matched
        // case-sensitively, the other three with equalsIgnoreCase.
        filter.addAction("class_kids");
        filter.addAction("switch_classes");
        filter.addAction("cache_clear");
        filter.addAction("refresh_kidrecrod");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int requestCode, Bundle bundle) {
        super.onReceive(action, requestCode, bundle);

        //接收数据回执
        if (action.equals("class_kids")) {

            // 1048581 carries a parsed handler under "class_kids_key"; 1048580 is handled as a
            // network error; any other code for this action is ignored.
            if (requestCode == 1048581) {

                KidsRecordHandler mHandler = (KidsRecordHandler) bundle.get("class_kids_key");
                handleResult(mHandler);
            } else if (requestCode == 1048580) {

                // The network-error state is shown either way; only the last flag differs,
                // depending on whether the list already has rows.
                if (mAdapter.getCount() == 0) {
                    mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR, R.string.tips_network_error, false);
                } else {
                    mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR, R.string.tips_network_error, true);
                }
            }
        } else if (action.equalsIgnoreCase("switch_classes")) {

            onSwitchClasses();

        } else if (action.equalsIgnoreCase("cache_clear")) {

            clearCache();

        } else if (action.equalsIgnoreCase("refresh_kidrecrod")) {

            getRecords();
        }
    }

    private void handleResult(KidsRecordHandler mHandler) {

        // A missing handler or any nonzero code counts as a server error, and the rows already
        // shown are left in place.
        if (mHandler == null || mHandler.code != 0) {

            if (mAdapter.getCount() == 0) {
                mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR, R.string.tips_server_error, false);
            } else {
                mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR, R.string.tips_server_error, true);
            }
        } else {

            //有数据
            if (mHandler.data != null) {
                //显示界面
                mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, false);

                //新数据处理
                List<Kid> _mdata = new ArrayList<Kid>();

                //unconfirm_kids
                if (mHandler.data.unconfirm_kids != null && mHandler.data.unconfirm_kids.size() > 0) {

                    // Each unconfirmed entry becomes a Kid with confirmed = false, copying id,
                    // name and avatar. For example, 2 unconfirmed and 5 confirmed kids give 7
                    // rows, with the unconfirmed two first.
                    for (UnconfirmKid unkid : mHandler.data.unconfirm_kids) {
                        Kid kid = new Kid();
                        kid.confirmed = false;
                        kid.setId(unkid.getKid_id());
                        kid.setName(unkid.getKid_name());
                        kid.setAvatar(unkid.getAvatar_url());
                        _mdata.add(kid);
                    }
                }

                //加载界面显示的数据
                _mdata.addAll(mHandler.data.kids);

                mAdapter.setLimit(1);
                // The merged list goes to the adapter, but only data.kids is then passed to the DB
                // task, so the built unconfirmed entries are never written.
                mAdapter.refershListView(_mdata);

                // 修改数据库
                new UpdateDbAsyncTask().execute(mHandler.data.kids);

            } else {

                // A reply with no data keeps whatever is already listed; only an empty list shows
                // the no-data tip.
                if (mAdapter.getCount() > 0) {

                    mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, false);

                } else {
                    //没数据
                    mAppTipsManager.showTips(Config.AppTipsState.STATE_NO_DATA, R.string.tips_kidsrecord_null, false);
                }
            }
        }
    }

    /**
     * @note 处理更新本地数据库
     */
    private class UpdateDbAsyncTask extends AsyncTask<List<Kid>, Void, Void> {

        /**
         * The initializer runs when the task object is built on the calling thread, so the write
         * goes to the helper that was current then, even if onSwitchClasses replaces mDbUtils
         * before doInBackground runs.
         */
        private final KidRecordDbUtils mTaskDbUtils = mDbUtils;

        @Override
        protected Void doInBackground(List<Kid>... params) {
            // execute is called with exactly one list, so params[0] is the whole batch.
            mTaskDbUtils.bulkInsertKids(params[0]);
            return null;
        }
    }

    /**
     * Each tap on the class title builds a new dialog from the current account's classes list.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.title_class) {
                // 班级列表弹窗;
                mClassesListDialog = new ClassesListDialog(mCurrentActivity, AppContext.getInstance().mAccountManager.getCurrentAccount().classes);

                mClassesListDialog.showDialog();
            }

        }
    };

    /**
     * 切换班级的时候刷新数据
     */
    protected void onSwitchClasses() {
        String classesName = AppContext.getInstance().mAccountManager.getCurrentClassesName();
        setClassesName(classesName);

        // The adapter's list is cleared directly, so notifyDataSetChanged is needed to make the
        // view drop the old class's rows.
        mAdapter.kids.clear();
        mAdapter.notifyDataSetChanged();


        // 获取数据库工具类
        mDbUtils = new KidRecordDbUtils();
        // Read through the new helper, replacing the one used before the switch, and done before
        // getRecords so cached rows show while the request is pending.
        List<Kid> kids = mDbUtils.queryAllDatas();
        if (kids != null && kids.size() > 0) {
            //加调数据
            mAdapter.addDatas(kids, -1);

            //内容界面,并且刷新数据
            mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);

        } else {
            //正在加载中，提示用户稍后！
            mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, false);
        }

        getRecords();
    }

    protected void setClassesName(String classesName) {

        // The class name fills the title_classname format string.
        mTitleClassView.setText(getResources().getString(R.string.title_classname, classesName));
    }

    public void clearCache() {

        // Only the on-screen list is emptied; the DB contents and mDbUtils are left as they are.
        mAdapter.kids.clear();
        mAdapter.notifyDataSetChanged();
    }
}
