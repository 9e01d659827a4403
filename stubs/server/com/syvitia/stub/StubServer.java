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
        route("GET", "/files/chat/{name}", false, new Handler() {
            public Object handle(Req r) { return file(r); }
        });
        route("GET", "/api/v1704t/class/kids", true, new Handler() {
            public Object handle(Req r) { return classKids(r); }
        });
        route("POST", "/api/v1704t/class/kids", true, new Handler() {
            public Object handle(Req r) { return confirmOrQuitKid(r); }
        });
        route("GET", "/api/v1704t/class/kid", true, new Handler() {
            public Object handle(Req r) { return classKid(r); }
        });
        route("POST", "/api/1403t/class/set_class", true, new Handler() {
            public Object handle(Req r) { return setClass(r); }
        });
        route("POST", "/api/v1704t/kid/set_avatar", true, new Handler() {
            public Object handle(Req r) { return setKidAvatar(r); }
        });
        route("GET", "/files/kid/{name}", false, new Handler() {
            public Object handle(Req r) { return file(r); }
        });
        route("POST", "/api/v1704t/kid/weight", true, new Handler() {
            public Object handle(Req r) { return addWeight(r); }
        });
        route("GET", "/api/v1704t/kid/weights", true, new Handler() {
            public Object handle(Req r) { return measures(r); }
        });
        route("GET", "/api/v1704t/kid/leaves", true, new Handler() {
            public Object handle(Req r) { return leaves(r); }
        });
        route("POST", "/api/v1704t/kid/leave", true, new Handler() {
            public Object handle(Req r) { return addLeave(r); }
        });
        route("DELETE", "/api/v1704t/kid/leave", true, new Handler() {
            public Object handle(Req r) { return deleteLeave(r); }
        });
        route("POST", "/api/v1704t/kid/invite_kids", true, new Handler() {
            public Object handle(Req r) { return inviteKids(r); }
        });
        route("POST", "/attendance/v1/user/fingerprint_bind", false, new Handler() {
            public Object handle(Req r) { return fingerprintBind(r); }
        });
        route("GET", "/datamanage/data/list", false, new Handler() {
            public Object handle(Req r) { return mapList(r); }
        });
        route("POST", "/datamanage/data/create", false, new Handler() {
            public Object handle(Req r) { return mapCreate(r); }
        });
        route("POST", "/datamanage/data/delete", false, new Handler() {
            public Object handle(Req r) { return mapDelete(r); }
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
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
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

    /** GET /files/chat/&lt;chat id&gt;.jpg → the picture uploaded with that chat. */
    private Object file(Req r) {
        byte[] data = state.file(r.path);
        return data != null ? data : r.fail(1007, "e1007", "没有这个文件");
    }

    // ---- kids' records ----

    /** The kid named by kid_id, in the class asked for (see clase). */
    private State.Kid classKidOf(Req r) {
        int claseId = clase(r);
        Integer id = r.intParam("kid_id");
        State.Kid kid = id != null ? state.kid(id.intValue()) : null;
        if (kid == null || kid.clase_id != claseId) {
            throw r.refuse(1004, "e1004", "班级里没有这个孩子");
        }
        return kid;
    }

    private List<Object> family(State.Kid kid) {
        List<Object> family = new ArrayList<Object>();
        for (Integer id : kid.parents) {
            State.Parent p = state.parent(id.intValue());
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("parent_id", p.parent_id);
            m.put("name", p.name);
            m.put("role", p.role);
            m.put("mobile", p.mobile);
            family.add(m);
        }
        return family;
    }

    /** A kid waiting for the teacher, as the app's UnconfirmKid reads it. */
    private Map<String, Object> unconfirmedKid(State.Kid kid) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("kid_id", kid.kid_id);
        m.put("kid_name", kid.name);
        m.put("avatar_url", abs(kid.avatar_url));
        return m;
    }

    /** GET /api/v1704t/class/kids {teacher_id, clase_id} → {unconfirm_kids, kids (with family_info)}. */
    private Object classKids(Req r) {
        List<Object> unconfirmed = new ArrayList<Object>();
        List<Object> kids = new ArrayList<Object>();
        for (State.Kid k : state.kidsOf(clase(r))) {
            if (!k.confirmed) {
                unconfirmed.add(unconfirmedKid(k));
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", k.kid_id);
            m.put("name", k.name);
            m.put("nick", k.nick);
            m.put("birth", k.birth);
            m.put("ethnic", k.ethnic);
            m.put("address", k.address);
            m.put("health", k.health);
            m.put("avatar", abs(k.avatar_url));
            m.put("cgroup_id", k.cgroup_id);
            m.put("family_info", family(k));
            kids.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("unconfirm_kids", unconfirmed);
        data.put("kids", kids);
        return r.ok(data);
    }

    /**
     * POST /api/v1704t/class/kids {clase_id, teacher_id, kid_id} with permitted=1 (accept a waiting kid), permitted=0
     * (refuse it: it leaves the class) or quit=1 (take a kid out of the class).
     */
    private Object confirmOrQuitKid(Req r) {
        State.Kid kid = classKidOf(r);
        if ("1".equals(r.param("quit"))) {
            state.removeKid(kid);
        } else if ("1".equals(r.param("permitted")) && !kid.confirmed) {
            kid.confirmed = true;
        } else if ("0".equals(r.param("permitted")) && !kid.confirmed) {
            state.removeKid(kid);
        } else {
            return r.fail(-1, "e1001", "参数错误");
        }
        return r.ok(null);
    }

    /** GET /api/v1704t/class/kid {kid_id, clase_id} → {kid_info, family_info}. */
    private Object classKid(Req r) {
        State.Kid kid = classKidOf(r);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("kid_info", unconfirmedKid(kid));
        data.put("family_info", family(kid));
        return r.ok(data);
    }

    /**
     * POST /api/1403t/class/set_class {clase_id, teacher_id, t_class_id, kid_id, dup}: dup 0 moves the kid to the
     * teacher's other class, dup 1 puts a copy of it there. Answers in the int dialect, as the app reads it.
     */
    private Object setClass(Req r) {
        r.legacy = false;
        State.Kid kid = classKidOf(r);
        Integer target = r.intParam("t_class_id");
        if (target == null || !r.user.classes.contains(target)) {
            return r.fail(1006, "e1006", "没有这个班级的权限");
        }
        if (target.intValue() == kid.clase_id) {
            return r.fail(2019, "e2019", "孩子已经在这个班级了");
        }
        if ("0".equals(r.param("dup"))) {
            kid.clase_id = target.intValue();
        } else if ("1".equals(r.param("dup"))) {
            state.copyKid(kid, target.intValue());
        } else {
            return r.fail(-1, "e1001", "参数错误");
        }
        return r.ok(null);
    }

    /** POST /api/v1704t/kid/set_avatar multipart {kid_id, clase_id, image} → {url}. */
    private Object setKidAvatar(Req r) {
        State.Kid kid = classKidOf(r);
        byte[] image = r.files.get("image");
        if (image == null || image.length == 0) {
            return r.fail(-1, "e1001", "没有图片");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("url", abs(state.setKidAvatar(kid, image)));
        return r.ok(data);
    }

    /** POST /api/v1704t/kid/weight {clase_id, kid_id, weight}: today's weight of the kid. */
    private Object addWeight(Req r) {
        State.Kid kid = classKidOf(r);
        float weight;
        try {
            weight = Float.parseFloat(r.param("weight"));
        } catch (RuntimeException e) {
            weight = 0;
        }
        if (weight <= 0 || weight > 200) {
            return r.fail(-1, "e1001", "体重不正确");
        }
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        state.addMeasure(kid.kid_id, "weight", r.param("weight"), today);
        return r.ok(null);
    }

    /** GET /api/v1704t/kid/weights {clase_id, kid_id, measurable weight|temperature} → the kid's measurements, by date. */
    private Object measures(Req r) {
        State.Kid kid = classKidOf(r);
        String measurable = r.param("measurable") != null ? r.param("measurable") : "weight";
        List<Object> data = new ArrayList<Object>();
        for (State.Measure m : state.measures(kid.kid_id, measurable)) {
            Map<String, Object> each = new LinkedHashMap<String, Object>();
            each.put("kid_id", m.kid_id);
            each.put("measurable", m.measurable);
            each.put("value", m.value);
            each.put("date", m.date);
            data.add(each);
        }
        return r.ok(data);
    }

    private static Map<String, Object> leave(State.Leave l) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("leave_id", l.leave_id);
        m.put("kid_id", l.kid_id);
        m.put("date", l.date);
        return m;
    }

    /** GET /api/v1704t/kid/leaves {clase_id, kid_id} → the kid's leave days. */
    private Object leaves(Req r) {
        List<Object> data = new ArrayList<Object>();
        for (State.Leave l : state.leaves(classKidOf(r).kid_id)) {
            data.add(leave(l));
        }
        return r.ok(data);
    }

    /** POST /api/v1704t/kid/leave {clase_id, kid_id, date yyyy-MM-dd} → the leave; refused when the kid has one that day. */
    private Object addLeave(Req r) {
        State.Kid kid = classKidOf(r);
        String date = r.param("date");
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return r.fail(-1, "e1001", "日期不正确");
        }
        State.Leave l = state.addLeave(kid.kid_id, date);
        if (l == null) {
            return r.fail(-1, "e1001", "这天已经请过假了");
        }
        return r.ok(leave(l));
    }

    /** DELETE /api/v1704t/kid/leave?clase_id=&amp;kid_id=&amp;leave_id= → the leave taken back. */
    private Object deleteLeave(Req r) {
        State.Kid kid = classKidOf(r);
        Integer id = r.intParam("leave_id");
        State.Leave l = id != null ? state.deleteLeave(kid.kid_id, id.intValue()) : null;
        if (l == null) {
            return r.fail(1007, "e1007", "没有这个请假");
        }
        return r.ok(leave(l));
    }

    /**
     * POST /api/v1704t/kid/invite_kids {clase_id, teacher_id, mobiles: "m1,m2"}: the invitation SMS goes to each
     * mobile (kept as sent); refused when one is not a mobile number.
     */
    private Object inviteKids(Req r) {
        int claseId = clase(r);
        String mobiles = r.param("mobiles");
        if (mobiles == null) {
            return r.fail(-1, "e1001", "请选择联系人");
        }
        List<String> list = java.util.Arrays.asList(mobiles.split(","));
        for (String mobile : list) {
            if (!mobile.matches("1\\d{10}")) {
                return r.fail(-1, "e1001", "手机号不正确: " + mobile);
            }
        }
        state.invite(claseId, r.user.user_id, list);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("count", list.size());
        return r.ok(data);
    }

    private static Map<String, Object> signInReply(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("Code", code);
        m.put("Message", message);
        m.put("Data", null);
        return m;
    }

    /**
     * POST /attendance/v1/user/fingerprint_bind, JSON {student: [{student_id, student_name, student_parent,
     * parent_phone, phone_mac, serial_number, work_number, class_id, school_id}]} → {Code (0 ok, -1 refused),
     * Message, Data}. Each student must be a kid of that class; a card another kid has on the machine is refused.
     */
    private Object fingerprintBind(Req r) {
        List<State.Binding> bindings = new ArrayList<State.Binding>();
        try {
            com.google.gson.JsonArray students = com.google.gson.JsonParser.parseString(r.json).getAsJsonObject()
                    .getAsJsonArray("student");
            for (com.google.gson.JsonElement each : students) {
                com.google.gson.JsonObject o = each.getAsJsonObject();
                State.Kid kid = state.kid(Integer.parseInt(o.get("student_id").getAsString()));
                if (kid == null || !String.valueOf(kid.clase_id).equals(o.get("class_id").getAsString())
                        || o.get("serial_number").getAsString().length() == 0
                        || o.get("work_number").getAsString().length() == 0) {
                    return signInReply(-1, "学生信息不正确");
                }
                State.Binding b = new State.Binding();
                b.serial_number = o.get("serial_number").getAsString();
                b.work_number = o.get("work_number").getAsString();
                b.student_id = kid.kid_id;
                b.student_name = o.get("student_name").getAsString();
                b.parent_phone = o.get("parent_phone").getAsString();
                b.phone_mac = o.has("phone_mac") && !o.get("phone_mac").isJsonNull() ? o.get("phone_mac").getAsString() : null;
                bindings.add(b);
            }
        } catch (RuntimeException e) {
            return signInReply(-1, "数据格式不正确");
        }
        for (State.Binding b : bindings) {
            if (!state.bind(b)) {
                return signInReply(-1, "卡号已被其他孩子绑定");
            }
        }
        return signInReply(0, "");
    }

    // ---- the bus map's cloud table store (NetMapManager): replies {status (1 ok, 0 refused), info, infocode, ...} ----

    private static Map<String, Object> mapReply(int status, String info, String infocode) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("status", status);
        m.put("info", info);
        m.put("infocode", infocode);
        return m;
    }

    /** The table named by tableid, after the key check; a missing key or unknown table is refused. */
    private State.MapTable mapTable(Req r) {
        if (r.param("key") == null) {
            throw new Req.Refused(mapReply(0, "INVALID_USER_KEY", "10001"));
        }
        State.MapTable t = r.param("tableid") != null ? state.mapTable(r.param("tableid")) : null;
        if (t == null) {
            throw new Req.Refused(mapReply(0, "INVALID_PARAMS", "20000"));
        }
        return t;
    }

    /**
     * "k:v+k2:v2" as it came on the wire: split on '+' first, then each key and value is decoded, so a value
     * may hold an encoded '+' (%2B).
     */
    private static Map<String, String> mapFilter(Req r) {
        Map<String, String> filter = new LinkedHashMap<String, String>();
        String raw = r.raw.get("filter");
        if (raw == null || raw.length() == 0) {
            return filter;
        }
        for (String term : raw.split("\\+")) {
            int colon = term.indexOf(':');
            if (colon <= 0) {
                throw new Req.Refused(mapReply(0, "INVALID_PARAMS", "20000"));
            }
            filter.put(Sig.decode(term.substring(0, colon)), Sig.decode(term.substring(colon + 1)));
        }
        return filter;
    }

    /** GET /datamanage/data/list {key, tableid, filter} → {status, count, datas: the matching records}. */
    private Object mapList(Req r) {
        State.MapTable t = mapTable(r);
        List<Map<String, String>> datas = state.mapRecords(t, mapFilter(r));
        Map<String, Object> m = mapReply(1, "OK", "10000");
        m.put("count", datas.size());
        m.put("datas", datas);
        return m;
    }

    /** POST /datamanage/data/create {key, tableid, loctype=1, data: JSON with _name and _location "lng,lat"} → {status, _id}. */
    private Object mapCreate(Req r) {
        State.MapTable t = mapTable(r);
        Map<String, String> record = new LinkedHashMap<String, String>();
        try {
            com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(r.param("data")).getAsJsonObject();
            for (Map.Entry<String, com.google.gson.JsonElement> e : data.entrySet()) {
                record.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().getAsString());
            }
        } catch (RuntimeException e) {
            return mapReply(0, "INVALID_PARAMS", "20000");
        }
        String location = record.get("_location");
        if (record.get("_name") == null || record.get("_name").length() == 0
                || location == null || !location.matches("-?\\d+(\\.\\d+)?,-?\\d+(\\.\\d+)?")) {
            return mapReply(0, "INVALID_PARAMS", "20000");
        }
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        Map<String, Object> m = mapReply(1, "OK", "10000");
        m.put("_id", state.addMapRecord(t, record, now));
        return m;
    }

    /** POST /datamanage/data/delete {key, tableid, ids: "id,id2"} → {status, success, fail}; status 0 when none was there. */
    private Object mapDelete(Req r) {
        State.MapTable t = mapTable(r);
        if (r.param("ids") == null) {
            return mapReply(0, "INVALID_PARAMS", "20000");
        }
        List<String> ids = java.util.Arrays.asList(r.param("ids").split(","));
        int deleted = state.deleteMapRecords(t, ids);
        Map<String, Object> m = mapReply(deleted > 0 ? 1 : 0, deleted > 0 ? "OK" : "INVALID_PARAMS", deleted > 0 ? "10000" : "20000");
        m.put("success", deleted);
        m.put("fail", ids.size() - deleted);
        return m;
    }
}
