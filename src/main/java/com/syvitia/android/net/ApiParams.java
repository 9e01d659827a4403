/*
 * Holds string constants, grouped into nested interfaces by request kind, whose names mark them as
 * request parameter keys, header names and request options. Every field is a compile-time String
 * constant. Java copies such values into each caller's class file at compile time, so a changed
 * value takes effect only once those callers are recompiled. The same string can appear under
 * several names, such as "clase_id" at top level and in LEAVE, or "cgroup_id" in ChatGroupsInfo
 * and GROUP_CHAT. Each copy has to be edited separately.
 */
package com.syvitia.android.net;

/**
 * Only constants are declared here. The modifiers written on each field are already implied,
 * because every interface field is public, static and final and every member interface is static.
 */
public interface ApiParams {
	
	public static final String CLIENTID = "c";
	public static final String UUID = "t";
	/**
	 * Stats.DEVICEID below holds the same "d", so either name yields the same key, and a change to
	 * one leaves the other untouched.
	 */
	public static final String DEVICEID = "d";
	public static final String CLASE_ID = "clase_id";
	public static final String TEACHER_ID = "teacher_id";
	/**
	 * HEADERSIGN and HEADERCLASS are named as headers, while SIGNATURE is a separate plain key
	 * "sig", so the two signature-related strings are not interchangeable.
	 */
	public static final String HEADERSIGN = "KS-Sig";
	public static final String HEADERCLASS = "KS-Class";
	public static final String APIVERSION = "api-version";
	public static final String SIGNATURE = "sig";
	
	/**
	 * Base for the two authentication groups below. AUTH_TOKEN and AUTH_LOGIN extend it, so
	 * AUTH_LOGIN.MOBILE and AUTH_TOKEN.RP resolve to the strings declared here.
	 */
	public static interface AUTH_REQUEST {
		public final static String MOBILE = "mobile";
		public final static String RP = "rp";
	}
	
	/**
	 * Declares its own DEVICE and OS with the same values as AUTH_LOGIN. The two do not share them
	 * through AUTH_REQUEST, so a changed value needs editing in both.
	 */
	public static interface AUTH_TOKEN extends AUTH_REQUEST {
		public final static String CODE = "code";
		public final static String DEVICE = "device";
		public final static String OS = "os";
	}
	
	public static interface AUTH_LOGIN extends AUTH_REQUEST {
		public final static String IDENTIFIER = "identifier";
		public final static String PASSWORD = "password";
		public final static String DEVICE = "device";
		public final static String OS = "os";
		public final static String OS_VERSION = "os_version";
		public final static String APP_VERSION = "app_version";
		public final static String DEVICE_MODEL = "device_model";
		public final static String DEVICE_ID = "device_id";
	}
	
	public static interface NOTIFY{
		public final static String TYPE = "message_type";
		public final static String TITLE = "title";
		public final static String CONTENT = "content";
		public final static String SUMMARY = "summary";
		public final static String COVER_IMAGE = "image_url";
		public final static String TEACHER_ID = "teacher_id";
		/**
		 * OLD and NEW hold the same "old" and "new" strings as GROUP_CHAT, while AlbumWall uses
		 * the distinct "album_old" and "album_new".
		 */
		public final static String OLD = "old";
		public final static String NEW = "new";
	}
	
	public static interface NOTIFY_DISCUSS {
		public final static String CONTENT = "content";
		public final static String MESSAGE_ID = "message_id";
		public final static String DISCUSSION_ID = "discussion_id";		
	}
	
	public static interface ALBUM_DISCUSS{
		public final static String MEDIA_ID = "g_media_id";
		public final static String TYPE = "type";
		public final static String CONTENT = "content";
		public final static String DISCUSSION_ID = "discussion_id";	
	}
	
	public static interface MEDIA_UPLOAD{
		public final static String FILE = "file";
		public final static String TYPE = "type";
		public final static String TITLE = "title";
		public final static String SCOPE = "scope";
		public final static String TEXT = "text";
		public final static String CLIENT_ALBUM_ID = "client_album_id";
		public final static String CLIENT_MEDIA_ID = "client_media_id";
		public final static String CLIENT_CREATE_AT = "client_created_at";
	}
	
	public static interface PROFILE_AVATAR_UPLOAD {
		public final static String AVATAR = "avatar";
		public final static String TIMESTAMP = "timestamp";
	}
	
	public static interface ALBUM_PUBLISH{
		public final static String G_ALBUM_ID = "g_album_id";
	}
	
	public static interface CHECK_UPDATE{
		public final static String version = "ver";
	}
	
	public static interface PASSWORD_SET{
		public final static String PASSWORD = "password";
	}
	
	public static interface MESSAGES_PUBLISH{
		public final static String G_MESSAGES_ID = "g_message_id";
	}
	
	public static interface MESSAGES_UPLOAD{
		public final static String FILE = "file";
		public final static String TYPE = "type";
	}
	
	public static interface GET_PARENTLIST{
		public final static String MESSAGE_ID = "message_id";
	}
	
