/*
 * Static helpers whose only shared state is one compiled phone-number pattern. They cover package
 * and device details, HMAC-SHA1, SHA-1 and AES routines that return an empty string or null
 * instead of throwing, phone-number clean-up and validation, the pinyin initial of a name,
 * dp-to-pixel and view sizing, free external storage, and starting the dialer or another activity.
 */
package com.syvitia.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.security.MessageDigest;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 通用工具类：应用/设备信息、签名与加解密、号码处理、尺寸换算、界面跳转
 */
public class UIUtils {

    /**
     * 大陆手机号：1开头的11位数字
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * @return versionCode as a String (the api-version header / app_version param), "" if unknown
     */
    public static String getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is an int, so it is turned into text; for example, 42 becomes "42".
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    /**
     * @return versionName, "" if unknown
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks only for the basic package fields; if the lookup fails, null is returned
            // and each caller falls back to "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 设备唯一标识：ANDROID_ID，同一设备上保持不变
     */
    public static String getPhoneUid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceOs() {
        return "android";
    }

    /**
     * HMAC-SHA1 of the UTF-8 bytes of data, keyed with the UTF-8 bytes of key, as Base64 without
     * line breaks; empty without a key (no token before login).
     */
    public static String hmac_sha1(String data, String key) {
        // A null or empty key returns "" before any Mac is set up.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            byte[] result = mac.doFinal(data.getBytes("UTF-8"));
            // NO_WRAP keeps the 28-character Base64 form of the 20-byte digest on a single line.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return lowercase hex SHA-1 of the UTF-8 bytes
     */
    public static String sha1Hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] result = digest.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : result) {
                // Masking with 0xff maps the signed byte into 0..255, so -1 prints as "ff"; %02x
                // pads 10 to "0a". That gives 40 characters for the 20-byte digest.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * AES解密。data is Base64 of AES/ECB/PKCS5Padding ciphertext; the key is the UTF-8 bytes of
     * key (so it must be 16, 24 or 32 bytes long).
     *
     * @return the UTF-8 plain text, null if it cannot be decrypted
     */
    public static String AESDecrypt(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            // The DEFAULT Base64 flag accepts line breaks in the input. A wrong key or damaged
            // text makes doFinal throw, and the method then returns null.
            byte[] result = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 去掉号码中的空白、"-" 和国家码 "+86"
     */
    public static String trimPhonNumber(String number) {
        // Whitespace and hyphens go first, so "+86 138-0000-0000" becomes "+8613800000000" and
        // then drops its prefix to give "13800000000".
        String result = number.replaceAll("[\\s-]", "");
        if (result.startsWith("+86")) {
            result = result.substring(3);
        }
        return result;
    }

    /**
     * 注册时校验手机号
     */
    public static boolean validateMobilePhonenumber(String number) {
        // Both validators use MOBILE_PATTERN. matches needs the whole string to fit, so a number
        // with spaces or "+86" must go through trimPhonNumber first.
        return MOBILE_PATTERN.matcher(number).matches();
    }

    /**
     * 通讯录中的号码是否为手机号
     */
    public static boolean isValidPhoneNumber(String number) {
        return MOBILE_PATTERN.matcher(number).matches();
    }

    /**
     * 名字的首字母（小写）：汉字取第一个拼音的首字母，其他字符原样返回
     */
    public static String getInivial(String name, HanyuPinyinOutputFormat format) {
        // Only the first character is used, and name must not be empty.
        char c = name.charAt(0);
        try {
            // For a character with no pinyin reading the result is null, and the method falls
            // through to the lowercased character itself. For a character with several readings,
            // only the first reading is used.
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                return pinyins[0].substring(0, 1).toLowerCase();
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        return String.valueOf(c).toLowerCase();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 设置控件为 size x size 的正方形
     */
    public static void setViewSize(View view, int size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params, such as one not yet added to a parent, gets new plain
        // ViewGroup params.
        if (params == null) {
            params = new ViewGroup.LayoutParams(size, size);
        } else {
            params.width = size;
            params.height = size;
        }
        view.setLayoutParams(params);
    }

    /**
     * 按宽度缩放：控件宽为maxWidth，高按图片的宽高比h/w计算
     */
    public static void setImageViewSize(ImageView imageView, int h, int w, int maxWidth) {
        ImageUtils.setImageViewSize(imageView, h, w, maxWidth);
    }

    /**
     * @return 外部存储的可用空间（字节）
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableSpaceInBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both values are cast to long before multiplying, so sizes above 2 GB do not overflow
        // int.
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

    /**
     * 打开拨号界面并填好号码
     */
    public static void callPhone(String number, Context context) {
        // ACTION_DIAL only fills in the number in the dialer and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    /**
     * 所有界面跳转都经过这里
     */
    public static void startActivityWrapper(Context context, Intent intent) {
        context.startActivity(intent);
    }
}
