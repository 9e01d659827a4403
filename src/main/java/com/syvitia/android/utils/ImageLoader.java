/*
 * Loads images for ImageViews through three levels: a process-wide memory cache keyed by url plus
 * the instance's max size, a file cache keyed by url, and the network. load answers from memory at
 * once; otherwise it shows the loading image, records the key the view waits for in mPendingViews
 * and queues loadBitmap on ThreadPoolManager, whose result is cached and posted to the main
 * thread. There it is applied only if the view still waits for that same key, so a reused list row
 * never shows an older image. The static directory helpers are also used by the camera and image
 * utility code.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载器：内存缓存（所有实例共用）+ 外部缓存目录中的文件缓存。
 * Loading runs on ThreadPoolManager and the bitmap is set on the main thread; while it loads the
 * view shows the default image (or the given placeholder). A path of an existing local file is
 * read from disk instead of the network.
 */
public class ImageLoader {

    /**
     * 提供ImageLoader实例的界面（如列表中的子控件取用所在界面的加载器）
     */
    public interface ImageLoaderProvider {
        ImageLoader getImageLoaderInstance();
    }

    /**
     * Subdirectory of the cache directory that holds downloaded image files.
     */
    private static final String DISK_CACHE_DIR = "images";
    private static final int FADE_IN_TIME = 200;
    /**
     * Timeouts in milliseconds for connecting and for reading the response.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 20000;

    /**
     * Static, so every loader shares one LRU budget; the size suffix in the key keeps loaders with
     * different max sizes from sharing a decoded bitmap.
     */
    private static final BitmapCache sMemoryCache = new BitmapCache();
    /**
     * Results are posted to the main looper whatever pool thread produced them.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    /**
     * 加载中显示的图片，-1表示不设置
     */
    private int mDefaultImageResId;
    /**
     * 解码后图片的最大边长，默认为屏幕的长边
     */
    private int mMaxImageSize;
    private boolean mFadeInImage;
    /**
     * The cache key each view waits for; a result for an older request of a reused view is dropped.
     * Only touched on the main thread.
     */
    private final Map<ImageView, String> mPendingViews = new WeakHashMap<ImageView, String>();

