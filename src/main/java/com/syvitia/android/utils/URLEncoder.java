package com.syvitia.android.utils;

import java.io.UnsupportedEncodingException;

/**
 * Wrapper of java.net.URLEncoder (spaces become "+"). The request query and the signed KS-Sig
 * string are both built with it, so they always agree.
 */
public class URLEncoder {

    public static String encode(String s, String enc) throws UnsupportedEncodingException {
        return java.net.URLEncoder.encode(s, enc);
    }
}
