/*
 * Holds the app's shared constants (server hosts and API paths, Intent extra and Bundle keys,
 * notification tags, request and state codes, preference names and server response codes), grouped
 * into nested interfaces that serve only as namespaces. The one piece of logic, getHost, lets a
 * system property read at run time redirect a host constant to a single server, moving ws hosts to
 * the next port. Every field is a compile-time constant with a literal value, so javac copies the
 * value into each class that reads it, and a changed value takes effect only once those classes
 * are rebuilt. Nothing here holds mutable state, so no call order matters.
 */
package com.syvitia.android;

/**
 * All members are static. The nested interfaces hold only fields, and interface fields are
 * implicitly public static final even where the modifiers are left off. They can therefore be read
 * from any package and can never be reassigned.
 */
public class Config {

    // 应用的Tag Name
    public static final String APP_NAME = "CaiHongHomeTeacher";

    // 水印控制
    public static final boolean IS_CP = false;

    // 是否是老师APP
    public static final boolean isTeacher = true;

    public static final String USERTYPE = "teacher";

    /**
     * These are the defaults that getHost(String) may replace. WS_PORT starts with "ws" and takes
     * the port-plus-one branch. API_PORT, API_HOST, PUSH_HOST and SHARE_HOST take the property
     * value unchanged.
     */
    public static final String API_PORT = "https://app.example"; // 主域名
    /**
     * A full URL with a path, unlike the bare hosts around it. getHost does not split host from
     * path, so passing this to it while the property is set returns only the property value and
     * the path is lost.
     */
    public static final String API_PUSH = "http://push.example/api/1114/cpns/fetch"; // 极光推送api接口
    public static final String WS_PORT = "ws://ws.example"; // WebSocket通道
    /**
     * A path rather than a host. It does not start with "ws", so getHost(WS_PUSH) with the
     * property set would return the HTTP host itself and not a push path.
     */
    public static final String WS_PUSH = "/push"; // 推送
    public static final String API_HOST = "https://api.example"; // 接口服务器
    public static final String PUSH_HOST = "http://push-server.example"; // 推送拉取服务器
    public static final String SHARE_HOST = "https://share.example"; // 分享页

    public static final String API_VERSION = "/api/1403t/";

