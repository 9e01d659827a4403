/*
 * Shows one category of homework items in a pull-up-to-load list, fed from a local database cache
 * and a paged server endpoint. The fragment's tag is the category, used both as the server's
 * category parameter and as the database filter. On resume the cached first page fills an empty
 * list, then GetNewHomeworkTask asks the server for the newest page with last_id 0. Pulling up
 * runs GetNextPageTask from the id cursor in mApiRequestSmallestId. Both tasks store server
 * results in the database before the adapter gets them on the UI thread, and broadcasts can clear
 * the list or update one item.
 */
package com.syvitia.android.ui.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.syvitia.android.AppContext;
import com.syvitia.android.db.jz.Homework;
import com.syvitia.android.db.jz.HomeworkDbUtils;
import com.syvitia.android.main.CaihongMainTabsActivity;
import com.syvitia.android.net.handler.HomeworkHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.HomeworkArticleDetailActivity;
import com.syvitia.android.ui.adapter.HomeWorkAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.syvitia.android.utils.UIUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

public class HomeWorkFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private HomeWorkAdapter mAdapter;
	private HomeworkDbUtils mHomeworkDbutils;
	private JzDefaultPageUtils mDefaultPageUtils;
	private PullToRefreshListView mHomeworkLv;
	private String mCuttentHomeworkType="爱生活";
	/**
	 * Paging cursor holding the id of the last item of the latest received page; it is read as an
	 * int for the next request and stays 0 until a server page arrives. It is atomic because
	 * GetNextPageTask writes it from a background thread.
	 */
	private AtomicLong mApiRequestSmallestId = new AtomicLong(0);
	@Override
	protected int getLayoutId() {
		return R.layout.jz_fragment_homework;
	}

	@Override
	protected void findViewById(View viewcontainer) {
		this.mDefaultPageUtils = new JzDefaultPageUtils(mCurrentActivity, viewcontainer);
		mHomeworkLv = (PullToRefreshListView) viewcontainer.findViewById(R.id.jz_lv_homework);
	}

	@Override
	protected void initTitle() {

	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The tag given when the fragment was added replaces the default, so each tab's instance
		// loads its own category.
		mCuttentHomeworkType = getTag();
		mAdapter = new HomeWorkAdapter(mCurrentActivity, mImageLoader);
		mHomeworkDbutils = new HomeworkDbUtils();
		mHomeworkLv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener=
				new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RefreshListView> refreshView) {
				new GetNextPageTask().execute(mApiRequestSmallestId.intValue());
			}
		};
		mHomeworkLv.setOnRefreshListener(refreshListener);
		
		mHomeworkLv.setOnItemClickListener(this);
		mHomeworkLv.setAdapter(mAdapter);
	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cached rows are added only to an empty list, so resuming does not append the cached page
		// again; the spinner shows only if the cache was empty too.
		if(mAdapter.datas.size()==0){
			mAdapter.appendHomeWorks(mHomeworkDbutils.queryFirstPageHomeworksByCategory(mCuttentHomeworkType));
			if(mAdapter.datas.size()==0)
				mDefaultPageUtils.showProgressBar();
		}
		// Runs on every resume with last_id 0, asking for the server's newest page regardless of
		// the cursor.
		new GetNewHomeworkTask().execute(0);
		
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("cache_clear");
		filter.addAction("refresh_homework");
	}

	@Override
	public void onReceive(String action, int resultCode, Bundle bundle) {
		super.onReceive(action, resultCode, bundle);
		if ("cache_clear".equalsIgnoreCase(action)) {
			mAdapter.clear();
		}else if("refresh_homework".equalsIgnoreCase(action)){
			// The sender puts the changed item under "pv_homework", and the adapter updates its
			// matching entry from it.
			Homework homework = (Homework) bundle.getSerializable("pv_homework");
			mAdapter.refreshHomeworkAttend(homework);
		}

	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions are one ahead of adapter indices, so position 1 opens adapter item 0.
		Homework mHomework = (Homework) mAdapter.getItem(position - 1);
		Intent intent = new Intent(mCurrentActivity, HomeworkArticleDetailActivity.class);
		intent.putExtra("homework", mHomework);
		UIUtils.startActivityWrapper(mCurrentActivity, intent);
	}

	class GetNewHomeworkTask extends AsyncTask<Integer, Void, List<Homework>> {

		@Override
		protected List<Homework> doInBackground(Integer... params) {
			List<Homework> data = null;
			String response = getHomeworkFromServer(params[0]);
			// An empty response, a failed code or an empty page all leave data null; the codes
			// "e1000" and "e1006" also raise app-wide broadcasts.
			if (!TextUtils.isEmpty(response)) {
				HomeworkHandler mHomeworkHandler = new Gson().fromJson(response,HomeworkHandler.class);
				if (mHomeworkHandler != null && "e0000".equals(mHomeworkHandler.code)) {
					if (mHomeworkHandler.data != null && mHomeworkHandler.data.size() > 0) {
						mHomeworkDbutils.batchInertHomework(mHomeworkHandler.data);
						data = mHomeworkHandler.data;
					}
				} else if (mHomeworkHandler != null) {
					if ("e1000".equals(mHomeworkHandler.code)) {
						AppContext.getInstance().sendBroadcast("signature_error",
								1048580, null);
					} else if ("e1006".equalsIgnoreCase(mHomeworkHandler.code)) {
						AppContext.getInstance().sendBroadcast("permission_denied",
								1048580, null);;
					}
				}
			}
			return data;
		}
		@Override
		protected void onPostExecute(List<Homework> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				mDefaultPageUtils.goneALl();
				mAdapter.appendHomeWorks(result);
				mAdapter.notifyDataSetChanged();
				// A page ending with id 120 makes the next pull request last_id 120.
				mApiRequestSmallestId.set(result.get(result.size()-1).cp_esr_homework_id);
			} else {
				// With nothing new, an empty list gets the no-data message, while a list that
				// already has items gets the no-network page.
				if (mAdapter.datas.size() == 0) {
					mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
				} else {
					mDefaultPageUtils.showNoNetWork();
				}
			}
			mHomeworkLv.onRefreshComplete();
		}

		

	}
	
	/**
	 * Builds one page request: TreeMap keeps the parameters in key order, and last_id is the
	 * cursor, or 0 for the newest page. An empty returned string is treated by callers as no
	 * response.
	 */
	public String getHomeworkFromServer(int lastHomeworkId){
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("type", "esr_homework");
		params.put("last_id", lastHomeworkId + "");
		params.put("category", mCuttentHomeworkType);
		return AppContext.getInstance().mNetManager.sendHttpGetRequest("/api/v1704t/cp", params);
	}

	 class GetNextPageTask extends AsyncTask<Integer, Void, List<Homework>>{
		@Override
		protected List<Homework> doInBackground(Integer... params) {
			String response = getHomeworkFromServer(params[0]);
			List<Homework> data = null;
			if (!TextUtils.isEmpty(response)) {
				HomeworkHandler mHomeworkHandler = new Gson().fromJson(response, HomeworkHandler.class);
				if (mHomeworkHandler != null && "e0000".equals(mHomeworkHandler.code)) {
					if (mHomeworkHandler.data != null && mHomeworkHandler.data.size() > 0) {
						mHomeworkDbutils.batchInertHomework(mHomeworkHandler.data);
						// The cursor moves here, before onPostExecute, so the next pull continues
						// after this page.
						mApiRequestSmallestId.set(mHomeworkHandler.data.get(mHomeworkHandler.data.size()-1).cp_esr_homework_id);
						data = mHomeworkHandler.data;
					}
				}
			}else {
				// With no response the page comes from the local cache, below the smallest id the
				// adapter holds and in this category; the cursor is not moved on this path.
				data = mHomeworkDbutils.queryHomeworkById(mAdapter.getSmallerHomeworkId().intValue(),mCuttentHomeworkType);
			}
			return data;
		}
		@Override
		protected void onPostExecute(List<Homework> result) {
			super.onPostExecute(result);
			
			if(result != null && result.size() > 0){
				mAdapter.appendHomeWorks(result);
			} else {
				// A null or empty page shows the no-network page even when the list already has
				// items.
				mDefaultPageUtils.showNoNetWork();
			}
			mHomeworkLv.onRefreshComplete();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.jz_go_caihong_logo){
			Intent intent = new Intent(mCurrentActivity, CaihongMainTabsActivity.class);
			UIUtils.startActivityWrapper(mCurrentActivity, intent); 
		}
	}
}
