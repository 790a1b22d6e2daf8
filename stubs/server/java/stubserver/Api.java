/*
 * Part of stubs/server, the working replacement of the app's REST backend. Api: the routes of
 * network/IAppApi that live app code calls, the confirm_url links it hands out, the Qiniu-style
 * form upload (POST / with token, key, file) and the download of stored files (GET /<key>).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import stubserver.Model.Apply;
import stubserver.Model.FileObj;
import stubserver.Model.Media;
import stubserver.Model.Moment;
import stubserver.Model.Review;
import stubserver.Model.User;

final class Api {
    /** A failed request: HTTP status plus the status_code/detail of the envelope. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int http, code;

        Fail(int http, int code, String detail) {
            super(detail);
            this.http = http;
            this.code = code;
        }
    }

    /** A response that is not the JSON envelope. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] data;
        final boolean qiniu;

        Raw(int status, String type, byte[] data, boolean qiniu) {
            this.status = status;
            this.type = type;
            this.data = data;
            this.qiniu = qiniu;
        }
    }

    static final Map<String, String> CLIENTS = Map.of("YOUR_TEST_CLIENT_ID", "YOUR_TEST_CLIENT_SECRET",
            "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
    private static final SecureRandom RANDOM = new SecureRandom();

    private static Model db;
    private static Req r;
    private static User me;

    /** Runs one request against db (the caller holds the lock); returns data, a Raw, or throws Fail. */
    static Object route(Model model, Req req) {
        db = model;
        r = req;
        me = null;
        String m = r.method, p = r.path;
        if (m.equals("POST") && p.equals("/")) return upload();
        switch (m + " " + p) {
            case "POST /oauth2/access_token":
                return token();
            case "POST /mobile/authorization":
                return sendCode(r.p("pnumber"));
            case "POST /email/confirmation":
                return sendCode(r.p("email"));
            case "PUT /mobile/authorization":
                return checkCode(r.p("pnumber"), r.p("vcode"));
            case "PUT /email/confirmation":
                return checkCode(r.p("email"), r.p("vcode"));
            case "POST /accounts/mobile":
                return register(r.p("pnumber"), true);
            case "POST /accounts/email":
                return register(r.p("email"), false);
            case "POST /user/passwd/mobile":
                return lostPassword(r.p("mobile"));
            case "POST /user/passwd/email":
                return lostPassword(r.p("email"));
            case "POST /mc/client":
                return mcClient();
            case "GET /mc/server": {
                JsonObject o = new JsonObject();
                o.addProperty("server", StubServer.pushServer);
                return o;
            }
        }
        if ((m.equals("GET") || m.equals("HEAD")) && db.files.containsKey(decode(p.substring(1)))) {
            FileObj f = db.files.get(decode(p.substring(1)));
            return new Raw(200, f.mime, f.data, false);
        }
        me = auth();
        switch (m + " " + p) {
            case "GET /user":
                return login();
            case "PUT /user":
                return updateUser();
            case "PUT /accounts/passwd/reset":
                if (me.password == null || !me.password.equals(r.p("old_passwd"))) throw new Fail(400, 1002, "wrong password");
                me.password = need("new_passwd");
                return null;
            case "GET /user/contact":
                return contacts();
            case "GET /user/device":
                return myDevices();
            case "GET /confirmation/user/contact":
                return applyMessages();
            case "POST /voip":
                voip();
                return null;
            case "GET /voip":
                return voip();
            case "POST /baidu/push":
                me.baiduUserId = r.p("user_id");
                me.baiduUserIds.add(me.baiduUserId);
                me.baiduChannelId = r.p("channel_id");
                me.baiduPkg = r.p("pkg");
                return null;
            case "POST /ability/compat":
                me.ability = JsonParser.parseString(r.bodyText()).getAsJsonObject();
                return null;
            case "POST /qiniu/uptoken":
                return upToken();
            case "GET /user/moment":
                return moments();
            case "POST /user/moment/pic":
                return postMoment(false);
            case "POST /user/moment/video":
                return postMoment(true);
            case "DELETE /user/media":
                return deleteMedia();
            case "POST /moment/review":
                return review();
            case "POST /moment/vote":
                return vote();
            case "GET /secure/pupillus":
                return homeDefendDevices();
            case "GET /moments/secure":
                return secureMoments();
            case "DELETE /moments/secure":
                return deleteSecureMoments();
            case "GET /moments/templates":
                return Assets.templates(r.base);
            case "GET /moments/music":
                return Assets.music(r.base);
            case "POST /moments/funny":
                return funny();
            case "POST /contacts/status":
                return phoneStatus();
            case "POST /facetime/invitation":
                return faceTime();
        }
        String[] g;
        if ((g = match("/user/contact/([^/]+)")) != null) {
            if (m.equals("POST")) return addContact(g[0]);
            if (m.equals("DELETE")) return deleteContact(g[0]);
        }
        if ((g = match("/confirmation/user/contact/(\\d+)")) != null) return confirm(Integer.parseInt(g[0]));
        if (m.equals("GET") && (g = match("/users/([^/]+)/media/info")) != null) return friendInfo(g[0]);
        if (m.equals("PUT") && (g = match("/user/([^/]+)/contact/([^/]+)/privacy")) != null) return privacy(g[0], g[1]);
        if (m.equals("GET") && (g = match("/device/([^/]+)/admin")) != null) return deviceAdmin(g[0]);
        if (m.equals("POST") && (g = match("/device/([^/]+)/action")) != null) return deviceAction(g[0]);
        if (m.equals("POST") && match("/mc/app/([^/]+)/user/([^/]+)") != null) return null;
        if (m.equals("GET") && (g = match("/user/moment/(\\d+)")) != null) return oneMoment(Integer.parseInt(g[0]));
        if (m.equals("DELETE") && (g = match("/moment/review/(\\d+)")) != null) return deleteReview(Integer.parseInt(g[0]));
        if (m.equals("PUT") && (g = match("/message/confirmation/([^/]+)")) != null) {
            db.confirmedPushes.add(g[0]);
            return null;
        }
        throw new Fail(404, 404, "not found: " + m + " " + p);
    }

    // ---- helpers ----

    private static String[] match(String regex) {
        Matcher mt = Pattern.compile(regex).matcher(r.path);
        if (!mt.matches()) return null;
        String[] g = new String[mt.groupCount()];
        for (int i = 0; i < g.length; i++) g[i] = decode(mt.group(i + 1));
        return g;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String need(String name) {
        String v = r.p(name);
        if (v == null || v.isEmpty()) throw new Fail(400, 400, "missing " + name);
        return v;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static User auth() {
        String h = r.header("Authorization");
        User u = h == null ? null : db.accessTokens.get(h.substring(h.indexOf(' ') + 1).trim());
        if (u == null) throw new Fail(401, 401, "invalid or missing token");
        return u;
    }

    private static User user(String name) {
        User u = db.find(name);
        if (u == null) throw new Fail(404, 702, "not registered: " + name);
        return u;
    }

    private static User device(String name) {
        User d = db.find(name);
        if (d == null || !d.device) throw new Fail(404, 708, "no such device: " + name);
        return d;
    }

    private static User memberDevice(String name) {
        User d = device(name);
        if (db.role(d, me) == null) throw new Fail(403, 713, "not a member of " + name);
        return d;
    }

    private static List<String> list(String csv) {
        List<String> l = new ArrayList<>();
        if (csv != null) for (String s : csv.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
        return l;
    }

    /** Sends a push message (the JSON both push channels carry) to a user, see StubServer.push. */
    private static void push(User to, int type, JsonElement content) {
        StubServer.push(to, type, content);
    }

    // ---- accounts and tokens ----

    private static Object token() {
        String id = r.p("client_id");
        if (id == null || !CLIENTS.containsKey(id) || !CLIENTS.get(id).equals(r.p("client_secret"))) {
            throw new Fail(401, 401, "invalid_client");
        }
        if (!"password".equals(r.p("grant_type"))) throw new Fail(400, 400, "unsupported_grant_type");
        User u = user(need("username"));
        if (u.password == null || !u.password.equals(r.p("password"))) throw new Fail(400, 1002, "wrong password");
        String access = hex(16);
        db.accessTokens.put(access, u);
        JsonObject t = new JsonObject();
        t.addProperty("access_token", access);
        t.addProperty("token_type", "Bearer");
        t.addProperty("expires_in", 30L * 24 * 3600);
        t.addProperty("scope", "read write");
        return t;
    }

    private static Object login() {
        String name = r.p("username");
        if (name != null && (db.find(name) != me || !Objects.equals(me.password, r.p("password")))) {
            throw new Fail(400, 1002, "wrong user name or password");
        }
        return db.author(me, me, r.base);
    }

    /** Type 0 register (no account yet), 1 lost password (account exists), 6 device manager. */
    private static Object sendCode(String target) {
        if (target == null || target.isEmpty()) throw new Fail(400, 400, "missing number or address");
        int type = r.pInt("type", 0);
        if (type == 0 && db.find(target) != null) throw new Fail(400, 704, "already registered");
        if (type == 1) user(target);
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        db.codes.put(target, code);
        System.out.println("[stubserver] check code for " + target + ": " + code);
        return null;
    }

    private static Object checkCode(String target, String code) {
        if (target == null || code == null || !code.equals(db.codes.get(target))) {
            throw new Fail(400, 705, "wrong check code");
        }
        return null;
    }

    private static Object register(String target, boolean mobile) {
        checkCode(target, r.p("vcode"));
        if (db.find(target) != null) throw new Fail(400, 704, "already registered");
        String pw = need("passwd");
        User u = db.newUser(target, false);
        if (mobile) u.mobile = target;
        else u.email = target;
        u.password = pw;
        db.codes.remove(target);
        return null;
    }

    private static Object lostPassword(String target) {
        checkCode(target, r.p("vcode"));
        User u = user(target);
        u.password = need("passwd");
        db.codes.remove(target);
        return null;
    }

    private static Object mcClient() {
        User u = user(need("ident"));
        if (u.clientId == 0) {
            u.clientId = db.nextId();
            u.clientSecret = hex(16);
        }
        JsonObject o = new JsonObject();
        o.addProperty("acc_id", u.accId);
        o.addProperty("client_id", u.clientId);
        o.addProperty("secret", u.clientSecret);
        return o;
    }

    private static JsonObject voip() {
        if (me.voip == null) {
            JsonObject v = new JsonObject();
            v.addProperty("id", db.nextId());
            v.addProperty("voip", String.valueOf(80000000000000L + me.id));
            v.addProperty("voippwd", hex(4));
            v.addProperty("subaccount", hex(16));
            v.addProperty("subtoken", hex(16));
            me.voip = v;
        }
        return me.voip;
    }

    /** PUT /user: own nickname or avatar (picture = uploaded key), or a managed device's nickname. */
    private static Object updateUser() {
        User target = me;
        String name = r.form.get("username");
        if (name != null && !name.equals(me.username)) {
            target = device(name);
            if (!db.isAdmin(target, me)) throw new Fail(403, 713, "not a manager of " + name);
        }
        if (r.form.containsKey("nickname")) target.nickname = r.form.get("nickname");
        if (r.form.containsKey("picture")) target.avatarKey = r.form.get("picture");
        Set<User> audience = new LinkedHashSet<>(db.friendsOf(target));
        for (User d : target.device ? List.of(target) : db.devicesOf(target)) audience.addAll(db.membersOf(d).keySet());
        audience.remove(me);
        for (User x : audience) push(x, 1016, db.author(target, x, r.base));
        return null;
    }

    // ---- contacts, friend requests, privacy ----

    /** list_type 0 all, 1 people, 2 devices; for a device user name: its members with their roles. */
    private static Object contacts() {
        String name = r.p("username");
        User x = name == null || name.isEmpty() ? me : user(name);
        int type = r.pInt("list_type", 0);
        JsonArray list = new JsonArray();
        if (x == me) {
            if (type != 2) for (User f : db.friendsOf(me)) list.add(db.author(f, me, r.base));
            if (type != 1) for (User d : db.devicesOf(me)) list.add(db.authorWithRole(d, me, r.base, db.role(d, me)));
        } else if (x.device && db.role(x, me) != null) {
            db.membersOf(x).forEach((u, role) -> list.add(db.authorWithRole(u, me, r.base, role)));
        } else {
            throw new Fail(403, 713, "not allowed");
        }
        JsonObject o = new JsonObject();
        o.addProperty("username", x.username);
        if (x.nickname != null) o.addProperty("display_name", x.nickname);
        o.add("contacts", list);
        return o;
    }

    private static String confirmUrl(Apply a) {
        return r.base + "/confirmation/user/contact/" + a.id;
    }

    private static JsonObject netFriend(User user, User contact, String confirmUrl, User viewer) {
        JsonObject o = new JsonObject();
        o.add("user", db.author(user, viewer, r.base));
        o.add("contact", db.author(contact, viewer, r.base));
        if (confirmUrl != null) o.addProperty("confirm_url", confirmUrl);
        o.addProperty("created", Model.now());
        return o;
    }

    private static JsonObject applyMessage(Apply a, User viewer) {
        JsonObject o = netFriend(a.from, a.to, confirmUrl(a), viewer);
        o.addProperty("created", a.created);
        if (a.kind == 1) o.add("device", db.author(a.to, viewer, r.base).get("device"));
        return o;
    }

    private static Apply apply(User from, User to, int kind) {
        for (Apply a : db.applies) if (a.from == from && a.to == to && a.kind == kind) return a;
        Apply a = new Apply();
        a.id = db.nextId();
        a.from = from;
        a.to = to;
        a.kind = kind;
        a.created = Model.now();
        db.applies.add(a);
        return a;
    }

    /**
     * POST /user/contact/{contact}: with part username=<device>, a manager adds contact to the device;
     * otherwise type 0 asks contact (user name, mobile or e-mail) to be friends, type 1 binds the
     * frame with that serial number (the first one binding a frame becomes its manager at once).
     */
    private static Object addContact(String contact) {
        String deviceName = r.form.get("username");
        if (deviceName != null) {
            User d = device(deviceName);
            if (!db.isAdmin(d, me)) throw new Fail(403, 713, "not a manager of " + deviceName);
            User u = user(contact);
            if (u.device || db.role(d, u) != null) throw new Fail(400, 712, "already a member");
            db.membersOf(d).put(u, Model.ROLE_MEMBER);
            push(u, 1017, null);
            return null;
        }
        if (r.pInt("type", 0) == 1) {
            User d = device(contact);
            if (db.role(d, me) != null) throw new Fail(400, 712, "already bound");
            if (db.admins(d).isEmpty()) {
                db.membersOf(d).put(me, Model.ROLE_SUPER_MANAGER);
                push(me, 1014, netFriend(me, d, null, me));
                return null;
            }
            Apply a = apply(me, d, 1);
            for (User admin : db.admins(d)) push(admin, 1007, applyMessage(a, admin));
            return null;
        }
        User target = user(contact);
        if (target == me || target.device) throw new Fail(400, 400, "cannot befriend " + contact);
        if (db.isFriend(me, target)) throw new Fail(400, 712, "already friends");
        Apply a = apply(me, target, 0);
        push(target, 1003, netFriend(me, target, confirmUrl(a), target));
        return null;
    }

    private static Object applyMessages() {
        JsonArray list = new JsonArray();
        for (Apply a : db.applies) {
            if (a.kind == 0 ? a.to == me : db.isAdmin(a.to, me)) list.add(applyMessage(a, me));
        }
        return list;
    }

    /** The confirm_url of an apply message: DELETE refuses, any other method accepts. */
    private static Object confirm(int id) {
        Apply a = null;
        for (Apply x : db.applies) if (x.id == id) a = x;
        if (a == null) throw new Fail(404, 404, "no such request");
        if (!(a.kind == 0 ? a.to == me : db.isAdmin(a.to, me))) throw new Fail(403, 713, "not yours to confirm");
        db.applies.remove(a);
        if (r.method.equals("DELETE")) {
            push(a.from, 1019, netFriend(a.from, a.to, null, a.from));
        } else if (a.kind == 0) {
            db.befriend(a.from, a.to);
            push(a.from, 1004, netFriend(a.from, a.to, null, a.from));
        } else {
            db.membersOf(a.to).put(a.from, Model.ROLE_MEMBER);
            push(a.from, 1014, netFriend(a.from, a.to, null, a.from));
        }
        if (a.kind == 1) for (User admin : db.admins(a.to)) if (admin != me) push(admin, 1008, applyMessage(a, admin));
        return null;
    }

    /** DELETE /user/contact/{username}?u=: u = me drops a friend or leaves a frame; u = frame: its manager removes a member. */
    private static Object deleteContact(String name) {
        String u = r.p("u");
        User actor = u == null || u.isEmpty() ? me : user(u);
        User target = user(name);
        if (actor == me) {
            if (db.isFriend(me, target)) {
                db.unfriend(me, target);
                push(target, 1019, netFriend(target, me, null, target));
                return null;
            }
            if (target.device && db.membersOf(target).remove(me) != null) return null;
            throw new Fail(404, 404, name + " is no contact");
        }
        if (!actor.device || !db.isAdmin(actor, me)) throw new Fail(403, 713, "not a manager of " + u);
        if (db.membersOf(actor).remove(target) == null) throw new Fail(404, 404, name + " is no member");
        push(target, 1019, netFriend(target, actor, null, target));
        return null;
    }

    private static Object privacy(String owner, String contact) {
        if (!owner.equals(me.username)) throw new Fail(403, 713, "not allowed");
        Model.Privacy p = db.privacy(me, user(contact));
        if (r.form.containsKey("alias")) p.alias = r.form.get("alias");
        if (r.form.containsKey("sight")) p.sight = r.pInt("sight", 1);
        if (r.form.containsKey("in_sight")) p.inSight = r.pInt("in_sight", 1);
        return null;
    }

    private static Object friendInfo(String name) {
        User f = user(name);
        long latest = 0, count = 0;
        for (Moment m : db.moments) {
            if (m.author == f && !m.secure && db.canSee(me, m)) {
                count += m.media.size();
                latest = Math.max(latest, m.created);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("latest_moment_at", latest);
        o.addProperty("media_count", count);
        return o;
    }

    /** POST /contacts/status: 0 already a friend, 1 registered, 2 not registered. */
    private static Object phoneStatus() {
        JsonArray list = new JsonArray();
        for (String number : list(r.p("contacts"))) {
            User u = db.find(number);
            JsonObject o = new JsonObject();
            if (u != null && u.nickname != null) o.addProperty("name", u.nickname);
            o.addProperty("number", number);
            o.addProperty("status", u == null || u.device ? 2 : u == me || db.isFriend(me, u) ? 0 : 1);
            list.add(o);
        }
        return list;
    }

    // ---- devices ----

    private static Object myDevices() {
        JsonArray devices = new JsonArray();
        for (User d : db.devicesOf(me)) {
            if (db.isAdmin(d, me)) devices.add(db.authorWithRole(d, me, r.base, Model.ROLE_SUPER_MANAGER));
        }
        JsonObject o = new JsonObject();
        o.addProperty("username", me.username);
        if (me.nickname != null) o.addProperty("display_name", me.nickname);
        JsonArray admin = new JsonArray();
        admin.add(db.author(me, me, r.base));
        o.add("admin", admin);
        o.add("devices", devices);
        return o;
    }

    private static Object deviceAdmin(String name) {
        User d = memberDevice(name);
        JsonObject o = new JsonObject();
        o.addProperty("username", d.username);
        if (d.nickname != null) o.addProperty("display_name", d.nickname);
        o.add("admin", db.authors(db.admins(d), me, r.base));
        JsonArray devices = new JsonArray();
        devices.add(db.author(d, me, r.base));
        o.add("devices", devices);
        return o;
    }

    /** A remote-assist command: handed to the frame as push 1011; it answers by push 1012 (frame side). */
    private static Object deviceAction(String sn) {
        User d = memberDevice(sn);
        JsonObject c = new JsonObject();
        c.addProperty("pkg", r.p("pkg"));
        c.addProperty("action", r.p("cmd"));
        c.addProperty("params", r.p("params"));
        c.addProperty("token", hex(8));
        c.add("src", db.author(me, d, r.base));
        push(d, 1011, c);
        return c;
    }

    private static Object faceTime() {
        JsonObject body = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        for (JsonElement e : body.getAsJsonArray("invitees")) {
            User u = user(e.getAsString());
            JsonObject f = new JsonObject();
            f.add("action", body.get("action"));
            f.add("inviter", db.author(me, u, r.base));
            f.add("room", body.get("room"));
            f.add("extras", body.get("extras"));
            push(u, 1024, f);
        }
        return null;
    }

    // ---- files and uploads ----

    private static Object upToken() {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", "gallery");
        policy.addProperty("deadline", Model.now() + 3600);
        String token = "stub:" + hex(10) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        db.upTokens.put(token, me);
        return new JsonPrimitive(token);
    }

    /** Qiniu form upload: fields token, key, file (crc32 and x: variables are ignored). */
    private static Object upload() {
        JsonObject o = new JsonObject();
        if (db.upTokens.get(r.form.get("token")) == null) {
            o.addProperty("error", "bad token");
            return new Raw(401, "application/json", o.toString().getBytes(StandardCharsets.UTF_8), true);
        }
        if (db.refuseUploads > 0) {
            db.refuseUploads--;
            o.addProperty("error", "service unavailable");
            return new Raw(503, "application/json", o.toString().getBytes(StandardCharsets.UTF_8), true);
        }
        Req.Part file = r.parts.get("file");
        if (file == null) {
            o.addProperty("error", "file is empty");
            return new Raw(400, "application/json", o.toString().getBytes(StandardCharsets.UTF_8), true);
        }
        String hash = etag(file.data);
        String key = r.form.getOrDefault("key", hash);
        store(db, key, file.data);
        o.addProperty("hash", hash);
        o.addProperty("key", key);
        JsonObject data = new JsonObject();
        data.addProperty("avatar", Model.url(r.base, key));
        o.add("data", data);
        return new Raw(200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8), true);
    }

    static FileObj store(Model db, String key, byte[] data) {
        FileObj f = new FileObj();
        f.data = data;
        f.mime = "application/octet-stream";
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) f.mime = "image/jpeg";
        else if (data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P') f.mime = "image/png";
        else if (data.length > 11 && new String(data, 4, 4, StandardCharsets.ISO_8859_1).equals("ftyp")) f.mime = "video/mp4";
        else if (data.length > 11 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) f.mime = "audio/wav";
        else if (data.length > 11 && new String(data, 0, 4, StandardCharsets.ISO_8859_1).equals("PK\u0003\u0004")) f.mime = "application/zip";
        if (f.mime.startsWith("image/")) {
            try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
                Iterator<ImageReader> it = ImageIO.getImageReaders(in);
                if (it.hasNext()) {
                    ImageReader reader = it.next();
                    reader.setInput(in);
                    f.width = reader.getWidth(0);
                    f.height = reader.getHeight(0);
                    reader.dispose();
                }
            } catch (Exception ignored) {
                // not a readable image: no size
            }
        }
        f.duration = mp4Duration(data);
        db.files.put(key, f);
        return f;
    }

    /** Qiniu etag: urlsafe base64 of 0x16+sha1 (up to 4 MB) or 0x96+sha1 of the 4 MB blocks' sha1s. */
    static String etag(byte[] data) {
        try {
            int block = 4 << 20;
            ByteBuffer out = ByteBuffer.allocate(21);
            if (data.length <= block) {
                out.put((byte) 0x16).put(MessageDigest.getInstance("SHA-1").digest(data));
            } else {
                MessageDigest all = MessageDigest.getInstance("SHA-1");
                for (int i = 0; i < data.length; i += block) {
                    MessageDigest one = MessageDigest.getInstance("SHA-1");
                    one.update(data, i, Math.min(block, data.length - i));
                    all.update(one.digest());
                }
                out.put((byte) 0x96).put(all.digest());
            }
            return Base64.getUrlEncoder().encodeToString(out.array());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Duration in seconds from an MP4/M4A "mvhd" box, 0 if there is none. */
    static double mp4Duration(byte[] d) {
        for (int i = 4; i + 32 < d.length; i++) {
            if (d[i] == 'm' && d[i + 1] == 'v' && d[i + 2] == 'h' && d[i + 3] == 'd') {
                ByteBuffer b = ByteBuffer.wrap(d, i + 4, d.length - i - 4);
                int version = b.get() & 0xff;
                b.position(b.position() + 3 + (version == 1 ? 16 : 8));
                long scale = b.getInt() & 0xffffffffL;
                long duration = version == 1 ? b.getLong() : b.getInt() & 0xffffffffL;
                return scale == 0 ? 0 : (double) duration / scale;
            }
        }
        return 0;
    }

    // ---- moments, media, reviews, votes ----

    private static Media media(int type, String key, String snapshotKey) {
        for (String k : snapshotKey == null ? List.of(key) : List.of(key, snapshotKey)) {
            if (!db.files.containsKey(k)) throw new Fail(400, 400, "file not uploaded: " + k);
        }
        Media x = new Media();
        x.id = db.nextId();
        x.type = type;
        x.key = key;
        x.snapshotKey = snapshotKey;
        return x;
    }

    /** POST /user/moment/pic (photo keys, optional audio key) or /video (video, snapshot keys) to frames ids. */
    private static Object postMoment(boolean video) {
        Moment m = new Moment();
        m.author = me;
        m.desc = r.p("desc");
        for (String id : list(r.p("ids"))) m.devices.add(memberDevice(id));
        if (video) {
            m.media.add(media(Model.MEDIA_VIDEO, need("video"), need("snapshot")));
        } else {
            for (String key : list(need("photo"))) m.media.add(media(Model.MEDIA_PHOTO, key, null));
            String audio = r.p("audio");
            if (audio != null && !audio.isEmpty()) m.media.add(media(Model.MEDIA_AUDIO, audio, null));
        }
        m.id = db.nextId();
        m.created = Model.now();
        db.moments.add(m);
        for (User u : new ArrayList<>(db.users.values())) {
            if (u != me && db.canSee(u, m)) push(u, 1001, db.moment(m, u, r.base));
        }
        return page(List.of(m), 1, 1, "");
    }

    private static JsonObject page(List<Moment> all, int page, int size, String query) {
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        int from = Math.min((page - 1) * size, all.size()), to = Math.min(from + size, all.size());
        if (to < all.size()) o.addProperty("next", r.path + "?" + query + "page=" + (page + 1) + "&page_size=" + size);
        if (page > 1) o.addProperty("previous", r.path + "?" + query + "page=" + (page - 1) + "&page_size=" + size);
        JsonArray results = new JsonArray();
        for (Moment m : all.subList(from, to)) results.add(db.moment(m, me, r.base));
        o.add("results", results);
        return o;
    }

    /**
     * GET /user/moment: the timeline (no id/username), one author's moments (username, cat 1 =
     * with photos only), a frame's moments (id) or my moments on a frame (id and username). tstp
     * pins the list to moments created no later than it.
     */
    private static Object moments() {
        String id = r.p("id"), username = r.p("username");
        User d = id == null || id.isEmpty() ? null : memberDevice(id);
        User author = username == null || username.isEmpty() ? null : user(username);
        int page = Math.max(1, r.pInt("page", 1)), size = r.pInt("page_size", 12), cat = r.pInt("cat", 0);
        long tstp = 0;
        try {
            tstp = Long.parseLong(r.p("tstp"));
        } catch (Exception ignored) {
            // no tstp
        }
        List<Moment> list = new ArrayList<>();
        for (Moment m : db.moments) {
            if (m.secure || !db.canSee(me, m) || d != null && !m.devices.contains(d)
                    || author != null && m.author != author || tstp > 0 && m.created > tstp) continue;
            if (cat == 1 && m.media.stream().noneMatch(x -> x.type == Model.MEDIA_PHOTO)) continue;
            list.add(m);
        }
        list.sort((a, b) -> a.created != b.created ? Long.compare(b.created, a.created) : b.id - a.id);
        String query = (d != null ? "id=" + id + "&" : "") + (author != null ? "username=" + username + "&" : "")
                + (cat != 0 ? "cat=" + cat + "&" : "") + (tstp > 0 ? "tstp=" + tstp + "&" : "");
        return page(list, page, size > 0 ? size : 12, query);
    }

    private static Moment visibleMoment(int id) {
        Moment m = db.moment(id);
        if (m == null || !db.canSee(me, m)) throw new Fail(404, 404, "no such moment: " + id);
        return m;
    }

    private static Object oneMoment(int id) {
        return db.moment(visibleMoment(id), me, r.base);
    }

    /** DELETE /user/media?ids: by the author or a manager of a frame it went to; a moment left without media goes. */
    private static Object deleteMedia() {
        for (String id : list(need("ids"))) {
            Moment owner = null;
            Media media = null;
            for (Moment m : db.moments) for (Media x : m.media) if (String.valueOf(x.id).equals(id)) {
                owner = m;
                media = x;
            }
            if (owner == null) throw new Fail(404, 404, "no such media: " + id);
            if (!db.canManage(me, owner)) throw new Fail(403, 713, "not allowed");
            owner.media.remove(media);
            if (owner.media.isEmpty()) db.moments.remove(owner);
        }
        return null;
    }

    private static Object review() {
        Moment m = visibleMoment(r.pInt("mid", 0));
        Review x = new Review();
        x.id = db.nextId();
        x.user = me;
        x.created = Model.now();
        String audio = r.p("audio");
        if (audio != null && !audio.isEmpty()) {
            if (!db.files.containsKey(audio)) throw new Fail(400, 400, "file not uploaded: " + audio);
            x.audioKey = audio;
        } else {
            x.body = need("comment");
        }
        m.reviews.add(x);
        return null;
    }

    private static Object deleteReview(int id) {
        for (Moment m : db.moments) {
            for (Review x : m.reviews) {
                if (x.id == id) {
                    if (x.user != me && m.author != me) throw new Fail(403, 713, "not allowed");
                    m.reviews.remove(x);
                    return null;
                }
            }
        }
        throw new Fail(404, 404, "no such review: " + id);
    }

    /** op 1 like, 0 unlike (the app sends 1 when the moment is now liked). */
    private static Object vote() {
        Moment m = visibleMoment(r.pInt("mid", 0));
        m.likes.remove(me);
        if (r.pInt("op", 0) == 1) m.likes.add(me);
        return null;
    }

    // ---- home-defend ----

    private static Object homeDefendDevices() {
        JsonArray list = new JsonArray();
        for (User d : db.devicesOf(me)) if (d.secure) list.add(db.authorWithRole(d, me, r.base, db.role(d, me)));
        return list;
    }

    /** GET /moments/secure?u&page_size&page: page -1 gives all. */
    private static Object secureMoments() {
        User d = memberDevice(need("u"));
        List<Moment> list = new ArrayList<>();
        for (Moment m : db.moments) if (m.secure && m.author == d) list.add(m);
        list.sort((a, b) -> a.created != b.created ? Long.compare(b.created, a.created) : b.id - a.id);
        int page = r.pInt("page", 1), size = r.pInt("page_size", 12);
        if (page >= 1 && size > 0) {
            list = list.subList(Math.min((page - 1) * size, list.size()), Math.min(page * size, list.size()));
        }
        JsonArray a = new JsonArray();
        for (Moment m : list) a.add(db.moment(m, me, r.base));
        return a;
    }

    private static Object deleteSecureMoments() {
        for (String id : list(need("ids"))) {
            Moment m = db.moment(Integer.parseInt(id));
            if (m == null || !m.secure) throw new Fail(404, 404, "no such moment: " + id);
            if (db.role(m.author, me) == null) throw new Fail(403, 713, "not allowed");
            db.moments.remove(m);
        }
        return null;
    }

    // ---- qutu ----

    /** POST /moments/funny: a made qutu sent to frames (devices) or shared (action share). */
    private static Object funny() {
        JsonObject body = JsonParser.parseString(r.bodyText()).getAsJsonObject();
        if (body.has("devices")) for (JsonElement e : body.getAsJsonArray("devices")) memberDevice(e.getAsString());
        int id = db.nextId();
        body.addProperty("id", id);
        body.addProperty("owner", me.username);
        db.funnies.add(body);
        JsonObject share = new JsonObject();
        share.addProperty("share_url", "/funny/" + id);
        return share;
    }
}
