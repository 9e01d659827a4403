// Stand-in backend for tests: the in-memory data, loaded from stubs/seed.json. Start: java -cp <test classpath> com.syvitia.stub.StubServer [port]
package com.syvitia.stub;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map;
import java.util.Map;

/**
 * Everything the stub knows, as read from the seed file (field names are the seed's keys). All access goes
 * through the synchronized methods below; the lists they return are fresh, their items the live entries.
 */
public class State {
    /** Anything listed and paged by its global id. */
    interface HasId {
        int id();
    }

    public static class School {
        public int school_id;
        public String name;
    }

    public static class Clase {
        public int clase_id;
        public String name;
        public int school_id;
    }

    public static class Settings {
        public int group_chat_push_sw;
        public int kid_chat_push_sw;
    }

    public static class Teacher {
        public int user_id;
        public String mobile;
        public String name;
        /** lowercase hex SHA-1 of the UTF-8 password, as the app sends it */
        public String password_sha1;
        public String token;
        public String avatar_url;
        /** 0 for an account of the old app whose data has not been moved across yet (users/welcome_to_chbb) */
        public int new_chbb_user;
        /** false until the teacher activates the account by SMS code and sets a password (password_sha1 null till then) */
        public boolean active = true;
        public int setting;
        public Settings settings;
        /** clase_id of every class the teacher works in */
        public List<Integer> classes = new ArrayList<Integer>();
    }

    /** A code the stub "sent" by SMS: printed to its log, kept until it is checked right. */
    public static class SmsCode {
        public String mobile;
        public String code;
        public long created_at;
    }

    public static class Parent {
        public int parent_id;
        public String name;
        public String mobile;
        public String role;
        public String avatar_url;
    }

    public static class Kid {
        public int kid_id;
        public String name;
        public int clase_id;
        public List<Integer> parents = new ArrayList<Integer>();
        public String nick;
        public String birth;
        public String ethnic;
        public String address;
        public String health;
        public String avatar_url;
        /** the family's chat group, or null */
        public Integer cgroup_id;
        /** false while the teacher has not yet accepted the kid a parent added to the class */
        public boolean confirmed = true;
    }

    /** A kid's weight (kg) or temperature (°C) on a day: measurable "weight" | "temperature", date yyyy-MM-dd. */
    public static class Measure {
        public int kid_id;
        public String measurable;
        public String value;
        public String date;
    }

    /** A day the kid stays home, date yyyy-MM-dd. */
    public static class Leave {
        public int leave_id;
        public int kid_id;
        public String date;
    }

    /** A kid's card on a clock-in machine, as the attendance service keeps it. */
    public static class Binding {
        public String serial_number;
        public String work_number;
        public int student_id;
        public String student_name;
        public String parent_phone;
        public String phone_mac;
    }

    /** An invitation SMS the teacher had sent to a parent's mobile for the class. */
    public static class Invitation {
        public int clase_id;
        public int teacher_id;
        public String mobile;
        public long created_at;
    }

    public static class Media {
        public int g_media_id;
        public String type;
        public String url;
        public String cover_url;
        /** comments on this photo or video */
        public List<Discussion> discussions = new ArrayList<Discussion>();
    }

    public static class Discussion {
        public int discussion_id;
        public int teacher_id;
        public int parent_id;
        public String text;
        public long created_at;
    }

    public static class Album implements HasId {
        public int g_album_id;
        public int clase_id;
        public int teacher_id;
        public String type;
        public String scope;
        public String title;
        public String text;
        public long created_at;
        public List<Media> media = new ArrayList<Media>();
        public List<Discussion> discussions = new ArrayList<Discussion>();

        public int id() {
            return g_album_id;
        }
    }

    /** A photo or video a teacher uploaded for an album that is not published yet. */
    public static class Upload {
        public int teacher_id;
        public int clase_id;
        public Media media;
    }

    /** A share link handed out for an album. */
    public static class Share {
        public String share_id;
        public int g_album_id;
        public int teacher_id;
        public String site;
    }

    public static class Notice implements HasId {
        public int g_message_id;
        public int clase_id;
        public int teacher_id;
        public String title;
        public String content;
        public String summary;
        public String image_url;
        public String url;
        public long created_at;
        /** parent_id of every parent who has read it */
        public List<Integer> read_by = new ArrayList<Integer>();
        public List<Discussion> discussions = new ArrayList<Discussion>();

        public int id() {
            return g_message_id;
        }
    }

    public static class Group {
        public int g_cgroup_id;
        public int clase_id;
        public String title;
        public String avatar;
        /** 1 for a teacher-to-parent conversation, 0 for a class group */
        public int p2p;
        public List<Integer> teacher_ids = new ArrayList<Integer>();
        public List<Integer> parent_ids = new ArrayList<Integer>();
        /** per teacher id, the newest chat id the teacher was served */
        public Map<Integer, Integer> read_marks = new HashMap<Integer, Integer>();
    }

    public static class Chat implements HasId {
        public int g_chat_id;
        public int g_cgroup_id;
        /** "teacher" or "parent" */
        public String sender_type;
        public int sender_id;
        public String text;
        public String image_url;
        public long created_at;

        public int id() {
            return g_chat_id;
        }
    }

    /** A kid's answer to a homework, with the teacher's comment once given. */
    public static class Solution {
        public int kid_id;
        public String content;
        public List<String> images = new ArrayList<String>();
        public long created_at;
        public boolean is_commented;
        /** whole stars, 0 to 5 */
        public int score;
        public String comment;
        public long comment_time;
    }

    public static class Homework implements HasId {
        public int homework_id;
        public int clase_id;
        public int teacher_id;
        public String title;
        public String content;
        public List<String> images = new ArrayList<String>();
        public long created_at;
        /** the teacher's comment on the whole class's work, null until written */
        public String total_comment;
        public long comment_time;
        public List<Solution> solutions = new ArrayList<Solution>();

        public int id() {
            return homework_id;
        }

        public synchronized Solution solution(int kidId) {
            for (Solution each : solutions) {
                if (each.kid_id == kidId) {
                    return each;
                }
            }
            return null;
        }
    }

