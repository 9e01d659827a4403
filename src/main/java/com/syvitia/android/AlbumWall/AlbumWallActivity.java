/*
 * Shows the class album wall as a pull-to-refresh list, filled from a local album database and a
 * remote albums API. Albums first load from the database, then newer ones are requested from the
 * server; the reply comes back as an "albumwall_refresh_success" broadcast, and onReceive merges
 * it into the adapter. Older pages are read from the database, or fetched synchronously inside
 * GetNextPageTask when the database has none. The isuploading flag is set when a new-albums
 * request goes out and cleared when its broadcast arrives, which stops pull-down refreshes from
 * overlapping. Other broadcasts drive comment counts, media updates, video deletion and
 * upload-progress bars.
 */
package com.syvitia.android.AlbumWall;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.manager.AppTipsManager;
import com.syvitia.android.net.handler.AlbumHandler;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.CameraActivity;
import com.syvitia.android.ui.adapter.AlbumWallAdapter;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ThreadPoolManager;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.TreeMap;

public class AlbumWallActivity extends BaseActivity implements ImageLoader.ImageLoaderProvider,View.OnClickListener {
	private static final String TAG = "AlbumWallActivity";
	private PullToRefreshListView mListView;
	private AlbumWallAdapter mAlbumAdatper;
	private TextView mTitleName;
	private AlbumDbUtils mAlbumDbUtils;
	private View mDefaultPage;
	private Button mBtnSend;
	private ImageButton iback;
	private AppTipsManager mAppTipsManager;
	/**
	 * mHandler compares this field with SCROLL_STATE_IDLE and touches progress bars only while the
	 * two are equal.
	 */
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private ImageLoader mImageLoader;
	/**
	 * Set by getAlbums and cleared by either refresh-success branch in onReceive; a pull-down
	 * while it is true only ends the refresh animation.
	 */
	private boolean isuploading = false;
	private ProgressDialog mProgress;
	/**
	 * Set by the last "albumwall_video_delete" broadcast. The delete dialog passes it to
	 * DeleteVideoTask, and the task's success path deletes this field's value, so a newer
	 * broadcast replaces the target.
	 */
	private Media mDeleteMedia;
	