    /**
     * Returns the host to use in place of the given one. When the system property "api.host" is
     * set (e.g. "http://127.0.0.1:8080") every host points at that one server, whose push socket
     * listens on the next port (ws://127.0.0.1:8081); otherwise the given host is returned. Read
     * on each call, so the property may change at run time.
     */
    public static String getHost(String own) {
        // Read on every call, not cached, so every host derived here follows the property's
        // current value. Each call pays for a property lookup.
        String host = System.getProperty("api.host");
        // An empty value counts the same as an unset one. In that case own is returned untouched,
        // even null. Only when the property is set does own have to be non-null, because
        // startsWith is then called on it.
        if (host == null || host.length() == 0) {
            return own;
        }
        if (own.startsWith("ws")) {
            // URI.create throws IllegalArgumentException when the property is not a valid URI. The
            // failure reaches the caller and no fallback to own is made.
            java.net.URI uri = java.net.URI.create(host);
            int port = uri.getPort() != -1 ? uri.getPort() : ("https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80);
            // Always plain ws, built only from host and port. Any path or query in the property is
            // dropped, and so is any path that own carried.
            return "ws://" + uri.getHost() + ":" + (port + 1);
        }
        return host;
    }

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Each suffix already ends in ".jpg". Appending one to a name that still has its own extension
     * yields a doubled extension, such as "a.jpg_100.jpg".
     */
    public static final String IMAGESIZE_100 = "_100.jpg";
    public static final String IMAGESIZE_200 = "_200.jpg";
    public static final String IMAGESIZE_300 = "_300.jpg";


    /**
     * MEDIAALBUM's value "media_album" is the same string as IntentKey.MEDIA_ALBUM and
     * BundleKey.MEDIA_ALBUM. Code that matches on the string alone cannot tell these apart.
     */
    public interface CPTYPE {
        String ISSUE = "issue"; // 时事热点
        String MEDIAALBUM = "media_album"; // 专业内容
        String ESR_HOMEWORK = "esr_homework";
    }

    /**
     * DEFAULT_PAGE_SIMPLE sits with the media types but is not a media kind. Code that switches
     * over this group's values needs a case for it as well.
     */
    public interface MediaType {
        String MEDIA_TYPE_PHOTO = "photo";
        String MEDIA_TYPE_VIDEO = "video";
        String DEFAULT_PAGE_SIMPLE = "default_simple";
    }

    /**
     * Keys are matched by exact string, so the value is what counts, not the field name. Several
     * values coincide with keys elsewhere, such as GROUPSCHAT, GROUPS, MEDIA_ALBUM and Class_ID
     * with their BundleKey namesakes. Two of these put in the same Bundle would overwrite each
     * other.
     */
    public interface IntentKey {
        public static final String CLASSES_LIST = "classes_list";
        /**
         * The misspelt value "classes_current_accout" is the real key. Correcting the spelling on
         * the writing side only would stop readers from finding the extra. The same holds for
         * "current_possition" below.
         */
        public static final String CLASSES_CURRENT_ACCOUT = "classes_current_accout";
        public static final String CLASSES_OPERATION_TYPE = "classes_operation_type";
        public static final String ACCOUNT = "login_regist_account";
        public static final String CURRENT_POSSITION = "current_possition";
        public static final String IS_ACTIVE_ACCOUNT = "is_active_account";
        public static final String KID = "kids_info";
        public static final String KID_NAME = "kid_name";
        public static final String KID_AVATAR_URL = "kid_avatar_url";
        public static final String IERM_ACCESS_TOKEN = "ierm_access_token";
        public static final String LOGINOUT = "login_out";
        public static final String NOTICE = "notice";
        public static final String NOTICE_ID = "notice_id";
        public static final String NOTICE_URL = "notice_url";
        public static final String IMAGE = "image";
        public static final String VIDEO = "video";
        public static final String GROUPSCHAT = "groupschat";
        public static final String GROUPS = "groups";
        public static final String VIDEOPATH = "video_path";// 视频播放链接地址
        public static final String SETTING_RESET = "setting_reset"; // 是否要显示密码设置界面
        /**
         * The value is "seleted_contacts", not the field name's spelling, and any reader must use
         * the constant or this exact string.
         */
        public static final String SELECTED_CONTACTS = "seleted_contacts"; // 要添加到群里的成员
        public static final String GROUP_ID = "group_id";
        public static final String GROUP_NAME = "group_name";
        public static final String GROUP_P2P = "group_p2p";
        public static final String GROUP_CLASS_ID = "group_class_id";
        public static final String MEDIAS = "medias";
        public static final String SENDNOTICE_INSERT_PICS = "sendnotice_insert_pics"; //添加图片
        public static final String ALBUM_TITLE = "album_title";
        public static final String ALBUM_VIDEO_PATH = "album_media_video_path";
        public static final String ALBUM_VIDEO_CAPTURE = "album_media_video_capture";
        public static final String Class_ID = "class_id";
        public static final String MEDIA_ALBUM = "media_album";
        public static final String QA_ID = "qa_id";
        public static final String CAMERA_TAG = "camera_tag";
        public static final String CAMERA_ALREADY_HAS_PHOTO = "camera_already_has_photo";
        /**
         * Unlike its CAMERA_ neighbours, the value has no "camera_" prefix. It is the plain
         * "available_count", so it could clash with any other extra of that name.
         */
        public static final String CAMERA_AVAILABLE_COUNT = "available_count";
        public static final String CAMERA_PHOTO_COUNT = "camera_photo_count";
        public static final String ARTICLE_CONTENT_URL = "article_content_url"; // webview内容的String
        public static final String ALBUM = "album";
        public static final String CAMERAINFO = "camerainfo";     // 灯塔的相关信息
        public static final String INFORMATION_DETAIL_URL ="information_detail_url";
        public static final String HOMEWORK = "homework";
        public static final String ISCANOPERATE = "is_can_operate";
        public static final String ALBUM_SEND_FLAG = "album_send_flag";
        public static final String ISLOCALALBUM = "islocalalbum";
        public static final String ALBUM_COMMENT_TYPE = "album_comment_type";
        public static final String ALBUM_COMMENT_MEDIA = "album_comment_media";
        public static final String ALBUM_MEDIA_VIDEO = "album_media_video";
        public static final String ALBUM_POSITION = "album_position";
        public static final String ALBUM_DESCRIBE = "album_describe";
        public static final String ALBUM_STATUS = "album_status";
        public static final String ALBUM_TEACHER_ID = "album_teacher_id";
        public static final String PROFESSIONAL_MEDIAALBUM = "professional_mediaalbum";
        public static final String KID_ID = "kid_id";
        public static final String KID_CONFIRM_TAG = "kids_confirm_tag";
        public static final String ALLPICS = "allpics";
    }

    /**
     * Some keys here share a field name with NOTIFY but not a value. REFREH_MEDIA is
     * "refreh_media" here but "refresh_media" in NOTIFY, and COLLECT_VIDEO is "collect_video" here
     * but "collection_video" there. Reusing the wrong group's constant gives a key that never
     * matches.
     */
    public interface BundleKey {
        public static final String PARENT_LIST = "parent_list";
        public static final String PROFILE = "profile";
        public static final String GROUPSCHAT = "groupschat";
        public static final String GROUPS = "groups";
        public static final String CHAT_GROUPS_INFO = "chat_groups_info";// 群信息
        public static final String GROUPS_ID = "groups_id";
        public static final String CHAT_GROUPS_ID = "chat_groups_id";
        public static final String CHAT_GROUPS_KEY = "chat_groups_key"; // 会话列表布局的tag
        public static final String QA_POST = "qa_post";
        public static final String QA_SEARCH = "qa_search";
        public static final String UPDATE_NOTICE_KEY = "update_notice_key";// 标注有无更新
        public static final String REFREH_MEDIA = "refreh_media";
        public static final String GROUP_MESSAGE = "group_message";// 更改后的群名称
        public static final String PUSH_SETTING = "push_setting";// 群消息设置状态
        /**
         * The field name reads UPLAOD, but only this value is spelt "uplaod_success_media". The
         * next two values use "upload", so the three do not share one spelling.
         */
        public static final String UPLAOD_SUCCESS_MEDIA = "uplaod_success_media";
        public static final String UPLAOD_SUCCESS_ALBUMID = "upload_success_albumid";
        public static final String UPLAOD_SUCCESS_GLOBAL_ALBUMID = "upload_success_global_albumid";
        /**
         * The value is "album_discuss", identical to NOTIFY.ALBUM_DISCUSS, while
         * ALBUM_DISCUSS_COUNT below equals NOTIFY.ALBUM_DISCUSS_COUNT. Keys and tags with these
         * values compare equal as strings.
         */
        public static final String ALBUM_DISCUSS_KEY = "album_discuss";
        public static final String ALBUM_DISCUSS_COUNT = "album_discuss_count";
        public static final String ALBUMSKEY = "albums";
        public static final String ALBUM_MEDIA = "album_media";
        public static final String IS_DISPLAY_AUDIOPANEL = "is_display_audiopanel";
        public static final String RESULTCODE = "result_code";
        public static final String NOTIFYKEY = "notify";
        public static final String NOTIFYKEY_DELETE = "notify_delete";
        public static final String PV_HOMEWORK ="pv_homework";
        public static final String SHARED_INFO = "shared_info";
        public static final String IS_AUDIO_SAME = "is_audio_same";
        public static final String MEDIA_TRACK = "mediatrack";
        public static final String MEDIA_ALBUM = "media_album";
        public static final String FILTERALERT = "filteralert";
        public static final String CLASS_KIDS_KEY = "class_kids_key";
        public static final String MESSAGE_REFRESH = "message_refresh";
        public static final String QA_REPLIES = "qa_replies";
        public static final String REFRESH_FILECHAT_LIST = "refresh_filechat_list";
        public static final String REFRESH_VIDEOALBUM_LIST = "refresh_videoalbum_list";
        public static final String MESSAGE_REFRESH_DISCUSS = "message_refresh_discuss";
        public static final String IS_FORCE_ANIMATION = "is_force_animation";
        public static final String WEBSOCKETSERVICE_HELPER = "websocketservice_helper";

        /**
         * These mirror the NOTIFY_HW_ tags name for name, but every value starts with "bundle_"
         * rather than "notify_". A bundle key never equals its matching notify tag, so the two
         * cannot be swapped for each other.
         */
        public static final String BUNDLE_HW_GET_ALLTASK = "bundle_hw_get_alltask";
        public static final String BUNDLE_HW_POST = "bundle_hw_post";
        public static final String BUNDLE_HW_PUT = "bundle_hw_put";
        public static final String BUNDLE_HW_DELETE = "bundle_hw_delete";
        public static final String BUNDLE_HW_GET_TASK = "bundle_hw_get_task";
        public static final String BUNDLE_HW_GET_TASK_SOLUTION = "bundle_hw_get_task_solution";
        public static final String BUNDLE_HW_PUT_TASK_COMMENT   = "bundle_hw_put_task_comment";
        public static final String BUNDLE_HW_PUT_TASK_SOLUTION_COMMENT   = "bundle_hw_put_task_solution_comment";
        public static final String BUNDLE_HW_PUT_TASK_SOLUTION_FLOWER   = "bundle_hw_put_task_solution_flower";
        public static final String BUNDLE_HW_PUT_TASK_SOLUTION_PRAISE   = "bundle_hw_put_task_solution_praise";
        public static final String BUNDLE_HW_GET_TASK_STATISTICS = "bundle_hw_get_task_statistics";
        public static final String BUNDLE_HW_KIDCOMMENT = "bundle_hw_kidcomment";
        public static final String BUNDLE_HW_TOTALCOMMENT = "bundle_hw_totalcomment";
        public static final String BUNDLE_HW_GET_TASK_STATUS = "bundle_hw_get_task_status";
        public static final String ALBUM_DELETE = "album_delete";
        /**
         * The value "album_delete_media" does not follow the field name, and it differs from
         * ALBUM_DELETE ("album_delete") only by its suffix.
         */
        public static final String ALBUMBROWER_DELETE_MEDIA = "album_delete_media";
        public static final String ALBUM_DISCUSS_WHOLE = "album_discuss_whole";
        public static final String ALBUM_DISCUSS_WHOLE_POST = "album_discuss_whole_post";
        public static final String BUNDLE_CAMERA_ADD = "bundle_camera_add";
        public static final String BUNDLE_CAMERA_DELETE = "bundle_camera_delete";
        public static final String BUNDLE_CAMERA_MODIFY = "bundle_camera_modify";
        public static final String BUNDLE_CAMERA_AUDIO = "bundle_camera_audio";
        public static final String BUNDLE_CAMERA_STREAM = "bundle_camera_stream";
        public static final String BUNDLE_CAMERA_RANGE = "bundle_camera_range";
        public static final String BUNDLE_LIVE_PUBLISH = "bundle_live_publish";
        public static final String BUNDLE_LIVE_DELETE = "bundle_live_delete";
        public static final String IS_COMPLETED = "is_completed";
        public static final String AUTHREULSTKEY = "authresult";
        public static final String ADD_DEVICE_SELCLASS = "add_device_selclass";
        public static final String GROUPSCHAT_PUSH_DATAS = "groupschat_push_datas";
        public static final String ALBUM_ID = "album_id";
        public static final String CLASS_ID = "class_id";
        public static final String BUNDLE_MIGRATION_DATA = "bundle_migration_data";
        public static final String COLLECT_ALBUM = "collect_album";
        public static final String COLLECT_VIDEO = "collect_video";
        public static final String GROUPCHAT_UNREADS = "groupchat_unreads";
        public static final String NOTIFYKEY_DISCUSS = "notify_discuss";
        public static final String PASSWORD_SET = "password_set";
    }

    /**
     * Tags are compared as plain strings. Several repeat BundleKey values exactly, such as
     * QA_POST, QA_SEARCH, MESSAGE_REFRESH, PROFILE and ADD_DEVICE_SELCLASS, so such a tag and such
     * a key are the same string.
     */
    public interface NOTIFY {
        public static final String MAGIC_BOX = "magic_box";
        public static final String WHITCH_ACTIVITY = "whitch_activity";

        public static final String PROFILE = "profile";
        public static final String CLASS_KIDS = "class_kids";
        public static final String CLASS_KID = "class_kid";            // 根据班级的id

        // 找回密码
        public static final String REMOVE_KID = "remove_kid";
        public static final String AUTH_REQUESTAUTHCODE = "auth_request_authcode"; // 请求重制密码的验证码
        public static final String AUTH_CHECK_AUTHCODE = "auth_check_authcode"; // 校验重制密码的验证码
        public static final String PASSWORD_SETTING = "password_setting"; // 重制密码
        public static final String RESET_PASSWORD_SETTING = "reset_password_setting"; // 重制密码

        // QA
        public static final String QA_POST = "qa_post";
        public static final String QA_SEARCH = "qa_search";
        public static final String QA_DETAIL = "qa_detail";//具体咨询的tag

        public static final String MESSAGE_REFRESH = "message_refresh";
        public static final String MESSAGE_REFRESH_DISCUSS = "message_refresh_discuss";
        public static final String MESSAGES = "messages";
        public static final String MESSAGES_UPLOAD_ATT = "messages_upload_att";
        //GroupsCHat

        public static final String PUSH_GROUPSCHAT = "push_groupschat";
        public static final String CHAT_GROUPS = "chat_groups";
        public static final String GET_CHAT_GROUPS_INFO = "get_chat_groups_info";
        public static final String GROUPCHAT_MESSAGE = "groupchat_message";
        public static final String GROUPCHAT_REFRESH = "groupchat_refresh";

        public static final String SET_CLASS_REMOVE = "set_class_remove";// 删除群成员消息tag
        public static final String ADDLOCAL_ALBUM = "addlocal_album";
        public static final String MEDIA_UPLOAD_SUCCESS = "media_upload_success";
        public static final String ALBUM_SAVE = "album_save";           // 更改状态为暂存
        public static final String ALBUM_DELETE = "album_delete";
        public static final String SHARED_ALBUMWALL = "shared_album_wall";
        public static final String COLLECT_ALBUM = "collect_album";
        public static final String SEND_ALBUM_DELETE_ALL_PHOTO = "send_album_delete_all_photo"; //必须设置检测第一个发的tag
        public static final String PERMISSION_DENIED = "permission_denied";
        public static final String ALBUM_UPLOAD_SUCCESS = "album_upload_success";
        /**
         * The value "refresh_media" differs from BundleKey.REFREH_MEDIA ("refreh_media") despite
         * the identical field name.
         */
        public static final String REFREH_MEDIA = "refresh_media";
        public static final String SIGNATURE_ERROR = "signature_error";
        public static final String UPDATE_GROUPS_SESSION = "update_groups_session";

        public static final String UPDATE_FILECHAT_UPLOADPERCENT = "update_filechat_uploadpercent";
        public static final String UPDATE_VIDEOALBUM_UPLOADPERCENT = "update_videoalbum_uploadpercent";
        public static final String INVATE_SUCCESS = "invate_success";
        public static final String DISPLAY_AUDIOPANEL = "display_audiopanel";
        public static final String DISPLAY_AUDIOPANEL_FRAGMENT = "display_audiopanel_fragment";
        // 相册的tag并确定位置
        public static final String ALBUM_DISCUSS = "album_discuss";// 相册的评论
        /**
         * The value is "collection_video", not "collect_video" as in BundleKey.COLLECT_VIDEO,
         * while COLLECT_ALBUM above matches its BundleKey twin.
         */
        public static final String COLLECT_VIDEO = "collection_video";
        // Homework
        public static final String REFRESH_HOMEWORK = "refresh_homework";
        public static final String REFRESH_KIDRECROD = "refresh_kidrecrod";
        public static final String ALBUM_DISCUSS_COUNT = "album_discuss_count"; // 相册评论记录

        public static final String GET_PARENTLIST = "get_parentlist";
        public static final String SHARED_WEIXIN_FALSE = "shared_weixin_false"; // 分享链接到微信的失败tag
        public static final String SHARED_ALBUM = "shared_album";
        public static final String SHARED_ARTICLE = "shared_article";
        public static final String SWITCH_CLASSES = "switch_classes";          // 更改班级
        /**
         * The value "send_message_success" carries a suffix that the field name lacks. Anything
         * matching on the string must use the suffixed form.
         */
        public static final String SEND_MESSAGE = "send_message_success";
        public static final String ACTIVITY_INFO = "activity_info";
        public static final String POLLMESSAGE_REFRESH = "pollmessage_refresh";
        public static final String CHATSESSION_CLEAR_UNREADER = "chatsession_clear_unreader";
        public static final String UPDATE_JZ = "update_jz_data";

        /**
         * 消息的删除赋机制
         */
        public static final String MESSAGES_PUBLISH = "publish_messages";
        public static final String NOTICE_DELETE = "notice_delete";
        public static final String SEND_ALLBUM = "send_allbum";
        public static final String NOTICE = "notice";
        public static final String LOGIN_OUT = "login_out";
        public static final String CAMERA_EMPTY = "camera_empty";
        /**
         * The value is "albumwall_refresh_success"; only the field name reads REFRSSH. The
         * commentcount and video_delete tags that follow do not share its "_success" suffix.
         */
        public static final String ALBUMWALL_REFRSSH = "albumwall_refresh_success";
        public static final String ALBUMWALL_REFRSSH_COMMENTCOUNT = "albumwall_refresh_commentcount"; // 刷新相册评论数据的
        public static final String ALBUMWALL_VIDEO_DELETE = "albumwall_video_delete"; // 刷新相册删除视频
        public static final String ALBUMWALL_UPDATE = "albumwall_update";
        public static final String ALBUM_DISCUSS_WHOLE_GET = "album_discuss_whole_get";
        public static final String ALBUM_DISCUSS_WHOLE_POST = "album_discuss_whole_post";
        public static final String COLLECT_VIDEO_ID = "collection_video_id";
        public static final String ALBUM_SETTING = "album_setting";
        public static final String ADD_DEVICE_SELCLASS = "add_device_selclass";
        public static final String NOTIFY_HW_POST = "notify_hw_post";
        public static final String NOTIFY_HW_PUT = "notify_hw_put";
        public static final String NOTIFY_HW_DELETE = "notify_hw_delete";
        public static final String NOTIFY_HW_GET_TASK = "notify_hw_get_task";
        public static final String NOTIFY_HW_GET_TASK_SOLUTION = "notify_hw_get_task_solution";
        public static final String NOTIFY_HW_GET_TASK_STATUS = "notify_hw_get_task_status";
        public static final String NOTIFY_HW_PUT_TASK_COMMENT   = "notify_hw_put_task_comment";
        public static final String NOTIFY_HW_PUT_TASK_SOLUTION_COMMENT   = "notify_hw_put_task_solution_comment";
        public static final String NOTIFY_HW_PUT_TASK_SOLUTION_FLOWER   = "notify_hw_put_task_solution_flower";
        public static final String NOTIFY_HW_PUT_TASK_SOLUTION_PRAISE   = "notify_hw_put_task_solution_praise";
        public static final String NOTIFY_HW_GET_ALLTASK = "notify_hw_get_alltask";
        public static final String NOTIFY_HW_GET_TASK_STATISTICS = "notify_hw_get_task_statistics";
        public static final String NOTIFY_HW_KIDCOMMENT = "notify_hw_kidcomment";
        public static final String NOTIFY_HW_TOTALCOMMENT = "notify_hw_totalcomment";
        public static final String NOTIFY_CAMERA_DELETE = "notify_camera_delete";
        public static final String NOTIFY_CAMERA_AUDIO = "notify_camera_audio";
        public static final String NOTIFY_CAMERA_ADD = "notify_camera_add";
        public static final String NOTIFY_CAMERA_STREAM = "notify_camera_stream";
        public static final String NOTIFY_CAMERA_RANGE = "notify_camera_range";
        /**
         * The exact value "notify_camera_nodify" is what must match, not the field name's
         * "modify". The same holds for "notify_nigration_data" on NOTIFY_MIGRATION_DATA.
         */
        public static final String NOTIFY_CAMERA_MODIFY = "notify_camera_nodify";
        public static final String NOTIFY_TEACHER_LIVE_PUBLISH = "notify_teacher_live_publish";
        public static final String NOTIFY_TEACHER_LIVE_DELETE = "notify_teacher_live_delete";
        public static final String CHATGROUPS_FILTER_TIPS = "chatgroups_filter_tips";
        public static final String NOTIFY_MIGRATION_DATA = "notify_nigration_data";
        public static final String NOTIFY_DISCUSS = "notify_discuss";
        public static final String NOTIFY_DISCUSS_POST = "notify_discuss_post";
        public static final String AUTH_LOGIN = "auth_login";
        public static final String CROSS_PROCESS_SWITCHCLASS = "cross_process_switchclass";
        public static final String ACCOUNT_HAS_NO_CLASS = "account_has_no_class"; //无班级的账号tag
        public static final String REMOVE_GROUP = "remove_group";
        public static final String ACTIVE_SUCCESS = "active_success";
        public static final String CACHE_CLEAR = "cache_clear";
        public static final String MAINTAB_CLEAR_GROUPSCHAT_UNREAD_TAG = "maintab_clear_groupschat_unread_tag";
        public static final String MAINTAB_UPDATE_PUSH_SETTING = "maintab_update_push_setting";
    }

    /**
     * "sp_common" is a separate preference file name from the three in SharedPreferenceFileName.
     * Values stored under one name are not seen through another.
     */
    public interface SPFILENAME {
        public static final String COMMON = "sp_common";
    }


    /**
     * Request status codes for server
     */
    public interface RequestAction {
        /**
         * 小实话
         */
        public static final int POST_REPLES = 1048582;
        public static final int GET_REPLES = 1048583;

        /**
         * Codes repeat within this interface. POST_REPLES, REMOVE_KID, QA_SEARCH,
         * ALBUM_DISCUSS_GET, NOTIFY_NEW, SHARE_ALBUM_QQ and ALBUM_NEW are all 1048582, and 1048583
         * to 1048585 are reused in the same way. Only ALBUM_DELETE has 1048586 to itself. A Java
         * switch rejects two case labels with equal values, so one switch can combine only codes
         * that differ.
         */
        public static final int REMOVE_KID = 1048582;
        public static final int QA_SEARCH = 1048582;
        public static final int QA_SEARCH_NEXTPAGE = 1048583;

        /**
         * 相册评论
         */
        public static final int ALBUM_DISCUSS_GET = 1048582;
        public static final int ALBUM_DISCUSS_POST = 1048583;

        /**
         * 相册评论/whole
         */
        public static final int ALBUM_WHOLE_DISCUSS_GET = 1048584; // 获取 接口
        public static final int ALBUM_WHOLE_DISCUSS_POST = 1048585; // 添加评论接口

        /**
         * 消息
         */
        public static final int GET_MESSAGE = 1048584;
        public static final int POST_MESSAGE = 1048585;

        /**
         * 通知
         */
        public static final int NOTIFY_NEW = 1048582;
        public static final int NOTIFY_OLD = 1048583;
        public static final int NOTIFY_UPLOAD = 1048584;
        public static final int NOTIFY_DELETE = 1048585;
        /**
         * 分享接口
         */
        public static final int SHARE_ALBUM_QQ = 1048582;
        public static final int SHARE_ALBUM_QZONE = 1048583;
        public static final int SHARE_ALBUM_WEIXIN = 1048584;
        public static final int SHARE_ALBUM_FRENDS = 1048585;
        /**
         * 相册
         */
        public static final int ALBUM_NEW = 1048582;
        public static final int ALBUM_OLD = 1048583;
        public static final int ALBUM_DELETE = 1048586;

        /**
         * 统计
         */
        public static final int STATISTICS_ALL_STUDENT = 1048583;


    }

    /**
     * The values "from_title" and "from_content" do not echo the field names. Whatever compares
     * against them must use these constants or these strings.
     */
    public interface TagFromWitch {
        public static final String TAG_FROM_KIDRECORD = "from_title";
        public static final String TAG_FROM_KIDRECORD_ADAPTER = "from_content";
    }
    /**
     * 设置，注册启动界面跳转tag
     */
    public interface FromWhichKey {
        public static final String KEY_SETTING = "key_setting";
        public static final String KEY_REGIST = "key_regist";
    }


    /**
     * Chinese display strings used as values. They compare correctly only if the source is
     * compiled with the encoding it was saved in, and a mismatch garbles the literals without a
     * compile error.
     */
    public interface HomeworkCategory {
        String LIFE = "爱生活";
        String HABIT = "习惯";
        String OUTDOOR = "大自然";
    }


    public interface ShareType {
        public static final String SHARE_ALBUM = "share_album";
        public static final String SHARE_ARTICLE = "share_article";

    }

    public interface Measurable {
        String WEIGHT = "weight";
        String TEMPERATURE = "temperature";
    }

    public interface DeliveryKey {
        String DELIVERY_NOTICE = "delivery_notice";
        String DELIVERY_CHATMSG = "delivery_chatmsg";
    }

    public interface MagicItemType {
        String TYPE_GROUPS = "groups";
        String TYPE_SETTINGS = "settings";
    }

    /**
     * Fields here are also public, since interface fields are always public whatever modifiers are
     * written. The five states run 1 to 5 with no zero, so an unset int field (0) matches none of
     * them.
     */
    public interface AppTipsState {
        static final int STATE_IN_LOADING = 1;
        static final int STATE_NETWORK_ERROR = 2;
        static final int STATE_NO_DATA = 3;
        static final int STATE_DISMISS = 4;
        static final int STATE_SERVIER_ERROR = 5;
    }

    public interface SharedPreferenceFileName {
        public static final String CAIHONG = "caihong";
        /**
         * The value "SharedPrefs" does not follow the field name, and the key or file is found
         * only by this exact string.
         */
        public static final String I_ER_MU = "SharedPrefs";
        public static final String HOMEWORKARTICLE = "homeworkarticle";
    }

    /**
     * Key strings within one preference file must be unique. The values here differ from each
     * other, and several do not match their field names, such as "is_first" and
     * "sd_camera_first_open".
     */
    public interface SharedPreferenceKey {
        public static final String IS_FIRST_START = "is_first";
        public static final String IS_TURNTO_PARENTING = "is_turnto_parenting"; // 是否首次跳过alert
        public static final String HAS_WEIGHT_DEVICES = "has_weight_devices"; // 是否添加体重秤
        public static final String CALENDAR_IS_FIRST_OPEN = "calendar_first_open";
        public static final String SELECTCONTACTS_IS_FIRST_OPEN = "select_is_first_open";
        public static final String SENDNOTIFY_WITHPHOTO_IS_FIRST_OPEN = "sd_camera_first_open";

        public static final String MAGICBOX_GROUPS_SHOW_FLAG = "magicbox_groups_show";
        public static final String CH_FILTER_ALERT = "ch_filter_alert";
    }

    /**
     * The simple name matches java.util.concurrent.TimeUnit, so a class that needs both must
     * import one and write the other in full.
     */
    public interface TimeUnit {
        public static final String DAY = "天";
        public static final String HOUR = "小时";
        public static final String MINUTES = "分";
        public static final String SECOND = "秒";
    }

    /**
     * The three int groups occupy ranges that do not overlap: HomeWorkState 0x21 to 0x29 and 0x30
     * to 0x31 (33 to 41 and 48 to 49), AddCameraState 0x40 to 0x45 (64 to 69) and SchoolVideoLive
     * 0x50 to 0x51 (80 to 81). Their codes can share one switch without duplicate labels.
     */
    public interface AddCameraState {
        int STATE_ADDCAMERA_ADD_CAMERA = 0x40;
        int STATE_ADDCAMERA_DELETE_CAMERA = 0x41;
        int STATE_ADDCAMERA_MODIFY_NAME = 0x42;
        int STATE_ADDCAMERA_VIDIO_STREAM = 0x43;
        int STATE_ADDCAMERA_CAMERA_AUDIO = 0x44;
        int STATE_ADDCAMERA_MODIFY_RANGE = 0x45;
    }

    public interface HomeWorkState {
        int STATE_HW_POST = 0x21;
        int STATE_HW_PUT = 0x22;
        int STATE_HW_DELETE = 0x23;
        int STATE_HW_GET_ALLTASK = 0x24;
        int STATE_HW_GET_TASK = 0x25;
        int STATE_HW_GET_TASK_STATISTICS = 0x26;
        int STATE_HW_PUT_TASK_COMMENT = 0x27;
        int STATE_HW_GET_TASK_SOLUTION = 0x28;
        int STATE_HW_PUT_SOLUTION_PRAISE = 0x29;
        int STATE_HW_PUT_SOLUTION_COMMENT = 0x30;
        int STATE_HW_PUT_SOLUTION_FLOWER = 0x31;
    }
    public interface SchoolVideoLive{
        int STATE_TEACHER_LIVE_PUBLISH = 0x50;
        int STATE_TEACHER_LIVE_DELETE = 0x51;
    }

    /**
     * Two forms of path appear here. Those starting with "/" are absolute and already carry a
     * service and version segment, such as "/api/v1704t/", "/api/v1609/", "/HomeworkService/v1/",
     * "/homework/v1/", "/CameraService/v1/" or "/attendance/v1/". The rest are relative, such as
     * "albums" or "chat_groups/info", and need a prefix such as API_VERSION before they form a
     * full path.
     */
    public interface API {
        /**
         * API_REQUEST, "auth/register", is a relative path like the others without a leading
         * slash.
         */
        String API_REQUEST = "auth/register";
        String API_AUTH_TOKEN = "/api/v1704t/users/sms_code_check";
        String API_AUTH_UNTOKEN = "/api/v1704t/users/token";
        String API_AUTHCODE_LOGIN = "/api/v1704t/users/sms_code";
        String API_AUTH_LOGOUT = "/api/v1704t/users/logout";
        String API_AUTHCODE_UNLOGIN = "/api/v1704t/users/logout_sms_code";
        String API_LOGIN = "/api/v1704t/users/login"; // 登录
        String API_MIGRATION_DATA = "/api/v1704t/users/welcome_to_chbb"; // 数据迁移
        String API_APK_UPDATA = "/api/v1609/version/check"; // 版本检测
        String API_MESSAGES_REFRESH = "messages/refresh"; // 消息 - 刷新
        String API_NOTIFY = "/api/v1704t/messages"; // 消息
        String API_NOTIFY_DISCUSS = "messages/discussions"; // 消息评论
        String API_NOTIFY_DISCUSS_GET = "/api/v1704t/messages/discussions"; // 消息评论 - GET
        String API_NOTIFY_DISCUSS_POST = "/api/v1704t/messages/discussion"; // 消息评论 - POST
        String API_CHECK_DELETE_NOTICE = "/api/v1704t/messages/fresh_delete_message"; // 重新检测 是否有删除的notice
        String API_GETPARENTLIST = "/api/v1704t/messages/access_list"; //获取群组列表
        String API_CLASS_KIDS = "/api/v1704t/class/kids"; // 查看宝贝/ 常用联系人
        String API_CP = "/api/v1704t/cp";
        String API_CP_EXPERT = "/api/v1704t/cp/expert_clases"; // CP 专业Tab
        String API_LIVE_TEACHER = "/CameraService/v1/teacher_cameras";
        String API_MESSAGES_PUBLISH = "messages/publish"; // 消息 - 舍去
        String API_MESSAGES_UPLOAD = "messages/upload_att"; // 消息-附件上传
        String API_SET_KID = "photos/set_kid"; // 相册-设置宝贝头像
        String API_CP_ADD_PV = "cp/add_pv";
        String API_MAGIC_ESR = "album/discussions";
        String API_ALBUMS = "albums"; //相册-获取的相册接口
        String API_NOTIFY_MESSAGE = "notification/message"; // 群成员审核
        String API_UPLOAD_IGTID = "profile/getui_id"; // 个推id上传接口
        String API_LOG = "app_log"; // APP日志提交
        String API_PROFILE = "/api/v1704t/profile/info"; // PROFILE/提交接口
        String API_CLASS_KID = "/api/v1704t/class/kid"; //小孩信息
        String API_CLASS_SET_KID_AVATAR = "/api/v1704t/kid/set_avatar"; // 设置小孩头像
        String API_PROFILE_AVATAR = "/api/v1704t/profile/set_avatar"; // PROFILE/提交头像
        String API_SET_CLASS = "class/set_class"; // 更改班级接口
        String API_QA = "/api/v1704t/qa";
        String API_QA_SEARCH = "/api/v1704t/qa/search"; // 咨询-搜索
        String API_SHARED_ALBUM="/api/v1704t/album/share";//分享相册接口
        String API_GET_HEIGHT = "kids/height"; // E-GET 获取所有成员的身高
        String API_GET_WEIGHT = "/api/v1704t/kid/weights"; // E-GET 获取所有成员体重
        String API_GET_MEASURABLE = "kids/measurable"; // E-GET 获取所有成员的measurable
        String API_PROFILE_SETTING = "profile/settings"; // 个人中心-消息设置
        /**
         * API_CREATELEAVE and API_DELETELEAVE are the same string, so only something besides the
         * path can tell the two calls apart.
         */
        String API_CREATELEAVE = "/api/v1704t/kid/leave"; // 新建请假
        String API_DELETELEAVE  = "/api/v1704t/kid/leave"; // 删除请假假条
        String API_QUERYLEAVE  = "/api/v1704t/kid/leaves"; // 查询假条
        String API_QA_RELIES = "qa/replies";

        // 相册
        String API_KIDS = "/api/v1704t/albums"; // 查看宝贝             EFR && CP
        String API_MEDIA_UPLOAD = "album/upload";
        String API_ALBUM_PUBLISH = "album/publish"; // 相册发布
        String API_SIGNIN_FINGER = "/attendance/v1/user/fingerprint_bind"; // E-POST 考勤O 添加指纹信息
        /**
         * This and API_HOMEWORK_TASKS_DELETE, API_HOMEWORK_TASKS_STATISTICS, API_CAMERA_INFO,
         * API_CAMERA_ADD and API_CAMERA_LOG end in a slash. Whatever is appended to them must not
         * start with one, or the path gets a doubled slash.
         */
        String API_HOMEWORK_TASKS = "/HomeworkService/v1/teacher/"; // D-POST 新建作业,删除作业
        String API_HOMEWORK_TASKS_DELETE = "/HomeworkService/v1/teacher/delete_homework/"; // D-DELETE 新建作业,删除作业
        String API_HOMEWORK_TASKS_STATISTICS = "/homework/v1/teacher/statistics/"; // E-GET获取作业情况数据
        String API_HOMEWORK_TASKS_GET = "/HomeworkService/v1/teacher/homework_list";
        String API_HOMEWORK_TASKS_GET_STATUS = "/HomeworkService/v1/teacher/homework_info"; // E-GET 获取作业发布状态
        String API_HOMEWORK_TASKS_KIDCOMMENT = "/HomeworkService/v1/teacher/comment_solution"; // E-PUT 作业评论
        String API_HOMEWORK_TASKS_SOLUTION = "/HomeworkService/v1/teacher/solution_info"; // E-GET 孩子作业情况
        String API_HOMEWORK_TASKS_TOTALCOMMENT = "/HomeworkService/v1/teacher/comment_homework"; // E-Put 批量评论作业
        String API_HOMEWORK_TASKS_PUBLISH = "/HomeworkService/v1/teacher/assign_homework"; // 作业发布/更新
        String API_CAMERA_INFO = "/CameraService/v1/cameras/camera_info/"; // 灯塔信息/重置密码/更改名称//老师APP恢复出厂设置
        String API_CAMERA_ADD = "/CameraService/v1/cameras/"; // 灯塔添加/老师APP恢复出厂设置
        String API_CAMERA_LOG = "/CameraService/v1/cameras/modify_log/"; // 灯塔开关视频流/设置录音的信息/恢复出厂设置
        String API_CAMERA_JBOX = "/CameraService/v1/cameras/jbox"; // 设置灯塔范围/移除灯塔
        String API_CAMERA_EDUCATION = "/CameraService/v1/cameras/education"; // 教育网返回复出厂设置
        String API_CAMERA_STREAM = "cameras/stream"; // 灯塔-视频流开关
        String API_CAMERA_DEVICE = "cameras/device"; // 灯塔-PUT 灯塔 设备接口/恢复出厂设定
        String API_CAMERA_LIST = "cameras"; // 灯塔-GET 灯塔接口获取灯塔的列表-GET/POST/PUT
        String API_CAMERA_UNRESITER = "cameras/unregister"; // 灯塔-恢复出厂设定
        String API_CAMERA_PCS = "cameras/pcs"; // 灯塔-PCS 开关音频信号/开关视频流
        String API_ALBUM_PUBLISH_NEW = "/api/v1704t/album/publish_new"; //相册（老师视频相册）-新版添加
        String API_ALBUM_POST_UPLOAD = "/api/v1704t/album/upload";  //相册（老师视频相册）- 上传
        String API_ALBUM_MEDIA_DELETE = "/api/v1704t/album/media/delete"; // 相册- (老师视频相册)删除
        String API_ALBUM_DISCUSS_PHOTO = "/api/v1704t/album/photo_discussions"; // 相册-相册评论
        String API_ALBUM_DISCUSS_PHOTO_POST="/api/v1704t/album/photo_discussion";
        String API_ALBUM_DISCUSS_VIDEO = "/api/v1704t/album/video_discussions"; // 相册-（老师视频相册）相册评论 Get请求
        String API_ALBUM_DISCUSS_VIDEO_POST="/api/v1704t/album/video_discussion"; // 相册（老师视频相册）-POST请求
        /**
         * Equal to API_MAGIC_ESR ("album/discussions"). Likewise API_CHAT_GROUPS_MSG equals
         * API_CHAT_GROUPS_POST_MSG, API_GET_HEIGHT equals API_HEIGHT, and API_GET_MEASURABLE
         * equals API_MEASURABLE. Changing one of a pair leaves its twin unchanged.
         */
        String API_ALBUM_DISCUSS = "album/discussions"; // 相册- GET - 相册评论/GET请求\ 相册- POST - 相册评论/POST请求
        String API_APP_STATS = "/api/v1704t/profile/app_stats"; // 向服务器报告列表展示情况
        String API_INVITE_KIDS = "/api/v1704t/kid/invite_kids"; // 发送短信提醒给孩子的家长
        String API_CHAT_GROUPS = "chat_groups"; // 信息 - 群组
        String API_CHAT_GROUPS_MSG = "chat_groups/chats"; // 信息 - 群聊信息
        String API_CHAT_GROUPS_INFO = "chat_groups/info"; // 用群聊ID来标识
        String API_CHAT_GROUPS_POST_MSG = "chat_groups/chats"; // 信息-新信息-POST接口
        String API_CHAT_GROUPS_APPROVE = "chat_groups/approve"; // 信息-审批
        String API_CHAT_GROUPS_FILTER_WORD = "chat_groups/filter_word"; // 信息-审批
        String API_CHAT_GROUPS_FILTER_WORDS = "chat_groups/filter_words"; // 信息-审批
        String API_CHAT_GROUPS_DEL_FILTERWORD = "chat_groups/del_filterword"; // 信息-审批
        String FILTER_CHAT_ALERT = "chat_groups/filter_chat_alert"; // 信息-审批
        String API_SET_PASSWORD="/api/v1704t/profile/set_password"; // 密码-修改密码
        String API_PUBLISH_SCOPE ="profile/publish_scope"; // 家长组-更新设置状态
        String API_QA_REPORT="qa/report"; //轨迹-咨询-举报
        String API_HEIGHT    = "kids/height"; //身高未完成
        String API_MEASURABLE = "kids/measurable"; //获取数据
        /**
         * The singular "/api/v1704t/kid/weight" differs from API_GET_WEIGHT's plural
         * "/api/v1704t/kid/weights" by one letter.
         */
        String API_WEIGHT = "/api/v1704t/kid/weight";

        String API_My_KID = "statuses"; // 轨迹-头部-选择孩子-GET- 获取精彩瞬间列表
    }

    /**
     * String codes, to be compared with equals rather than ==. RESPONSE_CODE_OK ("e0000") is the
     * only success value here, and every other value is an e1 or e2 code. Fields are not in
     * numeric order; for example, e1000 follows e1007 and e2024 sits among the e2000s.
     */
    public interface ServerResponseCode {
        public static final String RESPONSE_CODE_OK = "e0000";
        public static final String RESPONSE_CODE_GENERIC_ERROR = "e1001";
        public static final String RESPONSE_CODE_SERVER_ERROR = "e1002";
        public static final String RESPONSE_CODE_ACCOUNT_DISABLED = "e1003";
        public static final String RESPONSE_CODE_KID_NOT_FOUND = "e1004";
        public static final String RESPONSE_CODE_NOT_RELATED_TO_KID = "e1005";
        public static final String RESPONSE_CODE_PERMISSION_DENIED = "e1006";
        public static final String RESPONSE_CODE_NOT_FOUND = "e1007";
        public static final String RESPONSE_CODE_INVALID_KS_SIGNATURE = "e1000";
        public static final String RESPONSE_CODE_MOBILE_NOT_FOUND = "e2000";
        public static final String RESPONSE_CODE_MOBILE_ACTIVITED = "e2001";
        public static final String RESPONSE_CODE_MESSAGE_NOT_AVAILABLE = "e2007";
        public static final String RESPONSE_CODE_INVALID_ACTIVATION_CODE = "e2002";
        public static final String RESPONSE_CODE_ACCOUNT_NOT_FOUND = "e1009";
        public static final String RESPONSE_CODE_MOBILE_NOT_AVAILABLE = "e2003";
        public static final String RESPONSE_CODE_INVALID_PASSWORD = "e2004";
        public static final String RESPONSE_CODE_NO_MORE_MESSAGE = "e2006";
        public static final String RESPONSE_CODE_INVALID_RESPONSE = "e1008";
        /**
         * "final static" with the extra spacing is the same as "static final". Both modifiers are
         * also implied, because this is an interface field.
         */
        public final static String     RESPONSE_CODE_ACCOUNT_HAS_NO_CLASS = "e2024";
        public static final String RESPONSE_CODE_NO_MORE_STATUSES = "e2008";
        public static final String RESPONSE_CODE_NO_SPACE = "e2009";
        public static final String RESPONSE_CODE_PHOTO_FORMAT_NOT_RECOGNIZED = "e2010";
        public static final String RESPONSE_CODE_PHOTO_NOT_AVAILABLE = "e2011";
        public static final String RESPONSE_CODE_ALBUM_NOT_FOUND = "e2012";
        public static final String RESPONSE_CODE_NOT_CHAT_GROUPS = "e2013";
        public static final String RESPONSE_CODE_CHAT_GROUP_NOT_FOUND = "e2014";
        public static final String RESPONSE_CODE_NOT_JOINED_CHAT_GROUP = "e2015";
        public static final String RESPONSE_CODE_PHOTO_DUPLICATED = "e2016";
        public static final String RESPONSE_CODE_CAMERA_NOT_AVAILABLE = "e2017";
        public static final String RESPONSE_CODE_PCS_SERVICE_NOT_AVAILABLE = "e2018";
        public static final String RESPONSE_CODE_ALREADY_IN_CLASS = "e2019";
        public static final String RESPONSE_CODE_TEACHER_HAS_NO_CLASS = "e2020";
        public static final String RESPONSE_CODE_NEED_MASTER_TEACHER = "e2022";
        public static final String RESPONSE_CODE_FILTER_WORD_EXISTS = "e2026";
    }

    public interface SearchType {
        public static final int TYPE_BY_CLASSID = 17;
        public static final int TYPE_BY_SCHOOL = 18;
    }

    /**
     * The values are plain field words such as "name" and "birth", not prefixed tags. They are
     * easy to confuse with other keys of the same text.
     */
    public interface KidFlag {
        // 孩子信息修改状态码
        public static final String KIDFLAG_NAME = "name";
        public static final String KIDFLAG_NICK = "nick";
        public static final String KIDFLAG_BIRTH = "birth";
        public static final String KIDFLAG_ETHNIC = "ethnic";
        public static final String KIDFLAG_RELATION = "relation";
        public static final String KIDFLAG_HEALTH = "health";
    }


    /**
     * The values match activity class names but are only string literals. Renaming those classes
     * does not change these strings, and anything comparing against them would stop matching.
     */
    public interface CameraTag {
        String NOTICETAG = "SendNoticeActivity";
        String HOMEWORKTAG = "PublishHomeWorkActivity";
    }
}