    /** A word the teacher filters out of the parents' messages. */
    public static class FilterWord {
        public int filter_word_id;
        public int teacher_id;
        public String name;
    }

    /** An answer to a question, by one of the parenting experts. */
    public static class Reply {
        public int reply_id;
        public String name;
        public String avatar_url;
        public String text;
        public long created_at;
    }

    /** A teacher's parenting question (育儿问答) with its answers. */
    public static class Question implements HasId {
        public int qa_post_id;
        public int teacher_id;
        public String title;
        public String text;
        public long updated_at;
        public List<Reply> replies = new ArrayList<Reply>();

        public int id() {
            return qa_post_id;
        }
    }

    /** An article of a parenting-news issue: a page at url with a title image of image_w x image_h. */
    public static class Article {
        public String title;
        public String title_image_url;
        public int image_w;
        public int image_h;
        public String url;
        public String author;
        /** the page's text, served as HTML at url */
        public String content;
    }

    /** An issue of the parenting news (育儿资讯): the articles published together. */
    public static class Issue implements HasId {
        public int cp_issue_id;
        public long published_at;
        public List<Article> articles = new ArrayList<Article>();

        public int id() {
            return cp_issue_id;
        }
    }

    /** A lesson of an expert album: audio at audio_url or video at video_url, duration in seconds. */
    public static class Track {
        public int cp_media_track_id;
        public String title;
        public int duration;
        public String audio_url;
        public String video_url;
        public int play_times;
        public long updated_at;
    }

    /** An expert album (专家课堂), media_type "audio" or "video". */
    public static class ExpertAlbum implements HasId {
        public int cp_media_album_id;
        public String title;
        public String author;
        public String cover_url;
        public String media_type;
        public long updated_at;
        public List<Track> tracks = new ArrayList<Track>();

        public int id() {
            return cp_media_album_id;
        }
    }

    /**
     * A table of the bus map's cloud store (buses, route labels, bus positions): each record maps a field
     * (_id, _name, _location "lng,lat", _address, _createtime and the table's own fields) to its text.
     */
    public static class MapTable {
        public String tableid;
        public String name;
        public List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
    }

    /** Who may watch a camera: public_level "class" or "school", authority_id the class or school id. */
    public static class Authority {
        public String authority_id;
        public String public_level;
        public List<String> actions = new ArrayList<String>();
    }

    /** One change to a camera's settings, as its modify log lists it. */
    public static class CameraLog {
        /** camera_name, enable_audio, available, is_public, set_school or set_class */
        public String type;
        public String value;
        public int teacher_id;
        public long time;
    }

    /**
     * A camera of the CameraService, known by its device id: a QY camera, or one hanging on a teacher's
     * jbox. It is bound once a teacher registers it (POST cameras/): admin_id, owner and authorities are set.
     */
    public static class Camera {
        public String camera_id;
        public String camera_name;
        /** mobile of the teacher whose jbox the camera hangs on; null for a QY camera */
        public String jbox_mobile;
        /** the jbox's own name for it */
        public String description;
        /** user_id of the teacher who registered it; 0 while unbound */
        public int admin_id;
        /** "school" */
        public String owner_type;
        public int owner_id;
        public boolean enable_audio;
        public boolean is_public;
        public boolean available;
        /** "online" or "offline" */
        public String camera_state;
        public String RtmpUrl;
        public String thumbnail;
        public List<Authority> authorities = new ArrayList<Authority>();
        /** oldest first */
        public List<CameraLog> log = new ArrayList<CameraLog>();
    }

    /**
     * An iermu camera of the legacy list: registered by cameras/device for one class, or with class_id 0 (scope
     * "school") for the whole school. Its settings block and power commands go to the camera SDK, not here.
     */
    public static class IermuCamera {
        public int camera_id;
        public String device_id;
        public String desc;
        public String stream_id;
        public String url;
        public String thumbnail_url;
        public int school_id;
        public int class_id;
        /** "class" or "school" */
        public String scope;
        /** 1 on, 0 off */
        public int device_sw;
        /** 0 off, 1 on */
        public int audio_sw;
        /** whether the live stream is open to watchers */
        public boolean available;
        public boolean is_online;
        /** user_id of the teacher who registered it */
        public int admin_id;
    }

    /** The cloud keys cameras/pcs hands out, made up and in plain text; the reply encrypts each with the teacher's token. */
    public static class PcsKeys {
        public String token;
        public String app_id;
        public String api_key;
        public String secret_key;
        public String pcs_sk;
    }

    /** A teacher's live room (teacher_cameras). An ended room that isn't live reads "expired". */
    public static class LiveRoom {
        public String id;
        public String name;
        public String thumbnail;
        /** "ready", "online" or "offline" */
        public String status;
        public int teacher_id;
        public int school_id;
        public List<Integer> class_id = new ArrayList<Integer>();
        public long create_time;
        public long start_time;
        public long end_time;
        /** the secret part of its push address */
        public String stream_key;
    }

    /** A device's log-out (users/logout). */
    public static class Logout {
        public int teacher_id;
        public String identifier;
        public String device_id;
    }

    /** What the main screen posts to profile/app_stats on each start. */
    public static class AppStat {
        public int teacher_id;
        public String identifier;
        public String os;
        public String os_version;
        public String device_id;
        public String app_version;
    }

    /** The newest version of the app, as version/check answers; download_url is where its package is served. */
    public static class Version {
        public String _id;
        public String identifier;
        public String current_version;
        public String download_url;
        public String update_discription;
        public String updated_at;
        public String created_at;
        public boolean force_upgrade;

