/*
 * Shows one album passed in the "album_detail" intent extra, as a list whose header holds the
 * publisher, the text and either a photo grid or a video cover, whose rows are comments, and whose
 * footer shows the paging state. initData reads the album, builds the shared image loader, the
 * database helper and the share helper, then fills the header, creates the comment adapter and
 * requests the first comment page. The comment get and post requests and the album delete request
 * answer through onReceive, as broadcast actions registered in setBroadcastFilter. Their results
 * update the adapters, the comment count and the local album record. Scrolling fully to the bottom
 * asks for older comments, gated by isMore.
 */
package com.syvitia.android.AlbumWall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.SharedInfo;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.net.handler.ResultHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.ui.VideoPlayActivity;
import com.syvitia.android.ui.widget.CustomGridView;
import com.syvitia.android.ui.widget.RoundedImageView;
import com.syvitia.android.ui.widget.SharedOptionDialog;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.SocialSharedUtil;
import com.syvitia.android.utils.ToastUtils;
import com.syvitia.android.utils.UIUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements IUiListener so that initData can register the activity itself as the QQ share
 * callback; onComplete and onError only show a toast.
 */
public class AlbumDetailActivity extends BaseActivity implements IUiListener{

	public ImageButton iback;
	public ImageButton isetting;
	public ListView listview_detail;
	public CustomGridView lv_detail_image;
	public Button btn_send;
	public EditText et_sendmessage;

	private ImageLoader mImageLoader;
	public RoundedImageView iv_publish_avatar;
	public TextView tv_publish_name;
	public TextView tv_publish_time;
	public TextView tv_publish_school;

	public  TextView tv_detail_title;
	public  TextView tv_detail_content;
	public  TextView tv_comment_number;
	public  TextView tv_footer_content;

	public RelativeLayout rl_video_image;
	public ImageView iv_video_image;

	public TextView title_name;
	private AlertDialog mDeleatePhotoDialog;
	private Dialog mEditDialog;
	private SocialSharedUtil  mSharedUtil;
	public AlbumDetailImageListAdapter mAdapter;
	public AlbumDetailListAdapter mDetailAdapter;
	public Album mAlbum;
    private AlbumDbUtils mAlbumDbUtils;
	/**
	 * Set while another comment page may be requested: onScroll reads it, getMoreComment clears
	 * it, and the album_discuss_whole_get response sets it from whether the page held any
	 * comments.
	 */
	private boolean isMore = true;
    /**
     * One listener serves back, settings, send and the video cover; it is also set on the title
     * text, whose id falls to default and does nothing.
     */
    private  View.OnClickListener mOnClickListener = new View.OnClickListener(){
	//事件处理 
    public void onClick(View v) { 

			switch (v.getId()) { 
				 case R.id.btn_send:
		         {
		        	 
		        	// Trimming makes a message of only spaces count as empty, so it gets the toast
		        	// instead of being posted.
		        	String message = et_sendmessage.getText().toString().trim();
		        	if(message != null && message.length()>0){
		        		 handleSendComment(message);
		        	}else{
		        		ToastUtils.showLongToast(mCurrentActivity,"评论内容不能为空！");
		        	}

		         }
					 break;
				 case R.id.back:
					  finish();
				      break;
				 case R.id.setting:
				      handleSetting();
				      break;
				 case R.id.rl_video_image:
					  handleCheckVideo();
					  break;
				 default:
					 break;
			} 

		} 
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_album_detail;
	}

