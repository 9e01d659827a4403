/*
 * Lists chat groups in a ListView, building the items from the local group table. On start it
 * sends a request for the group list and then loads whatever groups are already stored. When a
 * "chat_groups" reply with tag 1048581 and code "e0000" arrives, the groups are written to the
 * database and the list is loaded again. LoadMagicDatasTask rebuilds mMagicDatas from the database
 * in the background and hands it to the adapter on the UI thread, and tapping an item passes it to
 * MagicBoxManager to open the matching screen.
 */
package com.syvitia.android.ui;

import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.MagicItem;
import com.syvitia.android.db.common.GroupDbUtils;
import com.syvitia.android.db.common.Groups;
import com.syvitia.android.manager.MagicBoxManager;
import com.syvitia.android.net.handler.GroupChatSessionHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.MagicBoxAdapter;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class MagicBoxActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView mTitleName;
    private ListView mContentLv;

    private MagicBoxAdapter mAdapter;

    private MagicBoxManager mMagicBoxManager;

    public GroupDbUtils mDbUtils;
    /**
     * Replaced with a new list on each load rather than cleared, so a list already given to the
     * adapter is not altered by this code.
     */
    private List<MagicItem> mMagicDatas;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_magicbox;
    }

    @Override
    protected void initTitle() {
        mTitleName.setText(R.string.title_magicbox);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mMagicBoxManager = MagicBoxManager.getInstance();
        ImageLoader mImageLoader = new ImageLoader(mCurrentActivity, -1);

        mAdapter = new MagicBoxAdapter(mCurrentActivity, mImageLoader);

        mContentLv.setAdapter(mAdapter);
        mContentLv.setOnItemClickListener(this);

        // Created before the request and the load below, because both the reply handler and the
        // background task write or read through it.
        mDbUtils = new GroupDbUtils();
        mMagicDatas = new ArrayList<MagicItem>();

        // The request goes out first, and the stored groups are shown by the task while the reply
        // is still pending.
        getChartGroupDatas();
        new LoadMagicDatasTask().execute();
    }

    @Override
    protected void setBroadcastFilter(IntentFilter intentFilter) {
        intentFilter.addAction("chat_groups");
        intentFilter.addAction("cache_clear");
        intentFilter.addAction("groupchat_refresh");
        intentFilter.addAction("update_groups_session");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void findViewById() {
        mTitleName = (TextView) findViewById(R.id.title_name);
        mContentLv = (ListView) findViewById(R.id.lv_content);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The clicked position is resolved through the adapter, so it follows whatever list the
        // adapter currently holds.
        MagicItem item = (MagicItem) mAdapter.getItem(position);
        mMagicBoxManager.startMagicItemActivity(mCurrentActivity, item);
    }

    @Override
    public void onReceive(String action, int requestTag, Bundle bundle) {
        super.onReceive(action, requestTag, bundle);
        if (action.equals("chat_groups")) {
            // Only the reply carrying tag 1048581 is acted on; the other registered actions reach
            // just the base class handler.
            if (requestTag == 1048581) {
                GroupChatSessionHandler handler = (GroupChatSessionHandler) bundle
                        .get("chat_groups_key");
                // The constant is on the left so a null code simply fails the check.
                if ("e0000".equals(handler.code)) {
                    mDbUtils.branchInsert(handler.data.data);
                    // Reloads from the database after the insert so the list reflects the newly
                    // stored groups.
                    new LoadMagicDatasTask().execute();
                    ToastUtils.showLongToast(mCurrentActivity, "ok ");
                }
            }
        }
    }

    /**
     * 获取数据库数据
     */
    private void getDatasFromDb() {
        // 数据库消息
        mMagicDatas = new ArrayList<MagicItem>();
        // Runs on the background thread inside LoadMagicDatasTask; the rows come back in whatever
        // order queryAllDatas returns them.
        List<Groups> mGroups = mDbUtils.queryAllDatas();
        for (int i = 0; i < mGroups.size(); i++) {
            Groups group = mGroups.get(i);
            MagicItem item = new MagicItem();

            // Only the first item gets a title, so it appears once above the whole group list; the
            // rest keep the MagicItem default.
            if (i == 0) {
                item.title = "\u53ca\u65f6\u6d88\u606f";
            }
            item.iconUrl = group.getAvatar();
            item.itemType = "groups";
            item.name = group.getTitle();
            item.unread = group.getLocal_unread();
            // Keeps the whole Groups row on the item, alongside the copied display fields.
            item.data = group;
            mMagicDatas.add(item);

        }

    }

    /**
     * 加载All群组信息
     */
    private void getChartGroupDatas() {
        // The group list request carries no parameters.
        TreeMap<String, String> params = new TreeMap<String, String>();
        AppContext
                .getInstance()
                .mNetManager
                .sendGetRequest(
                        "chat_groups", params);
    }

    /**
     * Each execute creates a fresh task because an AsyncTask instance can run only once.
     */
    class LoadMagicDatasTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            getDatasFromDb();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, so the adapter is updated only after the
            // background rebuild has finished.
            mAdapter.setMagicItemDatas(mMagicDatas);
        }

    }
}
