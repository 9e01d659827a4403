/*
 * Lists expert class albums. The list is seeded from the local database, then refreshed with the
 * newest page from the server, and older pages are fetched on pull-up through a last_id cursor
 * kept in mApiRequestSmallestId. Both fetch tasks store what they receive through bulkInsert and
 * update the adapter on the UI thread. A broadcast listener registered in onCreateView and removed
 * in onDestroyView clears the list or reloads it. Tapping an album opens its detail activity, and
 * the panel button broadcasts a request to toggle the audio panel.
 */
package com.syvitia.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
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
import com.syvitia.android.db.jz.MediaAlbum;
import com.syvitia.android.db.jz.MediaAlbumDbUtils;
import com.syvitia.android.manager.MediaPlayManager;
import com.syvitia.android.net.handler.MediaAlbumHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.ProfessionClassDetailActivity;
import com.syvitia.android.ui.adapter.ProfessionClassListAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.JzDefaultPageUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 专家课堂Fragment
 * 
 */
public class ProfessionalClassFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {


	ProfessionClassListAdapter mAdapter;
	PullToRefreshListView mListView;

	private MediaAlbumDbUtils mMediaAlbumDbUtils;

	private boolean mIsAudioPanelDisplayed = false;
	
	private ImageLoader mImageLoader;

	/**
	 * Wrapped by getReceiver into the BroadcastReceiver below; "update_jz_data" reruns updateData
	 * and "cache_clear" resets the list.
	 */
	DataBroadcast.DataBroadcasterListener mReceiver = new DataBroadcast.DataBroadcasterListener() {

		@Override
		public void onReceive(String action, int type, Bundle bundle) {
			if (action.equalsIgnoreCase("cache_clear")) {
				Log.i("resume", "--------professional class------CACHE_CLEAR--");
				// Empties the list and its cursor only. No reload follows until an update
				// broadcast arrives.
				mAdapter.clear();
				// A zero cursor lets the next newest-page fetch set it unconditionally.
				mApiRequestSmallestId.set(0);
			} else if (action.equalsIgnoreCase("update_jz_data")) {
				Log.i("resume", "--------professional class-----UPDATE_JZ---");
				updateData();

			}
		}

	};
	
	private BroadcastReceiver receiver;
	
