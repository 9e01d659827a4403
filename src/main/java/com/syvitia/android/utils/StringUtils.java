/*
 * Static text helpers: a blank check, stripping of whitespace and the +86 prefix, reading a stream
 * into a string, replacing a single tag, truncation, size and length formatting, and byte-to-hex
 * conversion. None of them keep state, and each one works only on its arguments.
 */
package com.syvitia.android.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Removes spaces, tabs and line breaks, and returns true only if nothing is left, so both ""
     * and " \n" count as blank.
     */
    public static boolean checkString(String string) {
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(string);
        String hhString = m.replaceAll("");

        if (hhString.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads the whole stream in 1024-char chunks using the platform default charset. On an
     * IOException it returns what was read so far, and it never closes the stream.
     */
    public static String getString(InputStream in) {
        char[] buffer = new char[1024];
        int length = 0;
        InputStreamReader isr = new InputStreamReader(in);
        StringBuffer sb = new StringBuffer();
        try {
            while ((length = isr.read(buffer)) != -1) {
                sb.append(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    public static String replaceTag(String source, String tag, String tagetString) {
        // Only the first occurrence of tag is replaced. If tag is absent, indexOf gives -1 and
        // substring throws StringIndexOutOfBoundsException.
        int postion = source.indexOf(tag);
        return source.substring(0, postion)
                + tagetString
                + source.substring(postion + tag.length(), source.length());
    }

    public static String getKBUnitString(int num) {
        // Integer division truncates, so 1500 gives "1KB" and any value under 1024 gives "0KB".
        return num / 1024 + "KB";
    }

    public static String getAvailableNumber(String string) {
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(string);
        String hhString = m.replaceAll("");
        // Whitespace is removed first, so " +86 138 1234" becomes "+861381234" and then "1381234".
        hhString = hhString.replace("+86", "");
        return hhString;
    }

    public static String getRequestString(String string, int length) {
        if (string.length() > length) {
            return string.substring(0, length);
        } else {
            return string;
        }
    }


    public static String StringLengthTo2ByteString(String msg) {
        String rtnString = "";
        // Caps the count at 99 and pads it to two digits: 3 chars give "03", 150 chars give "99",
        // and an empty string gives "00".
        if (msg.length() > 99) {
            msg = msg.substring(0, 99);
        }

        int len = msg.length();

        if (len > 9) {
            rtnString = String.valueOf(len);
        } else {
            rtnString = "0" + String.valueOf(len);
        }
        return rtnString;
    }

    public static String byteToHex(byte b) {
        int value = (int) b;
        // The mask keeps the low 8 bits, so negative bytes map to 128–255 and -1 gives "ff". No
        // leading zero is added, so 10 gives "a".
        value = value & 0xff;//这里需要处理，如果有负数
        String strHex = Integer.toHexString(value);
        return strHex;
    }
}
