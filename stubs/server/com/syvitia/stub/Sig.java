// Stand-in backend for tests: the KS-Sig check. Start: java -cp <test classpath> com.syvitia.stub.StubServer [port]
package com.syvitia.stub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The KS-Sig header as NetManager builds it: d=&lt;device&gt;,c=&lt;package&gt;,[t=&lt;user id&gt;,]sig=&lt;urlencoded hmac&gt;,
 * where hmac is Base64 (no wrap) of HMAC-SHA1 over the signed string, keyed with the user's token.
 */
public final class Sig {
    String device;
    String client;
    Integer userId;
    String sig;

    /** Null when the header is absent or carries no sig pair. */
    static Sig parse(String header) {
        if (header == null) {
            return null;
        }
        Sig s = new Sig();
        for (String pair : header.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if ("d".equals(key)) {
                s.device = value;
            } else if ("c".equals(key)) {
                s.client = value;
            } else if ("t".equals(key)) {
                try {
                    s.userId = Integer.valueOf(value);
                } catch (NumberFormatException e) {
                    s.userId = -1;
                }
            } else if ("sig".equals(key)) {
                s.sig = decode(value);
            }
        }
        return s.sig == null ? null : s;
    }

    /**
     * The string NetManager signs. The request target is what it sent after the host: the path, then "?" and
     * the sorted query it built (an empty query leaves a bare "?", which is not signed). A form body is signed
     * as "?" plus its pairs in key order, each "key=value" with the value as encoded on the wire and no
     * trailing "&".
     */
    static String signedString(String rawPath, String rawQuery, Map<String, String> rawForm) {
        StringBuilder b = new StringBuilder(rawPath);
        if (rawQuery != null) {
            b.append('?').append(rawQuery);
        }
        if (b.length() > 0 && b.charAt(b.length() - 1) == '?') {
            b.setLength(b.length() - 1);
        }
        if (rawForm != null && rawForm.size() > 0) {
            b.append('?');
            boolean first = true;
            for (Map.Entry<String, String> e : rawForm.entrySet()) {
                if (!first) {
                    b.append('&');
                }
                b.append(e.getKey()).append('=').append(e.getValue());
                first = false;
            }
        }
        return b.toString();
    }

    /** Base64 (no wrap) of HMAC-SHA1(data, token), both as UTF-8. */
    public static String hmac(String data, String token) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(token.getBytes("UTF-8"), "HmacSHA1"));
            return java.util.Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The header value a client with this token would send for the signed string (for tests and tools). */
    public static String header(String device, String client, int userId, String token, String signed) {
        try {
            return "d=" + device + ",c=" + client + ",t=" + userId + ",sig="
                    + java.net.URLEncoder.encode(hmac(signed, token), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
