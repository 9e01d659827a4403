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
import java.util.List;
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
        public int new_chbb_user;
        public int setting;
        public Settings settings;
        /** clase_id of every class the teacher works in */
        public List<Integer> classes = new ArrayList<Integer>();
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

    /** A word the teacher filters out of the parents' messages. */
    public static class FilterWord {
        public int filter_word_id;
        public int teacher_id;
        public String name;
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

    public List<School> schools = new ArrayList<School>();
    public List<Clase> classes = new ArrayList<Clase>();
    public List<Teacher> teachers = new ArrayList<Teacher>();
    public List<Parent> parents = new ArrayList<Parent>();
    public List<Kid> kids = new ArrayList<Kid>();
    public List<Album> albums = new ArrayList<Album>();
    public List<Notice> notices = new ArrayList<Notice>();
    public List<Group> groups = new ArrayList<Group>();
    public List<Chat> chats = new ArrayList<Chat>();
    public List<MapTable> map_tables = new ArrayList<MapTable>();
    public List<FilterWord> filter_words = new ArrayList<FilterWord>();
    public List<Measure> measures = new ArrayList<Measure>();
    public List<Leave> leaves = new ArrayList<Leave>();
    public List<Binding> bindings = new ArrayList<Binding>();
    public List<Invitation> invitations = new ArrayList<Invitation>();
    /** Uploaded files by the path they are served at, e.g. "/files/chat/4006.jpg". */
    public transient Map<String, byte[]> files = new HashMap<String, byte[]>();

    public static State load(File seed) throws IOException {
        Reader in = new InputStreamReader(new FileInputStream(seed), "UTF-8");
        try {
            return new Gson().fromJson(in, State.class);
        } finally {
            in.close();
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