	@Override
	protected void initTitle() {
		title_name.setText("照片墙详情");
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		iback = (ImageButton) findViewById(R.id.back);
		iback.setOnClickListener(mOnClickListener);
		title_name=(TextView)findViewById(R.id.title_name);
		isetting = (ImageButton) findViewById(R.id.setting);
		isetting.setOnClickListener(mOnClickListener);
		listview_detail = (ListView) findViewById(R.id.lv_album_detail);
		// The header and footer are list items, so the footer is the last position and is counted
		// in the totalItemCount that onScroll compares against.
		View headerView = getLayoutInflater().inflate(R.layout.listitem_album_detail_head, null);
		tv_detail_title = (TextView) headerView.findViewById(R.id.tv_detail_title);
		tv_detail_title.setOnClickListener(mOnClickListener);
		tv_detail_content = (TextView) headerView.findViewById(R.id.tv_detail_content);
		rl_video_image = (RelativeLayout) headerView.findViewById(R.id.rl_video_image);
		rl_video_image.setOnClickListener(mOnClickListener);
		iv_video_image = (ImageView) headerView.findViewById(R.id.iv_video_image);

		lv_detail_image = (CustomGridView) headerView.findViewById(R.id.lv_detail_image);
		// The tapped grid position is passed on unchanged as album_position by handleCheckImage.
		lv_detail_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleCheckImage(position);

			}

		});

		iv_publish_avatar = (RoundedImageView) headerView.findViewById(R.id.iv_publish_avatar);
		tv_publish_name = (TextView) headerView.findViewById(R.id.tv_publish_name);
		tv_publish_time = (TextView) headerView.findViewById(R.id.tv_publish_time);
		tv_publish_school = (TextView) headerView.findViewById(R.id.tv_publish_school);
		tv_comment_number = (TextView) headerView.findViewById(R.id.tv_comment_number);

		View footerview = getLayoutInflater().inflate(R.layout.listitem_album_detail_footer, null);
		tv_footer_content = (TextView) footerview.findViewById(R.id.tv_footer_content);
		listview_detail.addHeaderView(headerView);
		listview_detail.addFooterView(footerview);

		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(mOnClickListener);

		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);


		listview_detail.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			// Triggers only when the last item, the footer, is visible and its bottom edge sits
			// exactly at the list's bottom, meaning the list is scrolled fully to the end.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 当滚动到最后一行
				if ((visibleItemCount + firstVisibleItem) == totalItemCount  ) {
					// getChildAt indexes visible children, and given the equality above this index
					// is visibleItemCount - 1. Example: first 5, visible 4, total 9 gives child 3,
					// the footer.
					View lastVisibleItemView = listview_detail.getChildAt(totalItemCount - firstVisibleItem - 1);
					if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == view.getHeight() ) {
						// onScroll keeps firing while the list rests at the bottom, so this flag
						// is what stops repeated page requests.
						if(isMore)
						     getMoreComment();
					}
				}
			}
		});
	}

	/**
	 * The adapter is created only once; later pages and new comments are appended to it through
	 * addData and addOneData.
	 */
	public void initDetailList() {
		if (mDetailAdapter == null) {
			mDetailAdapter = new AlbumDetailListAdapter(this,mImageLoader);
			listview_detail.setAdapter(mDetailAdapter);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		mAlbum = (Album) getIntent().getExtras().getSerializable("album_detail");
		// The loader is shared by the header views and both adapters, and photo_thumbnail is its
		// placeholder image.
		mImageLoader = new ImageLoader(mCurrentActivity,R.drawable.photo_thumbnail);
		mImageLoader.setFadeInImage(true);
		mAlbumDbUtils = new AlbumDbUtils();

		mSharedUtil = new SocialSharedUtil(mCurrentActivity);
	    mSharedUtil.setIUiListener(this);

		// The comment adapter has to exist before getComment, because the response branch in
		// onReceive calls mDetailAdapter.addData.
		initView();
		initDetailList();
		getComment();

	}

	/**
	 * The dialog's flag is true only when the logged-in account's uuid equals the album's
	 * teacher_id.
	 */
	public void handleSetting() {
		if(mAlbum != null ){
			int uuid = AppContext.getInstance().mAccountManager.getUUid();
			int teacher_id = mAlbum.getTeacher_id();
			if(uuid == teacher_id ){
				AlbumSelectDialog mAlbumSelectDialog = new AlbumSelectDialog(mCurrentActivity, true);
				mAlbumSelectDialog.showDialog();
			}else{
				AlbumSelectDialog mAlbumSelectDialog = new AlbumSelectDialog(mCurrentActivity, false);
				mAlbumSelectDialog.showDialog();
			}

		}

	}

	/**
	 * On the first call the grid adapter is created. Later calls, after a media item is removed,
	 * swap in the new URL list and notify the grid.
	 */
	public void initListView() {

		List<String> mlist = getURLData();
		if(mlist != null){
			if (mAdapter == null) {
				mAdapter = new AlbumDetailImageListAdapter(this, mlist,mImageLoader);
				lv_detail_image.setAdapter(mAdapter);
			} else {
				mAdapter.updateData(mlist);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Keeps the URLs of mAlbum.data in order and drops null or empty ones. Example: urls "a", "",
	 * null, "b" give ["a", "b"]. A missing album or missing data gives an empty list.
	 */
	public List<String> getURLData() {
		List<String> mlist = new ArrayList<String>();
		if(mAlbum!= null ){
			List<Media> data = mAlbum.data;
			if(data != null && data.size() > 0){
				for( int i=0; i < data.size() ; i++){
					String url = data.get(i).getUrl();
					if( url != null && url.length()>0){
						mlist.add(url);
					}
				}
			}
		}
		return mlist;
	}

	public void initView() {
		if (mAlbum != null) {
			String avatar = mAlbum.getTeacher_avatar();
			if(avatar != null && avatar.length() > 0 ){
	        	mImageLoader.get(mAlbum.getTeacher_avatar(), iv_publish_avatar);
			}
			String title = mAlbum.getTitle();
			if(title != null){
				 tv_detail_title.setText(title);
			}
			String content = mAlbum.getText();
			if(content != null){
				tv_detail_content.setText(content);
			}
			String publish_name = mAlbum.getTeacher_name();
			if(publish_name != null){
				tv_publish_name.setText(publish_name);
			}
			// created_at is taken as seconds and scaled to milliseconds for DateFormat. The 1000L
			// literal makes the product a long, so 1,500,000,000 s becomes 1,500,000,000,000 ms
			// without int overflow.
			long time = mAlbum.getCreated_at()*1000L ;
			tv_publish_time.setText(DateFormat.format( getString(R.string.time_yy_mm_dd_format) , time));


			String publish_school = mAlbum.getSchool_name();
			if(publish_school != null){
				tv_publish_school.setText(publish_school);
			}
			int number = mAlbum.getTotal_discussions();
			// The count shown is the album's stored total; a successful comment post raises it by
			// one in onReceive.
			tv_comment_number.setText("评论区（" + number  + "）");
			
			String type = mAlbum.getType();
			// type must not be null. A photo album fills the grid and hides the video cover. A
			// video album hides the grid and shows the first media's cover_url, falling back to
			// its local path. Any other type leaves both visible.
			if(type.equals("photo_album") ){
				initListView();
				rl_video_image.setVisibility(View.GONE);
			}else if(type.equals("video_album")){
				if(mAlbum.data != null && mAlbum.data.size()>0 ){
					if(mAlbum.data.get(0).getCover_url() != null && mAlbum.data.get(0).getCover_url().length()>0){
						 mImageLoader.get(mAlbum.data.get(0).getCover_url(), iv_video_image);
					 }else if(mAlbum.data.get(0).getLocalpath() != null ){
						 mImageLoader.get(mAlbum.data.get(0).getLocalpath(), iv_video_image);
					 }
				}
				
				lv_detail_image.setVisibility(View.GONE);

			}
			tv_footer_content.setText("加载更多");

		}
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		// Only the actions added here reach onReceive.
		filter.addAction("album_discuss_whole_get");
		filter.addAction("album_discuss_whole_post");
		filter.addAction("album_delete");
		filter.addAction("albumwall_update");
		filter.addAction("album_setting");
		filter.addAction("shared_weixin_false");
		filter.addAction("shared_album_wall");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onReceive(String action, int errorCode,Bundle datas) 
	{
		super.onReceive(action, errorCode,datas);
		if( action.equals("album_discuss_whole_get")){
			// Paging is re-enabled first, so a failed or error response leaves the next scroll
			// able to retry. A successful page then sets the final state.
			isMore = true;
			tv_footer_content.setText("加载更多");
			// Any errorCode other than 1048580 means a handler arrived in the bundle; 1048580 only
			// shows the server-error toast.
			if(errorCode != 1048580){
				AlbumDiscussionHandler handler = (AlbumDiscussionHandler) datas.get("album_discuss_whole");
				if(handler != null ){
						// Response codes: 0 means success, -1 shows the generic server-error
						// toast, and anything else shows the server's own message.
						if (handler.code == 0) {
							// The first load and later pages share this action, so both append
							// here. An empty or null page marks the end of the comments.
							mDetailAdapter.addData(handler.data);
							if(handler.data != null && handler.data.size() > 0){
								isMore = true;
								tv_footer_content.setText("加载更多");
							}else{
								isMore = false;
								tv_footer_content.setText("没有更多的评论了");
							}
						} else if (handler.code == -1) {
							ToastUtils.showLongToast(mCurrentActivity,R.string.tips_server_error);
						} else {
							 ToastUtils.showLongToast(mCurrentActivity,handler.message);
						}
				}
			}else{
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_server_error);
			}
		}else if( action.equals("album_discuss_whole_post")){
			if(errorCode != 1048580){
				AlbumDiscussionPostHandler handler = (AlbumDiscussionPostHandler) datas.get("album_discuss_whole_post");
				if(handler != null ){
						if (handler.code == 0) {
							// After a successful post the new comment is appended, and the count
							// is raised on the Album and saved to the local database. Example: 4
							// becomes "评论区（5）".
							mDetailAdapter.addOneData(handler.data);
							int discussions = mAlbum.getTotal_discussions();
							discussions ++ ;
							tv_comment_number.setText("评论区（" + discussions  + "）");
							mAlbum.setTotal_discussions(discussions);
							mAlbumDbUtils.updateAlbumt(mAlbum);
						} else if (handler.code == -1) {
							ToastUtils.showLongToast(mCurrentActivity,R.string.tips_server_error);
						} else {
							 ToastUtils.showLongToast(mCurrentActivity,handler.message);
						}
				}
			}else{
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_server_error);
			}
		}else if (action.equals("album_delete")){
			if(errorCode != 1048580){
				ResultHandler  handler = (ResultHandler) datas.get("album_delete");
				if(handler != null ){
				       if (handler.code == 0) {
				    	  // After a server delete, the local record is removed,
				    	  // album_upload_success is broadcast with 0, and the screen closes.
				    	  mAlbumDbUtils.deleteAlbum(mAlbum);
				    	  AppContext.getInstance().sendBroadcast("album_upload_success", 0);
				    	  finish();
					   } else if (handler.code == -1) {
						   ToastUtils.showLongToast(mCurrentActivity,R.string.tips_server_error);
					   } else {
							 ToastUtils.showLongToast(mCurrentActivity,handler.message);
					  }
				}
			}else{
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_server_error);
			}

		}else if (action.equals("albumwall_update")){
			// Removes the media from the album by its g_media_id. If the album is left empty, its
			// local record is deleted and the screen closes; otherwise the grid is rebuilt.
			Media mMedia = (Media) datas.get("album_delete_media");
			if(mMedia!= null  && mAlbum.data.size() > 0 ){
				 deleteMedia(mMedia,mAlbum );
				 if(mAlbum.data.size() > 0 ){
					 initListView();
				 }else{
					AlbumDbUtils mAlbumDbUtils = new AlbumDbUtils();
					mAlbumDbUtils.deleteAlbum(mAlbum);
					finish();
				 }
			}
		}else if (action.equals("album_setting")){ 

			// Only "delete" and "share" are handled; any other value is ignored.
			String str = datas.getString("album_setting");
			if(str.equals("delete")){
				showDeleatePhotoDialog();
			}else if (str.equals("share")) {
				if(mAlbum != null ){
					showSharedOptionDialog(mAlbum);
				}
			}
		}else if(action.equalsIgnoreCase("shared_weixin_false")){
				ToastUtils.showLongToast(mCurrentActivity,R.string.tips_share_fail);
		}else if(action.equalsIgnoreCase("shared_album_wall")){
			SharedInfo info = (SharedInfo) datas.get("shared_info");
			// For this action, errorCode carries the chosen share target rather than a network
			// status. The two WeChat targets first check isAppInstalled and show tips_no_wechat
			// when it returns false.
			if(Config.RequestAction.SHARE_ALBUM_QQ == errorCode){
				mSharedUtil.shareToQQ(info);
			}else if(Config.RequestAction.SHARE_ALBUM_QZONE == errorCode){
				mSharedUtil.shareToQzone(info);
			}else if(Config.RequestAction.SHARE_ALBUM_WEIXIN == errorCode){
				boolean isInstalled =mSharedUtil.isAppInstalled(3);
				if(isInstalled){
					mSharedUtil.sharedToWxSession(info);
				}else{
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_no_wechat);
				}
			}else if (Config.RequestAction.SHARE_ALBUM_FRENDS == errorCode) {
				boolean isInstalled =mSharedUtil.isAppInstalled(4);
				if(isInstalled ){
				mSharedUtil.sharedToFrends(info);
				}else{
					ToastUtils.showLongToast(mCurrentActivity,R.string.tips_no_wechat);
				}
		    }

		}


	}

	/**
	 * Does nothing if either argument is null or no item has the same g_media_id; otherwise it
	 * removes the matched item from mAlbum.data.
	 */
	public void deleteMedia(Media mMedia , Album mAlbum) {
		if(mMedia != null && mAlbum != null){
			Media tmp = null;
			tmp = getMediaByMediaId(mMedia.getG_media_id(),mAlbum);
			if(tmp != null){
				 mAlbum.data.remove(tmp);
			}
		}

	}

	// Binary search over media sorted by media id
	private Media getMediaByMediaId(int mediaId,Album mAlbum){
		// An empty list gives high = -1 and returns null at once. Example with ids [3, 7, 9]
		// searching 9: mid 1 holds 7 < 9, so low becomes 2, and mid 2 then matches.
		int low = 0;
		int high = mAlbum.data.size() - 1;
		while(low <= high){
			int mid = (low + high)/2;
			if(mid >= mAlbum.data.size()){
				continue;
			}
			if(mAlbum.data.get(mid).getG_media_id() < mediaId){
				low = mid + 1;
			}else if(mAlbum.data.get(mid).getG_media_id() > mediaId){
				high = mid - 1;
			}else{
				return mAlbum.data.get(mid);
			}

		}
		return null;

	}


	/**
	 * Requests the first page with no "old" parameter. Example: album 12 gives path
	 * "/12/discussions". It uses the same request action as paging, so both answers land in the
	 * album_discuss_whole_get branch.
	 */
	public void getComment() {
		if (mAlbum != null) {
			if(mAlbum.getG_album_id() != null){
				int album_id = mAlbum.getG_album_id();
				String path = "/"+ album_id + "/discussions";
				AppContext.getInstance().mHomeNetManager.nSendGetRequest("/api/v1704t/albums", path,
						Config.RequestAction.ALBUM_WHOLE_DISCUSS_GET);
			}
		}
	}

	public void getMoreComment(){
		if (mAlbum != null) {
			if(mAlbum.getG_album_id() != null){
				// Clears isMore before sending, so repeated onScroll calls at the bottom do not
				// send duplicate requests. A non-empty page or a failed load sets it back to true.
				this.isMore = false;
				tv_footer_content.setText("正在加载...");
				int album_id = mAlbum.getG_album_id();
				String path = "/"+ album_id + "/discussions";
			    TreeMap<String, String> params = new TreeMap<String, String>();
			    // "old" is whatever the comment adapter's getMiniID returns, or 0 if the adapter
			    // has not been created.
			    int mid = 0 ;
			    if(mDetailAdapter != null ){
			    	mid = mDetailAdapter.getMiniID();

			    }
			    params.put("old", ""+mid);
				AppContext.getInstance().mHomeNetManager.nSendGetRequest("/api/v1704t/albums", path,params,
						Config.RequestAction.ALBUM_WHOLE_DISCUSS_GET);
			}
		}

	}

	/**
	 * Posts content together with the current account's uuid as teacher_id. The result comes back
	 * as album_discuss_whole_post.
	 */
	public void handleSendComment(String message) {
		if (mAlbum != null) {
			if(mAlbum.getG_album_id() != null){
				int album_id = mAlbum.getG_album_id();
				String path = "/"+ album_id + "/discussions";
				TreeMap<String, String> params = new TreeMap<String, String>();
				params.put("content", message);
				params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
				AppContext.getInstance().mHomeNetManager.sendPostRequest("/api/v1704t/albums",path,params,
						Config.RequestAction.ALBUM_WHOLE_DISCUSS_POST);
			}

		}

	}

	private void showDeleatePhotoDialog() {
		// The confirm dialog is built once and reused. Its positive button calls
		// handleDeleteAlbum, and its negative button only dismisses it.
		if (mDeleatePhotoDialog == null){
			mDeleatePhotoDialog = new AlertDialog.Builder(mCurrentActivity)	
					.setTitle(R.string.albumwall_photo_deleate)
					.setMessage("删除后将不再出现在你的照片墙列表中，是否删除？")
					.setPositiveButton(R.string.btn_dialog_sure, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
                              handleDeleteAlbum();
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

	public void handleDeleteAlbum() {
		if (mAlbum != null) {
			if(mAlbum.getG_album_id() != null){
				int album_id = mAlbum.getG_album_id();
				String steacher_id = "teacher_id=" +  AppContext.getInstance().mAccountManager.getUUid();
				// teacher_id travels as a query string inside the path. Example: album 12 and uuid
				// 5 give "/12?teacher_id=5".
				String path = "/"+ album_id + "?" + steacher_id ;
			    AppContext.getInstance().mHomeNetManager.sendDeleteRequest("/api/v1704t/albums", path,
							Config.RequestAction.ALBUM_DELETE);
			}
		}
	}

	private void showSharedOptionDialog(Album album) {
		// A new full-screen dialog is built on each call, with the album and the "share_album"
		// share type.
		SharedOptionDialog mDialog = new SharedOptionDialog(AlbumDetailActivity.this, R.style.Dialog_Fullscreen);
		mDialog.setAlbumData(album);
		mDialog.setShareType("share_album");
		mDialog.getWindow().setWindowAnimations(R.style.Dialog_Show_Anim);
		mDialog.show();
	}

  /**
   * Opens the browser on the whole media list, using i as the starting position. The album's
   * teacher_id is sent along with the title and text.
   */
  public void handleCheckImage(int i){
      if(mAlbum.data != null && mAlbum.data.size() > 0){
		Intent intent = new Intent(AlbumDetailActivity.this, AlbumBrowerActivity.class);
		intent.putExtra("album_send_flag",false);
		intent.putExtra("islocalalbum",false);
		intent.putExtra("is_can_operate",true);
		intent.putExtra("album_position",i);
		intent.putExtra("album_title",mAlbum.getTitle());
		intent.putExtra("album_describe",mAlbum.getText());
		intent.putExtra("album_status",false);
		intent.putExtra("medias",(ArrayList<Media>) mAlbum.data);
		intent.putExtra("album_teacher_id",mAlbum.getTeacher_id());
		UIUtils.startActivityWrapper(AlbumDetailActivity.this, intent);
    	  
      }


  }

  /**
   * Plays the first media item, passing both its URL and the Media object itself.
   */
  public void handleCheckVideo(){
      if(mAlbum.data != null && mAlbum.data.size() > 0){
		Intent intent = new Intent(AlbumDetailActivity.this,VideoPlayActivity.class);
		intent.putExtra("album_title",mAlbum.getTitle());
		intent.putExtra("album_describe",mAlbum.getText());
		intent.putExtra("video_path", mAlbum.data.get(0).getUrl());
		intent.putExtra("album_media_video", mAlbum.data.get(0));
		UIUtils.startActivityWrapper(AlbumDetailActivity.this, intent);
      }

  }

	@Override
	public void onCancel() {
	}

	/**
	 * These three methods are the QQ share callbacks: a cancel is ignored, and a completion or an
	 * error each shows its toast.
	 */
	@Override
	public void onComplete(Object response) {
		ToastUtils.showLongToast(mCurrentActivity,R.string.tips_share_success);
	}

	@Override
	public void onError(UiError arg0) {
		ToastUtils.showLongToast(mCurrentActivity,R.string.tips_share_fail);
	}

}
