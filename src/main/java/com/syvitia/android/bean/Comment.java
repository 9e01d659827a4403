package com.syvitia.android.bean;

import com.syvitia.android.AlbumWall.AlbumDiscussion;

import java.util.List;

/**
 * A discussion entry posted on a notice or an album.
 */
public class Comment extends BaseData {
	private static final long serialVersionUID = 1L;
	/**
	 * 相册照片/视频的评论：所属相册和照片，相册的评论总数（含照片和视频上的评论），本页或新发的评论
	 */
	public int g_album_id;
	public int g_media_id;
	public int total_discussions;
	public List<AlbumDiscussion> discussions;
}
