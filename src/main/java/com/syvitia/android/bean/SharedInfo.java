/*
 * Holds one share's data: the server's share id, a type code, the preview image and content links,
 * title and summary.
 */
package com.syvitia.android.bean;

/**
 * 分享的内容：share_id由服务器返回，其余由分享界面填好后交给SocialSharedUtil
 */
public class SharedInfo extends BaseData {
	private static final long serialVersionUID = 1L;
	public String share_id;
	/**
	 * 1 相册，2 视频
	 */
	public int sharedType;
	public String previewImgUrl;
	public String contentUrl;
	public String title;
	public String summary;
}
