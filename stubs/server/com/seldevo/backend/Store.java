package com.seldevo.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app backend's database: the in-memory records behind Backend's routes
 * (accounts, tokens, SMS codes, videos, themes, comments, follows, likes, messages, the video
 * library, banners and the uploaded files), and the loading of seed.json.
 */
class Store {
    static class User {
        int id;
        String mobile = "", password = "", userName = "", nickname = "", headImg = "", openid;
        int type = -1;
    }

    static class Video {
        int id, userId, direction = 1;
        String title = "", key = "", location = "", time;
        Integer sourceId;
        List<Integer> subjectIds = new ArrayList<>(), atIds = new ArrayList<>();
        Set<Integer> likes = new HashSet<>();
    }

    static class Subject {
        int id;
        String name;
    }

    /** A video filed under a theme; its id is the subject_video_id cursor. */
    static class SubjectVideo {
        int id, subjectId, videoId;
    }

    static class Comment {
        int id, videoId, userId;
        Integer parentId;
        String text, time;
    }

    static class Follow {
        int id, userId, targetId;
    }

    static class Message {
        int id, toUserId, fromUserId, videoId;
        String type, comment = "", time;
    }

    static class Resource {
        int id, userId, direction = 1, isProduction;
        String key = "", time;
    }

    static class Banner {
        int id;
        String title, image, url;
    }

    /** A key issued with an upload token; data is null until the upload arrives. */
    static class Upload {
        String key, kind;
        int userId;
        byte[] data;
    }

    final List<User> users = new ArrayList<>();
    final List<Video> videos = new ArrayList<>();
    final List<Subject> subjects = new ArrayList<>();
    final List<SubjectVideo> subjectVideos = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<Resource> resources = new ArrayList<>();
    final List<Banner> banners = new ArrayList<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Upload> uploads = new LinkedHashMap<>();
    private int nextId = 1;

    int newId() {
        return nextId++;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    Video video(int id) {
        for (Video v : videos) if (v.id == id) return v;
        return null;
    }

    Subject subject(int id) {
        for (Subject s : subjects) if (s.id == id) return s;
        return null;
    }

    Comment comment(int id) {
        for (Comment c : comments) if (c.id == id) return c;
        return null;
    }

    Follow follow(int userId, int targetId) {
        for (Follow f : follows) if (f.userId == userId && f.targetId == targetId) return f;
        return null;
    }

    User addUser(String mobile, String password, String nickname) {
        User u = new User();
        u.id = newId();
        u.mobile = mobile;
        u.userName = mobile;
        u.password = password;
        u.nickname = nickname;
        users.add(u);
        return u;
    }

    Subject addSubject(String name) {
        Subject s = new Subject();
        s.id = newId();
        s.name = name;
        subjects.add(s);
        return s;
    }

    void fileUnder(Video v, int subjectId) {
        SubjectVideo sv = new SubjectVideo();
        sv.id = newId();
        sv.subjectId = subjectId;
        sv.videoId = v.id;
        subjectVideos.add(sv);
        v.subjectIds.add(subjectId);
    }

    Follow addFollow(int userId, int targetId) {
        Follow f = new Follow();
        f.id = newId();
        f.userId = userId;
        f.targetId = targetId;
        follows.add(f);
        return f;
    }

    void addMessage(String type, int toUserId, int fromUserId, int videoId, String comment) {
        if (toUserId == fromUserId) return;
        Message m = new Message();
        m.id = newId();
        m.type = type;
        m.toUserId = toUserId;
        m.fromUserId = fromUserId;
        m.videoId = videoId;
        m.comment = comment;
        m.time = now();
        messages.add(m);
    }

    /** Loads seed.json (beside this class): users, themes, videos, follows, banners, library. */
    void seed() throws Exception {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = new Gson().fromJson(r, JsonObject.class);
            List<Integer> userIds = new ArrayList<>(), subjectIds = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("users")) {
                JsonObject o = e.getAsJsonObject();
                userIds.add(addUser(o.get("mobile").getAsString(), o.get("password").getAsString(),
                        o.get("nickname").getAsString()).id);
            }
            for (JsonElement e : seed.getAsJsonArray("subjects")) subjectIds.add(addSubject(e.getAsString()).id);
            for (JsonElement e : seed.getAsJsonArray("videos")) {
                JsonObject o = e.getAsJsonObject();
                Video v = new Video();
                v.id = newId();
                v.userId = userIds.get(o.get("user").getAsInt() - 1);
                v.title = o.get("title").getAsString();
                v.direction = o.get("direction").getAsInt();
                v.location = o.get("location").getAsString();
                v.time = o.get("create_time").getAsString();
                v.key = "seed" + v.id + ".mp4";
                videos.add(v);
                for (JsonElement s : o.getAsJsonArray("subjects")) fileUnder(v, subjectIds.get(s.getAsInt() - 1));
                for (JsonElement a : o.getAsJsonArray("at")) v.atIds.add(userIds.get(a.getAsInt() - 1));
            }
            for (JsonElement e : seed.getAsJsonArray("follows")) {
                JsonArray pair = e.getAsJsonArray();
                addFollow(userIds.get(pair.get(0).getAsInt() - 1), userIds.get(pair.get(1).getAsInt() - 1));
            }
            for (JsonElement e : seed.getAsJsonArray("banners")) {
                Banner b = new Gson().fromJson(e, Banner.class);
                b.id = newId();
                banners.add(b);
            }
            for (JsonElement e : seed.getAsJsonArray("resources")) {
                JsonObject o = e.getAsJsonObject();
                Resource res = new Resource();
                res.id = newId();
                res.userId = userIds.get(o.get("user").getAsInt() - 1);
                res.isProduction = o.get("is_production").getAsInt();
                res.time = o.get("create_time").getAsString();
                resources.add(res);
            }
        }
    }
}
