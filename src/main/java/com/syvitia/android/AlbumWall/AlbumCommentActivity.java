/*
 * Shows one album photo or video with its album title and description, pages its comments into a
 * list, and posts new ones from the input box. initData reads the Media and the type from the
 * Intent, loads the picture and asks for the newest page. Each request goes out through
 * mHomeNetManager, and every reply comes back to onReceive as an "album_discuss" broadcast, where
 * the result code tells a post reply from a page reply. The footer row loads older pages only
 * while isMore is set. After a post, a second broadcast carries the album's new comment total to
 * the album wall.
 */
package com.syvitia.android.AlbumWall;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.net.handler.CommentHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.ui.BaseActivity;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.ToastUtils;

import java.util.TreeMap;

/**
 * 照片/视频的评论界面：上方是照片（视频显示封面和播放图标）、相册标题和描述，下面是评论列表和输入框。
 * 评论发出后通知相册墙更新评论数。
 */
public class AlbumCommentActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton iback;
	private TextView title_name;
	private ImageView iv_comment_photo;
	private ImageView iv_play_icon;
	private TextView tv_album_title;
	private TextView tv_album_preview;
	private ListView lv_content;
	private View footerview;
	private TextView tv_footer_content;
	private Button btn_send;
	private EditText et_sendmessage;

	private ImageLoader mImageLoader;
	private AlbumDetailListAdapter mAdapter;
	private Media mMedia;
	/**
	 * Set in initData from the "album_comment_type" extra, and only the exact string "video" makes
	 * it true; it picks the title, the image URL, the play icon and the endpoints.
	 */
	private boolean isVideo = false;
	/**
	 * Gates the footer click: getComment clears it when any request starts, and only a non-empty
	 * page reply sets it again, so repeated taps can't send a second page request while one is
	 * pending.
	 */
	private boolean isMore = false;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_album_comment;
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		iback = (ImageButton) findViewById(R.id.back);
		iback.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		iv_comment_photo = (ImageView) findViewById(R.id.comment_photo);
		iv_play_icon = (ImageView) findViewById(R.id.iv_comment_play_icon);
		tv_album_title = (TextView) findViewById(R.id.comment_album_title);
		tv_album_preview = (TextView) findViewById(R.id.comment_album_preview);
		lv_content = (ListView) findViewById(R.id.lv_content);
		// Inflated with no parent and added as a footer here, before initData sets the adapter;
		// older platform versions only accept a footer added before setAdapter.
		footerview = getLayoutInflater().inflate(R.layout.listitem_album_detail_footer, null);
		tv_footer_content = (TextView) footerview.findViewById(R.id.tv_footer_content);
		footerview.setOnClickListener(this);
		lv_content.addFooterView(footerview);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
	}

	@Override
	protected void initTitle() {
		// Depends on isVideo, which initData sets from the Intent; until then it is false and the
		// image title is the one chosen.
		title_name.setText(isVideo ? R.string.title_album_comment_video : R.string.title_album_comment_image);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		mMedia = (Media) getIntent().getSerializableExtra("album_comment_media");
		isVideo = "video".equals(getIntent().getStringExtra("album_comment_type"));
		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		mAdapter = new AlbumDetailListAdapter(mCurrentActivity, mImageLoader);
		lv_content.setAdapter(mAdapter);

		tv_album_title.setText(getIntent().getStringExtra("album_title"));
		String describe = getIntent().getStringExtra("album_describe");
		if (TextUtils.isEmpty(describe)) {
			tv_album_preview.setText(R.string.albumcomment_photo_no_description);
		} else {
			tv_album_preview.setText(describe);
		}
		// Title and description are set first, but without a Media the screen closes; the return
		// matters because getComment reads mMedia's ids.
		if (mMedia == null) {
			ToastUtils.showLongToast(mCurrentActivity, R.string.notfind_album);
			finish();
			return;
		}
		// 视频显示封面和播放图标，照片显示照片本身
		String url = isVideo ? mMedia.getCover_url() : mMedia.getUrl();
		iv_play_icon.setVisibility(isVideo ? View.VISIBLE : View.GONE);
		if (!TextUtils.isEmpty(url)) {
			mImageLoader.get(url, iv_comment_photo);
		}
		// The footer shows the loading text until the first page reply replaces it.
		tv_footer_content.setText("正在加载...");
		getComment(0);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("album_discuss");
	}

	@Override
	protected boolean registerReceiver() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Footer taps are checked first and always return, so they never reach the id switch
		// below.
		if (v == footerview) {
			if (isMore) {
				getComment(mAdapter.getMiniID());
			}
			return;
		}
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_send:
			// Trimmed first, so a message of only spaces counts as empty and gets the tip instead
			// of being sent.
			String message = et_sendmessage.getText().toString().trim();
			if (message.length() > 0) {
				sendComment(message);
			} else {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_comment_null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 照片和视频的评论接口不同，返回都以album_discuss广播回来
	 */
	private String getPath(boolean post) {
		if (isVideo) {
			return post ? Config.API.API_ALBUM_DISCUSS_VIDEO_POST : Config.API.API_ALBUM_DISCUSS_VIDEO;
		}
		return post ? Config.API.API_ALBUM_DISCUSS_PHOTO_POST : Config.API.API_ALBUM_DISCUSS_PHOTO;
	}

	/**
	 * old为0取最新一页（1048582），否则取比old更早的一页（1048583）
	 */
	private void getComment(int old) {
		isMore = false;
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_album_id", "" + mMedia.getG_album_id());
		params.put("g_media_id", "" + mMedia.getG_media_id());
		// With old 0 only the album and media ids go out under code 1048582; getComment(57), for
		// example, adds old=57 and uses code 1048583.
		if (old > 0) {
			params.put("old", "" + old);
		}
		AppContext.getInstance().mHomeNetManager.nSendGetRequest(getPath(false), params, old > 0 ? 1048583 : 1048582);
	}

	private void sendComment(String message) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("g_album_id", "" + mMedia.getG_album_id());
		params.put("g_media_id", "" + mMedia.getG_media_id());
		params.put("content", message);
		params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
		AppContext.getInstance().mHomeNetManager.sendPostRequest(getPath(true), params, 1048584);
	}

	@Override
	public void onReceive(String action, int result, Bundle bundle) {
		super.onReceive(action, result, bundle);
		if (!action.equals("album_discuss")) {
			return;
		}
		// Result 1048580 shows the network error toast and stops before the bundle is read.
		if (result == 1048580) {
			ToastUtils.showLongToast(mCurrentActivity, R.string.tips_network_error);
			return;
		}
		CommentHandler handler = (CommentHandler) bundle.getSerializable("album_discuss");
		if (handler == null) {
			return;
		}
		// Code -1 gets the app's own server error text; any other nonzero code shows the message
		// the server sent.
		if (handler.code != 0) {
			if (handler.code == -1) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_server_error);
			} else {
				ToastUtils.showLongToast(mCurrentActivity, handler.message);
			}
			return;
		}
		// onReceive tells a post reply by 1048584, the code sendComment passes; every other
		// successful reply is treated as a page of older or newest comments.
		if (result == 1048584) {
			// 新评论放在最上面，相册墙上这个相册的评论数随之更新
			if (handler.data.discussions != null && handler.data.discussions.size() > 0) {
				// Only the first entry of the reply is added, as the comment just posted.
				mAdapter.addOneData(handler.data.discussions.get(0));
			}
			et_sendmessage.setText("");
			// The Album sent to the wall carries only the id and the new total; nothing else in it
			// is filled.
			Album album = new Album();
			album.setG_album_id(handler.data.g_album_id);
			album.setTotal_discussions(handler.data.total_discussions);
			Bundle data = new Bundle();
			data.putSerializable("album_discuss", album);
			AppContext.getInstance().sendBroadcast("albumwall_refresh_commentcount", 1048581, data);
		} else {
			// 空页表示没有更早的评论了
			mAdapter.addData(handler.data.discussions);
			// A null or empty page ends paging; any non-empty page, even a short one, keeps the
			// footer live, so one more tap may return an empty page.
			isMore = handler.data.discussions != null && handler.data.discussions.size() > 0;
			tv_footer_content.setText(isMore ? "加载更多" : "没有更多的评论了");
		}
	}
}
