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
        /** what NetManager signs for this route when it is not the request's own path (null: it is) */
        final String signed;
        final Handler handler;

        Route(String method, String pattern, boolean login, String signed, Handler handler) {
            this.method = method;
            this.segments = pattern.split("/", -1);
            this.login = login;
            this.signed = signed;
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
        if (state.version != null) {
            state.putFile(state.version.download_url, state.version.packageBytes());
        }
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
        routes.add(new Route(method, pattern, login, null, handler));
    }

    /** A route whose requests NetManager signs as the given string (sendPutJsonRequest signs the url without its path). */
    private void route(String method, String pattern, boolean login, String signed, Handler handler) {
        routes.add(new Route(method, pattern, login, signed, handler));
    }

    private void routes() {
        route("POST", "/api/v1704t/users/login", false, new Handler() {
            public Object handle(Req r) { return login(r); }
        });
        route("GET", "/api/v1704t/users/logout_sms_code", false, new Handler() {
            public Object handle(Req r) { return logoutSmsCode(r); }
        });
        route("POST", "/api/v1704t/users/token", false, new Handler() {
            public Object handle(Req r) { return token(r); }
        });
        route("POST", "/api/v1704t/profile/set_password", true, new Handler() {
            public Object handle(Req r) { return setPassword(r); }
        });
        route("POST", "/api/v1704t/users/welcome_to_chbb", false, new Handler() {
            public Object handle(Req r) { return welcome(r); }
        });
        route("GET", "/api/v1704t/profile/info", true, new Handler() {
            public Object handle(Req r) { return r.ok(account(r.user)); }
        });
        route("POST", "/api/1403t/profile/settings", true, new Handler() {
            public Object handle(Req r) { return pushSettings(r); }
        });
        route("POST", "/api/v1704t/profile/set_avatar", true, new Handler() {
            public Object handle(Req r) { return setAvatar(r); }
        });
        route("POST", "/api/v1704t/users/logout", true, new Handler() {
            public Object handle(Req r) { return logout(r); }
        });
        route("GET", "/api/v1704t/users/sms_code", true, new Handler() {
            public Object handle(Req r) { return smsCode(r); }
        });
        route("POST", "/api/v1704t/users/sms_code_check", true, new Handler() {
            public Object handle(Req r) { return smsCodeCheck(r); }
        });
        route("GET", "/api/v1704t/albums", true, new Handler() {
            public Object handle(Req r) { return albums(r); }
        });
        route("GET", "/api/v1704t/albums/{id}/discussions", true, new Handler() {
            public Object handle(Req r) { return albumDiscussions(r); }
        });
        route("POST", "/api/v1704t/albums/{id}/discussions", true, new Handler() {
            public Object handle(Req r) { return albumComment(r); }
        });
        route("DELETE", "/api/v1704t/albums/{id}", true, new Handler() {
            public Object handle(Req r) { return albumDelete(r); }
        });
        route("GET", "/api/v1704t/album/share", true, new Handler() {
            public Object handle(Req r) { return albumShare(r); }
        });
        route("POST", "/api/v1704t/album/media/delete", true, new Handler() {
            public Object handle(Req r) { return mediaDelete(r); }
        });
        for (final String kind : new String[] {"photo", "video"}) {
            route("GET", "/api/v1704t/album/" + kind + "_discussions", true, new Handler() {
                public Object handle(Req r) { return mediaDiscussions(r, kind, false); }
            });
            route("POST", "/api/v1704t/album/" + kind + "_discussion", true, new Handler() {
                public Object handle(Req r) { return mediaDiscussions(r, kind, true); }
            });
        }
        route("GET", "/api/v1704t/messages", true, new Handler() {
            public Object handle(Req r) { return notices(r); }
        });
        route("GET", "/api/1403t/messages/refresh", true, new Handler() {
            public Object handle(Req r) { return noticeRefresh(r); }
        });
        route("POST", "/api/v1704t/messages", true, new Handler() {
            public Object handle(Req r) { return publishNotice(r); }
        });
        route("DELETE", "/api/v1704t/messages/{id}", true, new Handler() {
            public Object handle(Req r) { return deleteNotice(r); }
        });
        route("GET", "/api/v1704t/messages/fresh_delete_message", true, new Handler() {
            public Object handle(Req r) { return deletedNotices(r); }
        });
        route("GET", "/api/v1704t/messages/access_list", true, new Handler() {
            public Object handle(Req r) { return accessList(r); }
        });
        route("GET", "/api/v1704t/messages/discussions", true, new Handler() {
            public Object handle(Req r) { return noticeDiscussions(r, false); }
        });
        route("POST", "/api/v1704t/messages/discussion", true, new Handler() {
            public Object handle(Req r) { return noticeDiscussions(r, true); }
        });
        route("POST", "/api/1403t/messages/upload_att", true, new Handler() {
            public Object handle(Req r) { return noticeAttachment(r); }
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
        route("POST", "/api/v1704t/album/upload", true, new Handler() {
            public Object handle(Req r) { return albumUpload(r); }
        });
        route("POST", "/api/v1704t/album/publish_new", true, new Handler() {
            public Object handle(Req r) { return albumPublish(r); }
        });
        route("GET", "/CameraService/v1/cameras/camera_info/{id}", true, new Handler() {
            public Object handle(Req r) { return cameraInfo(r); }
        });
        route("POST", "/CameraService/v1/cameras/", true, new Handler() {
            public Object handle(Req r) { return addCamera(r); }
        });
        route("GET", "/CameraService/v1/cameras/jbox", true, new Handler() {
            public Object handle(Req r) { return jboxCameras(r); }
        });
        route("GET", "/CameraService/v1/cameras/modify_log/{id}", true, new Handler() {
            public Object handle(Req r) { return cameraLog(r); }
        });
        route("GET", "/api/1403t/cameras/pcs", true, new Handler() {
            public Object handle(Req r) { return pcsKeys(r); }
        });
        route("GET", "/api/1403t/cameras", true, new Handler() {
            public Object handle(Req r) { return iermuCameras(r); }
        });
        route("POST", "/api/1403t/cameras/device", true, new Handler() {
            public Object handle(Req r) { return iermuDevice(r); }
        });
        route("POST", "/api/1403t/cameras", true, new Handler() {
            public Object handle(Req r) { return iermuAvailable(r); }
        });
        route("POST", "/api/1403t/cameras/unregister", true, new Handler() {
            public Object handle(Req r) { return iermuUnregister(r); }
        });
        route("GET", "/CameraService/v1/cameras/", true, new Handler() {
            public Object handle(Req r) { return schoolCameras(r); }
        });
        route("PUT", "/CameraService/v1/cameras/{id}/modify_camera", true, "/CameraService/v1/cameras/", new Handler() {
            public Object handle(Req r) { return modifyCamera(r); }
        });
        route("DELETE", "/CameraService/v1/cameras/{id}", true, new Handler() {
            public Object handle(Req r) { return deleteCamera(r); }
        });
        route("GET", "/CameraService/v1/teacher_cameras", true, new Handler() {
            public Object handle(Req r) { return liveRooms(r); }
        });
        route("POST", "/CameraService/v1/teacher_cameras", true, new Handler() {
            public Object handle(Req r) { return addLiveRoom(r); }
        });
        route("DELETE", "/CameraService/v1/teacher_cameras/{id}", true, new Handler() {
            public Object handle(Req r) { return deleteLiveRoom(r); }
        });
        route("POST", "/api/v1704t/profile/app_stats", true, new Handler() {
            public Object handle(Req r) { return appStats(r); }
        });
        route("GET", "/api/1403t/chat_groups/filter_chat_alert", true, new Handler() {
            public Object handle(Req r) { return filterChatAlert(r); }
        });
        route("GET", "/api/v1609/version/check", false, new Handler() {
            public Object handle(Req r) { return versionCheck(r); }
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
            if (route == null && "GET".equals(r.method) && r.path.startsWith("/files/")) {
                serveFile(ex, r.path);
                return;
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
            if (t == null || !Sig.hmac(route.signed != null ? route.signed : r.signed, t.token).equals(sig.sig)) {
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
            m.put("total_discussions", each.discussions.size());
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
        m.put("total_discussions", state.totalDiscussions(a));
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

    /**
     * GET /files/... : an uploaded file, else one under stubs/files (the seed's pictures). "&lt;url&gt;_origin.jpg"
     * (the original) and "&lt;url&gt;_&lt;size&gt;.jpg" (a thumbnail) are &lt;url&gt; itself: the stub keeps files as they came.
     */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.replaceFirst("^(.*\\.\\w+)_(origin|\\d+)\\.jpg$", "$1");
        byte[] body = name.startsWith("/files/notice/") ? noticePage(name) : state.file(name);
        File onDisk = new File("stubs", name);
        if (body == null && !name.contains("..") && onDisk.isFile()) {
            body = java.nio.file.Files.readAllBytes(onDisk.toPath());
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".html") ? "text/html; charset=UTF-8" : "image/jpeg");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** One comment as AlbumDiscussion reads it: created_at as text, the writer's name and avatar. */
    private Map<String, Object> discussion(State.Discussion d) {
        String name = null;
        String avatar = null;
        if (d.teacher_id > 0) {
            State.Teacher t = state.teacher(d.teacher_id);
            if (t != null) {
                name = t.name;
                avatar = t.avatar_url;
            }
        } else {
            State.Parent p = state.parent(d.parent_id);
            if (p != null) {
                name = p.name;
                avatar = p.avatar_url;
            }
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("discussion_id", d.discussion_id);
        m.put("text", d.text);
        m.put("created_at", String.valueOf(d.created_at));
        m.put("avatar", abs(avatar));
        m.put("name", name);
        return m;
    }

    /** The album named by the path or by a param, when it is in one of the teacher's classes. */
    private State.Album classAlbum(Req r, Integer id) {
        State.Album a = id != null ? state.album(id.intValue()) : null;
        if (a == null) {
            throw r.refuse(2020, "e2020", "相册不存在");
        }
        if (!r.user.classes.contains(a.clase_id)) {
            throw r.refuse(1006, "e1006", "没有这个班级的权限");
        }
        return a;
    }

    /** Only the teacher who published the album may delete from it. */
    private void checkOwner(Req r, State.Album a) {
        if (a.teacher_id != r.user.user_id) {
            throw r.refuse(1006, "e1006", "只能删除自己发布的相册");
        }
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
        if (!t.active) {
            return r.fail(2001, "e2001", "帐号未激活，请先激活帐号");
        }
        if (!t.password_sha1.equalsIgnoreCase(password)) {
            return r.fail(2004, "e2004", "密码错误");
        }
        return r.ok(account(t));
    }

    /**
     * GET /api/v1704t/users/logout_sms_code {mobile[, active=1]}: "sends" a code by SMS, that is prints it to the
     * log and keeps it; with active=1 (activation) the account must not be active yet, without (forgotten
     * password) it must be.
     */
    private Object logoutSmsCode(Req r) {
        String mobile = r.param("mobile");
        State.Teacher t = mobile != null ? state.teacherByMobile(mobile) : null;
        if (t == null) {
            return r.fail(2000, "e2000", "手机号未注册");
        }
        if ("1".equals(r.param("active")) && t.active) {
            return r.fail(2002, "e2002", "该手机号已激活，请直接登录");
        }
        if (!"1".equals(r.param("active")) && !t.active) {
            return r.fail(2001, "e2001", "帐号未激活，请先激活帐号");
        }
        State.SmsCode c = state.issueCode(mobile);
        System.out.println("stub server: SMS to " + mobile + ": 验证码 " + c.code);
        return r.ok(null);
    }

    /** POST /api/v1704t/users/token {mobile, code, device fields}: a right code logs the teacher in → Account. */
    private Object token(Req r) {
        String mobile = r.param("mobile");
        State.Teacher t = mobile != null ? state.teacherByMobile(mobile) : null;
        if (t == null) {
            return r.fail(2000, "e2000", "手机号未注册");
        }
        if (!state.useCode(mobile, r.param("code"))) {
            return r.fail(2003, "e2003", "验证码错误");
        }
        return r.ok(account(t));
    }

    /** POST /api/v1704t/profile/set_password {teacher_id, password (sha1), identifier, device_id} → Account with its token and classes. */
    private Object setPassword(Req r) {
        Integer teacherId = r.intParam("teacher_id");
        if (teacherId == null || teacherId.intValue() != r.user.user_id) {
            return r.fail(1006, "e1006", "只能设置自己的密码");
        }
        String password = r.param("password");
        if (password == null || password.length() == 0) {
            return r.fail(-1, "e1001", "请输入密码");
        }
        state.setPassword(r.user, password);
        return r.ok(account(r.user));
    }

    /** POST /api/v1704t/users/welcome_to_chbb {teacher_id}: the teacher agrees to move the old account's data across. */
    private Object welcome(Req r) {
        Integer teacherId = r.intParam("teacher_id");
        State.Teacher t = teacherId != null ? state.teacher(teacherId.intValue()) : null;
        if (t == null) {
            return r.fail(2000, "e2000", "用户不存在");
        }
        state.migrate(t);
        return r.ok(null);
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

    /** GET /api/v1704t/albums/&lt;id&gt;/discussions [old] → a page of the album's comments, newest first. */
    private Object albumDiscussions(Req r) {
        State.Album a = classAlbum(r, Integer.valueOf(r.pathParams.get("id")));
        List<Object> data = new ArrayList<Object>();
        for (State.Discussion d : state.discussions(a.discussions, r.intParam("old"), PAGE)) {
            data.add(discussion(d));
        }
        return r.ok(data);
    }

    /** POST /api/v1704t/albums/&lt;id&gt;/discussions {content, teacher_id} → the stored comment. */
    private Object albumComment(Req r) {
        State.Album a = classAlbum(r, Integer.valueOf(r.pathParams.get("id")));
        if (r.param("content") == null) {
            return r.fail(-1, "e1001", "评论内容不能为空");
        }
        return r.ok(discussion(state.addDiscussion(a.discussions, r.user.user_id, r.param("content"))));
    }

    /** DELETE /api/v1704t/albums/&lt;id&gt;?teacher_id → the publisher deletes the album. */
    private Object albumDelete(Req r) {
        State.Album a = classAlbum(r, Integer.valueOf(r.pathParams.get("id")));
        checkOwner(r, a);
        state.deleteAlbum(a);
        return r.ok(null);
    }

    /** GET /api/v1704t/album/share {album_id, site, teacher_id} → {share_id} of a new share link. */
    private Object albumShare(Req r) {
        State.Album a = classAlbum(r, r.intParam("album_id"));
        if (r.param("site") == null) {
            return r.fail(-1, "e1001", "缺少分享目标");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("share_id", state.addShare(a.g_album_id, r.user.user_id, r.param("site")).share_id);
        return r.ok(data);
    }

    /** The album's media with the g_media_id param. */
    private State.Media albumMedia(Req r, State.Album a) {
        Integer id = r.intParam("g_media_id");
        for (State.Media m : a.media) {
            if (id != null && m.g_media_id == id.intValue()) {
                return m;
            }
        }
        throw r.refuse(2021, "e2021", "照片不存在");
    }

    /** POST /api/v1704t/album/media/delete {g_media_id, g_album_id, media_type, clase_id, teacher_id}. */
    private Object mediaDelete(Req r) {
        State.Album a = classAlbum(r, r.intParam("g_album_id"));
        State.Media m = albumMedia(r, a);
        checkOwner(r, a);
        state.deleteMedia(a, m);
        return r.ok(null);
    }

    /**
     * GET /api/v1704t/album/{photo,video}_discussions {g_album_id, g_media_id, [old]} → a page of the media's
     * comments; POST .../{photo,video}_discussion {g_album_id, g_media_id, content} stores one. Both answer
     * {g_album_id, g_media_id, total_discussions of the album, discussions}.
     */
    private Object mediaDiscussions(Req r, String kind, boolean post) {
        State.Album a = classAlbum(r, r.intParam("g_album_id"));
        State.Media m = albumMedia(r, a);
        if (!kind.equals(m.type)) {
            return r.fail(-1, "e1001", "类型不符");
        }
        List<Object> list = new ArrayList<Object>();
        if (post) {
            if (r.param("content") == null) {
                return r.fail(-1, "e1001", "评论内容不能为空");
            }
            list.add(discussion(state.addDiscussion(m.discussions, r.user.user_id, r.param("content"))));
        } else {
            for (State.Discussion d : state.discussions(m.discussions, r.intParam("old"), PAGE)) {
                list.add(discussion(d));
            }
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("g_album_id", a.g_album_id);
        data.put("g_media_id", m.g_media_id);
        data.put("total_discussions", state.totalDiscussions(a));
        data.put("discussions", list);
        return r.ok(data);
    }

    /**
     * GET /api/v1704t/messages {teacher_id, [clase_id], new | old} → notices of the class, newest first; new=0
     * (the app holds none) is the newest page.
     */
    private Object notices(Req r) {
        List<Integer> claseIds = new ArrayList<Integer>();
        claseIds.add(clase(r));
        Integer newer = r.intParam("new");
        if (newer != null && newer.intValue() == 0) {
            newer = null;
        }
        List<Object> data = new ArrayList<Object>();
        for (State.Notice n : state.notices(claseIds, newer, r.intParam("old"), PAGE)) {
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

    /** The notice named by the path or a param, when it is in one of the teacher's classes. */
    private State.Notice classNotice(Req r, Integer id) {
        State.Notice n = id != null ? state.notice(id.intValue()) : null;
        if (n == null) {
            throw r.refuse(2007, "e2007", "通知不存在或已被删除");
        }
        if (!r.user.classes.contains(n.clase_id)) {
            throw r.refuse(1006, "e1006", "没有这个班级的权限");
        }
        return n;
    }

    /** POST /api/v1704t/messages {teacher_id, clase_id, title, content, [image_url]} → {g_message_id, url} of the new notice. */
    private Object publishNotice(Req r) {
        int claseId = clase(r);
        if (r.param("title") == null || r.param("content") == null) {
            return r.fail(-1, "e1001", "标题和内容不能为空");
        }
        State.Notice n = state.addNotice(claseId, r.user.user_id, r.param("title"), r.param("content"),
                r.param("image_url"));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("g_message_id", n.g_message_id);
        data.put("url", abs(n.url));
        return r.ok(data);
    }

    /** DELETE /api/v1704t/messages/&lt;id&gt;?teacher_id → the notice is gone; its id is listed as deleted. */
    private Object deleteNotice(Req r) {
        state.deleteNotice(classNotice(r, Integer.valueOf(r.pathParams.get("id"))));
        return r.ok(null);
    }

    /** GET /api/v1704t/messages/fresh_delete_message {message_ids="12,15,20"} → those of the ids deleted since. */
    private Object deletedNotices(Req r) {
        List<Integer> ids = new ArrayList<Integer>();
        if (r.param("message_ids") != null) {
            for (String id : r.param("message_ids").split(",")) {
                try {
                    ids.add(Integer.valueOf(id.trim()));
                } catch (NumberFormatException e) {
                    return r.fail(-1, "e1001", "message_ids格式错误");
                }
            }
        }
        return r.ok(state.deletedNotices(ids));
    }

    /** GET /api/v1704t/messages/access_list {message_id} → {reads, unreads}: the class's parents who have read it or not. */
    private Object accessList(Req r) {
        State.Notice n = classNotice(r, r.intParam("message_id"));
        List<Object> reads = new ArrayList<Object>();
        List<Object> unreads = new ArrayList<Object>();
        for (State.Parent p : state.parentsOf(n.clase_id)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("name", p.name);
            m.put("role", p.role);
            m.put("mobile", p.mobile);
            m.put("avatar_url", abs(p.avatar_url));
            (n.read_by.contains(p.parent_id) ? reads : unreads).add(m);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("reads", reads);
        data.put("unreads", unreads);
        return r.ok(data);
    }

    /**
     * GET /api/v1704t/messages/discussions {message_id} → all the notice's discussions, newest first; POST
     * .../discussion {message_id, content} stores one first. Both answer {g_message_id, total_discussions,
     * discussions}.
     */
    private Object noticeDiscussions(Req r, boolean post) {
        State.Notice n = classNotice(r, r.intParam("message_id"));
        if (post) {
            if (r.param("content") == null) {
                return r.fail(-1, "e1001", "评论内容不能为空");
            }
            state.addDiscussion(n.discussions, r.user.user_id, r.param("content"));
        }
        List<Object> list = new ArrayList<Object>();
        for (State.Discussion d : state.discussions(n.discussions, null, n.discussions.size())) {
            list.add(discussion(d));
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("g_message_id", n.g_message_id);
        data.put("total_discussions", n.discussions.size());
        data.put("discussions", list);
        return r.ok(data);
    }

    /** POST /api/1403t/messages/upload_att, multipart {file, type} → {url} of the stored attachment. */
    private Object noticeAttachment(Req r) {
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) {
            return r.fail(-1, "e1001", "没有上传文件");
        }
        String name = r.fileNames.get("file");
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1) : "jpg";
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("url", abs(state.addNoticeAttachment(ext.toLowerCase(), file)));
        return r.ok(data);
    }

    /** The page of /files/notice/&lt;id&gt;.html: the notice's title and content (html), or null when it is gone. */
    private byte[] noticePage(String path) throws IOException {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("/files/notice/(\\d+)\\.html").matcher(path);
        State.Notice n = m.matches() ? state.notice(Integer.parseInt(m.group(1))) : null;
        if (n == null) {
            return null;
        }
        String title = n.title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><div>" + n.content + "</div></body></html>").getBytes("UTF-8");
    }

    /**
     * GET /api/1403t/chat_groups {cg_&lt;group id&gt;=&lt;last chat id held&gt;...} → the teacher's groups with unread counts;
     * a group without its cg_ param counts from the last chat the teacher was served (chat_groups/chats).
     */
    private Object chatGroups(Req r) {
        List<Object> groups = new ArrayList<Object>();
        for (State.Group g : state.groupsOf(r.user.user_id, headerClasses(r))) {
            Integer last = r.intParam("cg_" + g.g_cgroup_id);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("g_cgroup_id", g.g_cgroup_id);
            m.put("title", g.title);
            m.put("avatar", abs(g.avatar));
            m.put("p2p", g.p2p);
            m.put("unread", state.unread(g.g_cgroup_id, last != null ? last.intValue() : state.readMark(g, r.user.user_id),
                    r.user.user_id));
            groups.add(m);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("data", groups);
        return r.ok(data);
    }

    /**
     * POST /api/1403t/profile/settings {group_chat_push_sw | kid_chat_push_sw}: "1" or "0"; the switches sent are
     * stored, the others kept.
     */
    private Object pushSettings(Req r) {
        String group = r.param("group_chat_push_sw");
        String kid = r.param("kid_chat_push_sw");
        if ((group == null && kid == null) || (group != null && !group.matches("[01]"))
                || (kid != null && !kid.matches("[01]"))) {
            return r.fail(-1, "e1001", "推送设置不正确");
        }
        state.setPushSwitches(r.user, group != null ? Integer.valueOf(group) : null,
                kid != null ? Integer.valueOf(kid) : null);
        return r.ok(null);
    }

    /** POST /api/v1704t/profile/set_avatar multipart {[teacher_id,] timestamp, avatar} → {url}. */
    private Object setAvatar(Req r) {
        Integer teacherId = r.intParam("teacher_id");
        if (teacherId != null && teacherId.intValue() != r.user.user_id) {
            return r.fail(1006, "e1006", "只能设置自己的头像");
        }
        byte[] image = r.files.get("avatar");
        if (image == null || image.length == 0) {
            return r.fail(-1, "e1001", "没有图片");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("url", abs(state.setTeacherAvatar(r.user, image)));
        return r.ok(data);
    }

    /** POST /api/v1704t/users/logout {[teacher_id, identifier, device_id]}: the device's log-out is recorded. */
    private Object logout(Req r) {
        State.Logout l = new State.Logout();
        l.teacher_id = r.user.user_id;
        l.identifier = r.param("identifier");
        l.device_id = r.param("device_id");
        state.addLogout(l);
        return r.ok(null);
    }

    /** GET /api/v1704t/users/sms_code {mobile}: a code for the logged-in teacher's own mobile, printed to the log. */
    private Object smsCode(Req r) {
        String mobile = r.param("mobile");
        if (mobile == null || !mobile.equals(r.user.mobile)) {
            return r.fail(2005, "e2005", "不是当前帐号的手机号");
        }
        State.SmsCode c = state.issueCode(mobile);
        System.out.println("stub server: SMS to " + mobile + ": 验证码 " + c.code);
        return r.ok(null);
    }

    /** POST /api/v1704t/users/sms_code_check {mobile, code, device fields}: the code sent to the teacher → Account. */
    private Object smsCodeCheck(Req r) {
        String mobile = r.param("mobile");
        if (mobile == null || !mobile.equals(r.user.mobile)) {
            return r.fail(2005, "e2005", "不是当前帐号的手机号");
        }
        if (!state.useCode(mobile, r.param("code"))) {
            return r.fail(2003, "e2003", "验证码错误");
        }
        return r.ok(account(r.user));
    }

    /** GET /api/1403t/chat_groups/chats {cgroup_id, new | old} → messages, oldest first. */
    private Object chats(Req r) {
        State.Group g = memberGroup(r);
        List<Object> data = new ArrayList<Object>();
        for (State.Chat c : state.chats(g.g_cgroup_id, r.intParam("new"), r.intParam("old"), PAGE)) {
            data.add(chat(c));
            state.markRead(g, r.user.user_id, c.g_chat_id);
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
        byte[] file = r.files.get("file");
        if (file == null || file.length == 0) {
            return r.fail(-1, "e1001", "没有上传文件");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("path", abs(state.addFile(r.fileNames.get("file"), file)));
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
            com.google.gson.JsonArray students = r.json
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
        // Any key that is present passes here, so a made-up key is accepted. The real cloud table
        // store checks the key itself and refuses one it does not know.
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

    /**
     * POST /api/v1704t/album/upload, multipart {file, clase_id, teacher_id, client_album_id, media_type,
     * client_media_id} → the stored media, as MediaHandler reads it; it waits for publish_new.
     */
    private Object albumUpload(Req r) {
        int claseId = clase(r);
        byte[] file = r.files.get("file");
        String type = r.param("media_type");
        if (file == null || file.length == 0) {
            return r.fail(-1, "e1001", "没有上传文件");
        }
        if (!"photo".equals(type) && !"video".equals(type)) {
            return r.fail(-1, "e1001", "不支持的文件类型");
        }
        String name = r.fileNames.get("file");
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.') + 1)
                : ("photo".equals(type) ? "jpg" : "mp4");
        State.Media m = state.addUpload(r.user.user_id, claseId, type, ext.toLowerCase(), file);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("g_media_id", m.g_media_id);
        data.put("g_album_id", 0);
        data.put("client_media_id", r.intParam("client_media_id"));
        data.put("client_album_id", r.intParam("client_album_id"));
        data.put("type", m.type);
        data.put("url", abs(m.url));
        data.put("cover_url", abs(m.cover_url));
        return r.ok(data);
    }

    /**
     * POST /api/v1704t/album/publish_new {clase_id, teacher_id, client_album_id, title, text, scope, type,
     * media_ids (comma separated, uploaded by this teacher)} → the new album, as AlbumPublishHandler reads it.
     */
    private Object albumPublish(Req r) {
        int claseId = clase(r);
        String title = r.param("title");
        String type = r.param("type");
        String ids = r.param("media_ids");
        if (title == null) {
            return r.fail(-1, "e1001", "相册标题不能为空");
        }
        if (!"photo_album".equals(type) && !"video_album".equals(type)) {
            return r.fail(-1, "e1001", "不支持的相册类型");
        }
        if (ids == null) {
            return r.fail(-1, "e1001", "相册里没有照片或视频");
        }
        List<Integer> mediaIds = new ArrayList<Integer>();
        try {
            for (String id : ids.split(",")) {
                mediaIds.add(Integer.valueOf(id.trim()));
            }
        } catch (NumberFormatException e) {
            return r.fail(-1, "e1001", "media_ids 不正确");
        }
        String scope = r.param("scope") != null ? r.param("scope") : "clase";
        State.Album a = state.publish(r.user.user_id, claseId, type, scope, title,
                r.param("text") != null ? r.param("text") : "", mediaIds);
        if (a == null) {
            return r.fail(2021, "e2021", "照片或视频还没有上传");
        }
        return r.ok(album(a));
    }

    // ---- cameras: registering QY and jbox cameras, the change log ----

    /** The school ids of the teacher's classes. */
    private List<Integer> schoolsOf(State.Teacher t) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Integer id : t.classes) {
            State.Clase c = state.clase(id.intValue());
            if (c != null && !ids.contains(c.school_id)) {
                ids.add(c.school_id);
            }
        }
        return ids;
    }

    /**
     * GET /CameraService/v1/cameras/camera_info/&lt;id&gt; → whether the camera can be registered: is_bind "false",
     * "true" (with who bound it) or "invalid" for an id the service doesn't know.
     */
    private Object cameraInfo(Req r) {
        String id = r.pathParams.get("id");
        State.Camera c = state.camera(id);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("camera_id", id);
        if (c == null) {
            m.put("is_bind", "invalid");
            return r.ok(m);
        }
        State.Teacher admin = state.teacher(c.admin_id);
        m.put("name", c.camera_name);
        m.put("owner_name", admin != null ? admin.name : null);
        m.put("mobile", admin != null ? admin.mobile : null);
        m.put("owner_type", c.owner_type);
        m.put("is_bind", admin != null ? "true" : "false");
        return r.ok(m);
    }

    /** The JSON body of POST cameras/. */
    private static final class CameraBody {
        String camera_id;
        String camera_name;
        Map<String, String> owner;
        List<State.Authority> authorities;
    }

    /**
     * POST /CameraService/v1/cameras/ (JSON) {camera_id, camera_name, owner:{type:"school", name, id},
     * authorities:[{public_level, authority_id, actions}]} → binds a free camera to the teacher, owned by a school
     * of the teacher's classes and visible to one of its classes or the whole school.
     */
    private Object addCamera(Req r) {
        CameraBody b = r.json != null ? gson.fromJson(r.json, CameraBody.class) : null;
        if (b == null || b.camera_id == null || b.camera_id.length() == 0) {
            return r.fail(-1, "e1001", "缺少相机ID");
        }
        if (b.camera_name == null || b.camera_name.trim().length() == 0) {
            return r.fail(-1, "e1001", "请输入相机的名称");
        }
        State.Camera c = state.camera(b.camera_id);
        if (c == null) {
            return r.fail(3001, "e3001", "该相机ID为无效数据");
        }
        int schoolId;
        try {
            schoolId = Integer.parseInt(b.owner.get("id"));
        } catch (RuntimeException e) {
            return r.fail(-1, "e1001", "缺少学校");
        }
        if (!"school".equals(b.owner.get("type")) || !schoolsOf(r.user).contains(schoolId)) {
            return r.fail(1006, "e1006", "没有这个学校的权限");
        }
        if (b.authorities == null || b.authorities.isEmpty()) {
            return r.fail(-1, "e1001", "缺少可见范围");
        }
        for (State.Authority a : b.authorities) {
            boolean ok;
            if ("school".equals(a.public_level)) {
                ok = String.valueOf(schoolId).equals(a.authority_id);
            } else if ("class".equals(a.public_level)) {
                State.Clase k = a.authority_id != null && a.authority_id.matches("\\d{1,9}")
                        ? state.clase(Integer.parseInt(a.authority_id)) : null;
                ok = k != null && k.school_id == schoolId && r.user.classes.contains(k.clase_id);
            } else {
                ok = false;
            }
            if (!ok) {
                return r.fail(1006, "e1006", "没有这个班级的权限");
            }
        }
        if (!state.bindCamera(c, r.user.user_id, b.camera_name.trim(), schoolId, b.authorities)) {
            State.Teacher admin = state.teacher(c.admin_id);
            return r.fail(3002, "e3002", "该相机已被用户" + (admin != null ? admin.mobile : "") + "绑定");
        }
        return r.ok(null);
    }

    /**
     * GET /CameraService/v1/cameras/jbox {teacher_id = the teacher's mobile} → [{device_id, description}] of the unbound
     * cameras on the teacher's jboxes; data is null when there is none.
     */
    private Object jboxCameras(Req r) {
        String mobile = r.param("teacher_id");
        if (mobile == null || !mobile.equals(r.user.mobile)) {
            return r.fail(1006, "e1006", "只能查看自己的盒子");
        }
        List<Object> data = new ArrayList<Object>();
        for (State.Camera c : state.unboundJboxCameras(mobile)) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("device_id", c.camera_id);
            m.put("description", c.description);
            data.add(m);
        }
        return r.ok(data.isEmpty() ? null : data);
    }

    /**
     * GET /CameraService/v1/cameras/modify_log/&lt;id&gt; {limit} → the camera's changes, newest first:
     * {CameraId, ModifyType, ModifyTime "yyyy-MM-ddTHH:mm:ss", ModifyValue, Teacher:{Id, Name, Mobile}}.
     */
    private Object cameraLog(Req r) {
        State.Camera c = state.camera(r.pathParams.get("id"));
        if (c == null || c.admin_id == 0) {
            return r.fail(3001, "e3001", "没有这个相机");
        }
        if (!schoolsOf(r.user).contains(c.owner_id)) {
            return r.fail(1006, "e1006", "没有这个相机的权限");
        }
        Integer limit = r.intParam("limit");
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("Asia/Shanghai"));
        List<Object> data = new ArrayList<Object>();
        for (State.CameraLog l : state.cameraLog(c, limit != null && limit.intValue() > 0 ? limit.intValue() : PAGE)) {
            State.Teacher t = state.teacher(l.teacher_id);
            Map<String, Object> teacher = new LinkedHashMap<String, Object>();
            teacher.put("Id", l.teacher_id);
            teacher.put("Name", t != null ? t.name : null);
            teacher.put("Mobile", t != null ? t.mobile : null);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("CameraId", c.camera_id);
            m.put("ModifyType", l.type);
            m.put("ModifyTime", format.format(new java.util.Date(l.time * 1000L)));
            m.put("ModifyValue", l.value);
            m.put("Teacher", teacher);
            data.add(m);
        }
        return r.ok(data);
    }

    // ---- school video: the class's cameras (iermu on the legacy API, QY on the CameraService), live rooms ----

    /** AES/ECB/PKCS5 of the UTF-8 text keyed with the teacher's token, Base64: what UIUtils.AESDecrypt reads. */
    private static String aes(String text, String token) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(token.getBytes("UTF-8"), "AES"));
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException("the token can't key AES: " + e);
        }
    }

    /** GET /api/1403t/cameras/pcs {iv} → the cloud keys {token, app_id, api_key, secret_key, pcs_sk}, each encrypted with the token. */
    private Object pcsKeys(Req r) {
        State.PcsKeys k = state.pcs;
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("token", aes(k.token, r.user.token));
        m.put("app_id", aes(k.app_id, r.user.token));
        m.put("api_key", aes(k.api_key, r.user.token));
        m.put("secret_key", aes(k.secret_key, r.user.token));
        m.put("pcs_sk", aes(k.pcs_sk, r.user.token));
        return r.ok(m);
    }

    private Map<String, Object> iermuCamera(State.IermuCamera c, Req r) {
        State.School s = state.school(c.school_id);
        State.Clase k = state.clase(c.class_id);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("camera_id", c.camera_id);
        m.put("device_id", c.device_id);
        m.put("desc", c.desc);
        m.put("stream_id", c.stream_id);
        m.put("url", abs(c.url));
        m.put("thumbnail_url", abs(c.thumbnail_url));
        m.put("school_id", c.school_id);
        m.put("school_name", s != null ? s.name : null);
        m.put("class_id", c.class_id);
        m.put("class_name", k != null ? k.name : null);
        m.put("scope", c.scope);
        m.put("device_sw", c.device_sw);
        m.put("audio_sw", c.audio_sw);
        m.put("available", c.available);
        m.put("is_online", c.is_online);
        m.put("last_update", System.currentTimeMillis() / 1000L);
        m.put("cam_type", "iermu");
        m.put("is_admin", c.admin_id == r.user.user_id);
        m.put("is_public", false);
        return m;
    }

    /** GET /api/1403t/cameras {time} → the iermu cameras of the KS-Class class and of its school. */
    private Object iermuCameras(Req r) {
        State.Clase k = state.clase(clase(r));
        List<Object> data = new ArrayList<Object>();
        for (State.IermuCamera c : state.iermuCameras(k)) {
            data.add(iermuCamera(c, r));
        }
        return r.ok(data);
    }

    /** An iermu camera of one of the teacher's schools, by device id or camera id. */
    private State.IermuCamera seenIermuCamera(Req r, State.IermuCamera c) {
        if (c == null) {
            throw r.refuse(3001, "e3001", "没有这个设备");
        }
        if (!schoolsOf(r.user).contains(c.school_id)) {
            throw r.refuse(1006, "e1006", "没有这个设备的权限");
        }
        return c;
    }

    /**
     * POST /api/1403t/cameras/device {cam_device_id, desc, scope "class"|"school", device_sw, audio_sw, class_id,
     * school_id | camera_id} → registers the device just set up (by school_id) or saves a registered one's settings
     * (by camera_id); the camera back.
     */
    private Object iermuDevice(Req r) {
        String deviceId = r.param("cam_device_id");
        if (deviceId == null) {
            return r.fail(-1, "e1001", "缺少设备ID");
        }
        Integer classId = r.intParam("class_id");
        String scope = "school".equals(r.param("scope")) ? "school" : "class";
        State.IermuCamera c = null;
        int schoolId;
        if (r.param("camera_id") != null) {
            c = seenIermuCamera(r, state.iermuCameraById(r.intParam("camera_id") != null ? r.intParam("camera_id") : -1));
            if (!c.device_id.equals(deviceId)) {
                return r.fail(-1, "e1001", "设备ID不符");
            }
            schoolId = c.school_id;
        } else {
            Integer id = r.intParam("school_id");
            if (id == null || !schoolsOf(r.user).contains(id)) {
                return r.fail(1006, "e1006", "没有这个学校的权限");
            }
            if (state.iermuCamera(deviceId) != null) {
                return r.fail(3002, "e3002", "该设备已被添加");
            }
            schoolId = id.intValue();
        }
        if ("class".equals(scope)) {
            State.Clase k = classId != null ? state.clase(classId) : null;
            if (k == null || k.school_id != schoolId || !r.user.classes.contains(k.clase_id)) {
                return r.fail(1006, "e1006", "没有这个班级的权限");
            }
        }
        if (c == null) {
            c = state.addIermuCamera(deviceId, schoolId, r.user.user_id);
        }
        synchronized (state) {
            c.scope = scope;
            c.class_id = "class".equals(scope) ? classId : 0;
            if (r.param("desc") != null) {
                c.desc = r.param("desc");
            }
            if (r.intParam("device_sw") != null) {
                c.device_sw = r.intParam("device_sw");
            }
            if (r.intParam("audio_sw") != null) {
                c.audio_sw = r.intParam("audio_sw");
            }
        }
        return r.ok(iermuCamera(c, r));
    }

    /** POST /api/1403t/cameras {camera_id, available "1"|"0"} → opens or closes the camera's live stream. */
    private Object iermuAvailable(Req r) {
        State.IermuCamera c = seenIermuCamera(r, state.iermuCameraById(r.intParam("camera_id") != null ? r.intParam("camera_id") : -1));
        String available = r.param("available");
        if (!"1".equals(available) && !"0".equals(available)) {
            return r.fail(-1, "e1001", "available只能是0或1");
        }
        synchronized (state) {
            c.available = "1".equals(available);
        }
        return r.ok(null);
    }

    /** POST /api/1403t/cameras/unregister {cam_device_id} → the camera leaves the list. */
    private Object iermuUnregister(Req r) {
        State.IermuCamera c = seenIermuCamera(r, r.param("cam_device_id") != null ? state.iermuCamera(r.param("cam_device_id")) : null);
        state.removeIermuCamera(c);
        return r.ok(null);
    }

    private Map<String, Object> schoolCamera(State.Camera c, Req r) {
        List<Object> authorities = new ArrayList<Object>();
        for (State.Authority a : c.authorities) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("authority_id", a.authority_id);
            m.put("public_level", a.public_level);
            m.put("actions", a.actions);
            authorities.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("camera_id", c.camera_id);
        m.put("camera_name", c.camera_name);
        m.put("enable_audio", c.enable_audio);
        m.put("is_public", c.is_public);
        m.put("authorities", authorities);
        m.put("camera_state", c.camera_state);
        m.put("is_admin", c.admin_id == r.user.user_id);
        m.put("available", c.available);
        m.put("RtmpUrl", c.RtmpUrl);
        m.put("thumbnail", abs(c.thumbnail));
        return m;
    }

    /**
     * GET /CameraService/v1/cameras/ {owner_type=school, owner_id, public_level=class, class_id} → the registered
     * cameras of the school the class may watch.
     */
    private Object schoolCameras(Req r) {
        Integer schoolId = r.intParam("owner_id");
        Integer classId = r.intParam("class_id");
        if (!"school".equals(r.param("owner_type")) || schoolId == null || classId == null) {
            return r.fail(-1, "e1001", "缺少学校或班级");
        }
        if (!schoolsOf(r.user).contains(schoolId)) {
            return r.fail(1006, "e1006", "没有这个学校的权限");
        }
        List<Object> data = new ArrayList<Object>();
        for (State.Camera c : state.schoolCameras(schoolId, classId, r.user.user_id)) {
            data.add(schoolCamera(c, r));
        }
        return r.ok(data);
    }

    /** A registered camera the teacher may change: its admin, or one its authorities name. */
    private State.Camera managedCamera(Req r) {
        State.Camera c = state.camera(r.pathParams.get("id"));
        if (c == null || c.admin_id == 0) {
            throw r.refuse(3001, "e3001", "没有这个相机");
        }
        boolean may = c.admin_id == r.user.user_id;
        for (State.Authority a : c.authorities) {
            may |= String.valueOf(r.user.user_id).equals(a.authority_id);
        }
        if (!may) {
            throw r.refuse(1006, "e1006", "没有这个相机的权限");
        }
        return c;
    }

    /**
     * PUT /CameraService/v1/cameras/&lt;id&gt;/modify_camera (JSON) {modify_type, modify_value}: camera_name, available,
     * enable_audio, is_public ("true"|"false"), set_school (a school id) or set_class (a class id of that school).
     */
    private Object modifyCamera(Req r) {
        State.Camera c = managedCamera(r);
        String type = r.json != null && r.json.has("modify_type") ? r.json.get("modify_type").getAsString() : null;
        String value = r.json != null && r.json.has("modify_value") ? r.json.get("modify_value").getAsString() : null;
        if (type == null || value == null) {
            return r.fail(-1, "e1001", "缺少修改内容");
        }
        List<State.Authority> range = null;
        if ("camera_name".equals(type)) {
            value = value.trim();
            if (value.length() == 0) {
                return r.fail(-1, "e1001", "请输入相机的名称");
            }
        } else if ("available".equals(type) || "enable_audio".equals(type) || "is_public".equals(type)) {
            if (!"true".equals(value) && !"false".equals(value)) {
                return r.fail(-1, "e1001", type + "只能是true或false");
            }
        } else if ("set_school".equals(type) || "set_class".equals(type)) {
            State.Authority a = new State.Authority();
            a.authority_id = value;
            a.actions.add("GET");
            if ("set_school".equals(type)) {
                a.public_level = "school";
                if (!String.valueOf(c.owner_id).equals(value)) {
                    return r.fail(1006, "e1006", "只能公开给相机所属的学校");
                }
            } else {
                a.public_level = "class";
                State.Clase k = value.matches("\\d{1,9}") ? state.clase(Integer.parseInt(value)) : null;
                if (k == null || k.school_id != c.owner_id || !r.user.classes.contains(k.clase_id)) {
                    return r.fail(1006, "e1006", "没有这个班级的权限");
                }
            }
            range = new ArrayList<State.Authority>();
            range.add(a);
        } else {
            return r.fail(-1, "e1001", "不能修改" + type);
        }
        state.modifyCamera(c, type, value, r.user.user_id, range);
        return r.ok(null);
    }

    /** DELETE /CameraService/v1/cameras/&lt;id&gt; → the camera is freed (it may be registered again). */
    private Object deleteCamera(Req r) {
        state.unbindCamera(managedCamera(r));
        return r.ok(null);
    }

    private Map<String, Object> liveRoom(State.LiveRoom l, Req r) {
        State.Teacher t = state.teacher(l.teacher_id);
        State.School s = state.school(l.school_id);
        List<String> classNames = new ArrayList<String>();
        for (Integer id : l.class_id) {
            State.Clase k = state.clase(id.intValue());
            classNames.add(k != null ? k.name : null);
        }
        String host = baseUrl().replaceFirst("^http", "rtmp");
        boolean ended = l.end_time < System.currentTimeMillis() / 1000L && !"online".equals(l.status);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", l.id);
        m.put("name", l.name);
        m.put("thumbnail", abs(l.thumbnail));
        m.put("status", ended ? "expired" : l.status);
        m.put("teacher_id", l.teacher_id);
        m.put("teacher_name", t != null ? t.name : null);
        m.put("create_time", l.create_time);
        m.put("start_time", l.start_time);
        m.put("end_time", l.end_time);
        m.put("school_id", l.school_id);
        m.put("school_name", s != null ? s.name : null);
        m.put("rtmp_url", host + "/live/" + l.id);
        // only the room's own teacher gets the address to push to
        m.put("push_url", l.teacher_id == r.user.user_id ? host + "/live/" + l.id + "?key=" + l.stream_key : null);
        m.put("class_id", l.class_id);
        m.put("class_name", classNames);
        return m;
    }

    /** GET /CameraService/v1/teacher_cameras {teacher_id} → the live rooms of the teacher's schools, newest first. */
    private Object liveRooms(Req r) {
        if (!String.valueOf(r.user.user_id).equals(r.param("teacher_id"))) {
            return r.fail(1006, "e1006", "只能查看自己学校的直播");
        }
        List<Object> data = new ArrayList<Object>();
        for (State.LiveRoom l : state.liveRooms(schoolsOf(r.user))) {
            data.add(liveRoom(l, r));
        }
        return r.ok(data);
    }

    /** The JSON body of POST teacher_cameras. */
    private static final class LiveRoomBody {
        String name;
        Integer teacher_id;
        Integer school_id;
        List<Integer> class_id;
        Long start_time;
        Long end_time;
    }

    /**
     * POST /CameraService/v1/teacher_cameras (JSON) {name, teacher_id, school_id, class_id:[...], start_time, end_time}
     * → opens a live room of the teacher for classes of one school; the room back.
     */
    private Object addLiveRoom(Req r) {
        LiveRoomBody b = r.json != null ? gson.fromJson(r.json, LiveRoomBody.class) : null;
        if (b == null || b.name == null || b.name.trim().length() == 0) {
            return r.fail(-1, "e1001", "请输入直播名称");
        }
        if (b.teacher_id != null && b.teacher_id.intValue() != r.user.user_id) {
            return r.fail(1006, "e1006", "只能为自己创建直播");
        }
        if (b.start_time == null || b.end_time == null || b.end_time.longValue() <= b.start_time.longValue()) {
            return r.fail(-1, "e1001", "结束时间必须晚于开始时间");
        }
        if (b.school_id == null || !schoolsOf(r.user).contains(b.school_id)) {
            return r.fail(1006, "e1006", "没有这个学校的权限");
        }
        if (b.class_id == null || b.class_id.isEmpty()) {
            return r.fail(-1, "e1001", "请选择班级");
        }
        for (Integer id : b.class_id) {
            State.Clase k = id != null ? state.clase(id.intValue()) : null;
            if (k == null || k.school_id != b.school_id.intValue() || !r.user.classes.contains(k.clase_id)) {
                return r.fail(1006, "e1006", "没有这个班级的权限");
            }
        }
        State.LiveRoom l = state.addLiveRoom(r.user.user_id, b.name.trim(), b.school_id.intValue(), b.class_id,
                b.start_time.longValue(), b.end_time.longValue());
        return r.ok(liveRoom(l, r));
    }

    /** DELETE /CameraService/v1/teacher_cameras/&lt;id&gt; → the teacher's own room is removed. */
    private Object deleteLiveRoom(Req r) {
        State.LiveRoom l = state.liveRoom(r.pathParams.get("id"));
        if (l == null) {
            return r.fail(3001, "e3001", "没有这个直播");
        }
        if (l.teacher_id != r.user.user_id) {
            return r.fail(1006, "e1006", "只能删除自己的直播");
        }
        state.removeLiveRoom(l);
        return r.ok(null);
    }

    // ---- the main screen: start-up calls, the app's update ----

    /** POST /api/v1704t/profile/app_stats {teacher_id, identifier, os, os_version, device_id, app_version}: logged. */
    private Object appStats(Req r) {
        State.AppStat a = new State.AppStat();
        a.teacher_id = r.user.user_id;
        a.identifier = r.param("identifier");
        a.os = r.param("os");
        a.os_version = r.param("os_version");
        a.device_id = r.param("device_id");
        a.app_version = r.param("app_version");
        state.addAppStat(a);
        return r.ok(null);
    }

    /** GET /api/1403t/chat_groups/filter_chat_alert → {alert}: the parents' groups' note on filter words. */
    private Object filterChatAlert(Req r) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("alert", state.filter_alert);
        return r.ok(m);
    }

    /**
     * GET /api/v1609/version/check {ver} → the version record when it is newer than ver (download_url: its package,
     * served under /files/apk/), else a refusal: the app is up to date.
     */
    private Object versionCheck(Req r) {
        State.Version v = state.version;
        if (v == null || State.compareVersions(v.current_version, r.param("ver")) <= 0) {
            return r.fail(4000, "e4000", "已是最新版本");
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("_id", v._id);
        m.put("identifier", v.identifier);
        m.put("current_version", v.current_version);
        m.put("download_url", abs(v.download_url));
        m.put("update_discription", v.update_discription);
        m.put("updated_at", v.updated_at);
        m.put("created_at", v.created_at);
        m.put("force_upgrade", v.force_upgrade);
        return r.ok(m);
    }
}
