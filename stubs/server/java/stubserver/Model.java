/*
 * Part of stubs/server, the working replacement of the app's REST backend. Model: the in-memory
 * state (accounts, devices, friends, privacy, moments, media files, apply messages, push messages)
 * and the JSON views the app reads (entity/Author, entity/net/NetPushMoment, entity/media/*, ...).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Model {
    static final int ROLE_SUPER_MANAGER = 200, ROLE_MEMBER = 109;
    static final int MEDIA_PHOTO = 0, MEDIA_VIDEO = 1, MEDIA_AUDIO = 2;

    static final class User {
        int id, accId, clientId, qcloudAccount;
        String username, password, nickname, avatarKey, email, mobile, clientSecret, qcloudToken;
        String sn, model, baiduUserId, baiduChannelId, baiduPkg;
        boolean device, secure;
        long created;
        JsonObject ability, voip;
        /** Every Baidu user id bound through POST /baidu/push, oldest first. */
        final List<String> baiduUserIds = new ArrayList<>();
        /** A frame's settings as its remote-assist replies show them (PushServer), null until first asked. */
        JsonObject remote;

        int type() {
            return device ? 4 : mobile != null ? 1 : 2;
        }
    }

    static final class FileObj {
        byte[] data;
        String mime;
        int width, height;
        double duration;
    }

    static final class Media {
        int id, type;
        String key, snapshotKey;
    }

    static final class Review {
        int id;
        User user;
        String body, audioKey;
        long created;
    }

    static final class Moment {
        int id;
        long created;
        User author;
        String desc;
        boolean secure;
        final List<Media> media = new ArrayList<>();
        final List<User> devices = new ArrayList<>();
        final List<Review> reviews = new ArrayList<>();
        final List<User> likes = new ArrayList<>();
    }

    /** A pending friend request (kind 0, to = user) or bind request (kind 1, to = device). */
    static final class Apply {
        int id, kind;
        User from, to;
        long created;
    }

    static final class Privacy {
        String alias;
        int sight = 1, inSight = 1;
    }

    private int seq = 1000;
    /** How many of the next uploads to refuse (StubServer.refuseUploads). */
    int refuseUploads;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<User, Set<User>> friends = new HashMap<>();
    final Map<User, LinkedHashMap<User, Integer>> members = new HashMap<>();
    final Map<String, Privacy> privacy = new HashMap<>();
    final Map<String, User> accessTokens = new HashMap<>();
    final Map<String, User> upTokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, FileObj> files = new HashMap<>();
    final List<Moment> moments = new ArrayList<>();
    final List<Apply> applies = new ArrayList<>();
    final Map<String, List<String>> pushes = new HashMap<>();
    final Set<String> confirmedPushes = new HashSet<>();
    final List<JsonObject> funnies = new ArrayList<>();

    int nextId() {
        return ++seq;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    User newUser(String username, boolean device) {
        User u = new User();
        u.id = nextId();
        u.accId = u.id;
        u.username = username;
        u.device = device;
        u.created = now();
        u.qcloudAccount = 100000 + u.id;
        u.qcloudToken = Long.toHexString(Double.doubleToLongBits(Math.random()));
        users.put(username, u);
        return u;
    }

    /** A user by user name, mobile number or e-mail address. */
    User find(String name) {
        if (name == null) return null;
        User u = users.get(name);
        if (u != null) return u;
        for (User x : users.values()) {
            if (name.equals(x.mobile) || name.equalsIgnoreCase(x.email != null ? x.email : "")) return x;
        }
        return null;
    }

    boolean isFriend(User a, User b) {
        return friends.getOrDefault(a, Set.of()).contains(b);
    }

    void befriend(User a, User b) {
        friends.computeIfAbsent(a, k -> new HashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new HashSet<>()).add(a);
    }

    void unfriend(User a, User b) {
        friends.getOrDefault(a, new HashSet<>()).remove(b);
        friends.getOrDefault(b, new HashSet<>()).remove(a);
    }

    List<User> friendsOf(User u) {
        List<User> list = new ArrayList<>(friends.getOrDefault(u, Set.of()));
        list.sort((x, y) -> x.id - y.id);
        return list;
    }

    LinkedHashMap<User, Integer> membersOf(User device) {
        return members.computeIfAbsent(device, k -> new LinkedHashMap<>());
    }

    Integer role(User device, User u) {
        return members.containsKey(device) ? members.get(device).get(u) : null;
    }

    boolean isAdmin(User device, User u) {
        Integer r = role(device, u);
        return r != null && r == ROLE_SUPER_MANAGER;
    }

    List<User> admins(User device) {
        List<User> list = new ArrayList<>();
        membersOf(device).forEach((u, r) -> {
            if (r == ROLE_SUPER_MANAGER) list.add(u);
        });
        return list;
    }

    List<User> devicesOf(User u) {
        List<User> list = new ArrayList<>();
        members.forEach((d, m) -> {
            if (m.containsKey(u)) list.add(d);
        });
        list.sort((x, y) -> x.id - y.id);
        return list;
    }

    Privacy privacy(User owner, User contact) {
        return privacy.computeIfAbsent(owner.id + ":" + contact.id, k -> new Privacy());
    }

    /** Whether viewer may see moment m (home-defend moments: members of the device only). */
    boolean canSee(User viewer, Moment m) {
        if (m.author == viewer) return true;
        for (User d : m.devices) if (role(d, viewer) != null || d == viewer) return true;
        if (m.secure) return false;
        return isFriend(viewer, m.author) && privacy(viewer, m.author).inSight != 0
                && privacy(m.author, viewer).sight != 0;
    }

    boolean canManage(User viewer, Moment m) {
        if (m.author == viewer) return true;
        for (User d : m.devices) if (isAdmin(d, viewer)) return true;
        return false;
    }

    Moment moment(int id) {
        for (Moment m : moments) if (m.id == id) return m;
        return null;
    }

    int mediaCount(User author) {
        int n = 0;
        for (Moment m : moments) if (m.author == author && !m.secure) n += m.media.size();
        return n;
    }

    // ---- JSON views ----

    static String url(String base, String key) {
        return key == null ? null : base + "/" + key;
    }

    JsonObject author(User u, User viewer, String base) {
        if (u == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("username", u.username);
        if (u.nickname != null) o.addProperty("display_name", u.nickname);
        Privacy p = viewer == null ? null : privacy.get(viewer.id + ":" + u.id);
        if (p != null && p.alias != null) o.addProperty("remark", p.alias);
        if (u.avatarKey != null) {
            o.addProperty("avatar", url(base, u.avatarKey));
            JsonObject portrait = new JsonObject();
            portrait.addProperty("src", url(base, u.avatarKey));
            portrait.addProperty("digest", u.avatarKey);
            FileObj f = files.get(u.avatarKey);
            portrait.addProperty("length", f == null ? 0 : f.data.length);
            o.add("portrait", portrait);
        }
        if (u.email != null) o.addProperty("email", u.email);
        if (u.mobile != null) o.addProperty("mobile", u.mobile);
        o.addProperty("is_binding", u.device ? !membersOf(u).isEmpty() : true);
        o.addProperty("is_device", u.device);
        o.addProperty("media_number", mediaCount(u));
        o.addProperty("type", u.type());
        o.addProperty("created", u.created);
        if (u.ability != null) o.add("ability", u.ability);
        if (u.device) {
            JsonObject device = new JsonObject();
            device.addProperty("id", u.id);
            device.addProperty("sn", u.sn);
            device.addProperty("sqr_no", u.sn);
            o.add("device", device);
            JsonObject model = new JsonObject();
            model.addProperty("model", u.model);
            o.add("user_model", model);
        }
        if (viewer == u) {
            JsonObject mc = new JsonObject();
            mc.addProperty("acc_id", u.accId);
            if (u.clientId != 0) {
                mc.addProperty("client_id", u.clientId);
                mc.addProperty("secret", u.clientSecret);
            }
            o.add("mc_account", mc);
            if (u.voip != null) o.add("voip", u.voip);
        }
        JsonObject qcloud = new JsonObject();
        qcloud.addProperty("account", u.qcloudAccount);
        if (viewer == u) qcloud.addProperty("accesstoken", u.qcloudToken);
        o.add("qcloud", qcloud);
        return o;
    }

    JsonObject authorWithRole(User u, User viewer, String base, Integer role) {
        JsonObject o = author(u, viewer, base);
        if (role != null) {
            JsonObject r = new JsonObject();
            r.addProperty("id", role);
            r.addProperty("name", role == ROLE_SUPER_MANAGER ? "super_manager" : "member");
            r.addProperty("type", role);
            r.addProperty("flag", 0);
            o.add("role", r);
        }
        return o;
    }

    JsonArray authors(List<User> list, User viewer, String base) {
        JsonArray a = new JsonArray();
        for (User u : list) a.add(author(u, viewer, base));
        return a;
    }

    JsonObject photo(int id, String key, String base) {
        JsonObject p = new JsonObject();
        FileObj f = files.get(key);
        String src = url(base, key);
        p.addProperty("id", id);
        p.addProperty("digest", key);
        p.addProperty("src", src);
        p.addProperty("thumb", src);
        p.addProperty("small_thumb", src);
        p.addProperty("qiniu_origin", src);
        p.addProperty("qiniu_thumb", src);
        p.addProperty("qiniu_small_thumb", src);
        if (f != null) {
            p.addProperty("width", f.width);
            p.addProperty("height", f.height);
        }
        return p;
    }

    JsonObject media(Media m, String base) {
        JsonObject o = new JsonObject();
        FileObj f = files.get(m.key);
        o.addProperty("id", m.id);
        o.addProperty("type", m.type);
        o.addProperty("status", 0);
        o.addProperty("size", f == null ? 0 : f.data.length);
        if (m.type == MEDIA_PHOTO) {
            o.add("photo", photo(m.id, m.key, base));
        } else {
            JsonObject v = new JsonObject();
            v.addProperty("id", m.id);
            v.addProperty("digest", m.key);
            v.addProperty("src", url(base, m.key));
            v.addProperty("duration", f == null ? 0 : f.duration);
            if (m.type == MEDIA_VIDEO) {
                JsonArray snapshot = new JsonArray();
                if (m.snapshotKey != null) snapshot.add(photo(m.id, m.snapshotKey, base));
                v.add("snapshot", snapshot);
            }
            o.add(m.type == MEDIA_VIDEO ? "video" : "audio", v);
        }
        return o;
    }

    JsonObject review(Review r, User viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.add("user", author(r.user, viewer, base));
        if (r.body != null) o.addProperty("body", r.body);
        o.addProperty("created", r.created);
        if (r.audioKey != null) {
            JsonObject a = new JsonObject();
            a.addProperty("id", r.id);
            a.addProperty("digest", r.audioKey);
            a.addProperty("src", url(base, r.audioKey));
            FileObj f = files.get(r.audioKey);
            a.addProperty("duration", f == null ? 0 : f.duration);
            o.add("audio", a);
        }
        return o;
    }

    JsonObject moment(Moment m, User viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("created", m.created);
        o.add("author", author(m.author, viewer, base));
        JsonArray media = new JsonArray();
        for (Media x : m.media) media.add(media(x, base));
        o.add("media", media);
        o.add("devices", authors(m.devices, viewer, base));
        if (m.desc != null) o.addProperty("desc", m.desc);
        JsonArray reviews = new JsonArray();
        for (Review r : m.reviews) reviews.add(review(r, viewer, base));
        o.add("reviews", reviews);
        o.add("like", authors(m.likes, viewer, base));
        return o;
    }
}
