/*
 * Declares a helper with no fields and only an empty no-argument constructor.
 */
package com.syvitia.android.db.common;

/**
 * 相册可见范围。发布相册时目前只用本地的默认范围（数组album_defaultscopes），
 * 还没有从服务器取来存库的范围，所以这里没有要读写的数据。
 */
public class PublishScopeDbUtils {

    public PublishScopeDbUtils() {
    }
}
