// Stand-in backend for tests: one request and its reply dialect. Start: java -cp <test classpath> com.syvitia.stub.StubServer [port]
package com.syvitia.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Arrays;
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
    /** The same query and form params as they came on the wire, not decoded. */
    final Map<String, String> raw = new TreeMap<String, String>();
    final Map<String, String> pathParams = new HashMap<String, String>();
    /** The body of a JSON request, else null. */
    String json;
    /** File parts of a multipart upload by part name. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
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
                r.raw.put(e.getKey(), e.getValue());
                r.params.put(e.getKey(), Sig.decode(e.getValue()));
            }
        }
        Map<String, String> form = null;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            form = pairs(new String(readAll(ex.getRequestBody()), "UTF-8"));
            for (Map.Entry<String, String> e : form.entrySet()) {
                r.raw.put(e.getKey(), e.getValue());
                r.params.put(e.getKey(), Sig.decode(e.getValue()));
            }
        } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            form = r.multipart(readAll(ex.getRequestBody()), type);
        } else if (type != null && type.toLowerCase().startsWith("application/json")) {
            r.json = new String(readAll(ex.getRequestBody()), "UTF-8");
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

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    /**
     * Reads a multipart/form-data body: file parts (those with a filename) into files, text parts into params.
     * Returns the text parts with their values URL-encoded, the form NetManager signs for an upload.
     */
    private Map<String, String> multipart(byte[] body, String type) throws IOException {
        Map<String, String> form = new TreeMap<String, String>();
        Matcher m = BOUNDARY.matcher(type);
        if (!m.find()) {
            return form;
        }
        byte[] delimiter = ("--" + m.group(1)).getBytes("ISO-8859-1");
        byte[] blank = "\r\n\r\n".getBytes("ISO-8859-1");
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;
            int headersEnd = indexOf(body, blank, start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, "UTF-8");
            byte[] data = Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    files.put(name.group(1), data);
                } else {
                    String value = new String(data, "UTF-8");
                    params.put(name.group(1), value);
                    form.put(name.group(1), java.net.URLEncoder.encode(value, "UTF-8"));
                }
            }
            at = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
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