	public static interface LEAVE{
		/**
		 * Same value as the top-level CLASE_ID, but declared as a separate constant.
		 */
		public final static String CLASSID = "clase_id";
		public final static String KID_ID = "kid_id";
		public final static String LEAVEID = "leave_id";
		public final static String DATE = "date";
		public final static String YEAR = "y";
		public final static String MONTH = "m";
	}
	
	public static interface ClassKid{
		public final static String KID_ID = "kid_id";
		public final static String QUIT = "quit";
		public final static String PERMITTED = "permitted";
	}
	
	public static interface Stats{
		public final static String APP_VERSION = "app_version";
		public final static String DEVICE_OS= "device_os";
		public final static String DEVICE_MODEL= "device_model";
		public final static String DEVICEID = "d";
	}
	
	public static interface GTID_UPLOAD{
		public final static String GTUI_ID ="gtid";
	}
	
	public static interface Cameras{
		public final static String CAMERA_ID ="camera_id";
		public final static String CAMERA_AVALIABLE ="available";
		public final static String DESC ="desc";
		public final static String SCHOOL_ID ="school_id";
		/**
		 * "class_id" here differs from SetClass.CLASS_ID ("t_class_id") and the top-level CLASE_ID
		 * ("clase_id"), so a caller must take the key from the group that matches its request.
		 */
		public final static String CLASS_ID ="class_id";
		public final static String DEVICE_ID ="cam_device_id";
		public final static String DEVICE_SW ="device_sw";
		public final static String AUDIO_SW ="audio_sw";
		public final static String AES_IV ="iv";
		public final static String SCOPE ="scope";
		public final static String TIME ="time";
	}
	
	public static interface CP {
		public final static String TYPE = "type";
		public final static String HOMEWORK_CATEGORY = "category";
		public final static String ID = "id";
		public final static String LAST_ID = "last_id";
		public final static String MEDIA_TYPE = "media_type";
		public final static String LAST_TIME = "last_time";
	}
	
	public static interface QA{
		public final static String TITLE = "title";
		public final static String TEXT = "text";
		public final static String PAGE_NUMBER = "p";
		public final static String SEARCH_Q = "q";
		public final static String LAST_ID = "last_id";
		public final static String QA_POST_ID = "qa_post_id";
		public final static String OWNED = "owned";
	}
	
	public static interface SETKID{
		public final static String TYPE = "";
		public final static String G_MEDIA_ID = "";
	}
	
	public static interface PROFILE_SETTING{
		public final static String GROUP_KID_CHAT_PUSH_SET = "kid_chat_push_sw";
		public final static String GROUP_CHAT_PUSH_SET = "group_chat_push_sw";
	}
	
	public static interface ALBUM_MEDIA_DELETE{
		public final static String G_MEDIA_ID = "g_media_id";
		public final static String G_ALBUM_ID = "g_album_id";
		public final static String MEDIA_TYPE = "media_type";	
	}
	
	public static interface ChatGroupsInfo{
		public final static String CGROUP_ID = "cgroup_id";
	}
	
	public static interface AlbumWall{
		public final static String OLD = "album_old";
		public final static String NEW = "album_new";
	}
	
	public static interface ShraedAlbum{
		public final static String ALBUM_ID = "album_id";
		public final static String SITE = "site";
	}
	
	public static interface SetClass{
		public final static String KID_ID = "kid_id";
		public final static String CLASS_ID = "t_class_id";
		public final static String DUP = "dup";
	}
	
	public static interface InviteKids{
		public final static String MOBILE = "mobile";
	}
	
	public static interface HttpRequest{
		public final static String IS_WHOLEURL = "is_wholeurl";
		public final static String CONNECTION_TIMEOUT = "connection_timeout";
		public final static String SO_TIMEOUT = "so_timeout";
	}
	
	public static interface Measurable{
		public final static String KID_ID = "kid_id";
		public final static String MONTH = "m";
		public final static String YEAR = "y";
		public final static String TYPE = "type";
		public final static String VALUE = "value";
		public final static String LAT = "lat";
		public final static String LNG = "lng";
		public final static String HEIGHT = "height";
		public final static String WEIGHT = "weight";
	}
	
	public static interface Push{
		public final static String TOKEN = "token";
		public final static String TIMESTAMP = "timestamp";
	}
	
	public static interface WebSocket{
		public final static String UID = "uid";
		public final static String USERTYPE = "userType";
		public final static String GROUPID= "groupId";
	}
	
	public static interface GROUP_CHAT{
		/**
		 * Same "cgroup_id" string as ChatGroupsInfo.CGROUP_ID, so the group id key is spelled
		 * identically whichever interface a caller picks.
		 */
		public final static String GROUP_ID = "cgroup_id";
		public final static String MESSAGE = "message";
		public final static String IMAGE = "image";
		public final static String OPTION = "option";
		public final static String OLD = "old";
		public final static String NEW = "new";
		public final static String G_CHAT_ID ="g_chat_id";
	}
	
	public static interface GROUP_CHAT_FILTER{
		public final static String NAME = "name";
		public final static String FILTER_WORD_ID = "filter_word_id";
	}
	
	public static interface SET_KID_AVATAR{
		public final static String IMAGE = "image";
		public final static String KID_ID = "kid_id";
	}
}
