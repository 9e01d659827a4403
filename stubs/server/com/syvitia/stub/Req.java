// Stand-in backend for tests: one request and its reply dialect. Start: java -cp <test classpath> com.syvitia.stub.StubServer [port]
package com.syvitia.stub;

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
    String signed;
    String sigHeader;
    int headerClassId;
    boolean legacy;
    State.Teacher user;
    /** The body of a JSON request (NetManager's sendPostJsonRequest / sendPutJsonRequest), else null. */
    JsonObject json;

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
            r.json = JsonParser.parseString(new String(readAll(ex.getRequestBody()), "UTF-8")).getAsJsonObject();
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
