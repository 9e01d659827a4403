/*
 * Wraps an LruCache keyed by string whose budget is an eighth of the VM's maximum heap, counted in
 * bitmap bytes, so the least recently used bitmaps are evicted once their total passes it.
 */
package com.syvitia.android.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存（LRU），大小为最大可用内存的1/8，按图片字节数计算。
 * AppContext.mBitmapCache is the one ImageFetcher keeps local images in; ImageLoader keeps its own.
 */
public class BitmapCache {

    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counting bytes rather than entries makes maxSize a byte limit; otherwise the
                // cache could hold maxSize bitmaps of any size.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap getBitmap(String key) {
        return mCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        mCache.put(key, bitmap);
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        mCache.evictAll();
    }
}