	/**
	 * The only Message.what value mHandler acts on; onReceive posts it for upload-percent
	 * broadcasts.
	 */
	private static final int UPDATE_PROGRESS = 1;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_albumwall_layout;
	}
	@Override
	protected void findViewById() {
		super.findViewById();
		mListView = (PullToRefreshListView)findViewById(R.id.albumwall_listview);
		mTitleName = (TextView)findViewById(R.id.title_name);
		mDefaultPage = findViewById(R.id.default_page);
		mBtnSend = (Button)findViewById(R.id.send);
		mBtnSend.setVisibility(View.VISIBLE);
		mBtnSend.setText(R.string.camera_release);
		mBtnSend.setOnClickListener(this);
		iback = (ImageButton) findViewById(R.id.back);
		iback.setVisibility(View.VISIBLE);
		iback.setOnClickListener(this);
	}
	@Override
	protected void initTitle() {
		mTitleName.setText(R.string.title_allbum_wall);
	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		mImageLoader.setMaxImageSize(512);
		mImageLoader.setFadeInImage(true);
		mAlbumAdatper = new AlbumWallAdapter(mCurrentActivity ,mImageLoader);
		mAppTipsManager = new AppTipsManager(mCurrentActivity);
		mAppTipsManager.init(mDefaultPage);
		mListView.setAdapter(mAlbumAdatper);
		mAlbumDbUtils = new AlbumDbUtils();
		// BOTH turns on pull-down (newer albums) and pull-up (older page) in the refresh listener
		// below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // pull down reloads the newest albums, pull up loads the next older page
        PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>()
        {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
				if(mAlbumDbUtils!= null && !isuploading){
					mAlbumDbUtils.deleteUnUploadingAlbum();
					clearCache();
					// The highest global id stored in the database is the anchor, so the server is
					// asked only for albums newer than it.
					getAlbums(mAlbumDbUtils.getMaxGlobalId(), 
							    Config.RequestAction.ALBUM_NEW,true);
				}else{
					// Completing at once keeps the pull indicator from spinning while a request is
					// already in flight.
					mListView.onRefreshComplete();
				}
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<RefreshListView> refreshView) {
					// The oldest global id the adapter holds is the anchor for the next, older
					// page.
					new GetNextPageTask().execute(mAlbumAdatper.getMinGlobalId());
			}
        };
        
        mThreadPooManager = ThreadPoolManager.getInstance();
        mListView.setOnRefreshListener(refreshListener);
		// Cached albums are shown at once, before any network reply.
		mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums());
		
		if(mAlbumAdatper.getCount() == 0){
	    	mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, false);
	    }
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(AlbumWallActivity.this,AlbumDetailActivity.class);
				// The list position counts the refresh header row, so one is subtracted to get the
				// adapter index, matching the offset used in mHandler.
				Album album = mAlbumAdatper.getItem(position - 1);
				intent.putExtra("album_detail", album);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(mAlbumAdatper.getCount() > 0){
	    	mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
	    }else{
	    	mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, true);
	    }
		// Called on each resume; after the database read it requests newer albums from the server.
		new GetDataTask().execute(mAlbumAdatper.getMaxGlobalId());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("albumwall_refresh_success");
		filter.addAction("addlocal_album");
		filter.addAction("switch_classes");
		filter.addAction("cache_clear");
		filter.addAction("album_upload_success");
		filter.addAction("albumwall_refresh_commentcount");
		filter.addAction("albumwall_update");
		filter.addAction("shared_album_wall");
		filter.addAction("shared_weixin_false");
		filter.addAction("media_upload_success");
		filter.addAction("albumwall_video_delete");
		filter.addAction("update_videoalbum_uploadpercent");
	}
	
	@Override
	protected boolean registerReceiver() {
		// Returning true lets the base activity register a receiver with the filter built above.
		return true;
	}
	
	@Override
	public void onReceive(String action, int result, Bundle bundle) {
		super.onReceive(action, result, bundle);
		// For this action, result carries the request type passed to getAlbums, except for the
		// value 1048580, which the next branch handles as a network error.
		if(action.equals("albumwall_refresh_success") && result != 1048580){
			if(result == Config.RequestAction.ALBUM_NEW){
				AlbumHandler handler = (AlbumHandler) bundle.get("albums");
				if(handler.data != null && handler.data.size()>0){
					mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, false);
					// New albums go to the top of the list; if none arrive and the list is empty,
					// the no-data tip is shown instead.
					mAlbumAdatper.appendAlbumListFirst(handler.data);
				}else{
					if(mAlbumAdatper.getCount() == 0){
						mAppTipsManager.showTips(Config.AppTipsState.STATE_NO_DATA, R.string.tips_data_null, false);
					}
				}
			}else if(result == Config.RequestAction.ALBUM_OLD){
				AlbumHandler handler = (AlbumHandler) bundle.get("albums");
                if(handler.data != null && handler.data.size()>0){
                	// Older albums go to the bottom of the list.
                	mAlbumAdatper.appendAlbumListLast(handler.data);
				}
			}
			isuploading = false;
			mListView.onRefreshComplete();
		}else if(action.equals("albumwall_refresh_success") && result == 1048580){
			if(mAlbumAdatper.getCount() > 0){
        		mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR, R.string.tips_network_error, true);
        	}else{
        		mAppTipsManager.showTips(Config.AppTipsState.STATE_NETWORK_ERROR, R.string.tips_network_error, false);
        	}
			isuploading = false;
			mListView.onRefreshComplete();
		}else if(action.equalsIgnoreCase("addlocal_album")){
			mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, false);
			// Here "albums" holds a single serialized Album, not the AlbumHandler used by the
			// refresh branch.
			Album album = (Album) bundle.getSerializable("albums");
			mAlbumAdatper.appendAlbumFirst(album);
		}else if(action.equalsIgnoreCase("switch_classes")){
			onSwitchClasses();
		}else if(action.equalsIgnoreCase("cache_clear")){
			clearCache();
		}else if(action.equals("album_upload_success")){
			updateAlbumList();
		}else if(action.equalsIgnoreCase("albumwall_refresh_commentcount")){
			Album album = (Album) bundle.getSerializable("album_discuss");
			if(album != null){
				mAlbumAdatper.refreshAlbumDiscusses(album);
			}
		}else if(action.equalsIgnoreCase("albumwall_update")){
			Media mMedia = (Media) bundle.getSerializable("album_delete_media");
			// This broadcast is also sent by deleateVideo after a server-side delete succeeds.
			mAlbumAdatper.deleteMedia(mAlbumDbUtils,mMedia);
		}else if(action.equalsIgnoreCase("media_upload_success")){
			Media media = (Media) bundle.getSerializable("uplaod_success_media");
			mAlbumAdatper.refreshMedia(media);
		}else if(action.equalsIgnoreCase("albumwall_video_delete")){
			mDeleteMedia = (Media) bundle.getSerializable("album_media");
			showDeleatVideoDialog();
		}else if(action.equalsIgnoreCase("update_videoalbum_uploadpercent")){
			// The bundle is forwarded through mHandler, so the progress-bar work runs in
			// handleMessage; with no bundle, handleMessage changes nothing.
			Message msg = new Message();
			msg.what = UPDATE_PROGRESS;
			if (bundle != null) {
				msg.setData(bundle);
			}
			mHandler.sendMessage(msg);
		}
		
	}
	
	@Override
	public ImageLoader getImageLoaderInstance() {
		return mImageLoader;
	}
	
	private void getAlbums(int g_album_id,int type ,boolean isNew){
		// Cleared only when the matching "albumwall_refresh_success" broadcast reaches onReceive.
		isuploading = true;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("scope", "clase");
		params.put("clase_id", ""+AppContext.getInstance().mAccountManager.getClassId());
		params.put("teacher_id", ""+AppContext.getInstance().mAccountManager.getUUid());
		// An anchor is sent only when it is positive. With an empty database the max id is 0, so
		// no "album_new" key is added and the request carries no anchor.
		if(g_album_id > 0)
		params.put(isNew?"album_new":"album_old", ""+g_album_id);
		// nSendGetRequest returns nothing here; the outcome arrives later as a broadcast whose
		// result equals type.
		AppContext.getInstance().mHomeNetManager.nSendGetRequest("/api/v1704t/albums", params, type);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_name_layout:
			break;
		case R.id.send:
			Intent intent = new Intent(mCurrentActivity,CameraActivity.class);
			startActivity(intent);
			break;
		case R.id.back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onSwitchClasses() {
		super.onSwitchClasses();
		setClassesName(AppContext.getInstance().mAccountManager.getCurrentClassesName());
		// The adapter is reset before the new class's cached first page is appended, so albums
		// from the previous class don't mix in.
		mAlbumAdatper.onSwitchClass();
		mAlbumDbUtils = new AlbumDbUtils();
		mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums());
		if(mAlbumAdatper.getCount() == 0){
			mAppTipsManager.showTips(Config.AppTipsState.STATE_IN_LOADING, R.string.tips_in_loading, false);
		}else{
			mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, true);
	    }
		// Newer albums for the switched class are requested at once, whatever the cache held.
		getAlbums(mAlbumDbUtils.getMaxGlobalId(),Config.RequestAction.ALBUM_NEW,true);
	}
	
	@Override
	public void clearCache() {
		super.clearCache();
		// The list is rebuilt from the database's first page. If that page is not empty, the
		// following page is loaded from its oldest id so the list extends past one page.
		mAlbumAdatper.mAllAlbums.clear();
		mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums());
		if(mAlbumAdatper.mAllAlbums.size() > 0){
			new GetNextPageTask().execute(mAlbumAdatper.getMinGlobalId());
		}
		mAlbumAdatper.notifyDataSetChanged();
	}
	
	public void updateAlbumList(){
		// Same reload as clearCache, but without fetching a further page.
		mAlbumAdatper.mAllAlbums.clear();
		mAlbumAdatper.appendAlbumListFirst(mAlbumDbUtils.getFirstPageAlbums());
		mAlbumAdatper.notifyDataSetChanged();
	}
	
	private AlertDialog mDeleatePhotoDialog;
	private void showDeleatVideoDialog(){
		// The dialog is built once and reused; its positive button always deletes the current
		// mDeleteMedia.
		if(mDeleatePhotoDialog == null){
			mDeleatePhotoDialog = new AlertDialog.Builder(mCurrentActivity)
			.setTitle(R.string.dialog_albumwall_video_delete_title)
			.setMessage(R.string.tips_albumwall_video_delete)
			.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					showProgressDialog();
					new DeleteVideoTask().execute(mDeleteMedia);
				}
			})
			.setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			}).create();
		}
		mDeleatePhotoDialog.show();
	}
	
	private void showProgressDialog(){
		// Created on first use and reused; dismissProgressDialog hides it only if it is showing.
		if(mProgress == null){
			mProgress = new ProgressDialog(mCurrentActivity);
			mProgress.setTitle(R.string.albumwall_photo_deleate);
			mProgress.setMessage(getString(R.string.tips_video_in_delete));
		}
		mProgress.show();
	}
	
	private void dismissProgressDialog(){
		if(mProgress != null && mProgress.isShowing()){
			mProgress.dismiss();
		}
	}
	/**
	 * Runs the delete POST off the UI thread; onPostExecute closes the progress dialog and reports
	 * the outcome in a toast.
	 */
	private class DeleteVideoTask extends AsyncTask<Media, Void, String>{
		@Override
		protected String doInBackground(Media... params) {
			TreeMap<String, String> requestParams = new TreeMap<String, String>();
			Media mVideoMedia = params[0];
			requestParams.put("g_media_id", mVideoMedia.getG_media_id()+"");
			requestParams.put("g_album_id", mVideoMedia.getG_album_id()+"");
			requestParams.put("media_type", "video");
			requestParams.put("clase_id", ""+AppContext.getInstance().mAccountManager.getClassId());
			requestParams.put("teacher_id", ""+AppContext.getInstance().mAccountManager.getUUid());
			// A blocking HTTP call, allowed here because doInBackground runs on a worker thread.
			String result = AppContext.getInstance().mHomeNetManager.sendHttpPostRequest("/api/v1704t/album/media/delete",requestParams);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			// An empty response is reported as a server error without parsing.
			if(TextUtils.isEmpty(result)){
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_server_error);
			}else{
				ResultHandler mHandler = new Gson().fromJson(result, ResultHandler.class);
				// Code 0 counts as success; any other code shows the server's message, and a null
				// parse result shows a generic delete error.
				if(mHandler != null && mHandler.code == 0){
					deleateVideo(mDeleteMedia);
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_deletephoto_success);
				}else{
					if(mHandler != null){
						ToastUtils.showLongToast(mCurrentActivity,mHandler.message);
					}else{
						ToastUtils.showLongToast(mCurrentActivity,R.string.tips_delete_photo_exception);
					}
				}
			}
		}
	}
	
	private void deleateVideo(Media mMedia){
		Bundle bundle = new Bundle();
		bundle.putSerializable("album_delete_media", mMedia);
		// This activity's own filter includes "albumwall_update", so its onReceive then removes
		// the media through the adapter.
		AppContext.getInstance().sendBroadcast("albumwall_update", 1048581, bundle);
	}
	/**
	 * Writes server albums into the local database on the thread pool, so GetNextPageTask returns
	 * without waiting for the insert.
	 */
	class InsertDBRunnable implements Runnable{
		private List<Album> mAlbum;
		
		
		public InsertDBRunnable(List<Album> album) {
			super();
			this.mAlbum = album;
		}


		@Override
		public void run() {
			// A null or empty list is skipped and no database call is made.
			if(mAlbum != null && mAlbum.size()>0){
				mAlbumDbUtils.batchInertAlbum(mAlbum);
			}
		}
	};
	
	class GetDataTask extends AsyncTask<Integer, Void, List<Album>> {
		@Override
		protected List<Album> doInBackground(Integer... params) {
			// Reads local albums newer than the adapter's highest global id.
			return mAlbumDbUtils.getAllDataGtGlobalId(params[0]);
		}
		
		@Override
		protected void onPostExecute(List<Album> result) {
			super.onPostExecute(result);
			// The tip is dismissed only when the adapter already holds albums; then newer albums
			// are requested from the server.
			if(mAlbumAdatper.mAllAlbums.size()>0){
				mAppTipsManager.showTips(Config.AppTipsState.STATE_DISMISS, -1, false);
			}
			getAlbums(mAlbumDbUtils.getMaxGlobalId(),Config.RequestAction.ALBUM_NEW,true);
		}
	}

	class GetNextPageTask extends AsyncTask<Integer, Void, List<Album>> {
		@Override
		protected List<Album> doInBackground(Integer... params) {
			// params[0] is the adapter's minimum global id, passed in by pull-up and by
			// clearCache.
			int min_album_globalId = params[0];
			List<Album> result = mAlbumDbUtils.getNextPageAlbmsByGlobalId(min_album_globalId, false, false);
			// The server is asked only when the database has no older page. With a minimum id of
			// 120, for example, it requests albums older than 120 through "album_old".
			if(result.size() == 0){
				TreeMap<String, String> paramsmap = new TreeMap<String, String>();
				paramsmap.put("scope", "clase");
				paramsmap.put("clase_id", ""+AppContext.getInstance().mAccountManager.getClassId());
				paramsmap.put("teacher_id", ""+AppContext.getInstance().mAccountManager.getUUid());
				paramsmap.put("album_old", ""+min_album_globalId);
				String response = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/api/v1704t/albums", paramsmap);
				if(!TextUtils.isEmpty(response)){
					AlbumHandler handler = null;
					try{
						// On a parse failure the warning is logged and handler stays null, so the
						// empty local result is returned.
						handler = new Gson().fromJson(response, AlbumHandler.class);
					}catch(JsonParseException e){
						Log.w(TAG, "albums response could not be parsed", e);
					}
					// Code 0 with data is stored asynchronously through InsertDBRunnable and also
					// returned, so it is displayed before the insert finishes.
					if(handler !=null && handler.code == 0){
						if(handler.data != null ){
							InsertDBRunnable runnable = new InsertDBRunnable(handler.data);
							mThreadPooManager.addTask(runnable);
							result = handler.data;
						}
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<Album> result) {
			super.onPostExecute(result);
			if(result != null && result.size()>0){
				// Results are appended at the bottom; the refresh indicator is stopped either way.
				mAlbumAdatper.appendAlbumListLast(result);
			}
			mListView.onRefreshComplete();
		}
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case UPDATE_PROGRESS:
				// Only the visible rows are updated, and only when the list is idle, so rows no
				// longer on screen are not touched.
				if(mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					int start = ((RefreshListView)mListView.getRefreshableView()).getFirstVisiblePosition();
					int last = ((RefreshListView)mListView.getRefreshableView()).getLastVisiblePosition();
					// child views are offset by one for the list header
					for(int i=start;i<=last && i<mAlbumAdatper.getCount();i++){
						// For example, with first visible 3 and last 6, adapter items 3 to 6 map
						// to child views 1 to 4.
						View convertView = ((RefreshListView)mListView.getRefreshableView()).getChildAt(i-start+1);
						// The row must exist, hold an item with a positive client_album_id, and
						// have status 0 before the broadcast's client_album_id is compared with
						// it.
						if(convertView != null && 
								mAlbumAdatper.getItem(i) != null &&
								mAlbumAdatper.getItem(i).getClient_album_id() > 0 &&
								mAlbumAdatper.getItem(i).getStatus() == 0){
							Bundle bundle = msg.getData();
							if(bundle != null){
								int client_album_id = bundle.getInt("client_album_id");
								Log.i("upalb", "------album wall --client_album_id--"+client_album_id);
								if(mAlbumAdatper.getItem(i).getClient_album_id() == client_album_id){
									ProgressBar uploadProgress = (ProgressBar) convertView.findViewById(R.id.uploadprogress);
									if(uploadProgress != null){
										long percent = bundle.getLong("media_percent");
										Log.i("upalb", "------album wall --percent--"+percent);
										// The percent arrives as a long and is cast to int for
										// setProgress.
										uploadProgress.setProgress((int) percent);
									}
								}
							}
						}
					}
				}
				
				break;
			default:
				break;
			}
		}
	};
}
