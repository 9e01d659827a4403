/*
 * Shows the signed-in teacher's live camera entries in a pull-to-refresh list and lets the teacher
 * open a push screen for an entry or delete one. The list is fetched on a background task on every
 * resume and on every pull-down. Deletion runs in three steps: an adapter callback stores the
 * chosen entry in delete_live, a confirm dialog sends the delete request, and the reply comes back
 * as a "notify_teacher_live_delete" broadcast. The receiver for that broadcast is registered with
 * each created view and unregistered when the view is destroyed.
 */
package com.syvitia.android.schoolvideo.teacherlive;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.broadcast.DataBroadcast;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.pulltolistview.PullToRefreshBase;
import com.syvitia.android.pulltolistview.PullToRefreshListView;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.widget.RefreshListView;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.NetUtils;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.List;
import java.util.TreeMap;

public class TeacherLiveFragment extends Fragment {

	private LinearLayout mLoadingAnimation;
	private PullToRefreshListView lv_teacherlive;
    private TeacherLiveAdapter mAdapter;
    private ImageLoader mImageLoader;
    private TextView mDefaultPage;
    /**
     * Entry awaiting deletion, shared between DeleteLive and the broadcast reply; a second
     * DeleteLive before the reply arrives overwrites it, so the reply removes the newer entry.
     */
    private TeacherLiveEntity delete_live;
    /**
     * Built on first use and reused for every later deletion.
     */
    private AlertDialog mDeleateLiveDialog;
    private BroadcastReceiver receiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teacher_live, container, false);
		mDefaultPage = (TextView) view.findViewById(R.id.default_page);
		lv_teacherlive = (PullToRefreshListView) view.findViewById(R.id.lv_teacher_live);
		lv_teacherlive.setEmptyView(mDefaultPage);
		lv_teacherlive.setOnRefreshListener(refreshListener);
		lv_teacherlive.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position is one higher than the adapter index, so position 1 maps to
				// item 0; DeleteLive takes its position as an adapter index with no shift.
				TeacherLiveEntity entity = (TeacherLiveEntity) mAdapter.getItem(position-1);
				String status = entity.getStatus();
				// "ready" and "offline" both open the push screen when a push URL is present,
				// "online" and "expired" only show a toast, and any other status does nothing.
				if(status.equalsIgnoreCase("ready")){
					String push_url = entity.getPush_url();
					if(push_url != null && push_url.length() > 0 ){
						turnToPushActivity(entity);

					}else{
						ToastUtils.showLongToast(getActivity(), "推流地址错误！");
					}
				}else if(status.equalsIgnoreCase("online")){
					ToastUtils.showLongToast(getActivity(), "直播已被占用！");
				}else if(status.equalsIgnoreCase("offline")){
					String push_url = entity.getPush_url();
					if(push_url != null && push_url.length() > 0 ){
						turnToPushActivity(entity);

					}else{
						ToastUtils.showLongToast(getActivity(), "推流地址错误！");
					}
				}else if(status.equalsIgnoreCase("expired")){
					ToastUtils.showLongToast(getActivity(), "直播已过期！");
				}
			}
			
		});
		mLoadingAnimation = (LinearLayout) view.findViewById(R.id.loading_anim);
		// Registered here and unregistered in onDestroyView, so a recreated view registers a new
		// receiver each time.
		receiver = getDataBroadcase().getReceiver(mReceiver);
		IntentFilter filter = new IntentFilter();
        filter.addAction("notify_teacher_live_delete");
        getDataBroadcase().registerReceiver(receiver, filter);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        mImageLoader = new ImageLoader(getActivity(), R.drawable.photo_thumbnail);
        mImageLoader.setMaxImageSize(512);
        mImageLoader.setFadeInImage(true);
        // The adapter is created after onCreateView, so the click listener set there reads
        // mAdapter only when a click arrives.
        mAdapter = new TeacherLiveAdapter(getActivity(), mImageLoader,this);
        lv_teacherlive.setAdapter(mAdapter);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returning from the push screen, so the list is reloaded
        // each time the fragment becomes visible.
        if(NetUtils.hasNetwork(getActivity())){
			new GetLiveDataTask().execute();
		}else{
			ToastUtils.showLongToast(getActivity(), R.string.networkerror_please_checknetwork);
		}
    }
    
	PullToRefreshBase.OnRefreshListener2<RefreshListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<RefreshListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<RefreshListView> refreshView) {
			if(NetUtils.hasNetwork(getActivity())){
				new GetLiveDataTask().execute();
			}else{
				ToastUtils.showLongToast(getActivity(), R.string.networkerror_please_checknetwork);
			}
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<RefreshListView> refreshView) {
            
		}
	};
    
    
	class GetLiveDataTask extends AsyncTask<Void,Void,List<TeacherLiveEntity>>{
		@Override
		protected List<TeacherLiveEntity> doInBackground(Void... params) {
			TreeMap<String, String> paramsmap = new TreeMap<String, String>();
			// The teacher id is sent as a decimal string, e.g. 42 becomes "42".
			paramsmap.put("teacher_id", ""+AppContext.getInstance().mAccountManager.getUUid());
			String result = AppContext.getInstance().mHomeNetManager.sendHttpGetRequest("/CameraService/v1/teacher_cameras", paramsmap);
			if(!TextUtils.isEmpty(result)){
				TeacherLiveHandler handler;
				try {
					handler = new Gson().fromJson(result, TeacherLiveHandler.class);
				} catch (JsonParseException e) {
					return null;
				}
				if(handler != null && handler.code == 0){
					return handler.data;
				}
			}
			return null;
		}
        
		@Override
		protected void onPostExecute(List<TeacherLiveEntity> result) {
			// The spinner is hidden and the pull-refresh state is closed whether or not the fetch
			// succeeded.
			mLoadingAnimation.setVisibility(View.GONE);
			if(result != null){
				mAdapter.addTeacherLiveList(result);
			}
			if(lv_teacherlive != null){
				lv_teacherlive.onRefreshComplete();
			}
		}
	}
    
    public void turnToPushActivity(TeacherLiveEntity entity){
		Intent intent = new Intent(getActivity(), SetPushLiveActivity.class);
		intent.putExtra("TeacherLiveEntity", entity);
		startActivity(intent);
	}
    
    /**
     * Called from the adapter; a null item shows an error toast instead of the dialog.
     */
    public void DeleteLive(int position){
		delete_live = (TeacherLiveEntity) mAdapter.getItem(position);
		if(delete_live != null){
			showDeleatePhotoDialog();
		}else{
			ToastUtils.showLongToast(getActivity(), "删除的数据错误！");
		}

	}
	
	/**
	 * 确认删除直播
	 */
	private void showDeleatePhotoDialog(){
		// The dialog reads delete_live only when the positive button is pressed, so reusing one
		// dialog still deletes the most recently chosen entry.
		if(mDeleateLiveDialog == null){
			mDeleateLiveDialog = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.albumwall_photo_deleate)
			.setMessage("删除后将不再出现在你的直播列表中，是否删除？")
			.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handleDeleteLive();
				}
			})
			.setNegativeButton(R.string.btn_dialog_dismiss, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create();

		}
		mDeleateLiveDialog.show();
	}
	
	
	/**
	 * Shows the spinner, then sends the delete asynchronously; the outcome is delivered to
	 * mReceiver, not returned here. For an entry with id "17" the path sent is "/17".
	 */
	public void handleDeleteLive(){
		if(delete_live != null){
            mLoadingAnimation.setVisibility(View.VISIBLE);
			String id = delete_live.getId();
            String path = "/"+id;
			AppContext.getInstance().mHomeNetManager.sendDeleteRequest("/CameraService/v1/teacher_cameras",path,Config.SchoolVideoLive.STATE_TEACHER_LIVE_DELETE);
		}
		
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getDataBroadcase().unregisterReceiver(receiver);
    }
    
	
    private DataBroadcast getDataBroadcase() {
        return AppContext.getInstance().getBroadcast();
    }
    
    
    
	DataBroadcast.DataBroadcasterListener mReceiver = new DataBroadcast.DataBroadcasterListener() {
		// Handles the reply to handleDeleteLive: the spinner is hidden first, then code 0 removes
		// delete_live from the adapter, code -1 shows a generic server error and any other code
		// shows the server's message.
		public void onReceive(String action, int what, Bundle bundle) {
			if (action.equalsIgnoreCase("notify_teacher_live_delete")) {
				mLoadingAnimation.setVisibility(View.INVISIBLE);
				// When what equals 1048580 the bundle is not read and only a server-error toast is
				// shown.
				if (what != 1048580){
					ResultHandler handler = (ResultHandler) bundle
							.get("bundle_live_delete");
					if (handler != null) {
						if (handler.code == 0) {
							mAdapter.deleteTeacherLiveList(delete_live);
							ToastUtils.showLongToast(getActivity(), R.string.tips_deletephoto_success);
						}else if (handler.code == -1) {
							ToastUtils.showLongToast(getActivity(), R.string.tips_server_error);
						}else {
							ToastUtils.showLongToast(getActivity(), handler.message);
						}
					}
				} else {
					ToastUtils.showLongToast(getActivity(), R.string.tips_server_error);
				}
			}
		}
	};

}
