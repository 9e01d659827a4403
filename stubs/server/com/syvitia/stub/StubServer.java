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
        route("GET", "/HomeworkService/v1/teacher/homework_list", true, new Handler() {
            public Object handle(Req r) { return homeworkList(r); }
        });
        route("DELETE", "/HomeworkService/v1/teacher/delete_homework/{id}", true, new Handler() {
            public Object handle(Req r) { return deleteHomework(r); }
        });
        route("GET", "/HomeworkService/v1/teacher/homework_info", true, new Handler() {
            public Object handle(Req r) { return homeworkInfo(r); }
        });
        route("GET", "/HomeworkService/v1/teacher/solution_info", true, new Handler() {
            public Object handle(Req r) { return solutionInfo(r); }
        });
        route("POST", "/HomeworkService/v1/teacher/comment_solution", true, new Handler() {
            public Object handle(Req r) { return commentSolution(r); }
        });
        route("POST", "/HomeworkService/v1/teacher/comment_homework", true, new Handler() {
            public Object handle(Req r) { return commentHomework(r); }
        });
        route("POST", "/HomeworkService/v1/teacher/upload_file", true, new Handler() {
            public Object handle(Req r) { return uploadFile(r); }
        });
        route("POST", "/HomeworkService/v1/teacher/assign_homework", true, new Handler() {
            public Object handle(Req r) { return assignHomework(r); }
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
        byte[] body = gson.toJson(reply).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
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

    /** The homework of the id, in a class the teacher works in. */
    private State.Homework teacherHomework(Req r, Integer id) {
        State.Homework h = id != null ? state.homework(id.intValue()) : null;
        if (h == null) {
            throw r.refuse(3001, "e3001", "没有这个作业");
        }
        if (!r.user.classes.contains(h.clase_id)) {
            throw r.refuse(1006, "e1006", "没有这个班级的权限");
        }
        return h;
    }

    private List<String> absAll(List<String> urls) {
        List<String> out = new ArrayList<String>();
        for (String url : urls) {
            out.add(abs(url));
        }
        return out;
    }

    /** Kids of the homework's class who handed in a solution. */
    private int completed(State.Homework h) {
        int n = 0;
        for (State.Kid k : state.kidsOf(h.clase_id)) {
            if (h.solution(k.kid_id) != null) {
                n++;
            }
        }
        return n;
    }

    private Map<String, Object> homeworkRow(State.Homework h) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("homework_id", h.homework_id);
        m.put("teacher_id", h.teacher_id);
        m.put("title", h.title);
        m.put("content", h.content);
        m.put("images", absAll(h.images));
        m.put("completed", completed(h));
        m.put("uncompleted", state.kidsOf(h.clase_id).size() - completed(h));
        m.put("create_time", h.created_at);
        return m;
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
     * POST /api/1403t/chat_groups/chats {cgroup_id, message} → [the stored message]. The group's other teachers
     * connected on its class get a push as WebSocketService reads it: {alert, custom:{uri:"chjy-chat://&lt;group
     * id&gt;/&lt;chat id&gt;"}}, plus type "chat" and the message as data.
     */
    private Object sendChat(Req r) {
        State.Group g = memberGroup(r);
        String text = r.param("message") != null ? r.param("message") : r.param("text");
        if (text == null) {
            return r.fail(-1, "e1001", "消息不能为空");
        }
        State.Chat c = state.addChat(g.g_cgroup_id, r.user.user_id, text);
        Map<String, Object> data = chat(c);
        Map<String, Object> custom = new LinkedHashMap<String, Object>();
        custom.put("uri", "chjy-chat://" + g.g_cgroup_id + "/" + c.g_chat_id);
        Map<String, Object> event = new LinkedHashMap<String, Object>();
        event.put("type", "chat");
        event.put("alert", r.user.name + ": " + text);
        event.put("custom", custom);
        event.put("data", data);
        List<Integer> others = new ArrayList<Integer>(g.teacher_ids);
        others.remove(Integer.valueOf(r.user.user_id));
        push.push(others, g.clase_id, gson.toJson(event));
        return r.ok(Collections.singletonList(data));
    }

    /** GET homework_list {class_id, [query_time (start of a day, s)], [query_homework_id (page below it)]}, newest first. */
    private Object homeworkList(Req r) {
        Integer claseId = r.intParam("class_id");
        if (claseId == null || !r.user.classes.contains(claseId)) {
            return r.fail(1006, "e1006", "没有这个班级的权限");
        }
        String day = r.param("query_time");
        List<Object> data = new ArrayList<Object>();
        for (State.Homework h : state.homeworkOf(claseId.intValue(), day != null ? Long.valueOf(day.trim()) : null,
                r.intParam("query_homework_id"), PAGE)) {
            data.add(homeworkRow(h));
        }
        return r.ok(data);
    }

    /** DELETE delete_homework/&lt;id&gt;. */
    private Object deleteHomework(Req r) {
        Integer id;
        try {
            id = Integer.valueOf(r.pathParams.get("id"));
        } catch (NumberFormatException e) {
            id = null;
        }
        State.Homework h = teacherHomework(r, id);
        state.deleteHomework(h.homework_id);
        return r.ok(null);
    }

    /** GET homework_info {class_id, homework_id} → the homework, its teacher and which kids handed in. */
    private Object homeworkInfo(Req r) {
        State.Homework h = teacherHomework(r, r.intParam("homework_id"));
        Integer claseId = r.intParam("class_id");
        if (claseId != null && claseId.intValue() != h.clase_id) {
            return r.fail(3001, "e3001", "没有这个作业");
        }
        State.Teacher t = state.teacher(h.teacher_id);
        List<Object> done = new ArrayList<Object>();
        List<Object> notDone = new ArrayList<Object>();
        for (State.Kid k : state.kidsOf(h.clase_id)) {
            State.Solution s = h.solution(k.kid_id);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("kid_id", k.kid_id);
            m.put("kid_name", k.name);
            m.put("kid_image", null);
            if (s != null) {
                m.put("is_commented", s.is_commented);
                done.add(m);
            } else {
                notDone.add(m);
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("teacher_name", t != null ? t.name : null);
        m.put("teacher_image", t != null ? abs(t.avatar_url) : null);
        m.put("title", h.title);
        m.put("content", h.content);
        m.put("images", absAll(h.images));
        m.put("teacher_id", h.teacher_id);
        m.put("completed", done.size());
        m.put("uncompleted", notDone.size());
        m.put("create_time", h.created_at);
        m.put("comment_time", h.comment_time);
        m.put("completed_list", done);
        m.put("uncompleted_list", notDone);
        m.put("total_comment", h.total_comment);
        return r.ok(m);
    }

    /** The solution of the kid in body or query to the homework, which must have been handed in. */
    private State.Solution solution(Req r, State.Homework h, Integer kidId) {
        State.Solution s = kidId != null ? h.solution(kidId.intValue()) : null;
        if (s == null) {
            throw r.refuse(3002, "e3002", "该学生还没有提交作业");
        }
        return s;
    }

    /** GET solution_info {homework_id, kid_id} → the kid's solution and the teacher's comment on it. */
    private Object solutionInfo(Req r) {
        State.Homework h = teacherHomework(r, r.intParam("homework_id"));
        State.Solution s = solution(r, h, r.intParam("kid_id"));
        State.Kid k = state.kid(s.kid_id);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("kid_image", null);
        m.put("kid_name", k != null ? k.name : null);
        m.put("is_commented", s.is_commented);
        m.put("score", s.score);
        m.put("comment", s.comment);
        m.put("comment_time", s.comment_time);
        m.put("content", s.content);
        m.put("images", absAll(s.images));
        m.put("video", null);
        m.put("teacher_id", h.teacher_id);
        return r.ok(m);
    }

    private static Integer asInt(Double d) {
        return d != null ? Integer.valueOf(d.intValue()) : null;
    }

    /** JSON POST comment_solution {homework_id, kid_id, comment, score}: the score is kept as whole stars, 0 to 5. */
    private Object commentSolution(Req r) {
        State.Homework h = teacherHomework(r, asInt(r.jsonNumber("homework_id")));
        State.Solution s = solution(r, h, asInt(r.jsonNumber("kid_id")));
        String comment = r.jsonString("comment");
        Double score = r.jsonNumber("score");
        if (comment == null) {
            return r.fail(-1, "e1001", "点评不能为空");
        }
        if (score == null || score.doubleValue() != Math.floor(score.doubleValue())
                || score.doubleValue() < 0 || score.doubleValue() > 5) {
            return r.fail(-1, "e1001", "评分须为0到5的整数");
        }
        synchronized (h) {
            s.comment = comment;
            s.score = score.intValue();
            s.is_commented = true;
            s.comment_time = System.currentTimeMillis() / 1000L;
        }
        return r.ok(null);
    }

    /** JSON POST comment_homework {homework_id, comment}: replaces the total comment. */
    private Object commentHomework(Req r) {
        State.Homework h = teacherHomework(r, asInt(r.jsonNumber("homework_id")));
        String comment = r.jsonString("comment");
        if (comment == null) {
            return r.fail(-1, "e1001", "总评不能为空");
        }
        synchronized (h) {
            h.total_comment = comment;
            h.comment_time = System.currentTimeMillis() / 1000L;
        }
        return r.ok(null);
    }

    /** Multipart POST upload_file, part "file" → {path}: where the stored file is served. */
    private Object uploadFile(Req r) {
        Req.Upload u = r.files.get("file");
        if (u == null || u.bytes.length == 0) {
            return r.fail(-1, "e1001", "没有上传文件");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("path", abs(state.addFile(u.filename, u.bytes).path));
        return r.ok(m);
    }

    /** JSON POST assign_homework {class_id, title, content, images:[url]} → {homework_id}. */
    private Object assignHomework(Req r) {
        Integer claseId = asInt(r.jsonNumber("class_id"));
        if (claseId == null || !r.user.classes.contains(claseId)) {
            return r.fail(1006, "e1006", "没有这个班级的权限");
        }
        String title = r.jsonString("title");
        if (title == null) {
            return r.fail(-1, "e1001", "作业标题不能为空");
        }
        List<String> images = new ArrayList<String>();
        if (r.json.has("images") && r.json.get("images").isJsonArray()) {
            for (com.google.gson.JsonElement each : r.json.getAsJsonArray("images")) {
                images.add(each.getAsString());
            }
        }
        String content = r.jsonString("content");
        State.Homework h = state.addHomework(claseId.intValue(), r.user.user_id, title, content != null ? content : "", images);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("homework_id", h.homework_id);
        return r.ok(m);
    }
}
