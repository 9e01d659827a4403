package com.syvitia.android.addcamera.historyrecord;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.widget.RefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Shows the change log of one camera, whose id comes from the intent extra "camera_id". initData
 * creates an empty LogList and starts a LoadCameraLogListTask, and each pull-up gesture starts
 * another one. Each task shows the shared spinner dialog, fetches the log in the background with a
 * limit of the current size plus 10, and parses the JSON with Gson. On success, onPostExecute
 * replaces the whole contents of LogList and refreshes the adapter. LogList is read by the
 * background step for its size but is changed only in onPostExecute.
 */
public class CameraHistoryRecordActivity extends BaseActivity {

    private ImageButton iback;
    private TextView title_name;
    /**
     * Entries on screen; the same instance is given to the adapter, so it is refilled in place
     * rather than replaced.
     */
    private List<CameraLog> LogList;
    private PullToRefreshListView lv_camera_log;
    private CameraHistoryRecordAdapter mAdapter;
    /**
     * Null or empty makes every load return false without sending a request.
     */
    private String camid = "";
    protected ProgressDialog mInitProgressDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cam_historyrecord;
    }

    @Override
    protected void findViewById() {
        iback = (ImageButton) findViewById(R.id.back);
        iback.setVisibility(View.VISIBLE);
        iback.setOnClickListener(mOnClickListener);
        title_name = (TextView) findViewById(R.id.title_name);
        lv_camera_log=(PullToRefreshListView) findViewById(R.id.lv_camera_log);

        initListView();

        // Created once and shared by every load task; onPreExecute calls isShowing on it without a
        // null check, so it must exist before any task starts.
        if (mInitProgressDialog == null) {
            mInitProgressDialog = new ProgressDialog(mCurrentActivity);
            mInitProgressDialog.setProgressStyle(
                    ProgressDialog.STYLE_SPINNER);
            mInitProgressDialog.requestWindowFeature(
                    Window.FEATURE_NO_TITLE);
            mInitProgressDialog.setCanceledOnTouchOutside(false);
            mInitProgressDialog.setIndeterminate(true);
        }
        mInitProgressDialog.setMessage(getString(R.string.camera_loaddata));
    }

    private void initListView() {
        // Only pull-up is enabled; it drives paging by asking the server for a larger limit on
        // each pull.
        lv_camera_log.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        PullToRefreshBase.OnRefreshListener2<RefreshListView> onRefreshListener2=
                new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                        setPulltoRefreshTime(refreshView);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
                        setPulltoRefreshTime(refreshView);
                        // The new task computes its limit from LogList's size when it runs, so it
                        // asks for everything shown plus 10 more.
                        new LoadCameraLogListTask().execute();
                    }
                };

        lv_camera_log.setOnRefreshListener(onRefreshListener2);
    }

    @Override
    protected void initTitle() {
        title_name.setText(R.string.signin_setting_historydata);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // May be null if the extra is absent; doInBackground then reports failure.
        camid=intent.getStringExtra("camera_id");

        LogList = new ArrayList<CameraLog>();
        new LoadCameraLogListTask().execute();
    }

    /**
     * Creates the adapter on the first successful load; later calls hand it the same list again
     * and notify it, so the ListView redraws after LogList was refilled.
     */
    private void showListView() {
        if (LogList != null) {
            if(mAdapter != null) {
                mAdapter.UpdateListView(LogList);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new CameraHistoryRecordAdapter(CameraHistoryRecordActivity.this, LogList);
                lv_camera_log.setAdapter(mAdapter);
            }
        }
    }

    @Override
    protected void setBroadcastFilter(IntentFilter filter) {

    }

    @Override
    protected boolean registerReceiver() {
        return false;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.back:
                    CameraHistoryRecordActivity.this.finish();
                    break;
            }
        }
    };

    private void setPulltoRefreshTime(PullToRefreshBase<RefreshListView> refreshView) {
        // Formats the current moment with abbreviated date and time for the refresh header's
        // last-updated label.
        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    /**
     * One page load: spinner on, HTTP GET and parse off the UI thread, then the list update and
     * the end of the refresh animation on the UI thread.
     */
    class LoadCameraLogListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Parsed entries are collected here in the background and copied into LogList only in
         * onPostExecute, so the adapter's list changes only on the UI thread.
         */
        private final List<CameraLog> mFetched = new ArrayList<CameraLog>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!mInitProgressDialog.isShowing()) {
                mInitProgressDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            if(camid != null && camid.length() > 0) {
                // With 25 entries already listed the limit sent is "35", and the reply holds up to
                // 35 entries that then replace all 25.
                TreeMap<String, String> params_data = new TreeMap<>();
                // Each pull-up requests 10 more entries than are already shown
                params_data.put("limit",String.valueOf(LogList.size()+10));
                String url = "/CameraService/v1/cameras/modify_log/" + camid;
                String result =
                        AppContext.getInstance().mHomeNetManager.sendHttpGetRequest(url,params_data);
                // A null or empty response counts as failure.
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    CameraHistoryHandler vh;
                    try {
                        // Malformed JSON is caught here and turns into a false result instead of
                        // an exception on the background thread.
                        vh = gson.fromJson(result, CameraHistoryHandler.class);
                    } catch (JsonSyntaxException e) {
                        return false;
                    }
                    // Success needs code 0 and a non-null data list; any other reply leaves the
                    // shown list as it was, while an empty data list succeeds and clears the list.
                    if(vh != null && vh.code == 0 && vh.data != null) {
                        mFetched.addAll(vh.data);
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Exceptions from dismiss are swallowed so onRefreshComplete and the list update below
            // still run.
            try {
                if (mInitProgressDialog != null && mInitProgressDialog.isShowing()) {
                    mInitProgressDialog.dismiss();
                }
            } catch (IllegalArgumentException ie) {
            } catch (Exception e) {
            }
            // Ends the pull-up animation whether or not the load succeeded.
            lv_camera_log.onRefreshComplete();
            if (result) {
                // Cleared before adding because each reply already contains every entry up to the
                // new limit; appending would list entries twice.
                LogList.clear();
                LogList.addAll(mFetched);
                showListView();
            }
        }
    }
}
