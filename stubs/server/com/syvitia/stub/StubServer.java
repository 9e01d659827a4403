// Stand-in backend for tests. Start: java -cp <test classpath> com.syvitia.stub.StubServer [port] [seed.json]
package com.syvitia.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's backend on 127.0.0.1: HTTP on one port, the push WebSocket on a
 * second. State is in memory, loaded from a seed file (default stubs/seed.json, relative to the working
 * directory). Each route checks KS-Sig as NetManager signs it; a request without t= reaches only the routes
 * that need no login.
 */
public class StubServer {
    /** Page size of album, notice and chat lists. */
    static final int PAGE = 10;

    interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] segments;
        final boolean login;
        final Handler handler;

        Route(String method, String pattern, boolean login, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/", -1);
            this.login = login;
            this.handler = handler;
        }

        /** Fills r.pathParams from "{name}" segments when the path matches. */
        boolean matches(Req r) {
            String[] parts = r.path.split("/", -1);
            if (!method.equals(r.method) || parts.length != segments.length) {
                return false;
            }
            Map<String, String> found = new LinkedHashMap<String, String>();
            for (int i = 0; i < parts.length; i++) {
                if (segments[i].startsWith("{")) {
                    found.put(segments[i].substring(1, segments[i].length() - 1), parts[i]);
                } else if (!segments[i].equals(parts[i])) {
                    return false;
                }
            }
            r.pathParams.putAll(found);
            return true;
        }
    }

    private final State state;
    private final List<Route> routes = new ArrayList<Route>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer http;
    private PushServer push;
    private ExecutorService executor;

    private StubServer(State state) {
        this.state = state;
        routes();
    }

    /**
     * Starts on the port (0 = any free one) with stubs/seed.json. The push socket takes the next
     * port, where the app looks for it (Config.getHost).
     */
    public static StubServer start(int port) throws IOException {
        return start(port, new File("stubs/seed.json"));
    }

    public static StubServer start(int port, File seed) throws IOException {
        final StubServer s = new StubServer(State.load(seed));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        while (port == 0 && !isFree(s.http.getAddress().getPort() + 1)) {
            s.http.stop(0);
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        int wsPort = s.http.getAddress().getPort() + 1;
        s.executor = Executors.newCachedThreadPool();
        s.http.setExecutor(s.executor);
        s.http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                s.serve(ex);
            }
        });
        s.http.start();
        s.push = new PushServer(wsPort, s.state);
        try {
            s.push.startAndWait();
        } catch (InterruptedException e) {
            s.http.stop(0);
            throw new IOException(e);
        }
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            push.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean isFree(int port) {
        try {
            new java.net.ServerSocket(port, 0, java.net.InetAddress.getByName("127.0.0.1")).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Like "http://127.0.0.1:8080": what the app puts in front of its paths. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Like "ws://127.0.0.1:8081", the counterpart of Config.WS_PORT; the socket is at wsUrl() + "/push". */
    public String wsUrl() {
        return "ws://127.0.0.1:" + push.getPort();
    }

    /** Whether the teacher's push socket is open. */
    public boolean isPushConnected(int teacherId) {
        return push.isConnected(teacherId);
    }

    public State state() {
        return state;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/seed.json");
        StubServer s = start(port, seed);
        System.out.println("stub server: " + s.baseUrl() + "  push: " + s.wsUrl() + "/push  seed: " + seed);
    }

    // ---- routes ----

    private void route(String method, String pattern, boolean login, Handler handler) {
        routes.add(new Route(method, pattern, login, handler));
    }

    private void routes() {
        route("POST", "/api/v1704t/users/login", false, new Handler() {
            public Object handle(Req r) { return login(r); }
        });
        route("GET", "/api/v1704t/albums", true, new Handler() {
            public Object handle(Req r) { return albums(r); }
        });
        route("GET", "/api/v1704t/messages", true, new Handler() {
            public Object handle(Req r) { return notices(r); }
        });
        route("GET", "/api/1403t/messages/refresh", true, new Handler() {
            public Object handle(Req r) { return noticeRefresh(r); }
        });
        route("GET", "/api/1403t/chat_groups", true, new Handler() {
            public Object handle(Req r) { return chatGroups(r); }
        });
        route("GET", "/api/1403t/chat_groups/chats", true, new Handler() {
            public Object handle(Req r) { return chats(r); }
        });
        route("POST", "/api/1403t/chat_groups/chats", true, new Handler() {
            public Object handle(Req r) { return sendChat(r); }
        });
        route("GET", "/api/1403t/chat_groups/filter_words", true, new Handler() {
            public Object handle(Req r) { return filterWords(r); }
        });
        route("POST", "/api/1403t/chat_groups/filter_word", true, new Handler() {
            public Object handle(Req r) { return addFilterWord(r); }
        });
        route("POST", "/api/1403t/chat_groups/del_filterword", true, new Handler() {
            public Object handle(Req r) { return deleteFilterWord(r); }
        });
        route("GET", "/api/v1704t/qa", true, new Handler() {
            public Object handle(Req r) { return questions(r); }
        });
        route("POST", "/api/v1704t/qa", true, new Handler() {
            public Object handle(Req r) { return ask(r); }
        });
        route("GET", "/api/v1704t/qa/search", true, new Handler() {
            public Object handle(Req r) { return searchQuestions(r); }
        });
        route("GET", "/api/v1704t/qa/replies", true, new Handler() {
            public Object handle(Req r) { return replies(r); }
        });
        route("GET", "/api/v1704t/cp", true, new Handler() {
            public Object handle(Req r) { return issues(r); }
        });
        route("GET", "/api/v1704t/cp/expert_clases", true, new Handler() {
            public Object handle(Req r) { return expertAlbums(r); }
        });
        route("GET", "/files/cp/{name}", false, new Handler() {
            public Object handle(Req r) { return cpFile(r); }
        });
        route("GET", "/files/chat/{name}", false, new Handler() {
            public Object handle(Req r) { return file(r); }
        });
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        Req r = null;
        try {
            r = Req.read(ex);
            Route route = null;
            for (Route each : routes) {
                if (each.matches(r)) {
                    route = each;
                    break;
                }
            }
            if (route == null) {
                status = 404;
                reply = r.fail(1007, "e1007", "没有这个接口: " + r.method + " " + r.path);
            } else {
                reply = dispatch(route, r);
            }
        } catch (Req.Refused e) {
            reply = e.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("code", r != null && r.legacy ? (Object) "e1002" : (Object) Integer.valueOf(-1));
            m.put("message", String.valueOf(e));
            reply = m;
        }
        byte[] body;
        if (reply instanceof byte[]) {
            body = (byte[]) reply;
            String path = ex.getRequestURI().getPath();
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".html") ? "text/html; charset=UTF-8"
                    : path.endsWith(".wav") ? "audio/wav" : "application/octet-stream");
        } else {
            body = gson.toJson(reply).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** KS-Sig: with t= it must match that user's token; without, only a route that needs no login is served. */
    private Object dispatch(Route route, Req r) {
        Sig sig = Sig.parse(r.sigHeader);
        if (sig != null && sig.userId != null) {
            State.Teacher t = state.teacher(sig.userId.intValue());
            if (t == null || !Sig.hmac(r.signed, t.token).equals(sig.sig)) {
                return r.fail(1000, "e1000", "签名错误");
            }
            r.user = t;
        } else if (route.login) {
            return r.fail(1000, "e1000", "请先登录");
        }
        return route.handler.handle(r);
    }

    // ---- helpers ----

    /** The class asked for: the clase_id param, else the KS-Class header; the teacher must work in it. */
    private int clase(Req r) {
        Integer id = r.intParam("clase_id");
        int claseId = id != null && id.intValue() > 0 ? id.intValue() : r.headerClassId;
        if (claseId <= 0) {
            throw r.refuse(-1, "e1001", "缺少班级");
        }
        if (!r.user.classes.contains(claseId)) {
            throw r.refuse(1006, "e1006", "没有这个班级的权限");
        }
        return claseId;
    }

    /** The KS-Class class when the header names one, else every class of the teacher. */
    private List<Integer> headerClasses(Req r) {
        List<Integer> ids = new ArrayList<Integer>();
        if (r.headerClassId > 0) {
            if (!r.user.classes.contains(r.headerClassId)) {
                throw r.refuse(1006, "e1006", "没有这个班级的权限");
            }
            ids.add(r.headerClassId);
        } else {
            ids.addAll(r.user.classes);
        }
        return ids;
    }

    /** Seed paths like "/files/a.jpg" are served relative to this server. */
    private String abs(String url) {
        return url != null && url.startsWith("/") ? baseUrl() + url : url;
    }

    private Map<String, Object> account(State.Teacher t) {
        List<Object> classes = new ArrayList<Object>();
        for (Integer id : t.classes) {
            State.Clase c = state.clase(id.intValue());
            State.School s = state.school(c.school_id);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("clase_id", c.clase_id);
            m.put("name", c.name);
            m.put("school_id", c.school_id);
            m.put("school_name", s != null ? s.name : null);
            classes.add(m);
        }
        Map<String, Object> settings = new LinkedHashMap<String, Object>();
        settings.put("group_chat_push_sw", t.settings.group_chat_push_sw);
        settings.put("kid_chat_push_sw", t.settings.kid_chat_push_sw);
        Map<String, Object> a = new LinkedHashMap<String, Object>();
        a.put("user_id", t.user_id);
        a.put("token", t.token);
        a.put("mobile", t.mobile);
        a.put("name", t.name);
        a.put("avatar_url", abs(t.avatar_url));
        a.put("new_chbb_user", t.new_chbb_user);
        a.put("setting", t.setting);
        a.put("classes", classes);
        a.put("settings", settings);
        return a;
    }

    private Map<String, Object> album(State.Album a) {
        State.Teacher t = state.teacher(a.teacher_id);
        State.Clase c = state.clase(a.clase_id);
        State.School s = c != null ? state.school(c.school_id) : null;
        List<State.Media> sorted = new ArrayList<State.Media>(a.media);
        java.util.Collections.sort(sorted, new java.util.Comparator<State.Media>() {
            public int compare(State.Media x, State.Media y) {
                return x.g_media_id - y.g_media_id;
            }
        });
        List<Object> media = new ArrayList<Object>();
        for (State.Media each : sorted) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("g_media_id", each.g_media_id);
            m.put("g_album_id", a.g_album_id);
            m.put("client_media_id", 0);
            m.put("client_album_id", 0);
            m.put("type", each.type);
            m.put("url", abs(each.url));
            m.put("cover_url", abs(each.cover_url));
            m.put("pickable", false);
            media.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("g_album_id", a.g_album_id);
        m.put("client_album_id", 0);
        m.put("status", 1);
        m.put("type", a.type);
        m.put("scope", a.scope);
        m.put("clase_id", a.clase_id);
        m.put("title", a.title);
        m.put("text", a.text);
        m.put("teacher_id", a.teacher_id);
        m.put("teacher_name", t != null ? t.name : null);
        m.put("teacher_avatar", t != null ? abs(t.avatar_url) : null);
        m.put("school_name", s != null ? s.name : null);
        m.put("created_at", a.created_at);
        m.put("total_discussions", a.discussions.size());
        m.put("numbers", a.media.size());
        m.put("data", media);
        return m;
    }

    private Map<String, Object> notice(State.Notice n) {
        State.Teacher t = state.teacher(n.teacher_id);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("g_message_id", n.g_message_id);
        m.put("clase_id", n.clase_id);
        m.put("teacher_id", n.teacher_id);
        m.put("teacher_name", t != null ? t.name : null);
        m.put("teacher_avatar", t != null ? abs(t.avatar_url) : null);
        m.put("title", n.title);
        m.put("content", n.content);
        m.put("summary", n.summary);
        m.put("image_url", abs(n.image_url));
        m.put("url", abs(n.url));
        m.put("created_at", n.created_at);
        m.put("reads", n.read_by.size());
        m.put("discusses", n.discussions.size());
        return m;
    }

    private Map<String, Object> chat(State.Chat c) {
        String name = null;
        String avatar = null;
        if ("teacher".equals(c.sender_type)) {
            State.Teacher t = state.teacher(c.sender_id);
            if (t != null) {
                name = t.name;
                avatar = t.avatar_url;
            }
        } else {
            State.Parent p = state.parent(c.sender_id);
            if (p != null) {
                name = p.name;
                avatar = p.avatar_url;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("g_chat_id", c.g_chat_id);
        m.put("cgroup_id", c.g_cgroup_id);
        m.put("sender_type", c.sender_type);
        m.put("sender_id", c.sender_id);
        m.put("sender_name", name);
        m.put("sender_avatar", abs(avatar));
        m.put("text", c.text);
        if (c.image_url != null) {
            Map<String, Object> image = new LinkedHashMap<String, Object>();
            image.put("type", "photo");
            image.put("url", abs(c.image_url));
            m.put("image", image);
        }
        m.put("created_at", c.created_at);
        return m;
    }

    /** The group when it exists and the teacher is in it. */
    private State.Group memberGroup(Req r) {
        Integer id = r.intParam("cgroup_id");
        if (id == null) {
            throw r.refuse(-1, "e1001", "缺少群组");
        }
        State.Group g = state.group(id.intValue());
        if (g == null) {
            throw r.refuse(2013, "e2013", "没有这个群组");
        }
        if (!g.teacher_ids.contains(r.user.user_id)) {
            throw r.refuse(1006, "e1006", "不在这个群组里");
        }
        return g;
    }

    /** A question as the app's Qa: the asker is the teacher, counter the number of answers. */
    private Map<String, Object> qa(State.Question q) {
        State.Teacher t = state.teacher(q.teacher_id);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("qa_post_id", q.qa_post_id);
        m.put("title", q.title);
        m.put("text", q.text);
        m.put("updated_at", q.updated_at);
        m.put("post_by", t != null ? t.name : null);
        m.put("avatar_url", t != null ? abs(t.avatar_url) : null);
        m.put("counter", String.valueOf(q.replies.size()));
        m.put("post_by_id", q.teacher_id);
        return m;
    }

    /** An answer, in the shape of a Qa post. */
    private Map<String, Object> reply(State.Reply each) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("qa_post_id", each.reply_id);
        m.put("title", "");
        m.put("text", each.text);
        m.put("updated_at", each.created_at);
        m.put("post_by", each.name);
        m.put("avatar_url", abs(each.avatar_url));
        return m;
    }

    private Map<String, Object> issue(State.Issue i) {
        List<Object> articles = new ArrayList<Object>();
        for (State.Article a : i.articles) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("title", a.title);
            m.put("title_image_url", abs(a.title_image_url));
            m.put("image_w", a.image_w);
            m.put("image_h", a.image_h);
            m.put("url", abs(a.url));
            m.put("author", a.author);
            articles.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("cp_issue_id", i.cp_issue_id);
        m.put("published_at", i.published_at);
        m.put("data", articles);
        return m;
    }

    private Map<String, Object> expertAlbum(State.ExpertAlbum a) {
        List<Object> tracks = new ArrayList<Object>();
        for (State.Track t : a.tracks) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("cp_media_track_id", t.cp_media_track_id);
            m.put("title", t.title);
            m.put("duration", t.duration);
            m.put("audio_url", abs(t.audio_url));
            m.put("video_url", abs(t.video_url));
            m.put("play_times", t.play_times);
            m.put("updated_at", t.updated_at);
            m.put("cp_media_album_id", a.cp_media_album_id);
            m.put("media_type", a.media_type);
            tracks.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("cp_media_album_id", a.cp_media_album_id);
        m.put("title", a.title);
        m.put("author", a.author);
        m.put("cover_url", abs(a.cover_url));
        m.put("media_type", a.media_type);
        m.put("updated_at", a.updated_at);
        m.put("data", tracks);
        return m;
    }

    /** A silent mono 8 kHz 8-bit WAV of the given length: the sound of a stub lesson. */
    private static byte[] silence(int seconds) {
        int n = 8000 * Math.max(seconds, 1);
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(36 + n)
                .put("WAVEfmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }

    // ---- endpoints ----

    /** POST /api/v1704t/users/login {mobile, password (sha1), device fields} → Account. */
    private Object login(Req r) {
        String mobile = r.param("mobile");
        String password = r.param("password");
        if (mobile == null || password == null) {
            return r.fail(-1, "e1001", "请输入手机号和密码");
        }
        State.Teacher t = state.teacherByMobile(mobile);
        if (t == null) {
            return r.fail(2000, "e2000", "手机号未注册");
        }
        if (!t.password_sha1.equalsIgnoreCase(password)) {
            return r.fail(2004, "e2004", "密码错误");
        }
        return r.ok(account(t));
    }

    /** GET /api/v1704t/albums {scope=clase, clase_id, teacher_id, album_new | album_old} → albums, newest first. */
    private Object albums(Req r) {
        int claseId = clase(r);
        List<Object> data = new ArrayList<Object>();
        for (State.Album a : state.albums(claseId, r.intParam("album_new"), r.intParam("album_old"), PAGE)) {
            data.add(album(a));
        }
        return r.ok(data);
    }

    /** GET /api/v1704t/messages {teacher_id, [clase_id], new | old} → notices of the class, newest first. */
    private Object notices(Req r) {
        List<Integer> claseIds = new ArrayList<Integer>();
        claseIds.add(clase(r));
        List<Object> data = new ArrayList<Object>();
        for (State.Notice n : state.notices(claseIds, r.intParam("new"), r.intParam("old"), PAGE)) {
            data.add(notice(n));
        }
        return r.ok(data);
    }

    /** GET /api/1403t/messages/refresh → read and discussion counts of every notice of the class. */
    private Object noticeRefresh(Req r) {
        List<Object> data = new ArrayList<Object>();
        for (State.Notice n : state.notices(headerClasses(r), Integer.valueOf(0), null, PAGE)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("g_message_id", n.g_message_id);
            m.put("reads", n.read_by.size());
            m.put("discusses", n.discussions.size());
            data.add(m);
        }
        return r.ok(data);
    }

    /** GET /api/1403t/chat_groups {cg_&lt;group id&gt;=&lt;last chat id held&gt;...} → the teacher's groups with unread counts. */
    private Object chatGroups(Req r) {
        List<Object> groups = new ArrayList<Object>();
        for (State.Group g : state.groupsOf(r.user.user_id, headerClasses(r))) {
            Integer last = r.intParam("cg_" + g.g_cgroup_id);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("g_cgroup_id", g.g_cgroup_id);
            m.put("title", g.title);
            m.put("avatar", abs(g.avatar));
            m.put("p2p", g.p2p);
            m.put("unread", state.unread(g.g_cgroup_id, last != null ? last.intValue() : 0, r.user.user_id));
            groups.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("data", groups);
        return r.ok(data);
    }

    /** GET /api/1403t/chat_groups/chats {cgroup_id, new | old} → messages, oldest first. */
    private Object chats(Req r) {
        State.Group g = memberGroup(r);
        List<Object> data = new ArrayList<Object>();
        for (State.Chat c : state.chats(g.g_cgroup_id, r.intParam("new"), r.intParam("old"), PAGE)) {
            data.add(chat(c));
        }
        return r.ok(data);
    }

    /**
     * POST /api/1403t/chat_groups/chats {cgroup_id, message} or a multipart upload {cgroup_id, image file} → [the
     * stored message]. The group's other teachers connected on its class get a push as WebSocketService reads
     * it: {alert, custom:{uri:"chjy-chat://&lt;group id&gt;/&lt;chat id&gt;"}}, plus type "chat" and the message as data.
     */
    private Object sendChat(Req r) {
        State.Group g = memberGroup(r);
        String text = r.param("message") != null ? r.param("message") : r.param("text");
        byte[] image = r.files.get("image");
        if (text == null && image == null) {
            return r.fail(-1, "e1001", "消息不能为空");
        }
        State.Chat c = state.addChat(g.g_cgroup_id, r.user.user_id, text, image);
        Map<String, Object> data = chat(c);
        Map<String, Object> custom = new LinkedHashMap<String, Object>();
        custom.put("uri", "chjy-chat://" + g.g_cgroup_id + "/" + c.g_chat_id);
        Map<String, Object> event = new LinkedHashMap<String, Object>();
        event.put("type", "chat");
        event.put("alert", r.user.name + ": " + (text != null ? text : "[图片]"));
        event.put("custom", custom);
        event.put("data", data);
        List<Integer> others = new ArrayList<Integer>(g.teacher_ids);
        others.remove(Integer.valueOf(r.user.user_id));
        push.push(others, g.clase_id, gson.toJson(event));
        return r.ok(Collections.singletonList(data));
    }

    private Map<String, Object> filterWord(State.FilterWord w) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("filter_word_id", w.filter_word_id);
        m.put("name", w.name);
        return m;
    }

    /** GET /api/1403t/chat_groups/filter_words → the teacher's filter words, newest first. */
    private Object filterWords(Req r) {
        List<Object> data = new ArrayList<Object>();
        for (State.FilterWord w : state.filterWords(r.user.user_id)) {
            data.add(filterWord(w));
        }
        return r.ok(data);
    }

    /** POST /api/1403t/chat_groups/filter_word {name} → the word added; e2026 when the teacher has it already. */
    private Object addFilterWord(Req r) {
        String name = r.param("name");
        if (name == null) {
            return r.fail(-1, "e1001", "过滤词不能为空");
        }
        State.FilterWord w = state.addFilterWord(r.user.user_id, name);
        if (w == null) {
            return r.fail(2026, "e2026", "过滤词已存在");
        }
        return r.ok(filterWord(w));
    }

    /** POST /api/1403t/chat_groups/del_filterword {filter_word_id}. */
    private Object deleteFilterWord(Req r) {
        Integer id = r.intParam("filter_word_id");
        if (id == null || !state.deleteFilterWord(r.user.user_id, id.intValue())) {
            return r.fail(1007, "e1007", "没有这个过滤词");
        }
        return r.ok(null);
    }

    /** GET /api/v1704t/qa {last_id, teacher_id (empty: everyone's)} → questions, newest first, older than last_id. */
    private Object questions(Req r) {
        List<Object> data = new ArrayList<Object>();
        for (State.Question q : state.questions(r.intParam("teacher_id"), r.intParam("last_id"), PAGE)) {
            data.add(qa(q));
        }
        return r.ok(data);
    }

    /** POST /api/v1704t/qa {title, text, teacher_id} → the question stored; a title is needed. */
    private Object ask(Req r) {
        Integer teacherId = r.intParam("teacher_id");
        if (teacherId != null && teacherId.intValue() != r.user.user_id) {
            return r.fail(1006, "e1006", "不能替别人提问");
        }
        String title = r.param("title");
        if (title == null || title.trim().length() == 0) {
            return r.fail(-1, "e1001", "问题标题不能为空");
        }
        return r.ok(qa(state.addQuestion(r.user.user_id, title, r.param("text"))));
    }

    /** GET /api/v1704t/qa/search {q, p} → page p (from 0) of the questions holding q, newest first. */
    private Object searchQuestions(Req r) {
        String q = r.param("q");
        if (q == null || q.trim().length() == 0) {
            return r.fail(-1, "e1001", "请输入关键字");
        }
        Integer p = r.intParam("p");
        List<Object> data = new ArrayList<Object>();
        for (State.Question each : state.searchQuestions(q.trim(), p != null && p.intValue() > 0 ? p.intValue() : 0, PAGE)) {
            data.add(qa(each));
        }
        return r.ok(data);
    }

    /** GET /api/v1704t/qa/replies {qa_id} → the question's posts: the question, then its answers in order. */
    private Object replies(Req r) {
        Integer id = r.intParam("qa_id");
        State.Question q = id != null ? state.question(id.intValue()) : null;
        if (q == null) {
            return r.fail(1007, "e1007", "这个问题不存在");
        }
        List<Object> data = new ArrayList<Object>();
        data.add(qa(q));
        for (State.Reply each : q.replies) {
            data.add(reply(each));
        }
        return r.ok(data);
    }

    /** GET /api/v1704t/cp {last_id} → parenting-news issues with their articles, newest first, older than last_id. */
    private Object issues(Req r) {
        List<Object> data = new ArrayList<Object>();
        for (State.Issue i : state.issues(r.intParam("last_id"), PAGE)) {
            data.add(issue(i));
        }
        return r.ok(data);
    }

    /** GET /api/v1704t/cp/expert_clases {last_id, media_type} → expert albums with their lessons, newest first. */
    private Object expertAlbums(Req r) {
        List<Object> data = new ArrayList<Object>();
        for (State.ExpertAlbum a : state.expertAlbums(r.param("media_type"), r.intParam("last_id"), PAGE)) {
            data.add(expertAlbum(a));
        }
        return r.ok(data);
    }

    /** GET /files/cp/&lt;name&gt; → an article's page, or a lesson's sound (silence as long as the lesson). */
    private Object cpFile(Req r) {
        State.Article a = state.articleAt(r.path);
        if (a != null) {
            try {
                return ("<html><head><meta charset=\"utf-8\"><title>" + a.title + "</title></head><body><h1>" + a.title
                        + "</h1><p>" + a.author + "</p><p>" + a.content + "</p></body></html>").getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        State.Track t = state.trackAt(r.path);
        return t != null ? silence(t.duration) : r.fail(1007, "e1007", "没有这个文件");
    }

    /** GET /files/chat/&lt;chat id&gt;.jpg → the picture uploaded with that chat. */
    private Object file(Req r) {
        byte[] data = state.file(r.path);
        return data != null ? data : r.fail(1007, "e1007", "没有这个文件");
    }
}
