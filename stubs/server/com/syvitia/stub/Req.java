// Stand-in backend for tests: one request and its reply dialect. Start: java -cp <test classpath> com.syvitia.stub.StubServer [port]
package com.syvitia.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A parsed request: decoded path, query and form params, a JSON body or multipart files, the KS headers, and the
 * string NetManager signed.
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
    /** A JSON body (Volley's JsonObjectRequest), else null. */
    JsonObject json;
    /** The file parts of a multipart body, by part name. */
    final Map<String, Upload> files = new HashMap<String, Upload>();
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
        } else if (type != null && type.toLowerCase().startsWith("application/json")) {
            JsonElement body = JsonParser.parseString(new String(readAll(ex.getRequestBody()), "UTF-8"));
            r.json = body.isJsonObject() ? body.getAsJsonObject() : null;
        } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            r.readParts(type, readAll(ex.getRequestBody()));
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

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One uploaded file part. */
    static final class Upload {
        String filename;
        byte[] bytes;
    }

    /** Splits a multipart/form-data body at its boundary: file parts go to files, the others to params. */
    private void readParts(String type, byte[] body) throws IOException {
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersFrom = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersFrom);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), headersFrom);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersFrom, headersEnd - headersFrom, "UTF-8");
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (name != null && filename != null) {
                Upload u = new Upload();
                u.filename = filename;
                u.bytes = content;
                files.put(name, u);
            } else if (name != null) {
                params.put(name, new String(content, "UTF-8"));
            }
            start = next;
        }
    }

    /** The quoted value of name="..." in the part's Content-Disposition. */
    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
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

    /** A string member of the JSON body, or null when absent or empty. */
    String jsonString(String name) {
        JsonElement e = json != null ? json.get(name) : null;
        String v = e != null && e.isJsonPrimitive() ? e.getAsString() : null;
        return v == null || v.length() == 0 ? null : v;
    }

    /** A number member of the JSON body, or null when absent or not a number. */
    Double jsonNumber(String name) {
        JsonElement e = json != null ? json.get(name) : null;
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()
                ? Double.valueOf(e.getAsDouble()) : null;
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
