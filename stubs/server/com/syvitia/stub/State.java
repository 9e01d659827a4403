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
import java.util.List;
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

    public List<School> schools = new ArrayList<School>();
    public List<Clase> classes = new ArrayList<Clase>();
    public List<Teacher> teachers = new ArrayList<Teacher>();
    public List<Parent> parents = new ArrayList<Parent>();
    public List<Kid> kids = new ArrayList<Kid>();
    public List<Album> albums = new ArrayList<Album>();
    public List<Notice> notices = new ArrayList<Notice>();
    public List<Group> groups = new ArrayList<Group>();
    public List<Chat> chats = new ArrayList<Chat>();
    public List<FilterWord> filter_words = new ArrayList<FilterWord>();
    public List<Question> questions = new ArrayList<Question>();
    public List<Issue> issues = new ArrayList<Issue>();
    public List<ExpertAlbum> expert_albums = new ArrayList<ExpertAlbum>();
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
