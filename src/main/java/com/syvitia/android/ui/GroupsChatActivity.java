/*
 * Messages reach the screen three ways: replies to getMessages and to sent messages arrive as
 * groupchat_message broadcasts, and poll results arrive as pollmessage_refresh. All of them go
 * through ChatAdapter.addChats, which drops other groups' chats and chats already shown, and keeps
 * the list sorted by g_chat_id. mSendingCount pairs each send with its reply or failure, so a
 * failure toast can tell a send error from a network error. Binding happens once in initData
 * through the application context, and onDestroy unregisters from the service before unbinding.
 */
package com.syvitia.android.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.bean.WebSocketServiceHelper;
import com.syvitia.android.db.common.GroupsChat;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.net.handler.MessageHandler;
import com.syvitia.android.service.PollService;
import com.syvitia.android.service.SendChatMessageService;
import com.syvitia.android.service.WebSocketService;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ImageLoader;
import com.syvitia.android.utils.SharePreferenceUtil;
import com.syvitia.android.utils.TimeUtils;
import com.syvitia.android.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

/**
 * 群聊
 * Chat of one group (extras group_id, group_name, group_p2p). Opens with the group's latest messages
 * (chat_groups/chats, sub-action 1048582); the list header loads the page before the oldest shown
 * (sub-action 1048583). A text, or a picture picked in the gallery, is sent by
 * SendChatMessageService. While open the screen is registered with WebSocketService, and each push
 * starts PollService for the group's newer messages.
 */
public class GroupsChatActivity extends BaseActivity implements View.OnClickListener, ServiceConnection {

	/**
	 * Matched in onActivityResult to pick out the gallery result.
	 */
	private static final int REQUEST_PICK_IMAGE = 1;

	private TextView mTitleNameTv;
	private TextView mGroupInfoTv;
	private ListView mMessageLv;
	private TextView mLoadMoreTv;
	private EditText mMessageEt;
	private View mAddFilterView;
	private ChatAdapter mAdapter;
	private ImageLoader mImageLoader;