        /** The package file: the stub can't build or sign the app, so it is a few bytes naming the version. */
        public byte[] packageBytes() {
            return ("stub package " + identifier + " " + current_version + "\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    public List<School> schools = new ArrayList<School>();
    public List<Clase> classes = new ArrayList<Clase>();
    public List<Teacher> teachers = new ArrayList<Teacher>();
    public List<Parent> parents = new ArrayList<Parent>();
    public List<Kid> kids = new ArrayList<Kid>();
    public List<Album> albums = new ArrayList<Album>();
    public List<Notice> notices = new ArrayList<Notice>();
    /** g_message_id of every notice deleted on the server */
    public List<Integer> deleted_notices = new ArrayList<Integer>();
    public List<Group> groups = new ArrayList<Group>();
    public List<Chat> chats = new ArrayList<Chat>();
    public List<Camera> cameras = new ArrayList<Camera>();
    public List<IermuCamera> iermu_cameras = new ArrayList<IermuCamera>();
    public PcsKeys pcs;
    public List<LiveRoom> live_rooms = new ArrayList<LiveRoom>();
    public List<Share> shares = new ArrayList<Share>();
    public List<Upload> uploads = new ArrayList<Upload>();
    public List<MapTable> map_tables = new ArrayList<MapTable>();
    public List<FilterWord> filter_words = new ArrayList<FilterWord>();
    public List<Measure> measures = new ArrayList<Measure>();
    public List<Leave> leaves = new ArrayList<Leave>();
    public List<Binding> bindings = new ArrayList<Binding>();
    public List<Invitation> invitations = new ArrayList<Invitation>();
    /** the SMS codes issued and not used yet, oldest first */
    public List<SmsCode> sms_codes = new ArrayList<SmsCode>();
    public List<Question> questions = new ArrayList<Question>();
    public List<Issue> issues = new ArrayList<Issue>();
    public List<ExpertAlbum> expert_albums = new ArrayList<ExpertAlbum>();
    /** Uploaded files by the path they are served at, e.g. "/files/chat/4006.jpg". */
    public transient Map<String, byte[]> files = new HashMap<String, byte[]>();
    public List<Homework> homework = new ArrayList<Homework>();
    /** the note the parents' groups show about filter words (chat_groups/filter_chat_alert) */
    public String filter_alert;
    public Version version;
    /** what profile/app_stats was sent, oldest first */
    public List<AppStat> app_stats = new ArrayList<AppStat>();
    /** the log-outs, oldest first */
    public List<Logout> logouts = new ArrayList<Logout>();

    public static State load(File seed) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(seed), "UTF-8");
        try {
            return new Gson().fromJson(in, State.class);
        } finally {
            in.close();
        }
    }

    public synchronized void addAppStat(AppStat a) {
        app_stats.add(a);
    }

