/*
 * Static image helpers: network thumbnails, JPEG encoding and saving, reading a Drawable from a
 * url or path, inserting into the system gallery, and launching the gallery picker and the system
 * crop screen. The network and file helpers block, so they belong off the main thread. The two
 * launchers only send intents, and their results arrive in the caller's onActivityResult with the
 * given request code.
 */
package com.syvitia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片工具类：缩略图、保存、相册与裁剪
 */
public class ImageUtils {

    /**
     * 分享缩略图的边长
     */
    private static final int THUMB_SIZE = 150;
    /**
     * 裁剪输出（头像）的边长
     */
    private static final int CROP_SIZE = 200;

    /**
     * 下载url的图片并缩放为 THUMB_SIZE x THUMB_SIZE 的缩略图
     *
     * @return 缩略图，url的内容不是图片时为null
     */
    public static Bitmap getThumbBitmap(String url) throws MalformedURLException, IOException {
        // openStream blocks; the stream is closed in finally even if decoding throws.
        InputStream input = new URL(url).openStream();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(input);
        } finally {
            input.close();
        }
        if (bitmap == null) {
            return null;
        }
        // Scaled to an exact THUMB_SIZE square, so non-square images are stretched rather than
        // cropped.
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        // createScaledBitmap can return the same object when no scaling is needed, and that one
        // must not be recycled.
        if (thumb != bitmap) {
            bitmap.recycle();
        }
        return thumb;
    }

    /**
     * 图片压缩为JPEG字节数组
     *
     * @param needRecycle 压缩后是否回收bmp
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 90; the compression has to finish before the optional recycle.
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 读取图片为Drawable；url可以是网络地址，也可以是本地文件路径
     */
    public static Drawable getImageDrawable(String url) throws IOException {
        // Strings containing :// are opened as URLs and anything else as a local file path;
        // createFromStream returns null for undecodable data.
        InputStream input = url.contains("://") ? new URL(url).openStream() : new FileInputStream(url);
        try {
            return Drawable.createFromStream(input, url);
        } finally {
            input.close();
        }
    }

    /**
     * 把图片插入系统相册
     *
     * @return 是否成功；bitmap为null时为false
     */
    public static boolean insertImageToAllbum(Bitmap bitmap, Context context) {
        if (bitmap == null) {
            return false;
        }
        String title = String.valueOf(System.currentTimeMillis());
        // insertImage returns the new content uri as a string, or null on failure; the title and
        // description are both the current time in milliseconds.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title);
        return uri != null;
    }

    /**
     * 图片以JPEG保存到外部缓存目录
     *
     * @return 文件路径，保存失败时为null
     */
    public static String saveImage(Bitmap bitmap, Context context) {
        File dir = ImageLoader.getExternalCacheDir(context);
        dir.mkdirs();
        // Files go to the app cache directory, which the system may clear.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(file);
            // Quality 100 gives the least loss and the largest file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            output.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 打开系统相册选择图片，结果的 getData() 为所选图片的Uri
     */
    public static void startActivityGallery(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 打开系统裁剪，1:1 裁剪为 CROP_SIZE 见方，结果图片放在返回Intent的 "data" extra 中
     */
    public static void startActivityCropImage(Activity activity, int requestCode, Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        // return-data puts the cropped bitmap in the result Intent itself, which CROP_SIZE keeps
        // to 200x200.
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 按宽度缩放：控件宽为maxWidth，高按图片的宽高比h/w计算
     */
    public static void setImageViewSize(ImageView imageView, int h, int w, int maxWidth) {
        // Widened to long before multiplying so h * maxWidth cannot overflow int; h 800, w 600 and
        // maxWidth 300 give 800 * 300 / 600 = 400, and w of 0 throws ArithmeticException.
        int height = (int) ((long) h * maxWidth / w);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // A view without layout params gets new ones; otherwise the existing object is updated in
        // place, keeping subclass fields such as margins.
        if (params == null) {
            params = new ViewGroup.LayoutParams(maxWidth, height);
        } else {
            params.width = maxWidth;
            params.height = height;
        }
        imageView.setLayoutParams(params);
    }
}