    public ImageLoader(Context context, int defaultImageResId) {
        // The application context is kept so the loader holds no Activity reference.
        mContext = context.getApplicationContext();
        mDefaultImageResId = defaultImageResId;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The default cap is the screen's long edge, for example 1920 on a 1080x1920 display.
        mMaxImageSize = Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    public void setMaxImageSize(int maxImageSize) {
        // Changing the size changes the cache key, so bitmaps decoded under the old size are no
        // longer found.
        mMaxImageSize = maxImageSize;
    }

    public void setFadeInImage(boolean fadeInImage) {
        mFadeInImage = fadeInImage;
    }

    public void get(String url, ImageView imageView) {
        load(url, imageView, null, null);
    }

    /**
     * 加载时显示progressBar，结束（成功或失败）后隐藏
     */
    public void get(String url, ImageView imageView, ProgressBar progressBar) {
        load(url, imageView, null, progressBar);
    }

    /**
     * 加载时显示loadingDrawable，代替默认图片
     */
    public void get(String url, ImageView imageView, Drawable loadingDrawable) {
        load(url, imageView, loadingDrawable, null);
    }

    /**
     * @return 内存缓存中该url的图片，没有时为null
     */
    public Bitmap getBitmap(String url) {
        // Checks memory only, using this instance's max size in the key, so it misses bitmaps
        // cached by a loader with another size.
        return sMemoryCache.getBitmap(getCacheKey(url));
    }

    private String getCacheKey(String url) {
        // A url u with mMaxImageSize 1920 becomes the key u#1920.
        return url + "#" + mMaxImageSize;
    }

    private void load(final String url, final ImageView imageView, Drawable loadingDrawable,
            final ProgressBar progressBar) {
        if (url == null || url.length() == 0) {
            // Dropping the pending entry keeps an older request for this view from landing later
            // over the loading image.
            mPendingViews.remove(imageView);
            setLoadingImage(imageView, loadingDrawable);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }
        final String key = getCacheKey(url);
        Bitmap cached = sMemoryCache.getBitmap(key);
        if (cached != null) {
            // Removed so an older request for this reused view, still running, cannot overwrite
            // the cached image when it finishes.
            mPendingViews.remove(imageView);
            imageView.setImageBitmap(cached);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            return;
        }
        setLoadingImage(imageView, loadingDrawable);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // put replaces any earlier key for the view, which invalidates the older request's result;
        // the WeakHashMap lets entries for discarded views disappear.
        mPendingViews.put(imageView, key);
        ThreadPoolManager.getInstance().addTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                if (bitmap != null) {
                    // Cached even if the view has moved on, so a later request for the same url
                    // and size hits memory.
                    sMemoryCache.putBitmap(key, bitmap);
                }
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The progress bar is hidden before the staleness check, after both
                        // success and failure.
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // The result applies only if the view's current key equals this request's
                        // key; repeating a request for the same url keeps the same key, so either
                        // result may apply.
                        if (!key.equals(mPendingViews.get(imageView))) {
                            return;
                        }
                        mPendingViews.remove(imageView);
                        // On failure the view keeps its loading image.
                        if (bitmap != null) {
                            setImageBitmap(imageView, bitmap);
                        }
                    }
                });
            }
        });
    }

    private void setLoadingImage(ImageView imageView, Drawable loadingDrawable) {
        if (loadingDrawable != null) {
            imageView.setImageDrawable(loadingDrawable);
        } else if (mDefaultImageResId != -1) {
            imageView.setImageResource(mDefaultImageResId);
        }
    }

    private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
        if (mFadeInImage) {
            // Cross-fades from transparent to the bitmap over FADE_IN_TIME milliseconds, starting
            // right after it is set.
            TransitionDrawable drawable = new TransitionDrawable(new Drawable[] {
                    new ColorDrawable(Color.TRANSPARENT),
                    new BitmapDrawable(mContext.getResources(), bitmap) });
            imageView.setImageDrawable(drawable);
            drawable.startTransition(FADE_IN_TIME);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Runs on a pool thread: local file, else the disk cache, else the network (saved to the disk
     * cache), then decoded within mMaxImageSize.
     */
    private Bitmap loadBitmap(String url) {
        byte[] data;
        File local = new File(url);
        // A string naming an existing file is read directly and skips the file cache, so local
        // images are never copied into it.
        if (local.isFile()) {
            data = readFile(local);
        } else {
            DiskCache diskCache = getDiskCache(mContext);
            // The file cache is keyed by the raw url, not the size-suffixed key, so one downloaded
            // file serves every max size.
            data = diskCache.getFileBytes(url);
            if (data == null) {
                data = download(url);
                if (data != null) {
                    // The bytes are stored as downloaded, before decoding.
                    diskCache.putFileBytes(url, data);
                }
            }
        }
        if (data == null) {
            return null;
        }
        return decodeBitmap(data, mMaxImageSize);
    }

    private static byte[] download(String url) {
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            // Any status other than 200 returns null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            input = connection.getInputStream();
            return readStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 按最大边长maxSize以2的幂缩小解码；maxSize不大于0时按原图解码
     */
    private static Bitmap decodeBitmap(byte[] data, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        if (maxSize > 0) {
            // For example, a 4000x3000 image with maxSize 1920 stops at sampleSize 4, because 2000
            // is still above 1920 at 2, giving about 1000x750.
            while (options.outWidth / sampleSize > maxSize || options.outHeight / sampleSize > maxSize) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // Returns null if the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * 应用的外部缓存目录；外部存储不可用时为内部缓存目录
     */
    public static File getExternalCacheDir(Context context) {
        // External storage is used only when mounted; getExternalCacheDir can still return null,
        // hence the fallback to the internal cache.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalCacheDir();
            if (dir != null) {
                return dir;
            }
        }
        return context.getCacheDir();
    }

    /**
     * 系统相册（DCIM）目录
     */
    public static String getDCIMPath(Context context) {
        // The public DCIM directory on shared external storage, not an app-private folder.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
    }

    /**
     * 图片文件缓存：外部缓存目录下的 images 目录，文件名为url的MD5
     */
    public static DiskCache getDiskCache(Context context) {
        // A new DiskCache is made per call; it holds only its directory, so instances for the same
        // context behave alike.
        return new DiskCache(new File(getExternalCacheDir(context), DISK_CACHE_DIR));
    }

    public static class DiskCache {

        private File mDir;

        DiskCache(File dir) {
            mDir = dir;
        }

        /**
         * @return 缓存文件的内容，没有缓存时为null
         */
        public byte[] getFileBytes(String url) {
            File file = getFile(url);
            // A missing file, or a directory with that name, counts as no cache entry.
            return file.isFile() ? readFile(file) : null;
        }

        /**
         * Written to a temporary file first and renamed, so a reader never sees a partial file.
         */
        void putFileBytes(String url, byte[] data) {
            // The directory is created lazily on the first write.
            mDir.mkdirs();
            File file = getFile(url);
            // The temporary name includes the writer's thread id, so two pool threads saving the
            // same url write to different temporary files.
            File temp = new File(mDir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
            OutputStream output = null;
            try {
                output = new FileOutputStream(temp);
                output.write(data);
                output.close();
                // Nulling the stream after an explicit close keeps closeQuietly in finally from
                // closing it again.
                output = null;
                // After a successful rename the delete in finally finds nothing to remove; after a
                // failure it removes the partial temporary file.
                temp.renameTo(file);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(output);
                temp.delete();
            }
        }

        private File getFile(String url) {
            // The file name is UIUtils.sha1Hash of the url.
            return new File(mDir, UIUtils.sha1Hash(url));
        }
    }

    private static byte[] readFile(File file) {
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            return readStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(input);
        }
    }

    private static byte[] readStream(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until end of stream, so the whole body is held in memory.
        byte[] buffer = new byte[4096];
        int count;
        while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    /**
     * Close failures are ignored, so cleanup in finally blocks never replaces the method's result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
