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
import java.util.List;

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

    /** An uploaded file: the path it is served under and its bytes. */
    public static class StoredFile {
        public String path;
        public transient byte[] bytes;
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
    public List<Homework> homework = new ArrayList<Homework>();
    public List<StoredFile> files = new ArrayList<StoredFile>();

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
        chats.add(c);
        return c;
    }

    public synchronized Kid kid(int kidId) {
        for (Kid k : kids) {
            if (k.kid_id == kidId) {
                return k;
            }
        }
        return null;
    }

    /** The kids of the class, in seed order. */
    public synchronized List<Kid> kidsOf(int claseId) {
        List<Kid> of = new ArrayList<Kid>();
        for (Kid k : kids) {
            if (k.clase_id == claseId) {
                of.add(k);
            }
        }
        return of;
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

    /** Keeps the bytes under /files/homework/&lt;n&gt;-&lt;name&gt;. */
    public synchronized StoredFile addFile(String name, byte[] bytes) {
        StoredFile f = new StoredFile();
        f.path = "/files/homework/" + (files.size() + 1) + "-" + name;
        f.bytes = bytes;
        files.add(f);
        return f;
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
