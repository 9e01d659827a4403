/*
 * Loads local image files into ImageViews at a size bounded by the screen. Decoded bitmaps are
 * shared through the app-wide cache under the path plus a thumb or big suffix. A cache hit is
 * shown at once. On a miss, the optional placeholder is shown, the view's wanted key is recorded,
 * the file is decoded on the shared thread pool, and the result is posted back to the main thread.
 * There it is applied only if that key is still the view's latest request. getCacheBitmap is a
 * synchronous variant.
 */
package com.syvitia.android.utils.localcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.syvitia.android.AppContext;
import com.syvitia.android.utils.ThreadPoolManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 本地图片加载（AppContext.mImageFetcher）：按显示尺寸缩小解码本地文件，缓存在 AppContext.mBitmapCache 中。
 * Decoding runs on ThreadPoolManager and the bitmap is set on the main thread.
 * A thumbnail is at most half the screen width on its longer side; a big image at most the
 * screen's longer side.
 */
public class ImageFetcher {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private int mThumbSize;
    private int mBigSize;
    /**
     * The cache key each view waits for; a result for an older request of a reused view is dropped.
     * Only touched on the main thread.
     */
    private final Map<ImageView, String> mPendingViews = new WeakHashMap<ImageView, String>();

    public ImageFetcher(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, on a 1080x1920 screen the thumbnail bound is 540 and the big bound is 1920.
        mThumbSize = Math.min(metrics.widthPixels, metrics.heightPixels) / 2;
        mBigSize = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 加载缩略图
     *
     * @param loadingResId 加载中显示的图片
     */
    public void loadImage(String path, ImageView imageView, int loadingResId) {
        loadImage(path, imageView, Integer.valueOf(loadingResId), false);
    }

    /**
     * @param loadingResId 加载中显示的图片，null时保留控件当前的图片
     * @param isBigImage   true 按全屏尺寸解码（大图浏览），false 为缩略图
     */
    public void loadImage(final String path, final ImageView imageView, Integer loadingResId,
            final boolean isBigImage) {
        final String key = getCacheKey(path, isBigImage);
        Bitmap cached = AppContext.mBitmapCache.getBitmap(key);
        if (cached != null) {
            // Clearing the pending entry stops an earlier load for this view, still running, from
            // overwriting the cached image when it finishes.
            mPendingViews.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        if (loadingResId != null) {
            imageView.setImageResource(loadingResId.intValue());
        }
        mPendingViews.put(imageView, key);
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decodeAndCache(path, isBigImage);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A missing entry or a different key means the view was reused or already
                        // served, so this bitmap is dropped; it stays in the cache.
                        if (!key.equals(mPendingViews.get(imageView))) {
                            return;
                        }
                        mPendingViews.remove(imageView);
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * @return 该文件的图片：缓存中的大图或缩略图，都没有时按大图解码（并放入缓存）；文件不是图片时为null
     */
    public Bitmap getCacheBitmap(String path) {
        Bitmap bitmap = AppContext.mBitmapCache.getBitmap(getCacheKey(path, true));
        if (bitmap == null) {
            bitmap = AppContext.mBitmapCache.getBitmap(getCacheKey(path, false));
        }
        if (bitmap == null) {
            // This decode runs on the calling thread.
            bitmap = decodeAndCache(path, true);
        }
        return bitmap;
    }

    private String getCacheKey(String path, boolean isBigImage) {
        // The separate suffixes let both sizes of one file sit in the cache side by side.
        return path + (isBigImage ? "#big" : "#thumb");
    }

    private Bitmap decodeAndCache(String path, boolean isBigImage) {
        Bitmap bitmap = decodeFile(path, isBigImage ? mBigSize : mThumbSize);
        if (bitmap != null) {
            AppContext.mBitmapCache.putBitmap(getCacheKey(path, isBigImage), bitmap);
        }
        return bitmap;
    }

    /**
     * 按最大边长maxSize以2的幂缩小解码
     */
    private static Bitmap decodeFile(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // The sample size doubles until both sides fit. A 4000x3000 photo with maxSize 540 goes 1,
        // 2, 4, 8, giving 500x375. An unreadable file leaves the sizes at -1, so the loop stops at
        // 1 and the second decode returns null.
        while (options.outWidth / sampleSize > maxSize || options.outHeight / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
