/*
 * Title-less dialog offering four share targets plus a dismiss button. Choosing a target records
 * its site name and request action in fields, then handleOnClick acts on share_type. Album shares
 * ask the server for a share id on a background task and, on success, broadcast a filled
 * SharedInfo; article shares broadcast the request action at once. setShareType, and for albums
 * setAlbumData, must be called before a target is tapped, and the dialog closes after every click.
 */
package com.syvitia.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.bean.SharedInfo;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.net.handler.SharedInfoHandler;
import com.syvitia.android.teacher.R;
import com.syvitia.android.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.TreeMap;

public class SharedOptionDialog extends Dialog implements
		android.view.View.OnClickListener {

	/**
	 * These values are sent as the "site" request parameter, and onClick pairs each with one
	 * Config.RequestAction code.
	 */
	public static final String QZONE = "qzone";

	public static final String FRENDS = "wechat_friends";

	public static final String WEIXIN = "wechat_contact";

	public static final String QQ = "qq";

	private TextView mSharedQQ;

	private TextView mSharedQzone;

	private TextView mSharedFrends;

	private TextView mSharedWX;

	private Button mDismissBtn;

	/**
	 * site and requestAction hold the last chosen target. They are set before the task starts and
	 * are read by it and by the broadcasts.
	 */
	private String site = "";

	private int requestAction = -1;

	private Album album;

	private Context mContext;

	/**
	 * Starts empty, which matches neither case in handleOnClick, so nothing is sent until
	 * setShareType is called; a null here would throw in equalsIgnoreCase.
	 */
	private String share_type = "";

	public SharedOptionDialog(Context context) {
		super(context);
		mContext = context;
	}

	public SharedOptionDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public void setAlbumData(Album album) {
		this.album = album;
	}

	public void setShareType(String type) {
		this.share_type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_shared_options);
		findView();
	}

	private void findView() {
		mSharedQQ = (TextView) findViewById(R.id.tv_shared_QQ);
		mSharedQzone = (TextView) findViewById(R.id.tv_shared_qzone);
		mSharedFrends = (TextView) findViewById(R.id.tv_shared_frends);
		mSharedWX = (TextView) findViewById(R.id.tv_shared_weixin);
		mDismissBtn = (Button) findViewById(R.id.dismiss);

		mSharedQQ.setOnClickListener(this);
		mSharedQzone.setOnClickListener(this);
		mSharedFrends.setOnClickListener(this);
		mSharedWX.setOnClickListener(this);
		mDismissBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_shared_QQ) {
			site = QQ;
			requestAction = Config.RequestAction.SHARE_ALBUM_QQ;
			handleOnClick();
		} else if (v.getId() == R.id.tv_shared_qzone) {
			site = QZONE;
			requestAction = Config.RequestAction.SHARE_ALBUM_QZONE;
			handleOnClick();
		} else if (v.getId() == R.id.tv_shared_frends) {
			site = FRENDS;
			requestAction = Config.RequestAction.SHARE_ALBUM_FRENDS;
			handleOnClick();
		} else if (v.getId() == R.id.tv_shared_weixin) {
			site = WEIXIN;
			requestAction = Config.RequestAction.SHARE_ALBUM_WEIXIN;
			handleOnClick();
		} else if (v.getId() == R.id.dismiss) {
			dismiss();
		}
		// Runs for every branch, so the dialog closes whichever view was clicked, including right
		// after the task is started.
		dismiss();
	}

	public void handleOnClick() {
		// The comparison ignores case, so "Share_Album" also matches.
		if (share_type.equalsIgnoreCase("share_album")) {
			new GetSharedIdTask().execute();
		} else if (share_type.equalsIgnoreCase("share_article")) {
			// Article shares carry no bundle; the receiver gets only the name and the request
			// action.
			AppContext.getInstance().sendBroadcast("shared_article",
					requestAction, null);
		}
	}

	class GetSharedIdTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// TreeMap keeps the parameters in key order; so_timeout is sent as one more parameter
			// along with the album, teacher and site.
			TreeMap<String, String> map = new TreeMap<String, String>();
			map.put("album_id", album.getG_album_id() + "");
			map.put("teacher_id", AppContext.getInstance().mAccountManager
					.getUUid() + "");
			map.put("site", site);
			map.put("so_timeout", "5000");
			String result = AppContext.getInstance().mHomeNetManager
					.sendHttpGetRequest("/api/v1704t/album/share",
							map);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty or null response, or JSON that Gson cannot parse, shows the same error
			// toast; a parsed response with a non-zero code shows nothing.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.showLongToast(mContext, R.string.tips_shared_error);
			} else {
				Gson gson = new Gson();
				SharedInfoHandler handler;
				try {
					handler = gson.fromJson(result,SharedInfoHandler.class);
				} catch (JsonParseException e) {
					ToastUtils.showLongToast(mContext, R.string.tips_shared_error);
					return;
				}
				if (handler != null && handler.code == 0) {
					Bundle bundle = new Bundle();
					SharedInfo mInfo = handler.data;
					// A "photo_album" gets type 1 and uses the first item's URL as preview; any
					// other type gets 2 and the first item's cover URL. The album needs at least
					// one item here.
					if (album.getType().equals("photo_album")) {
						mInfo.sharedType = 1;
						mInfo.previewImgUrl = album.data.get(0).getUrl();
					} else {
						mInfo.sharedType = 2;
						mInfo.previewImgUrl = album.data.get(0).getCover_url();
					}
					mInfo.contentUrl = getContentUrlBySharedId(mInfo.share_id);
					mInfo.title = album.getTitle();
					mInfo.summary = album.getText();
					bundle.putSerializable("shared_info", mInfo);
					AppContext.getInstance().sendBroadcast("shared_album_wall",requestAction, bundle);
				}
			}
		}
	}

	/**
	 * Builds the page link from the share host; e.g. share id abc gives the host followed by
	 * "/shares/album?shareid=abc".
	 */
	public String getContentUrlBySharedId(String shareId) {
		return Config.getHost(Config.SHARE_HOST) + "/shares/album?shareid=" + shareId;
	}
}
