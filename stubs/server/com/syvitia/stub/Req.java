// Stand-in backend for tests: one request and its reply dialect. Start: java -cp <test classpath> com.syvitia.stub.StubServer [port]
package com.syvitia.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A parsed request: decoded path, query and form params, the KS headers, and the string NetManager signed.
 * Paths under /api/1403t/ answer in the legacy dialect (code "e0000"); every other path in the int one (code 0).
 */
final class Req {
    /** Thrown by a handler to answer with a refusal straight away. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final Object reply;

        Refused(Object reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }

    String method;
    String path;
    final Map<String, String> params = new TreeMap<String, String>();
    final Map<String, String> pathParams = new HashMap<String, String>();
    /** File parts of a multipart body, by part name. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The file name each file part came with. */
    final Map<String, String> fileNames = new HashMap<String, String>();
    String signed;
    String sigHeader;
    int headerClassId;
    boolean legacy;
    State.Teacher user;

    static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath();
        r.legacy = r.path.startsWith("/api/1403t/");
        String rawQuery = ex.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            // a path with its own "?k=v" (nSendGetRequest(url, "/12?k=v")) reaches here as "k=v?"
            String q = rawQuery.endsWith("?") ? rawQuery.substring(0, rawQuery.length() - 1) : rawQuery;
            for (Map.Entry<String, String> e : pairs(q).entrySet()) {
                r.params.put(e.getKey(), Sig.decode(e.getValue()));
            }
        }
        Map<String, String> form = null;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form = pairs(new String(readAll(ex.getRequestBody()), "UTF-8"));
            for (Map.Entry<String, String> e : form.entrySet()) {
                r.params.put(e.getKey(), Sig.decode(e.getValue()));
            }
        } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            form = new TreeMap<String, String>();
            r.multipart(type, readAll(ex.getRequestBody()), form);
        }
        r.signed = Sig.signedString(ex.getRequestURI().getRawPath(), rawQuery, form);
        r.sigHeader = ex.getRequestHeaders().getFirst("KS-Sig");
        try {
            r.headerClassId = Integer.parseInt(ex.getRequestHeaders().getFirst("KS-Class").trim());
        } catch (RuntimeException e) {
            r.headerClassId = 0;
        }
        return r;
    }

    /** "a=1&b=%20" as decoded keys (sorted) to values as they came on the wire; empty pieces are skipped. */
    private static Map<String, String> pairs(String s) {
        Map<String, String> m = new TreeMap<String, String>();
        for (String pair : s.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                m.put(Sig.decode(pair), "");
            } else {
                m.put(Sig.decode(pair.substring(0, eq)), pair.substring(eq + 1));
            }
        }
        return m;
    }

    /**
     * Splits a multipart/form-data body: text parts (UTF-8) become params, and are signed as NetManager signs its
     * upload params (each value URL-encoded); file parts go to files.
     */
    private void multipart(String type, byte[] body, Map<String, String> form) throws IOException {
        String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("\r\n--" + boundary).getBytes("ISO-8859-1");
        // the first boundary has no CRLF before it; each boundary line ends with CRLF, the last one with "--"
        int first = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        int after = first < 0 ? -1 : first + delimiter.length - 2;
        while (after >= 0 && after + 2 <= body.length && !(body[after] == '-' && body[after + 1] == '-')) {
            int partStart = after + 2;
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, "UTF-8");
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (fileName != null) {
                files.put(name, content);
                fileNames.put(name, fileName);
            } else if (name != null) {
                String value = new String(content, "UTF-8");
                params.put(name, value);
                form.put(name, java.net.URLEncoder.encode(value, "UTF-8"));
            }
            after = next + delimiter.length;
        }
    }

    /** The quoted value of key in the part's Content-Disposition header (name="file"). */
    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    String param(String name) {
        String v = params.get(name);
        return v == null || v.length() == 0 ? null : v;
    }

    /** The named param as a number, or null when absent or not a number. */
    Integer intParam(String name) {
        String v = param(name);
        try {
            return v == null ? null : Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", legacy ? (Object) "e0000" : (Object) Integer.valueOf(0));
        m.put("message", "");
        m.put("data", data);
        return m;
    }

    /** A refusal: intCode in the int dialect, legacyCode ("e1000" etc.) in the legacy one. */
    Map<String, Object> fail(int intCode, String legacyCode, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", legacy ? (Object) legacyCode : (Object) Integer.valueOf(intCode));
        m.put("message", message);
        return m;
    }

    Refused refuse(int intCode, String legacyCode, String message) {
        return new Refused(fail(intCode, legacyCode, message));
    }
}
