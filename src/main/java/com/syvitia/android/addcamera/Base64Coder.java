package com.syvitia.android.addcamera;

import android.util.Base64;

/**
 * Base64 for the Wi-Fi radar payload: standard alphabet with '=' padding, no line breaks, so every
 * char MulticastSender puts in an address is below 128.
 */
public class Base64Coder {

    /** Encodes the string's bytes in the platform charset. */
    public static String encodeString(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }
}
