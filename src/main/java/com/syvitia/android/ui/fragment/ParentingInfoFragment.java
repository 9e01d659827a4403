/*
 * Shows a paged list of issues in a pull-up-to-load list, backed by a local database and a server
 * endpoint. onCreateView builds the list and registers a receiver with the app's DataBroadcast,
 * which onDestroyView unregisters. onActivityCreated then creates the image loader, database
 * helper and adapter and calls updateData, which fills an empty list from the cached first page
 * and starts GetNewIssueTask for the server's newest page. Pulling up starts GetNextPage from the
 * cursor in mApiRequestSmallestId. Both tasks save server pages to the database and move the
 * cursor through setApiRequestSmallestId.
 */
package com.syvitia.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.syvitia.android.AppContext;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.db.jz.Issue;
import com.syvitia.android.db.jz.IssueDbUtils;
import com.syvitia.android.net.handler.IssueHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.adapter.InformationAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class ParentingInfoFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

	private JzDefaultPageUtils mDefaultPageUtils;
	private PullToRefreshListView mInformationLv;
	private InformationAdapter mAdapter;
	private IssueDbUtils mIssueDbUtils;
	private BroadcastReceiver receiver;
	private ImageLoader mImageLoader;
	private List<Issue> datas;
	/**
	 * Cursor for the next page, taken from the last item of the oldest server page or cached
	 * first page shown. It is 0 before either is shown.
	 */
	private AtomicLong mApiRequestSmallestId = new AtomicLong(0);
	
	/**
	 * "cache_clear" empties the adapter and resets the cursor to 0, so paging restarts as if
	 * nothing had been loaded; "update_jz_data" reloads the same way as on creation.
	 */
	DataBroadcast.DataBroadcasterListener mReceiver = new DataBroadcast.DataBroadcasterListener() {
		
		@Override
		public void onReceive(String action, int flag, Bundle data) {
			if (action.equalsIgnoreCase("cache_clear")) {
				Log.i("resume", "--------parenting info----CACHE_CLEAR----");
				mAdapter.clear();
				mApiRequestSmallestId.set(0);
				
			} else if (action.equalsIgnoreCase("update_jz_data")) {
				Log.i("resume", "--------parenting info----UPDATE_JZ----");
				updateData();
			}
		}
	};
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jz_fragment_information, container, false);
		mInformationLv = (PullToRefreshListView) view.findViewById(R.id.jz_lv_information);
		this.mDefaultPageUtils = new JzDefaultPageUtils(getActivity(), view);
		initListView();
		// Registered with the view and unregistered in onDestroyView, so broadcasts reach the
		// fragment only while its view exists.
		receiver =getDataBroadcase().getReceiver(mReceiver);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cache_clear");
		filter.addAction("update_jz_data");
		getDataBroadcase().registerReceiver(receiver, filter);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mImageLoader = new ImageLoader(this.getActivity(), R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		
		mIssueDbUtils = new IssueDbUtils();
		mAdapter = new InformationAdapter(mImageLoader, getActivity());
		// The adapter must exist before updateData runs, since updateData reads and appends to it.
		mInformationLv.getRefreshableView().setAdapter(mAdapter);
		updateData();
	}

	private DataBroadcast getDataBroadcase(){
		return AppContext.getInstance().getBroadcast();
	}
	
	private void initListView() {
		 // Only pulling up at the end of the list is enabled, and each pull requests the page
		 // below the cursor.
		 mInformationLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		PullToRefreshBase.OnRefreshListener<RefreshListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<RefreshListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				new GetNextPage().execute(mApiRequestSmallestId.get());
			}
		};

		mInformationLv.setOnRefreshListener(onRefreshListener);
		mInformationLv.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * Sends only last_id, through the home network manager; an empty return means no response, and
	 * callers then fall back to the database or report no network.
	 */
	private String getIssueFromServer(Long lastIssueId) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("last_id", lastIssueId + "");
		return AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/api/v1704t/cp", params);
	}

	private List<Issue> getIssueFromDB(long lastIssueId) {
		return mIssueDbUtils.queryNextPageIssuesById(lastIssueId);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	public void updateData(){
		// Cached issues fill only an empty list, and they also set the cursor, so a pull made
		// before the server answers still continues below the cached page.
		if(mAdapter.datas.size()==0){
			List<Issue> data = mIssueDbUtils.queryFirstPageIssues();
			mAdapter.appendIssues(data);
			setApiRequestSmallestId(data);
			if(mAdapter.datas.size()==0)
				mDefaultPageUtils.showProgressBar();
		}
		// Asks the server for its newest page with last_id 0, even when cached rows are already
		// shown.
		new GetNewIssueTask().execute(0);
		
	}
	
	/**
	 * A null or empty list leaves the cursor unchanged, so an empty page does not send paging back
	 * to 0. The cursor only moves down, or from 0, so a new first page keeps the pages loaded.
	 */
	private void setApiRequestSmallestId(List<Issue> datas){
		// For example, a cursor of 0 and a page ending at id 120 sets 120, a later page ending at
		// 80 sets 80, and a new first page ending at 120 again leaves 80.
		if(datas != null && datas.size() > 0 && (mApiRequestSmallestId.get() == 0
				|| mApiRequestSmallestId.get() > datas.get(datas.size() - 1).cp_issue_id)){
			mApiRequestSmallestId.set(datas.get(datas.size() - 1).cp_issue_id);
		} 
	}
	
	class GetNewIssueTask extends AsyncTask<Integer, Void, List<Issue>>{
		@Override
		protected List<Issue> doInBackground(Integer... params) {
			List<Issue> data = null;
			String response = getIssueFromServer(params[0].longValue());
			if (!TextUtils.isEmpty(response)) {
				IssueHandler mIssueHandler = new Gson().fromJson(response, IssueHandler.class);
				if (mIssueHandler != null && mIssueHandler.code == 0) {
					// A success code yields an empty list rather than null even when the page has
					// no items, so onPostExecute can tell an empty page from a failed request.
					data = new ArrayList<Issue>();
					// 存储到本地
					if (mIssueHandler.data != null && mIssueHandler.data.size() > 0) {
						mIssueDbUtils.batchInsertIssue(mIssueHandler.data);
						setApiRequestSmallestId(mIssueHandler.data);
						data = mIssueHandler.data;
					}
				}
			}
			return data;
		}
		@Override
		protected void onPostExecute(List<Issue> result) {
			super.onPostExecute(result);
			// Null means no usable response and shows the no-network page. An empty page shows the
			// no-data message only if the list is also empty, and otherwise just hides the default
			// page.
			if(result != null && result.size() > 0){
				mDefaultPageUtils.goneALl();
				mAdapter.appendIssues(result);
			}else if(result == null){
				mDefaultPageUtils.showNoNetWork();
			}else if(mAdapter.datas.size()==0){
				mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
			}else {
				mDefaultPageUtils.goneALl();
			}
		}
	}
	
	class GetNextPage extends AsyncTask<Long, Void, List<Issue>>{
		@Override
		protected List<Issue> doInBackground(Long... params) {
			List<Issue> data = null;
			String response = getIssueFromServer(params[0]);
			// With no response the page comes from the database, below the smallest id the adapter
			// holds; the cursor is not moved on this path.
			if (TextUtils.isEmpty(response)) {
				data = getIssueFromDB(mAdapter.getSmallerIssueId());
			} else {
				IssueHandler mIssueHandler = new Gson().fromJson(response, IssueHandler.class);
				if (mIssueHandler != null && mIssueHandler.code == 0) {
					if (mIssueHandler.data != null && mIssueHandler.data.size() > 0) {
						mIssueDbUtils.batchInsertIssue(mIssueHandler.data);
						setApiRequestSmallestId(mIssueHandler.data);
						data = mIssueHandler.data;
					}
				}
			}
			return data;
		}
		@Override
		protected void onPostExecute(List<Issue> result) {
			super.onPostExecute(result);
			// Any non-null result is appended, even an empty one. Null, as after a failed code or
			// an empty server page, shows the no-data message on an empty list and the no-network
			// page otherwise.
			if(result != null ){
				mAdapter.appendIssues(result);
			}else if(mAdapter.datas.size()==0){
				mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
			}else {
				mDefaultPageUtils.showNoNetWork();
			}
			// Ends the pull indicator whatever the outcome.
			mInformationLv.onRefreshComplete();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getDataBroadcase().unregisterReceiver(receiver);
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}
}