    /** Compares dotted version names number by number ("1.10" &gt; "1.9"); a missing or odd name counts as 0. */
    public static int compareVersions(String a, String b) {
        String[] x = a != null ? a.split("\\.") : new String[0];
        String[] y = b != null ? b.split("\\.") : new String[0];
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized Teacher teacher(int userId) {
        for (Teacher t : teachers) {
            if (t.user_id == userId) {
                return t;
            }
        }
        return null;
    }

    public synchronized Teacher teacherByMobile(String mobile) {
        for (Teacher t : teachers) {
            if (t.mobile.equals(mobile)) {
                return t;
            }
        }
        return null;
    }

    /** Issues a new 6-digit code for the mobile, as the SMS would carry it. */
    public synchronized SmsCode issueCode(String mobile) {
        SmsCode c = new SmsCode();
        c.mobile = mobile;
        c.code = String.format("%06d", new java.util.Random().nextInt(1000000));
        c.created_at = System.currentTimeMillis() / 1000L;
        sms_codes.add(c);
        return c;
    }

    /** The last code issued to the mobile, or null. */
    public synchronized SmsCode lastCode(String mobile) {
        for (int i = sms_codes.size() - 1; i >= 0; i--) {
            if (sms_codes.get(i).mobile.equals(mobile)) {
                return sms_codes.get(i);
            }
        }
        return null;
    }

    /** Whether the code is the last one issued to the mobile; a right code is used up with the others of that mobile. */
    public synchronized boolean useCode(String mobile, String code) {
        SmsCode last = lastCode(mobile);
        if (last == null || !last.code.equals(code)) {
            return false;
        }
        for (Iterator<SmsCode> it = sms_codes.iterator(); it.hasNext(); ) {
            if (it.next().mobile.equals(mobile)) {
                it.remove();
            }
        }
        return true;
    }

    /** Sets the teacher's password (sha1), which activates an account not yet active. */
    public synchronized void setPassword(Teacher t, String passwordSha1) {
        t.password_sha1 = passwordSha1;
        t.active = true;
    }

    /** The old account's data has been moved across: the teacher is no longer asked. */
    public synchronized void migrate(Teacher t) {
        t.new_chbb_user = 1;
    }

    public synchronized Parent parent(int parentId) {
        for (Parent p : parents) {
            if (p.parent_id == parentId) {
                return p;
            }
        }
        return null;
    }

    public synchronized Kid kid(int kidId) {
        for (Kid k : kids) {
            if (k.kid_id == kidId) {
                return k;
            }
        }
        return null;
    }

    /** The kids of the class, confirmed or not, by id. */
    public synchronized List<Kid> kidsOf(int claseId) {
        List<Kid> of = new ArrayList<Kid>();
        for (Kid k : kids) {
            if (k.clase_id == claseId) {
                of.add(k);
            }
        }
        return of;
    }

    /** A kid a parent has added to the class, waiting for the teacher, under the next kid id. */
    public synchronized Kid addUnconfirmedKid(int claseId, String name, List<Integer> parentIds) {
        Kid k = new Kid();
        k.kid_id = nextKidId();
        k.name = name;
        k.clase_id = claseId;
        k.parents.addAll(parentIds);
        k.confirmed = false;
        kids.add(k);
        return k;
    }

    public synchronized void removeKid(Kid kid) {
        kids.remove(kid);
    }

    /** The kid again in another class, under the next kid id. */
    public synchronized Kid copyKid(Kid kid, int claseId) {
        Kid k = new Gson().fromJson(new Gson().toJson(kid), Kid.class);
        k.kid_id = nextKidId();
        k.clase_id = claseId;
        kids.add(k);
        return k;
    }

    private int nextKidId() {
        int max = 0;
        for (Kid k : kids) {
            max = Math.max(max, k.kid_id);
        }
        return max + 1;
    }

    /** Stores the teacher's avatar, served at /files/avatar/&lt;user id&gt;_&lt;n&gt;.jpg, and returns that path. */
    public synchronized String setTeacherAvatar(Teacher t, byte[] image) {
        String path = "/files/avatar/" + t.user_id + "_" + (files.size() + 1) + ".jpg";
        files.put(path, image);
        t.avatar_url = path;
        return path;
    }

    /** Sets the push switches given (1 on, 0 off); a null one is kept. */
    public synchronized void setPushSwitches(Teacher t, Integer group, Integer kid) {
        if (group != null) {
            t.settings.group_chat_push_sw = group.intValue();
        }
        if (kid != null) {
            t.settings.kid_chat_push_sw = kid.intValue();
        }
    }

    public synchronized void addLogout(Logout l) {
        logouts.add(l);
    }

    /** Stores the kid's avatar, served at /files/kid/&lt;kid id&gt;_&lt;n&gt;.jpg, and returns that path. */
    public synchronized String setKidAvatar(Kid kid, byte[] image) {
        String path = "/files/kid/" + kid.kid_id + "_" + (files.size() + 1) + ".jpg";
        files.put(path, image);
        kid.avatar_url = path;
        return path;
    }

    /** Keeps one measurement of a kind per kid and day: a new one replaces that day's. */
    public synchronized Measure addMeasure(int kidId, String measurable, String value, String date) {
        for (Iterator<Measure> it = measures.iterator(); it.hasNext();) {
            Measure m = it.next();
            if (m.kid_id == kidId && m.measurable.equals(measurable) && m.date.equals(date)) {
                it.remove();
            }
        }
        Measure m = new Measure();
        m.kid_id = kidId;
        m.measurable = measurable;
        m.value = value;
        m.date = date;
        measures.add(m);
        return m;
    }

    /** The kid's measurements of the kind, by date. */
    public synchronized List<Measure> measures(int kidId, String measurable) {
        List<Measure> of = new ArrayList<Measure>();
        for (Measure m : measures) {
            if (m.kid_id == kidId && m.measurable.equals(measurable)) {
                of.add(m);
            }
        }
        Collections.sort(of, new Comparator<Measure>() {
            public int compare(Measure a, Measure b) {
                return a.date.compareTo(b.date);
            }
        });
        return of;
    }

    public synchronized List<Leave> leaves(int kidId) {
        List<Leave> of = new ArrayList<Leave>();
        for (Leave l : leaves) {
            if (l.kid_id == kidId) {
                of.add(l);
            }
        }
        return of;
    }

    /** A leave under the next id; null when the kid has one that day. */
    public synchronized Leave addLeave(int kidId, String date) {
        int max = 0;
        for (Leave l : leaves) {
            if (l.kid_id == kidId && l.date.equals(date)) {
                return null;
            }
            max = Math.max(max, l.leave_id);
        }
        Leave l = new Leave();
        l.leave_id = max + 1;
        l.kid_id = kidId;
        l.date = date;
        leaves.add(l);
        return l;
    }

    /** Removes the kid's leave; null when the kid has none with this id. */
    public synchronized Leave deleteLeave(int kidId, int leaveId) {
        for (Leave l : leaves) {
            if (l.kid_id == kidId && l.leave_id == leaveId) {
                leaves.remove(l);
                return l;
            }
        }
        return null;
    }

    /**
     * Binds the card to the kid on the machine, replacing the kid's card there; false when another
     * kid has that card on that machine.
     */
    public synchronized boolean bind(Binding binding) {
        for (Iterator<Binding> it = bindings.iterator(); it.hasNext();) {
            Binding b = it.next();
            if (b.serial_number.equals(binding.serial_number)) {
                if (b.work_number.equals(binding.work_number) && b.student_id != binding.student_id) {
                    return false;
                }
                if (b.student_id == binding.student_id) {
                    it.remove();
                }
            }
        }
        bindings.add(binding);
        return true;
    }

    public synchronized void invite(int claseId, int teacherId, List<String> mobiles) {
        for (String mobile : mobiles) {
            Invitation i = new Invitation();
            i.clase_id = claseId;
            i.teacher_id = teacherId;
            i.mobile = mobile;
            i.created_at = System.currentTimeMillis() / 1000L;
            invitations.add(i);
        }
    }

    public synchronized Clase clase(int claseId) {
        for (Clase c : classes) {
            if (c.clase_id == claseId) {
                return c;
            }
        }
        return null;
    }

    public synchronized School school(int schoolId) {
        for (School s : schools) {
            if (s.school_id == schoolId) {
                return s;
            }
        }
        return null;
    }

    public synchronized Group group(int groupId) {
        for (Group g : groups) {
            if (g.g_cgroup_id == groupId) {
                return g;
            }
        }
        return null;
    }

    public synchronized Camera camera(String cameraId) {
        for (Camera c : cameras) {
            if (c.camera_id.equals(cameraId)) {
                return c;
            }
        }
        return null;
    }

    /** The unbound cameras on the jboxes of the teacher with this mobile. */
    public synchronized List<Camera> unboundJboxCameras(String mobile) {
        List<Camera> of = new ArrayList<Camera>();
        for (Camera c : cameras) {
            if (mobile.equals(c.jbox_mobile) && c.admin_id == 0) {
                of.add(c);
            }
        }
        return of;
    }

    /** Binds a free camera to the teacher under the school; false when it is already bound. */
    public synchronized boolean bindCamera(Camera c, int teacherId, String name, int schoolId, List<Authority> authorities) {
        if (c.admin_id != 0) {
            return false;
        }
        c.admin_id = teacherId;
        c.camera_name = name;
        c.owner_type = "school";
        c.owner_id = schoolId;
        c.authorities = authorities;
        c.is_public = false;
        c.available = true;
        c.enable_audio = true;
        return true;
    }

    /** The camera's log, newest first, at most limit entries. */
    public synchronized List<CameraLog> cameraLog(Camera c, int limit) {
        List<CameraLog> out = new ArrayList<CameraLog>();
        for (int i = c.log.size() - 1; i >= 0 && out.size() < limit; i--) {
            out.add(c.log.get(i));
        }
        return out;
    }

    /** The registered cameras of the school: public ones, and those whose authorities name the school, the class or the user. */
    public synchronized List<Camera> schoolCameras(int schoolId, int claseId, int userId) {
        List<Camera> of = new ArrayList<Camera>();
        for (Camera c : cameras) {
            if (c.admin_id == 0 || !"school".equals(c.owner_type) || c.owner_id != schoolId) {
                continue;
            }
            boolean sees = c.is_public;
            for (Authority a : c.authorities) {
                sees |= "school".equals(a.public_level) && String.valueOf(schoolId).equals(a.authority_id)
                        || "class".equals(a.public_level) && String.valueOf(claseId).equals(a.authority_id)
                        || String.valueOf(userId).equals(a.authority_id);
            }
            if (sees) {
                of.add(c);
            }
        }
        return of;
    }

    /** Applies one modify_camera change (the value already checked) and logs it. */
    public synchronized void modifyCamera(Camera c, String type, String value, int teacherId, List<Authority> range) {
        if ("camera_name".equals(type)) {
            c.camera_name = value;
        } else if ("available".equals(type)) {
            c.available = Boolean.parseBoolean(value);
        } else if ("enable_audio".equals(type)) {
            c.enable_audio = Boolean.parseBoolean(value);
        } else if ("is_public".equals(type)) {
            c.is_public = Boolean.parseBoolean(value);
        } else {
            c.is_public = false;
            c.authorities = range;
        }
        CameraLog l = new CameraLog();
        l.type = type;
        l.value = value;
        l.teacher_id = teacherId;
        l.time = System.currentTimeMillis() / 1000L;
        c.log.add(l);
    }

    /** Deleting a camera frees it: another teacher may register it again. */
    public synchronized void unbindCamera(Camera c) {
        c.admin_id = 0;
        c.owner_type = null;
        c.owner_id = 0;
        c.authorities = new ArrayList<Authority>();
        c.is_public = false;
    }

    /** The iermu cameras of the class, and those of its school registered for the whole school. */
    public synchronized List<IermuCamera> iermuCameras(Clase k) {
        List<IermuCamera> of = new ArrayList<IermuCamera>();
        for (IermuCamera c : iermu_cameras) {
            if ("school".equals(c.scope) ? c.school_id == k.school_id : c.class_id == k.clase_id) {
                of.add(c);
            }
        }
        return of;
    }

    public synchronized IermuCamera iermuCamera(String deviceId) {
        for (IermuCamera c : iermu_cameras) {
            if (c.device_id.equals(deviceId)) {
                return c;
            }
        }
        return null;
    }

    public synchronized IermuCamera iermuCameraById(int cameraId) {
        for (IermuCamera c : iermu_cameras) {
            if (c.camera_id == cameraId) {
                return c;
            }
        }
        return null;
    }

    /** Registers a new iermu camera of the school under the next camera id; its stream is open and it is online. */
    public synchronized IermuCamera addIermuCamera(String deviceId, int schoolId, int adminId) {
        IermuCamera c = new IermuCamera();
        int max = 0;
        for (IermuCamera o : iermu_cameras) {
            max = Math.max(max, o.camera_id);
        }
        c.camera_id = max + 1;
        c.device_id = deviceId;
        c.url = "/live/" + deviceId + ".m3u8";
        c.school_id = schoolId;
        c.admin_id = adminId;
        c.available = true;
        c.is_online = true;
        iermu_cameras.add(c);
        return c;
    }

    public synchronized void removeIermuCamera(IermuCamera c) {
        iermu_cameras.remove(c);
    }

    /** The live rooms of these schools, newest first. */
    public synchronized List<LiveRoom> liveRooms(List<Integer> schoolIds) {
        List<LiveRoom> of = new ArrayList<LiveRoom>();
        for (LiveRoom l : live_rooms) {
            if (schoolIds.contains(l.school_id)) {
                of.add(l);
            }
        }
        Collections.sort(of, new Comparator<LiveRoom>() {
            public int compare(LiveRoom a, LiveRoom b) {
                return Long.compare(b.create_time, a.create_time);
            }
        });
        return of;
    }

    public synchronized LiveRoom liveRoom(String id) {
        for (LiveRoom l : live_rooms) {
            if (l.id.equals(id)) {
                return l;
            }
        }
        return null;
    }

    /** Opens a room under the next id ("tl-N"), ready for its teacher to push. */
    public synchronized LiveRoom addLiveRoom(int teacherId, String name, int schoolId, List<Integer> classIds, long start, long end) {
        int max = 0;
        for (LiveRoom o : live_rooms) {
            max = Math.max(max, Integer.parseInt(o.id.substring(3)));
        }
        LiveRoom l = new LiveRoom();
        l.id = "tl-" + (max + 1);
        l.name = name;
        l.status = "ready";
        l.teacher_id = teacherId;
        l.school_id = schoolId;
        l.class_id = classIds;
        l.create_time = System.currentTimeMillis() / 1000L;
        l.start_time = start;
        l.end_time = end;
        l.stream_key = Long.toHexString(Double.doubleToLongBits(Math.random()));
        live_rooms.add(l);
        return l;
    }

    public synchronized void removeLiveRoom(LiveRoom l) {
        live_rooms.remove(l);
    }

    /** Albums of the class: newer than album_new, else a page older than album_old, else the newest page. */
    public synchronized List<Album> albums(int claseId, Integer newer, Integer older, int page) {
        List<Album> of = new ArrayList<Album>();
        for (Album a : albums) {
            if (a.clase_id == claseId) {
                of.add(a);
            }
        }
        return pick(of, newer, older, page);
    }

    /** Notices of the classes, paged as albums are. */
    public synchronized List<Notice> notices(List<Integer> claseIds, Integer newer, Integer older, int page) {
        List<Notice> of = new ArrayList<Notice>();
        for (Notice n : notices) {
            if (claseIds.contains(n.clase_id)) {
                of.add(n);
            }
        }
        return pick(of, newer, older, page);
    }

    public synchronized Notice notice(int messageId) {
        for (Notice n : notices) {
            if (n.g_message_id == messageId) {
                return n;
            }
        }
        return null;
    }

    /** Removes the notice and remembers its id as deleted. */
    public synchronized void deleteNotice(Notice n) {
        notices.remove(n);
        deleted_notices.add(n.g_message_id);
    }

    /** Those of the ids whose notices were deleted. */
    public synchronized List<Integer> deletedNotices(List<Integer> ids) {
        List<Integer> out = new ArrayList<Integer>();
        for (Integer id : ids) {
            if (deleted_notices.contains(id)) {
                out.add(id);
            }
        }
        return out;
    }

    /** Stores a teacher's notice under the next message id (ids of deleted notices are not reused). */
    public synchronized Notice addNotice(int claseId, int teacherId, String title, String content, String imageUrl) {
        int max = 0;
        for (Notice o : notices) {
            max = Math.max(max, o.g_message_id);
        }
        for (Integer id : deleted_notices) {
            max = Math.max(max, id.intValue());
        }
        Notice n = new Notice();
        n.g_message_id = max + 1;
        n.clase_id = claseId;
        n.teacher_id = teacherId;
        n.title = title;
        n.content = content;
        n.image_url = imageUrl;
        n.url = "/files/notice/" + n.g_message_id + ".html";
        n.created_at = System.currentTimeMillis() / 1000L;
        notices.add(n);
        return n;
    }

    /** Stores an attachment of a notice at the next /files/attachment/&lt;n&gt;.&lt;ext&gt; path, which it returns. */
    public synchronized String addNoticeAttachment(String ext, byte[] bytes) {
        int n = 1;
        while (files.containsKey("/files/attachment/" + n + "." + ext)) {
            n++;
        }
        String path = "/files/attachment/" + n + "." + ext;
        files.put(path, bytes);
        return path;
    }

    /** The parents of the class's kids, each once, in kid order. */
    public synchronized List<Parent> parentsOf(int claseId) {
        List<Parent> of = new ArrayList<Parent>();
        for (Kid k : kids) {
            if (k.clase_id != claseId) {
                continue;
            }
            for (Integer id : k.parents) {
                Parent p = parent(id.intValue());
                if (p != null && !of.contains(p)) {
                    of.add(p);
                }
            }
        }
        return of;
    }

    /** The groups of these classes the teacher belongs to. */
    public synchronized List<Group> groupsOf(int teacherId, List<Integer> claseIds) {
        List<Group> of = new ArrayList<Group>();
        for (Group g : groups) {
            if (g.teacher_ids.contains(teacherId) && claseIds.contains(g.clase_id)) {
                of.add(g);
            }
        }
        return of;
    }

    /** Chats of the group, oldest first: newer than new, else a page older than old, else the latest page. */
    public synchronized List<Chat> chats(int groupId, Integer newer, Integer older, int page) {
        List<Chat> of = new ArrayList<Chat>();
        for (Chat c : chats) {
            if (c.g_cgroup_id == groupId) {
                of.add(c);
            }
        }
        List<Chat> picked = pick(of, newer, older, page);
        Collections.reverse(picked);
        return picked;
    }

    /** The newest chat of the group the teacher was served, 0 before any. */
    public synchronized int readMark(Group g, int teacherId) {
        Integer mark = g.read_marks.get(teacherId);
        return mark != null ? mark.intValue() : 0;
    }

    public synchronized void markRead(Group g, int teacherId, int chatId) {
        if (chatId > readMark(g, teacherId)) {
            g.read_marks.put(teacherId, chatId);
        }
    }

    /** Messages in the group after the given chat id that someone other than the teacher sent. */
    public synchronized int unread(int groupId, int afterChatId, int teacherId) {
        int n = 0;
        for (Chat c : chats) {
            if (c.g_cgroup_id == groupId && c.g_chat_id > afterChatId
                    && !("teacher".equals(c.sender_type) && c.sender_id == teacherId)) {
                n++;
            }
        }
        return n;
    }

    /** Stores a teacher's text message under the next chat id. */
    public synchronized Chat addChat(int groupId, int teacherId, String text) {
        return addChat(groupId, teacherId, text, null);
    }

    /** Stores a teacher's message, its picture (when given) served at /files/chat/&lt;chat id&gt;.jpg. */
    public synchronized Chat addChat(int groupId, int teacherId, String text, byte[] image) {
        Chat c = new Chat();
        int max = 0;
        for (Chat o : chats) {
            max = Math.max(max, o.g_chat_id);
        }
        c.g_chat_id = max + 1;
        c.g_cgroup_id = groupId;
        c.sender_type = "teacher";
        c.sender_id = teacherId;
        c.text = text;
        c.created_at = System.currentTimeMillis() / 1000L;
        if (image != null) {
            c.image_url = "/files/chat/" + c.g_chat_id + ".jpg";
            files.put(c.image_url, image);
        }
        chats.add(c);
        return c;
    }

    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** The teacher's filter words, newest first. */
    public synchronized List<FilterWord> filterWords(int teacherId) {
        List<FilterWord> of = new ArrayList<FilterWord>();
        for (FilterWord w : filter_words) {
            if (w.teacher_id == teacherId) {
                of.add(0, w);
            }
        }
        return of;
    }

    /** Adds the word under the next id; null when the teacher has it already. */
    public synchronized FilterWord addFilterWord(int teacherId, String name) {
        int max = 0;
        for (FilterWord w : filter_words) {
            if (w.teacher_id == teacherId && w.name.equals(name)) {
                return null;
            }
            max = Math.max(max, w.filter_word_id);
        }
        FilterWord w = new FilterWord();
        w.filter_word_id = max + 1;
        w.teacher_id = teacherId;
        w.name = name;
        filter_words.add(w);
        return w;
    }

    /** Deletes the teacher's word; false when the teacher has none with this id. */
    public synchronized boolean deleteFilterWord(int teacherId, int filterWordId) {
        for (FilterWord w : filter_words) {
            if (w.teacher_id == teacherId && w.filter_word_id == filterWordId) {
                filter_words.remove(w);
                return true;
            }
        }
        return false;
    }

    /** Questions newest first, a page older than lastId (none or 0: the newest page); only the teacher's when teacherId is given. */
    public synchronized List<Question> questions(Integer teacherId, Integer lastId, int page) {
        List<Question> of = new ArrayList<Question>();
        for (Question q : questions) {
            if (teacherId == null || q.teacher_id == teacherId.intValue()) {
                of.add(q);
            }
        }
        return pick(of, null, positive(lastId), page);
    }

    /** Page p (from 0) of the questions whose title or text holds the word, newest first. */
    public synchronized List<Question> searchQuestions(String word, int p, int page) {
        List<Question> found = new ArrayList<Question>();
        for (Question q : pick(questions, null, null, Integer.MAX_VALUE)) {
            if (q.title.contains(word) || (q.text != null && q.text.contains(word))) {
                found.add(q);
            }
        }
        int from = Math.min(p * page, found.size());
        return new ArrayList<Question>(found.subList(from, Math.min(from + page, found.size())));
    }

    public synchronized Question question(int qaPostId) {
        for (Question q : questions) {
            if (q.qa_post_id == qaPostId) {
                return q;
            }
        }
        return null;
    }

    /** Stores the teacher's question under the next id. */
    public synchronized Question addQuestion(int teacherId, String title, String text) {
        int max = 0;
        for (Question q : questions) {
            max = Math.max(max, q.qa_post_id);
        }
        Question q = new Question();
        q.qa_post_id = max + 1;
        q.teacher_id = teacherId;
        q.title = title;
        q.text = text;
        q.updated_at = System.currentTimeMillis() / 1000L;
        questions.add(q);
        return q;
    }

    /** Issues newest first, a page older than lastId (none or 0: the newest page). */
    public synchronized List<Issue> issues(Integer lastId, int page) {
        return pick(issues, null, positive(lastId), page);
    }

    /** Expert albums of the type ("all" or none: every type) newest first, a page older than lastId. */
    public synchronized List<ExpertAlbum> expertAlbums(String mediaType, Integer lastId, int page) {
        List<ExpertAlbum> of = new ArrayList<ExpertAlbum>();
        for (ExpertAlbum a : expert_albums) {
            if (mediaType == null || "all".equals(mediaType) || mediaType.equals(a.media_type)) {
                of.add(a);
            }
        }
        return pick(of, null, positive(lastId), page);
    }

    /** The article whose page is at this path, or null. */
    public synchronized Article articleAt(String path) {
        for (Issue i : issues) {
            for (Article a : i.articles) {
                if (path.equals(a.url)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** The lesson whose audio or video is at this path, or null. */
    public synchronized Track trackAt(String path) {
        for (ExpertAlbum a : expert_albums) {
            for (Track t : a.tracks) {
                if (path.equals(t.audio_url) || path.equals(t.video_url)) {
                    return t;
                }
            }
        }
        return null;
    }

    private static Integer positive(Integer id) {
        return id != null && id.intValue() > 0 ? id : null;
    }

    public synchronized MapTable mapTable(String tableid) {
        for (MapTable t : map_tables) {
            if (t.tableid.equals(tableid)) {
                return t;
            }
        }
        return null;
    }

    /** Copies of the table's records, in store order, whose fields equal every value of the filter. */
    public synchronized List<Map<String, String>> mapRecords(MapTable table, Map<String, String> filter) {
        List<Map<String, String>> of = new ArrayList<Map<String, String>>();
        for (Map<String, String> record : table.datas) {
            boolean match = true;
            for (Map.Entry<String, String> e : filter.entrySet()) {
                if (!e.getValue().equals(record.get(e.getKey()))) {
                    match = false;
                }
            }
            if (match) {
                of.add(new LinkedHashMap<String, String>(record));
            }
        }
        return of;
    }

    /** Stores the record under the next _id, stamped with _createtime, and returns that id. */
    public synchronized String addMapRecord(MapTable table, Map<String, String> record, String now) {
        int max = 0;
        for (Map<String, String> r : table.datas) {
            max = Math.max(max, Integer.parseInt(r.get("_id")));
        }
        Map<String, String> stored = new LinkedHashMap<String, String>(record);
        stored.put("_id", String.valueOf(max + 1));
        stored.put("_createtime", now);
        table.datas.add(stored);
        return stored.get("_id");
    }

    /** Removes the records with these ids; returns how many there were. */
    public synchronized int deleteMapRecords(MapTable table, List<String> ids) {
        int n = 0;
        for (Iterator<Map<String, String>> it = table.datas.iterator(); it.hasNext();) {
            if (ids.contains(it.next().get("_id"))) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    public synchronized Album album(int albumId) {
        for (Album a : albums) {
            if (a.g_album_id == albumId) {
                return a;
            }
        }
        return null;
    }

    /** The album's discussions and those on its photos and videos. */
    public synchronized int totalDiscussions(Album a) {
        int n = a.discussions.size();
        for (Media m : a.media) {
            n += m.discussions.size();
        }
        return n;
    }

    /** A page of discussions, newest first, below old when given. */
    public synchronized List<Discussion> discussions(List<Discussion> of, Integer old, int page) {
        List<Discussion> sorted = new ArrayList<Discussion>(of);
        Collections.sort(sorted, new Comparator<Discussion>() {
            public int compare(Discussion a, Discussion b) {
                return b.discussion_id - a.discussion_id;
            }
        });
        List<Discussion> out = new ArrayList<Discussion>();
        for (Discussion d : sorted) {
            if (out.size() < page && (old == null || d.discussion_id < old.intValue())) {
                out.add(d);
            }
        }
        return out;
    }

    /** Stores a teacher's comment under the next discussion id (ids are shared by albums, media and notices). */
    public synchronized Discussion addDiscussion(List<Discussion> to, int teacherId, String text) {
        int max = 0;
        for (Album a : albums) {
            for (Discussion d : a.discussions) {
                max = Math.max(max, d.discussion_id);
            }
            for (Media m : a.media) {
                for (Discussion d : m.discussions) {
                    max = Math.max(max, d.discussion_id);
                }
            }
        }
        for (Notice n : notices) {
            for (Discussion d : n.discussions) {
                max = Math.max(max, d.discussion_id);
            }
        }
        Discussion d = new Discussion();
        d.discussion_id = max + 1;
        d.teacher_id = teacherId;
        d.text = text;
        d.created_at = System.currentTimeMillis() / 1000L;
        to.add(d);
        return d;
    }

    public synchronized void deleteAlbum(Album a) {
        albums.remove(a);
    }

    /** Removes the media; an album left with none goes too. */
    public synchronized void deleteMedia(Album a, Media m) {
        a.media.remove(m);
        if (a.media.isEmpty()) {
            albums.remove(a);
        }
    }

    public synchronized Share addShare(int albumId, int teacherId, String site) {
        Share s = new Share();
        s.share_id = "s" + albumId + "-" + (shares.size() + 1);
        s.g_album_id = albumId;
        s.teacher_id = teacherId;
        s.site = site;
        shares.add(s);
        return s;
    }

    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /**
     * Stores an uploaded file as the teacher's next media (ids are shared by every album's media); a photo is its
     * own cover, a video has none.
     */
    public synchronized Media addUpload(int teacherId, int claseId, String type, String ext, byte[] bytes) {
        int max = 0;
        for (Album a : albums) {
            for (Media m : a.media) {
                max = Math.max(max, m.g_media_id);
            }
        }
        for (Upload u : uploads) {
            max = Math.max(max, u.media.g_media_id);
        }
        Media m = new Media();
        m.g_media_id = max + 1;
        m.type = type;
        m.url = "/files/album/upload/" + m.g_media_id + "." + ext;
        m.cover_url = "photo".equals(type) ? m.url : null;
        files.put(m.url, bytes);
        Upload u = new Upload();
        u.teacher_id = teacherId;
        u.clase_id = claseId;
        u.media = m;
        uploads.add(u);
        return m;
    }

    /**
     * Publishes the teacher's uploads for the class with these media ids, in that order, as a new album under the
     * next album id; null when an id is not such an upload.
     */
    public synchronized Album publish(int teacherId, int claseId, String type, String scope, String title,
            String text, List<Integer> mediaIds) {
        List<Upload> picked = new ArrayList<Upload>();
        for (Integer id : mediaIds) {
            Upload found = null;
            for (Upload u : uploads) {
                if (u.teacher_id == teacherId && u.clase_id == claseId && u.media.g_media_id == id.intValue()) {
                    found = u;
                }
            }
            if (found == null || picked.contains(found)) {
                return null;
            }
            picked.add(found);
        }
        int max = 0;
        for (Album a : albums) {
            max = Math.max(max, a.g_album_id);
        }
        Album a = new Album();
        a.g_album_id = max + 1;
        a.clase_id = claseId;
        a.teacher_id = teacherId;
        a.type = type;
        a.scope = scope;
        a.title = title;
        a.text = text;
        a.created_at = System.currentTimeMillis() / 1000L;
        for (Upload u : picked) {
            a.media.add(u.media);
        }
        uploads.removeAll(picked);
        albums.add(a);
        return a;
    }

    public synchronized Homework homework(int homeworkId) {
        for (Homework h : homework) {
            if (h.homework_id == homeworkId) {
                return h;
            }
        }
        return null;
    }

    /**
     * Homework of the class, newest first: a page older than the given id, and only those set on the day that
     * starts at dayStart (epoch seconds) when it is given.
     */
    public synchronized List<Homework> homeworkOf(int claseId, Long dayStart, Integer older, int page) {
        List<Homework> of = new ArrayList<Homework>();
        for (Homework h : homework) {
            if (h.clase_id == claseId && (dayStart == null
                    || (h.created_at >= dayStart.longValue() && h.created_at < dayStart.longValue() + 86400L))) {
                of.add(h);
            }
        }
        return pick(of, null, older, page);
    }

    /** Stores a new homework under the next id, set now. */
    public synchronized Homework addHomework(int claseId, int teacherId, String title, String content, List<String> images) {
        Homework h = new Homework();
        int max = 0;
        for (Homework o : homework) {
            max = Math.max(max, o.homework_id);
        }
        h.homework_id = max + 1;
        h.clase_id = claseId;
        h.teacher_id = teacherId;
        h.title = title;
        h.content = content;
        h.images.addAll(images);
        h.created_at = System.currentTimeMillis() / 1000L;
        homework.add(h);
        return h;
    }

    public synchronized boolean deleteHomework(int homeworkId) {
        return homework.remove(homework(homeworkId));
    }

    /** Keeps the bytes under /files/homework/&lt;n&gt;-&lt;name&gt;; returns that path. */
    public synchronized String addFile(String name, byte[] bytes) {
        String path = "/files/homework/" + (files.size() + 1) + "-" + name;
        files.put(path, bytes);
        return path;
    }

    /**
     * Newest first. With newer: every item above it. Otherwise at most page items, below older when given.
     */
    private static <T extends HasId> List<T> pick(List<T> items, Integer newer, Integer older, int page) {
        List<T> sorted = new ArrayList<T>(items);
        Collections.sort(sorted, new Comparator<T>() {
            public int compare(T a, T b) {
                return b.id() - a.id();
            }
        });
        List<T> out = new ArrayList<T>();
        for (T t : sorted) {
            if (newer != null) {
                if (t.id() > newer.intValue()) {
                    out.add(t);
                }
            } else if (older == null || t.id() < older.intValue()) {
                if (out.size() == page) {
                    break;
                }
                out.add(t);
            }
        }
        return out;
    }
}
