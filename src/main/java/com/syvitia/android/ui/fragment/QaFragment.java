/*
 * Shows one question-and-answer list tab, either the newest posts or the signed-in teacher's own
 * posts, chosen by the fragment tag. initData picks the type and local database from the tag,
 * fills the adapter from cached rows, then runs GetNewQaTask for a fresh first page. Pulling from
 * the end runs GetNextPageQaTask with the paging cursor mApiRequestSmallestId, which both tasks
 * update from their worker threads. Every page fetched is stamped with this tab's type, stored in
 * the database and appended to the adapter; broadcasts can clear the list or ask for a reload.
 */
package com.syvitia.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.Qa;
import com.syvitia.android.db.jz.QaDbUtils;
import com.syvitia.android.net.handler.QaHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.QaDetailActivity;
import com.syvitia.android.ui.adapter.QaFragmentAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class QaFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener  {

    private PullToRefreshListView mQaContentLv;
    /**
     * Paging cursor sent as last_id when the list is pulled from the end; it holds the post id of
     * the last item of the oldest page loaded.
     */
    private AtomicLong mApiRequestSmallestId = new AtomicLong(0);
    private QaDbUtils mDbUtils;
    private QaFragmentAdapter mAdapter;
    /**
     * Selects the teacher_id query value: 0 sends an empty id (newest tab), 1 sends the account
     * UUID (mine tab).
     */
    private int owned = 0;
    private JzDefaultPageUtils mDefaultPageUtils;
    private Button mSearchBtn;

    private String mCurrentTabsTag;

    private String mCurrentType = "";

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateData() {
        // Cached rows are shown only when the list is empty, so a reload does not add the first
        // page twice; the progress bar appears only if the cache is empty too.
        if (mAdapter.getCount() == 0) {
            mAdapter.appendQas(mDbUtils.queryFirstPageQa());
            mAdapter.notifyDataSetChanged();
            if (mAdapter.getCount() == 0) {
                mDefaultPageUtils.showProgressBar();
            }
        }
        // Always asks the server for the first page (last_id 0), even when cached rows are already
        // shown.
        new GetNewQaTask().execute(0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jz_fragment_qa;
    }

    @Override
    protected void findViewById(View viewcontainer) {
        // initData later uses the list view found here, so this must run before initData.
        mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
        mQaContentLv = (PullToRefreshListView) viewcontainer.findViewById(R.id.jz_lv_qa_content);
        mSearchBtn = (Button) viewcontainer.findViewById(R.id.jz_bt_search);
        mSearchBtn.setOnClickListener(this);
        initListView();
    }

    @Override
    protected void initTitle() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Must come first, since the adapter and updateData both need mCurrentType and mDbUtils.
        initFragmentByTag();
        mAdapter = new QaFragmentAdapter(mImageLoader, mCurrentActivity, mCurrentType);
        mQaContentLv.setAdapter(mAdapter);
        mQaContentLv.setOnItemClickListener(this);
        updateData();
    }

    /**
     * Tags are compared ignoring case, and they must match the tab tags QaTabsFragment registers.
     */
    private void initFragmentByTag() {
        //根据不同的tag设置类型和数据库
        mCurrentTabsTag = getTag();
        if ("tag_new".equalsIgnoreCase(mCurrentTabsTag)) {
            mCurrentType = "type_newest";
            mDbUtils = new QaDbUtils("type_newest");
            owned = 0;
        } else if ("tag_mine".equalsIgnoreCase(mCurrentTabsTag)) {
            mCurrentType = "type_my";
            mDbUtils = new QaDbUtils("type_my");
            owned = 1;
        }
    }

    private void initListView() {
        mQaContentLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                // The long cursor is narrowed to int for the task's parameter before it becomes
                // last_id.
                new GetNextPageQaTask().execute((int) mApiRequestSmallestId.get());
            }

        };
        mQaContentLv.setOnRefreshListener(onRefreshListener);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        filter.addAction("cache_clear");
        filter.addAction("update_jz_data");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    public void onReceive(String action, int type, Bundle bundle) {
        super.onReceive(action, type, bundle);

        // Resetting the cursor to 0 lets the next GetNewQaTask set it again from its first page.
        if ("cache_clear".equalsIgnoreCase(action)) {
            mAdapter.clear();
            mApiRequestSmallestId.set(0);
        } else if ("update_jz_data".equalsIgnoreCase(action)) {
            updateData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of adapter indices, so position 1 maps to adapter item 0.
        Qa qa = (Qa) mAdapter.getItem(position - 1);
        Intent intent = new Intent(mCurrentActivity, QaDetailActivity.class);
        intent.putExtra("qa_id", qa.getQa_post_id().intValue());
        UIUtils.startActivityWrapper(mCurrentActivity, intent);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Loads the first page from the server, returning null on no response, a parse error or a
     * nonzero code, and an empty list when the code is 0 with no data, so onPostExecute can tell a
     * network problem from an empty result.
     */
    class GetNewQaTask extends AsyncTask<Integer, Void, List<Qa>> {

        @Override
        protected List<Qa> doInBackground(Integer... params) {
            List<Qa> list = null;
            TreeMap<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("last_id", params[0] + "");
            String uuid = "";
            // The newest tab filters by no teacher; the mine tab sends the current account's UUID.
            if (owned == 0) {
                uuid = "";
            } else if (owned == 1) {
                uuid = AppContext.getInstance().mAccountManager.getUUid() + "";
            }

            paramsMap.put("teacher_id", uuid);
            String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/api/v1704t/qa", paramsMap);

            QaHandler handler = null;

            if (!TextUtils.isEmpty(result)) {
                try {
                    handler = new Gson().fromJson(result, QaHandler.class);
                } catch (Exception e) {
                    // A response that cannot be parsed is treated like a failed request.
                    return list;
                }
                // Items are stamped and stored before they are returned, so the database holds
                // what the adapter shows.
                if (handler != null && handler.code == 0 && handler.data != null && handler.data.size() > 0) {
                    resetQaType(mCurrentType, handler.data);
                    mDbUtils.bulkInsert(handler.data);
                    long id = handler.data.get(handler.data.size() - 1).getQa_post_id();
                    // The cursor only moves down here, or from 0, so pages already loaded are not
                    // asked for again: at 95 it stays 95 when the last id is 120.
                    if (mApiRequestSmallestId.get() == 0 || mApiRequestSmallestId.get() > id) mApiRequestSmallestId.set(id);
                    list = handler.data;
                } else if (handler != null && handler.code == 0) {
                    list = new ArrayList<Qa>();
                }
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<Qa> result) {
            super.onPostExecute(result);

            // A non-empty page is appended; null shows the no-network page; an empty page shows
            // the no-data message only when the adapter also has nothing.
            if (result != null && result.size() > 0) {
                mDefaultPageUtils.goneALl();
                mAdapter.appendQas(result);
                mAdapter.notifyDataSetChanged();
            } else if (result == null) {
                mDefaultPageUtils.showNoNetWork();
            } else if (0 == mAdapter.datas.size()) {
                mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
            } else {
                mDefaultPageUtils.goneALl();
            }
        }
    }

    /**
     * Loads the page after the cursor, returning the items only when the code is 0 and data is
     * non-empty, and null in every other case.
     */
    class GetNextPageQaTask extends AsyncTask<Integer, Void, List<Qa>> {

        @Override
        protected List<Qa> doInBackground(Integer... params) {
            TreeMap<String, String> paramsMap = new TreeMap<String, String>();
            paramsMap.put("last_id", params[0] + "");
            String uuid = "";
            if (owned == 0) {
                uuid = "";
            } else if (owned == 1) {
                uuid = AppContext.getInstance().mAccountManager.getUUid() + "";
            }

            paramsMap.put("teacher_id", uuid);
            String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/api/v1704t/qa", paramsMap);

            if (!TextUtils.isEmpty(result)) {
                QaHandler handler;
                try {
                    handler = new Gson().fromJson(result, QaHandler.class);
                } catch (Exception e) {
                    return null;
                }
                if (handler != null && handler.code == 0 && handler.data != null && handler.data.size() > 0) {
                    resetQaType(mCurrentType, handler.data);
                    mDbUtils.bulkInsert(handler.data);
                    // Unlike the first-page task, this always moves the cursor to the last item of
                    // the page just loaded, so the next pull continues from there.
                    mApiRequestSmallestId.set(handler.data.get(handler.data.size() - 1).getQa_post_id());
                    return handler.data;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Qa> result) {
            super.onPostExecute(result);

            // Called first so the pull indicator stops whatever the outcome.
            mQaContentLv.onRefreshComplete();

            if (result != null && result.size() > 0) {
                mDefaultPageUtils.goneALl();
                mAdapter.appendQas(result);
                mAdapter.notifyDataSetChanged();
            } else {
                // When the server gives nothing, rows the database returns for the adapter's
                // smallest post id are appended instead, and the no-network page is shown.
                mAdapter.appendQas(mDbUtils.queryQasId(mAdapter.getSmallerQaPostId(), false));
                mDefaultPageUtils.showNoNetWork();
            }
        }
    }

    /**
     * 将QA的类型设置为type
     *
     * @param type
     * @param datas
     */
    public void resetQaType(String type, List<Qa> datas) {
        // Each item is given the type in place, so the same objects are stored and later appended
        // with this tab's type.
        if (datas != null && datas.size() > 0) {
            for (Qa qa : datas) {
                qa.setType(type);
            }
        }
    }
}
