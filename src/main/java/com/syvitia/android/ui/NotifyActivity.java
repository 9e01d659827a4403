/*
 * Shows a list of notices that is filled first from a local database and then topped up by
 * "messages" server requests whose replies come back as broadcasts. On start the adapter takes the
 * latest cached rows. Each resume runs GetDataTask, which puts newer database rows at the top and
 * then asks the server for anything newer. Pulling up runs GetNextPageTask, which pages older rows
 * from the database and asks the server for older notices only when the database has none left.
 * The tasks' pre and post steps and onReceive all change mAdapter.notices and share
 * mNoticeDbUtils; switching class or clearing the cache resets the list to one entry built by the
 * adapter.
 */
package com.syvitia.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.Comment;
import com.syvitia.android.db.common.Notice;
import com.syvitia.android.db.common.NoticeDbUtils;
import com.syvitia.android.homework.HomeWorkListActivity;
import com.syvitia.android.manager.AppTipsManager;
import com.syvitia.android.net.handler.MessageRrefreshHanlder;
import com.syvitia.android.net.handler.NotifyHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.service.RefreshMessageService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.NotifyAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.syvitia.android.web.weidian.WeiDianWebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class NotifyActivity extends BaseActivity implements
        ImageLoader.ImageLoaderProvider, AdapterView.OnItemClickListener, View.OnClickListener {


    private View mTitleBar;

    /**
     * 默认图片
     */
    private View mDefaultPage;
    /**
     * 提示对象管理
     * */
    private AppTipsManager mAppTipsManager;
    private PullToRefreshListView mPTRListview;

    public ImageLoader mImageLoader;

    private NotifyAdapter mAdapter;
    private View mGaoToJz;
    private List<Notice> notices;
    private NoticeDbUtils mNoticeDbUtils;
    /**
     * Set by the first back press and cleared by a delayed runnable two seconds later; a second
     * press while it is set really leaves the screen.
     */
    private boolean doubleBackToExitPressedOnce;
    private Dialog SendTypedialog;
    private boolean isRequestNew = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify;
    }

    @Override
    protected void findViewById() {
        super.findViewById();

        mPTRListview = (PullToRefreshListView) findViewById(R.id.lv_notify);
        mTitleBar = findViewById(R.id.title_bar);

        mDefaultPage = findViewById(R.id.default_page);

        // The title-bar send button takes the camera_release text and opens the publish-type
        // dialog through onClick.
        Button sendNoticeBtn = (Button) findViewById(R.id.send_notice);
        sendNoticeBtn.setText(R.string.camera_release);

        sendNoticeBtn.setVisibility(View.VISIBLE);
        sendNoticeBtn.setOnClickListener(this);

        // 到达精准按钮
        mGaoToJz = (ImageButton) findViewById(R.id.jingzhun);
        mGaoToJz.setVisibility(View.VISIBLE);
        mGaoToJz.setOnClickListener(this);

        // Runs here, so the pull-up listener is set before initData attaches the adapter.
        initListView();

    }

    @Override
    protected void initTitle() {
        ((TextView)mTitleBar.findViewById(R.id.title_name)).setText(R.string.title_notify);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mNoticeDbUtils = new NoticeDbUtils();
        mImageLoader = new ImageLoader(mCurrentActivity, -1);
        mImageLoader.setFadeInImage(true);

        mAdapter = new NotifyAdapter(mCurrentActivity, mImageLoader);

        // 提示类
        mAppTipsManager = new AppTipsManager(mCurrentActivity);
        mAppTipsManager.init(mDefaultPage);

        // Cached notices are shown at once so the screen is not empty while the network request is
        // pending; the loading tip is shown only when the cache is empty.
        List<Notice> cacheNotices = mNoticeDbUtils.queryLatestNotice();

        if (cacheNotices.size() != 0) {
            mAdapter.notices.addAll(cacheNotices);

        } else {

            mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, false);

        }

        mPTRListview.getRefreshableView().setAdapter(mAdapter);


    }

    private void initListView() {

        // Only pull-up is enabled, and pull-up is the gesture that loads the next, older page.
        mPTRListview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        PullToRefreshBase.OnRefreshListener2<RefreshListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                setPulltoRefreshTime(refreshView);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                setPulltoRefreshTime(refreshView);
                // Each pull-up starts a new task, which reads the last shown id on the UI thread
                // before it queries the database.
                new GetNextPageTask().execute();
            }
        };
        mPTRListview.setOnRefreshListener(onRefreshListener2);
        mPTRListview.setOnItemClickListener(this);
    }

    /**
     * Labels the refresh header with the current date and time in abbreviated form, e.g. a short
     * month name and clock time.
     */
    private void setPulltoRefreshTime(PullToRefreshBase<RefreshListView> refreshView) {
        String label = DateUtils.formatDateTime(getApplicationContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {
        // These five actions are the ones onReceive tells apart; any other action that reaches it
        // is treated as a network error.
        filter.addAction("notice");
        filter.addAction("switch_classes");
        filter.addAction("message_refresh");
        filter.addAction("message_refresh_discuss");
        filter.addAction("cache_clear");
    }

    @Override
    protected boolean registerReceiver() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A non-empty adapter hides the tips at once; an empty one shows the loading tip until a
        // reply arrives.
        if (mAdapter.getCount() > 0) {
            // 数据大于0
            mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
        } else {
            mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, true);
        }

        // 启动发请求刷新消息列表的服务
        final Intent intent = new Intent(mCurrentActivity, RefreshMessageService.class);
        // The refresh service and GetDataTask are started on every resume, so coming back to the
        // screen always re-reads the database and sends a new "messages" request.
        startService(intent);

        new GetDataTask().execute();

        AppContext.getInstance();
        System.out.println("hahahah");
        System.out.println("hahahah");

    }

    @Override
    public void onReceive(String action, int errno, Bundle policy) {
        super.onReceive(action, errno, policy);
        // Any broadcast ends the pull-to-refresh spinner, including one that only carries read or
        // discuss counts.
        mPTRListview.onRefreshComplete();

        if (action.equals("notice") && errno != 1048580) {
            NotifyHandler handler = (NotifyHandler) policy.get("notify");
            List<Notice> datas = handler.data;
            // A NOTIFY_NEW reply is a top-up: on code e0000 with rows, they are saved to the
            // database first and then put at index 0, so a later GetDataTask finds them by id.
            if (errno == Config.RequestAction.NOTIFY_NEW) {
                if (handler.code.equals("e0000")) {
                    if (datas != null && datas.size() > 0) {
                        // 插入数据库数据，更新列表
                        mNoticeDbUtils.insertNotices(datas);

                        mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
                        mAdapter.addData(datas, 0);
                        mAdapter.notifyDataSetChanged();
                    } else {

                        if (mAdapter.getCount() > 1) {
                            mAppTipsManager.showTips(Config.AppTipsState.STATE_NO_DATA, R.string.tips_data_null, true);
                        } else {
                            mAppTipsManager.showTips(Config.AppTipsState.STATE_NO_DATA, R.string.tips_data_null, true);
                        }
                    }
                } else {

                    if (mAdapter.getCount() > 1) {
                        mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);

                    } else {
                        mAppTipsManager.showTips(Config.AppTipsState.STATE_SERVIER_ERROR, R.string.tips_server_error, true);

                    }
                }
            }
            // A NOTIFY_OLD reply answers a pull-up that found no older rows locally; its rows are
            // saved and appended at the end, and an empty list is also accepted without a tip.
            if (errno == Config.RequestAction.NOTIFY_OLD
                    && errno == Config.RequestAction.NOTIFY_OLD) {
                if (handler.code.equals("e0000")) {
                    if (datas != null) {
                        mNoticeDbUtils.insertNotices(datas);

                        mAdapter.addData(datas, -1);

                        mAdapter.notifyDataSetChanged();

                    }
                } else {
                    ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
                }
            }

        } else if (action.equalsIgnoreCase("switch_classes")) {
            onSwitchClasses();

        } else if (action.equals("message_refresh")) {
            // Read and discuss counts are merged into the notices already shown; nothing is added
            // or removed.
            MessageRrefreshHanlder handler = (MessageRrefreshHanlder) policy.getSerializable("message_refresh");
            if (handler != null) {
                mAdapter.refreshMessageReadsAndDiscusses(handler.data);
            }

        } else if (action.equalsIgnoreCase("message_refresh_discuss")) {
            //新评论
            Comment comment = (Comment) policy.getSerializable("message_refresh_discuss");

            if (comment != null) {
                mAdapter.refreshMessageDiscusses(comment);
            }

        } else if (action.equalsIgnoreCase("cache_clear")) {

            clearCache();

        } else {
            if (mAdapter.getCount() > 1) {
                mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR, R.string.tips_network_error, true);

            } else {
                mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR, R.string.tips_network_error, true);

            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // List position 1 opens the web page; any other position maps to adapter index position
        // minus one, so position 2 gives item 1.
        if (position == 1) {
            Intent intent = new Intent(NotifyActivity.this, WeiDianWebActivity.class);
            startActivity(intent);
        } else {
            Notice notice = mAdapter.getItem(position - 1);
            Intent intent = new Intent(NotifyActivity.this, NotifyDetailActivity.class);
            intent.putExtra("notice_id", notice.getG_message_id());
            intent.putExtra("notice_url", notice.getUrl());

            System.out.println(notice.getUrl());
            intent.putExtra("isNotification", false);

            startActivity(intent);

        }

    }

    /**
     * Loads notices newer than any shown from the database, then asks the server for notices newer
     * than the newest stored one.
     */
    class GetDataTask extends AsyncTask<Void, Void, List<Notice>> {

        private long mFromId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread so the adapter is read before the background query starts.
            mFromId = mAdapter.getCount() > 1 ? getMaxShownId() : 0L;
        }

        @Override
        protected List<Notice> doInBackground(Void... params) {
            List<Notice> noticesTmp = null;

            // Reads from the database only the notices whose id is greater than the highest id
            // shown, and uses 0 when the list holds no more than one entry. These rows are
            // then put at the top.
            noticesTmp = mNoticeDbUtils.queryNoticesGtMessageId(mFromId);

            return noticesTmp;
        }

        @Override
        protected void onPostExecute(List<Notice> result) {
            super.onPostExecute(result);

            // Only after the local rows are placed is the server asked, using the database maximum
            // rather than the shown maximum, so stored rows not yet shown are not fetched twice.
            mAdapter.addData(result, 0);
            mAdapter.notifyDataSetChanged();
            getNotice(mNoticeDbUtils.getMaxNoticeId(), Config.RequestAction.NOTIFY_NEW);
        }

    }

    /**
     * Loads the page below the last shown notice, first from the database and then from the
     * server.
     */
    class GetNextPageTask extends AsyncTask<Void, Void, List<Notice>> {

        private boolean mHasLast;
        private long mLastId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With one entry or none, mHasLast stays false, doInBackground returns null and
            // onPostExecute only ends the refresh.
            if (mAdapter.notices != null && mAdapter.getCount() > 1) {
                // The last adapter entry holds the smallest id shown; e.g. ids 90, 80, 70 give
                // mLastId 70 and a query for ids below 70.
                mLastId = mAdapter.notices.get(mAdapter.getCount() - 1).getG_message_id();
                mHasLast = true;
            }
        }

        @Override
        protected List<Notice> doInBackground(Void... params) {
            List<Notice> noticesTmp = null;

            if (mHasLast) {
                long message_id = mLastId;
                noticesTmp = getDatasFromDB(message_id);

            }

            return noticesTmp;
        }

        @Override
        protected void onPostExecute(List<Notice> result) {
            super.onPostExecute(result);

            mPTRListview.onRefreshComplete();

            if (result != null) {
                if (result.size() > 0) {
                    mAdapter.addData(result, -1);

                    mAdapter.notifyDataSetChanged();

                } else {
                    // An empty database page falls back to a NOTIFY_OLD request for the same last
                    // id; its reply is stored and appended in onReceive.
                    getNotice(mAdapter.notices.get(mAdapter.getCount() - 1).getG_message_id(),
                            Config.RequestAction.NOTIFY_OLD);
                }
            }

        }
    }

    @Override
    public ImageLoader getImageLoaderInstance() {
        return mImageLoader;

    }

    /**
     * Scans every shown notice because the order of the list is not relied on; null ids are
     * skipped, and the result is 0 when no id is positive.
     */
    private long getMaxShownId() {
        long max = 0L;
        for (Notice n : mAdapter.notices) {
            Long id = n.getG_message_id();
            if (id != null && id.longValue() > max) {
                max = id.longValue();
            }
        }
        return max;
    }

    /**
     * Returns the stored notices whose id is below message_id; GetNextPageTask appends them to the
     * end of the list.
     */
    private List<Notice> getDatasFromDB(long message_id) {

        return mNoticeDbUtils.queryByIdLess(
                message_id);
    }

    /**
     * Sends a "messages" GET whose single parameter is "new" or "old" with the id as a decimal
     * string; errno is passed to the network manager as the action code that onReceive compares
     * with NOTIFY_NEW and NOTIFY_OLD. Any other code sends an empty parameter map.
     */
    private void getNotice(long g_message_id, int errno) {
        TreeMap<String, String> params = new TreeMap<String, String>();

        if (errno == Config.RequestAction.NOTIFY_NEW) {
            params.put("new", new StringBuilder().append(g_message_id).toString());
        } else if (errno == Config.RequestAction.NOTIFY_OLD) {
            params.put("old", new StringBuilder().append(g_message_id).toString());
        }

        AppContext.getInstance().mNetManager
                .sendGetRequest("messages", params, errno);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_notice) {
            showClickDialog();

        } else if (id == R.id.jingzhun) {
            final Intent intentjz = new Intent(mCurrentActivity,
                    MainTabsFragmentActivity.class);
            intentjz.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UIUtils.startActivityWrapper(mCurrentActivity, intentjz);
        }
    }

    @Override
    protected void onSwitchClasses() {
        // The list is rebuilt from the database because the shown notices belong to the previous
        // class.
        super.onSwitchClasses();
        setClassesName(AppContext.getInstance().mAccountManager.getCurrentClassesName());

        mAdapter.notices.clear();

        // The list is reset to the single entry built by setWebData, which is why the checks
        // elsewhere treat a count above one as having notices.
        mAdapter.notices.add(mAdapter.setWebData());
        // A fresh NoticeDbUtils is made for the new class before the cache is read and the newest
        // id is sent to the server.
        mNoticeDbUtils = new NoticeDbUtils();
        List<Notice> cacheNotices = mNoticeDbUtils.queryLatestNotice();
        if (cacheNotices.size() != 0) {
            mAdapter.notices.addAll(cacheNotices);

            mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);

        } else {

            mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, false);

        }

        mAdapter.notifyDataSetChanged();
        getNotice(mNoticeDbUtils.getMaxNoticeId(), Config.RequestAction.NOTIFY_NEW);

    }

    @Override
    public void clearCache() {
        super.clearCache();

        // Only the shown list is reset here; the same first entry is put back as after a class
        // switch.
        mAdapter.notices.clear();
        mAdapter.notices.add(mAdapter.setWebData());

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            ToastUtils.showShortToast(
                    mCurrentActivity,
                    R.string.jz_twitcexit_app

            );

            // The handler runs on the UI thread, so the flag is read and reset on the same thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;

                }
            }, 2000);
        }

    }

    private void showClickDialog() {

        // A new dialog is built on each click and kept in SendTypedialog so the item listener can
        // dismiss it.
        SendTypedialog = new Dialog(NotifyActivity.this,
                R.style.DaYanNotificationDialog);
        SendTypedialog.setContentView(R.layout.dialog_choose_publishtype);

        ListView lv_school_list = (ListView) SendTypedialog
                .findViewById(R.id.lv_publish_type_list);
        final List<String> names = new ArrayList<String>();
        // The order of these names must match the positions tested below: 0 opens
        // SendNoticeActivity and 1 opens HomeWorkListActivity.
        names.add("发布通知");
        names.add("家庭作业");

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.list_item, names);
        lv_school_list.setAdapter(adapter);

        lv_school_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The dialog is dismissed before the next screen starts, so it is not left showing
                // when the user returns.
                SendTypedialog.dismiss();

                if (position == 0) {
                    Intent intent = new Intent(mCurrentActivity, SendNoticeActivity.class);
                    NotifyActivity.this.startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(mCurrentActivity, HomeWorkListActivity.class);
                    NotifyActivity.this.startActivity(intent);

                }

            }
        });

        SendTypedialog.show();

    }
}
