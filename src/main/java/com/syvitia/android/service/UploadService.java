/*
 * Runs each album's upload on a pool thread so onStartCommand returns at once. upload walks
 * album.data in order and sends each media that has no server id through
 * mHomeNetManager.uploadMedia, then copies the returned id and urls onto that media. The server
 * ids of all media, old and new, are joined into one comma list for the publish request. The
 * publish reply sets the album's server id and status before the album is saved. The first media
 * that fails ends upload with no publish request and no database write. Both requests start from
 * getAlbumParams, which builds a fresh map on each call.
 */
package com.syvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.AppContext;
import com.syvitia.android.Config;
import com.syvitia.android.db.common.Album;
import com.syvitia.android.db.common.AlbumDbUtils;
import com.syvitia.android.db.common.Media;
import com.syvitia.android.net.handler.AlbumPublishHandler;
import com.syvitia.android.net.handler.MediaHandler;
import com.syvitia.android.net.upload.ProgressMultipartEntity;
import com.syvitia.android.utils.ThreadPoolManager;

import java.util.TreeMap;

/**
 * Publishes the local album given under "album": uploads each media not yet on the server
 * (update_videoalbum_uploadpercent while it goes, media_upload_success after each), then publishes
 * the album with the media ids, stores it as published and sends album_upload_success. An album
 * that fails stays in the database as uploading (status 0).
 */
public class UploadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With START_STICKY the system may restart the service with a null intent, so both checks
		// are needed before the album is read.
		if (intent != null && intent.hasExtra("album")) {
			final Album album = (Album) intent.getSerializableExtra("album");
			// The network calls block, so upload runs on the shared pool instead of the main
			// thread.
			ThreadPoolManager.getInstance().addTask(new Runnable() {
				@Override
				public void run() {
					upload(album);
				}
			});
		}
		return START_STICKY;
	}

	private void upload(final Album album) {
		StringBuilder mediaIds = new StringBuilder();
		for (final Media media : album.data) {
			// Media that already have a server id (non-null and not 0) are not sent again; they
			// only add their id to the list.
			if (media.getG_media_id() == null || media.getG_media_id().intValue() == 0) {
				// Each media gets a fresh map, so media_type and client_media_id from one upload
				// never reach the next.
				TreeMap<String, String> params = getAlbumParams(album);
				params.put("media_type", media.getType());
				params.put("client_media_id", "" + media.getClient_media_id());
				String result = AppContext.getInstance().mHomeNetManager.uploadMedia(Config.API.API_ALBUM_POST_UPLOAD,
						params, media, new ProgressMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								Bundle bundle = new Bundle();
								bundle.putInt("client_album_id", album.getClient_album_id().intValue());
								// Multiplying before dividing keeps the percent from truncating:
								// 500 of 2000 bytes gives 500*100/2000 = 25, where 500/2000*100
								// would be 0. A filelength of 0 or less reports 0 instead of
								// dividing by zero.
								bundle.putLong("media_percent", media.filelength > 0 ? num * 100 / media.filelength : 0);
								AppContext.getInstance().sendBroadcast("update_videoalbum_uploadpercent", 1048581, bundle);
							}
						}, album);
				// An empty reply is handled the same as a reply that parses to nothing.
				MediaHandler handler = TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, MediaHandler.class);
				if (handler == null || handler.code != 0 || handler.data == null) {
					// This stops the whole album: later media are not tried and no publish request
					// is sent.
					return;
				}
				media.setG_media_id(handler.data.getG_media_id());
				media.setUrl(handler.data.getUrl());
				media.setCover_url(handler.data.getCover_url());
				Bundle bundle = new Bundle();
				bundle.putSerializable("uplaod_success_media", media);
				AppContext.getInstance().sendBroadcast("media_upload_success", 1048581, bundle);
			}
			// A comma goes only before the second and later ids, so ids 12 and 15 give "12,15".
			mediaIds.append(mediaIds.length() > 0 ? "," : "").append(media.getG_media_id());
		}

		TreeMap<String, String> params = getAlbumParams(album);
		params.put("title", album.getTitle());
		params.put("text", album.getText() == null ? "" : album.getText());
		params.put("scope", album.getScope());
		params.put("type", album.getType());
		params.put("media_ids", mediaIds.toString());
		String result = AppContext.getInstance().mHomeNetManager.sendHttpPostRequest(Config.API.API_ALBUM_PUBLISH_NEW, params);
		AlbumPublishHandler handler = TextUtils.isEmpty(result) ? null : new Gson().fromJson(result, AlbumPublishHandler.class);
		// Only a reply with code 0 and data marks the album published; any other reply stores
		// nothing.
		if (handler != null && handler.code == 0 && handler.data != null) {
			album.setG_album_id(handler.data.getG_album_id());
			album.resetGalbumId();
			album.setStatus(1);
			new AlbumDbUtils().updateAlbumt(album);
			AppContext.getInstance().sendBroadcast("album_upload_success", 1048581);
		}
	}

	/**
	 * Builds the base parameters shared by the media and publish requests; the teacher is the
	 * logged-in account.
	 */
	private TreeMap<String, String> getAlbumParams(Album album) {
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("clase_id", "" + album.getClase_id());
		params.put("teacher_id", "" + AppContext.getInstance().mAccountManager.getUUid());
		params.put("client_album_id", "" + album.getClient_album_id());
		return params;
	}
}