	/**
	 * Used for every request, every outgoing chat, the adapter's group filter and PollService.
	 */
	private int mGroupId;
	private String group_name;
	private int mGroupP2p;
	/**
	 * Messages given to SendChatMessageService whose reply has not come; a failure (1048580) while
	 * one is pending is taken as its failure.
	 */
	private int mSendingCount;

	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; sendToService does not
	 * check it, so its callers do.
	 */
	private Messenger mServiceMessenger;
	private final Messenger mMessenger = new Messenger(new IncomingMessageHandler());
	/**
	 * Set only after bindService, so onDestroy unbinds exactly once.
	 */
	private boolean mIsBound;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_groupchat_layout;
	}

	@Override
	protected void findViewById() {
		mGroupInfoTv = (TextView) findViewById(R.id.tv_group_info);
		mMessageLv = (ListView) findViewById(R.id.chat_groupmsg_list);
		mMessageEt = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		findViewById(R.id.btn_send_img).setOnClickListener(this);
		mAddFilterView = findViewById(R.id.add_filter);
		mAddFilterView.setOnClickListener(this);
		View back = findViewById(R.id.back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// Missing extras give 0; only a group_p2p of 1 counts as a one-to-one chat.
		mGroupId = intent.getIntExtra("group_id", 0);
		group_name = intent.getStringExtra("group_name");
		mGroupP2p = intent.getIntExtra("group_p2p", 0);

		// 过滤词只用于家长群，单聊不显示
		if (mGroupP2p == 1) {
			mAddFilterView.setVisibility(View.GONE);
		} else {
			// The filter notice comes from the caihong preferences; when it is unset, the info
			// view keeps its layout visibility.
			String alert = new SharePreferenceUtil(getApplicationContext(), "caihong").getStringValue("ch_filter_alert", "");
			if (!TextUtils.isEmpty(alert)) {
				mGroupInfoTv.setVisibility(View.VISIBLE);
				mGroupInfoTv.setText(alert);
			}
		}

		mImageLoader = new ImageLoader(mCurrentActivity, R.drawable.photo_thumbnail);
		mLoadMoreTv = new TextView(mCurrentActivity);
		mLoadMoreTv.setText(R.string.load_more);
		mLoadMoreTv.setGravity(Gravity.CENTER);
		mLoadMoreTv.setPadding(0, 20, 0, 20);
		mLoadMoreTv.setOnClickListener(this);
		// The header takes list position 0, so adapter item i sits at list position i + 1. It is
		// added before setAdapter, as older Android versions require.
		mMessageLv.addHeaderView(mLoadMoreTv);
		mAdapter = new ChatAdapter();
		mMessageLv.setAdapter(mAdapter);

		// Loads the latest page, then binds through the application context, which onDestroy also
		// uses to unbind.
		getMessages(null, 1048582);
		getApplicationContext().bindService(new Intent(this, WebSocketService.class), this, Context.BIND_AUTO_CREATE);
		mIsBound = true;
	}

	@Override
	protected void initTitle() {
		mTitleNameTv = (TextView) findViewById(R.id.title_name);
		// Runs after initData, so group_name has already been read.
		mTitleNameTv.setText(group_name);
	}

	@Override
	protected void setBroadcastFilter(IntentFilter filter) {
		filter.addAction("groupchat_message");
		filter.addAction("pollmessage_refresh");
	}

	@Override
	protected boolean registerReceiver() {
		// True, so BaseActivity also unregisters the receiver in onDestroy.
		return true;
	}

	/**
	 * @param old g_chat_id of the oldest message shown, for the page before it; null for the latest
	 *            page
	 */
	private void getMessages(Long old, int action) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("cgroup_id", "" + mGroupId);
		// Without old, the server's latest page is requested.
		if (old != null) {
			params.put("old", "" + old);
		}
		// onReceive recognises an older page by code 1048583, the action this method is given for
		// that page.
		AppContext.getInstance().mNetManager.sendGetRequest("chat_groups/chats", params, action);
	}

	private void sendMessage(GroupsChat chat) {
		Intent intent = new Intent(mCurrentActivity, SendChatMessageService.class);
		intent.putExtra("delivery_chatmsg", chat);
		startService(intent);
		// Counted after the service is started; each reply or failure brings the count back down.
		mSendingCount++;
	}

	@Override
	public void onClick(View v) {
		if (v == mLoadMoreTv) {
			// Index 0 is the oldest message shown, because the adapter sorts ascending. With
			// nothing shown, the header reloads the latest page instead.
			if (mAdapter.getCount() > 0) {
				getMessages(mAdapter.getItem(0).getG_chat_id(), 1048583);
			} else {
				getMessages(null, 1048582);
			}
		} else if (R.id.btn_send == v.getId()) {
			String text = mMessageEt.getText().toString();
			// Whitespace-only input is refused, but accepted text is sent untrimmed.
			if (TextUtils.isEmpty(text.trim())) {
				ToastUtils.showShortToast(mCurrentActivity, R.string.tips_comment_null);
			} else {
				GroupsChat chat = new GroupsChat();
				chat.setCgroup_id(mGroupId);
				chat.setText(text);
				sendMessage(chat);
				// Cleared only once the message is queued, so refused input stays in the box for
				// editing.
				mMessageEt.setText("");
			}
		} else if (R.id.btn_send_img == v.getId()) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_PICK_IMAGE);
		} else if (R.id.add_filter == v.getId()) {
			Intent intent = new Intent(mCurrentActivity, AddFilterActivity.class);
			intent.putExtra("group_name", group_name);
			intent.putExtra("group_id", mGroupId);
			startActivity(intent);
		} else if (R.id.back == v.getId()) {
			onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result without a uri, is ignored.
		if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = getImagePath(data.getData());
			if (!TextUtils.isEmpty(path)) {
				Media media = new Media();
				media.setLocalpath(path);
				GroupsChat chat = new GroupsChat();
				chat.setCgroup_id(mGroupId);
				// An image chat carries the local path and no text.
				chat.image = media;
				sendMessage(chat);
			}
		}
	}

	/**
	 * The file of a picture the gallery returned: a file uri is its own path, a content uri is looked
	 * up in the media store.
	 */
	private String getImagePath(Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Returns null when the provider gives no cursor or no row, and the caller then sends
		// nothing.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onReceive(String action, int code, Bundle data) {
		super.onReceive(action, code, data);
		if ("groupchat_message".equalsIgnoreCase(action)) {
			if (code == 1048580) {
				// 请求失败：发送中的消息失败，或者读取消息失败
				if (mSendingCount > 0) {
					mSendingCount--;
					ToastUtils.showLongToast(mCurrentActivity, R.string.groupschat_send_error);
				} else {
					ToastUtils.showLongToast(mCurrentActivity, R.string.network_exception);
				}
				return;
			}
			// 1048581 is SendChatMessageService's reply to a sent message
			if (code == 1048581 && mSendingCount > 0) {
				mSendingCount--;
			}
			// The reply handler is read for every code that is not a failure; codes other than
			// e0000 and e1006 are ignored silently.
			MessageHandler handler = (MessageHandler) data.getSerializable("group_message");
			if ("e0000".equalsIgnoreCase(handler.code)) {
				int added = mAdapter.addChats(handler.data);
				// After an older page, setSelection(added) points at list position added, which
				// the header shifts to adapter item added - 1, the newest of the new page. For
				// example, 5 added puts item 4 at the top.
				if (code == 1048583) {
					if (added == 0) {
						ToastUtils.showShortToast(mCurrentActivity, R.string.tips_no_more);
					} else {
						mMessageLv.setSelection(added);
					}
				} else if (added > 0) {
					mMessageLv.setSelection(mAdapter.getCount());
				}
			} else if ("e1006".equalsIgnoreCase(handler.code)) {
				ToastUtils.showLongToast(mCurrentActivity, R.string.tips_chat_permisson_deny);
			}
		} else if ("pollmessage_refresh".equalsIgnoreCase(action)) {
			// Poll results use the same group_message key but hold a plain list of chats.
			if (mAdapter.addChats((ArrayList<GroupsChat>) data.getSerializable("group_message")) > 0) {
				mMessageLv.setSelection(mAdapter.getCount());
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Registration has to wait for the service Messenger, which exists only from this point.
		mServiceMessenger = new Messenger(service);
		// Code 1 registers the screen, so WebSocketService answers each push with 7.
		sendToService(1, true);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mServiceMessenger = null;
	}

	private void sendToService(int what, boolean activityStatus) {
		WebSocketServiceHelper helper = new WebSocketServiceHelper();
		// The key is the class name, so the service keeps one entry for this screen class,
		// whatever the group.
		helper.activity = GroupsChatActivity.class.getSimpleName();
		helper.activityStatus = activityStatus;
		helper.groupId = mGroupId;
		Message msg = Message.obtain(null, what);
		msg.getData().putSerializable("websocketservice_helper", helper);
		// replyTo is where the service sends its code 7.
		msg.replyTo = mMessenger;
		try {
			mServiceMessenger.send(msg);
		} catch (RemoteException e) {
			// the service has crashed; nothing to undo
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters while the Messenger is still connected, then unbinds; super runs last, so
		// BaseActivity removes the receiver after that.
		if (mIsBound) {
			if (mServiceMessenger != null) {
				sendToService(2, false);
			}
			getApplicationContext().unbindService(this);
			mIsBound = false;
		}
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private class IncomingMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Each push, code 7, starts PollService for this group; other codes go to the default
			// handler.
			if (msg.what == 7) {
				Intent intent = new Intent(mCurrentActivity, PollService.class);
				intent.putExtra("group_id", mGroupId);
				startService(intent);
			} else {
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * The group's messages in g_chat_id order; the teacher's own on the right.
	 */
	private class ChatAdapter extends BaseAdapter {

		/**
		 * Kept sorted ascending by g_chat_id, so item 0 is the oldest message shown.
		 */
		private List<GroupsChat> mChats = new ArrayList<GroupsChat>();

		/**
		 * Adds the chats of this group that are not shown yet.
		 *
		 * @return how many were added
		 */
		int addChats(List<GroupsChat> chats) {
			int added = 0;
			if (chats != null) {
				for (GroupsChat chat : chats) {
					// Skips chats of another group, chats with no group, and any g_chat_id already
					// shown. With 10 and 11 shown, receiving 11 and 12 adds only 12 and returns 1.
					if (chat.getCgroup_id() != null && chat.getCgroup_id().intValue() == mGroupId
							&& indexOf(chat.getG_chat_id()) < 0) {
						mChats.add(chat);
						added++;
					}
				}
			}
			// Sorting after every call places an older page at the front. Every chat needs a
			// g_chat_id, or compareTo throws.
			Collections.sort(mChats, new Comparator<GroupsChat>() {
				@Override
				public int compare(GroupsChat lhs, GroupsChat rhs) {
					return lhs.getG_chat_id().compareTo(rhs.getG_chat_id());
				}
			});
			notifyDataSetChanged();
			return added;
		}

		private int indexOf(Long chatId) {
			for (int i = 0; i < mChats.size(); i++) {
				// A linear scan, so each incoming chat costs one pass over the chats already
				// shown.
				if (mChats.get(i).getG_chat_id().equals(chatId)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getCount() {
			return mChats.size();
		}

		@Override
		public GroupsChat getItem(int position) {
			return mChats.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, so an id changes when older messages are inserted before
			// it.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and then reused through the ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mCurrentActivity).inflate(R.layout.layout_session_item_text, parent, false);
				holder = new ViewHolder();
				holder.time = (TextView) convertView.findViewById(R.id.session_datatime);
				holder.left = convertView.findViewById(R.id.session_left_text);
				holder.leftName = (TextView) convertView.findViewById(R.id.session_item_text_left_buddy_name);
				holder.leftText = (TextView) convertView.findViewById(R.id.session_item_text_left_context);
				holder.leftImage = (ImageView) convertView.findViewById(R.id.iv_left_image_message);
				holder.right = convertView.findViewById(R.id.session_right_text);
				holder.rightName = (TextView) convertView.findViewById(R.id.session_item_text_right_buddy_name);
				holder.rightText = (TextView) convertView.findViewById(R.id.session_item_text_right_context);
				holder.rightImage = (ImageView) convertView.findViewById(R.id.session_item_iamge_right_context);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GroupsChat chat = mChats.get(position);
			holder.time.setText(TimeUtils.TimeStempTODate(chat.created_at, "MM-dd HH:mm"));
			// A message counts as the teacher's own only when it was sent as a teacher with the
			// logged-in account's id.
			boolean self = "teacher".equals(chat.sender_type)
					&& chat.sender_id == AppContext.getInstance().mAccountManager.getUUid();
			holder.left.setVisibility(self ? View.GONE : View.VISIBLE);
			holder.right.setVisibility(self ? View.VISIBLE : View.GONE);
			// Both sides share one row layout; only the chosen side's views are filled, and the
			// other side is hidden.
			TextView name = self ? holder.rightName : holder.leftName;
			TextView text = self ? holder.rightText : holder.leftText;
			ImageView image = self ? holder.rightImage : holder.leftImage;
			name.setText(chat.sender_name);
			// Empty text is hidden, so a picture-only chat shows just its image.
			text.setVisibility(TextUtils.isEmpty(chat.getText()) ? View.GONE : View.VISIBLE);
			text.setText(chat.getText());
			// Only a server url shows a picture; otherwise the image view is hidden, which also
			// clears a recycled row.
			if (chat.image != null && !TextUtils.isEmpty(chat.image.getUrl())) {
				image.setVisibility(View.VISIBLE);
				mImageLoader.get(chat.image.getUrl(), image);
			} else {
				image.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's views for both sides so reuse skips findViewById.
	 */
	static class ViewHolder {
		TextView time;
		View left;
		TextView leftName;
		TextView leftText;
		ImageView leftImage;
		View right;
		TextView rightName;
		TextView rightText;
		ImageView rightImage;
	}
}