	private JzDefaultPageUtils mDefaultPageUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.jz_fragment_professionalclass_layout, container,false);
		
		mDefaultPageUtils = new JzDefaultPageUtils(getActivity(), view);
		
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.mediaalbum_listview);
		mListView.setOnItemClickListener(this);
		
		// Registered here and unregistered in onDestroyView, so the listener lives exactly as long
		// as this view.
		receiver = getDataBroadcase().getReceiver(mReceiver);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cache_clear");
		filter.addAction("update_jz_data");
		getDataBroadcase().registerReceiver(receiver, filter);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mImageLoader = new ImageLoader(getActivity(),
				R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		mMediaAlbumDbUtils = new MediaAlbumDbUtils();
		mAdapter = new ProfessionClassListAdapter(getActivity(), mImageLoader);

		// Only pull-up is enabled, so only onPullUpToRefresh does work; it pages from the current
		// cursor.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// Set a listener to be invoked when the list should be refreshed.
		PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<RefreshListView> mRefreshListView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RefreshListView> mRefreshListView) {

				// The cursor becomes the last_id of the request, so each pull fetches rows after
				// the last page received.
				new GetNextPageTask().execute((int) mApiRequestSmallestId
						.get());

			}
		};

		mListView.setOnRefreshListener(refreshListener);
		mListView.setAdapter(mAdapter);
		// Emptied before the first updateData so that call seeds the list from the database.
		mAdapter.mAllMediaAlbums.clear();
		updateData();
	}
	
	private DataBroadcast getDataBroadcase() {
		return AppContext.getInstance().getBroadcast();
	}
	

	@Override
	public void onResume() {
		super.onResume();

	}

	private AtomicLong mApiRequestSmallestId = new AtomicLong(0);

	/**
	 * When the list is empty it is filled with the first database page, and the progress bar is
	 * shown only if the database has none. The newest server page is fetched in every case.
	 */
	public void updateData() {

		if (mAdapter.getCount() == 0) {
			mAdapter.setAlbumList(mMediaAlbumDbUtils.queryFirstPageMediaAlbum());
			if (mAdapter.getCount() == 0) {
				mDefaultPageUtils.showProgressBar();
			}
		}

		// last_id 0 asks for the newest page.
		new GetNewestMediaAlbumTask().execute(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Position minus one offsets the list's leading row.
		MediaAlbum mediaalbum = mAdapter.getItem(position - 1);
		if (mediaalbum != null) {
			// 进入专家课堂详情
			Intent intent = new Intent(getActivity(),
					ProfessionClassDetailActivity.class);
			intent.putExtra("media_album", mediaalbum);
			startActivity(intent);

		}
	}

	@Override
	public void onClick(View v) {
		// Does nothing until the manager holds an album. Otherwise it flips the local flag and
		// sends it as is_display_audiopanel, so repeated taps alternate between show and hide
		// requests.
		if (v.getId() == R.id.showAudioPanel) {

			if(MediaPlayManager.getInstance().getMediaAlbum()!=null){
				mIsAudioPanelDisplayed = !mIsAudioPanelDisplayed;
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_display_audiopanel", mIsAudioPanelDisplayed);
				AppContext
						.getInstance()
						.getBroadcast()
						.sendBroadcast(
								"display_audiopanel",
								1048581,
								bundle);
			}
			
		}

	}

	/**
	 * Returns null for an empty response, a non-zero code or an empty page, and the UI-thread step
	 * treats all of these as a failed fetch.
	 */
	class GetNextPageTask extends AsyncTask<Integer, Void, List<MediaAlbum>> {

		@Override
		protected List<MediaAlbum> doInBackground(Integer... params) {
			TreeMap<String, String> requestparams = new TreeMap<String, String>();
			requestparams.put("last_id", String.valueOf(params[0]));
			requestparams.put("media_type", "all");
			String jsonString = AppContext
					.getInstance()
					.mHomeNetManager
					.sendHttpGetRequest("/api/v1704t/cp/expert_clases",
							requestparams);
			if (!TextUtils.isEmpty(jsonString)) {
				Gson gson = new Gson();
				final MediaAlbumHandler handler = gson.fromJson(jsonString,
						MediaAlbumHandler.class);
				if (handler != null && handler.code == 0
						&& handler.data != null && handler.data.size() > 0) {
					mMediaAlbumDbUtils.bulkInsert(handler.data);
					return handler.data;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<MediaAlbum> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				
				mDefaultPageUtils.goneALl();
				
				mAdapter.appendAlbumList(result);
				// The last row's id becomes the cursor, so a page ending at id 48 makes the next
				// pull send last_id=48.
				mApiRequestSmallestId.set(result.get(result.size() - 1)
						.cp_media_album_id);
				
				
			} else {
				// On failure rows come from the database instead, starting at the adapter's
				// smallest id, and the no-network page is shown over them.
				mAdapter.appendAlbumList(mMediaAlbumDbUtils
						.queryMediaAlbumByMediaAlbumId(
								mAdapter.getSmallestMediaId(), false, true));
				
				mDefaultPageUtils.showNoNetWork();
			}
			// Called on both branches so the pull-up indicator always stops.
			mListView.onRefreshComplete();
		}

	}

	class GetNewestMediaAlbumTask
			extends
			AsyncTask<Integer, Void, List<MediaAlbum>> {

		@Override
		protected List<MediaAlbum> doInBackground(Integer... params) {
			TreeMap<String, String> requestparams = new TreeMap<String, String>();
			requestparams.put("last_id", String.valueOf(params[0]));
			requestparams.put("media_type", "all");
			String jsonString = AppContext
					.getInstance()
					.mHomeNetManager
					.sendHttpGetRequest("/api/v1704t/cp/expert_clases",
							requestparams);
			if (!TextUtils.isEmpty(jsonString)) {
				Gson gson = new Gson();
				final MediaAlbumHandler handler = gson.fromJson(jsonString,
						MediaAlbumHandler.class);
				// Code 0 is accepted even with no rows, which returns an empty list rather than
				// null and lets onPostExecute tell "no data" from "no network".
				if (handler != null && handler.code == 0) {
					mMediaAlbumDbUtils.bulkInsert(handler.data);
					// With the cursor at 0 and a page ending at id 120, the cursor becomes 120.
					// After paging down to 48, a new page ending at 120 leaves it at 48.
					if (handler.data != null && handler.data.size() > 0 && (mApiRequestSmallestId.get() == 0
							|| mApiRequestSmallestId.get() > handler.data.get(handler.data.size() - 1).cp_media_album_id)) {
						// Written on the worker thread and read on the UI thread when paging,
						// hence the AtomicLong. It only moves down, or from 0, so a new first page
						// keeps the pages loaded.
						mApiRequestSmallestId.set(handler.data
								.get(handler.data.size() - 1).cp_media_album_id);
					}
					return handler.data;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<MediaAlbum> result) {
			super.onPostExecute(result);
			// Rows are appended. Null, meaning a failed request, a blank response or a non-zero
			// code, shows the no-network page.
			if (result != null && result.size() > 0) {

				mDefaultPageUtils.goneALl();

				mAdapter.appendAlbumList(result);
			} else if (result == null) {
				mDefaultPageUtils.showNoNetWork();
			} else {
				// An empty page shows the no-data message, or keeps the rows already shown.
				if (mAdapter.getCount() == 0) {
					mDefaultPageUtils.showLoadingResult(R.string.jz_tips_default_no_data);
				} else {
					mDefaultPageUtils.goneALl();
				}

			}
		}

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onCreateView so broadcasts stop reaching this fragment
		// once its view is gone.
		getDataBroadcase().unregisterReceiver(receiver);
	}
}
