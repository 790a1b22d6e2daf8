/*
 * stubs/server: a small working replacement of the app's REST backend (network/IAppApi, the
 * {status_code, detail, data} envelope, OAuth2 password grant, Authorization header) and of the
 * Qiniu form upload and file download, on the JDK's HttpServer, with its state in memory. It starts
 * empty: accounts come from the app's own register flow, frame devices from addDevice/-device.
 *
 * Usage: java stubserver.StubServer [-port 80] [-smtp 2525] [-push host:port] [-device sn:name[:model]]...
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.Model.Moment;
import stubserver.Model.User;

public final class StubServer {
    /** Gets every push message (the JSON string both push channels carry) for a user name. */
    public interface PushListener {
        void onPush(String username, String message);
    }

    /** Value of GET /mc/server (the SS push server address); start() runs PushServer on its port (0: a free one, written back here). */
    static volatile String pushServer = "127.0.0.1:8585";

    private static final List<PushListener> listeners = new CopyOnWriteArrayList<>();
    static Model db = new Model();
    private static HttpServer server;
    private static ExecutorService executor;
    private static int port;

    private StubServer() {
    }

    public static synchronized void start(int listenPort) throws IOException {
        stop();
        db = new Model();
        Assets.install(db);
        server = HttpServer.create(new InetSocketAddress(listenPort), 0);
        server.createContext("/", StubServer::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
        System.out.println("[stubserver] listening on port " + port);
        int colon = pushServer.lastIndexOf(':');
        int pushPort = PushServer.start(Integer.parseInt(pushServer.substring(colon + 1)));
        pushServer = pushServer.substring(0, colon + 1) + pushPort;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            PushServer.stop();
            server = null;
        }
    }

    /** The port it listens on (useful after start(0)). */
    public static int port() {
        return port;
    }

    /** The last check code issued (and printed) for a phone number or e-mail address, or null. */
    public static String lastCheckCode(String phoneOrEmail) {
        synchronized (StubServer.class) {
            return db.codes.get(phoneOrEmail);
        }
    }

    /** Creates a user account as the register flow would (for tests: user name = mobile number or e-mail). */
    public static void addUser(String username, String password) {
        synchronized (StubServer.class) {
            User u = db.newUser(username, false);
            if (username.contains("@")) u.email = username;
            else u.mobile = username;
            u.password = password;
        }
    }

    /** Creates a frame device account (user name = serial number), model sf104, home-defend capable. */
    public static void addDevice(String sn, String name) {
        addDevice(sn, name, "sf104", true);
    }

    public static void addDevice(String sn, String name, String model, boolean homeDefend) {
        synchronized (StubServer.class) {
            User d = db.newUser(sn, true);
            d.sn = sn;
            d.nickname = name;
            d.model = model;
            d.secure = homeDefend;
            d.ability = com.google.gson.JsonParser.parseString("{\"facetime\":{\"type\":4}}").getAsJsonObject(); // takes Tencent AV calls (TX_M)
        }
    }

    /** Makes a user the manager of frame sn, as binding it first through the app would. */
    public static void bindDevice(String sn, String username) {
        synchronized (StubServer.class) {
            db.membersOf(db.find(sn)).put(db.find(username), Model.ROLE_SUPER_MANAGER);
        }
    }

    /** The next count Qiniu-style uploads are refused (HTTP 503), as an overloaded upload host would. */
    public static void refuseUploads(int count) {
        synchronized (StubServer.class) {
            db.refuseUploads = count;
        }
    }

    /** A new photo moment by author, its image stored and served (callers hold the lock). */
    private static Moment photoMoment(User author, byte[] image) {
        String key = md5(image);
        Api.store(db, key, image);
        Moment m = new Moment();
        m.id = db.nextId();
        m.created = Model.now();
        m.author = author;
        Model.Media x = new Model.Media();
        x.id = db.nextId();
        x.type = Model.MEDIA_PHOTO;
        x.key = key;
        m.media.add(x);
        db.moments.add(m);
        return m;
    }

    /** Adds a home-defend (surveillance) photo taken by frame sn; its members get push 1025. Returns the moment id. */
    public static int addSecureMoment(String sn, byte[] image) {
        synchronized (StubServer.class) {
            User d = db.find(sn);
            if (d == null || !d.device) throw new IllegalArgumentException("no such device: " + sn);
            Moment m = photoMoment(d, image);
            m.secure = true;
            m.devices.add(d);
            for (User u : db.membersOf(d).keySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("slug", String.valueOf(m.id));
                o.add("author", db.author(d, u, defaultBase()));
                push(u, 1025, o);
            }
            return m.id;
        }
    }

    /** Listeners run inside the server's lock: they must not block. */
    public static void addPushListener(PushListener l) {
        listeners.add(l);
    }

    public static void removePushListener(PushListener l) {
        listeners.remove(l);
    }

    /** Every push message sent to a user so far, oldest first. */
    public static List<String> pushes(String username) {
        synchronized (StubServer.class) {
            return new ArrayList<>(db.pushes.getOrDefault(username, List.of()));
        }
    }

    /** Whether the app confirmed (PUT /message/confirmation/{token}) the push with this token. */
    public static boolean pushConfirmed(String token) {
        synchronized (StubServer.class) {
            return db.confirmedPushes.contains(token);
        }
    }

    /** Every Baidu user id the app bound (POST /baidu/push) for a user, oldest first. */
    public static List<String> baiduUserIds(String username) {
        synchronized (StubServer.class) {
            User u = db.find(username);
            return u == null ? List.of() : new ArrayList<>(u.baiduUserIds);
        }
    }

    public static void setPushServer(String address) {
        pushServer = address;
    }

    static void push(User to, int type, JsonElement content) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.addProperty("token", Api.hex(8));
        msg.addProperty("callback", true);
        msg.add("custom_content", content != null ? content : new JsonObject());
        String s = msg.toString();
        db.pushes.computeIfAbsent(to.username, k -> new ArrayList<>()).add(s);
        for (PushListener l : listeners) l.onPush(to.username, s);
    }

    static String defaultBase() {
        return "http://staging.example" + (port == 80 ? "" : ":" + port);
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        boolean qiniu = false;
        try {
            Req r = new Req(ex);
            Object result;
            synchronized (StubServer.class) {
                result = Api.route(db, r);
            }
            if (result instanceof Api.Raw) {
                Api.Raw raw = (Api.Raw) result;
                status = raw.status;
                type = raw.type;
                out = raw.data;
                qiniu = raw.qiniu;
            } else {
                out = envelope(200, "ok", (JsonElement) result);
            }
        } catch (Api.Fail f) {
            status = f.http;
            out = envelope(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = envelope(500, String.valueOf(e), null);
        }
        System.out.println("[stubserver] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        if (qiniu) ex.getResponseHeaders().set("X-Reqid", Api.hex(8));
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head || out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!head) os.write(out);
        }
    }

    private static byte[] envelope(int code, String detail, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", code);
        o.addProperty("detail", detail);
        if (data != null) o.add("data", data);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int httpPort = 80, smtpPort = 2525;
        List<String[]> devices = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "-port":
                    httpPort = Integer.parseInt(args[i + 1]);
                    break;
                case "-smtp":
                    smtpPort = Integer.parseInt(args[i + 1]);
                    break;
                case "-push":
                    pushServer = args[i + 1];
                    break;
                case "-device":
                    devices.add(args[i + 1].split(":"));
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        start(httpPort);
        SmtpReceiver.start(smtpPort);
        for (String[] d : devices) {
            if (d.length > 2) addDevice(d[0], d[1], d[2], true);
            else addDevice(d[0], d.length > 1 ? d[1] : d[0]);
            System.out.println("[stubserver] device " + d[0]);
        }
    }

    /** Adds a photo moment posted by a user (as POST /user/moment/pic would, to no frame). Returns the moment id. */
    public static int addMoment(String username, byte[] image) {
        synchronized (StubServer.class) {
            User u = db.find(username);
            if (u == null) throw new IllegalArgumentException("no such user: " + username);
            return photoMoment(u, image).id;
        }
    }

    /** The bodies of POST /moments/funny (qutus sent to frames or shared) a user made, oldest first. */
    public static List<String> funnies(String username) {
        synchronized (StubServer.class) {
            List<String> list = new ArrayList<>();
            for (JsonObject o : db.funnies) if (username.equals(o.get("owner").getAsString())) list.add(o.toString());
            return list;
        }
    }

    /** Adds a photo moment username sent to frame sn (as POST /user/moment/pic would). Returns the media id. */
    public static int addFrameMoment(String sn, String username, byte[] image) {
        synchronized (StubServer.class) {
            User d = db.find(sn), u = db.find(username);
            if (d == null || !d.device || u == null) throw new IllegalArgumentException("no such frame or user: " + sn + ", " + username);
            Moment m = photoMoment(u, image);
            m.devices.add(d);
            return m.media.get(0).id;
        }
    }

    /** Makes two accounts friends, as an accepted friend request would. */
    public static void makeFriends(String a, String b) {
        synchronized (StubServer.class) {
            db.befriend(db.find(a), db.find(b));
        }
    }

    /** The user names of the members of frame sn. */
    public static List<String> frameMembers(String sn) {
        synchronized (StubServer.class) {
            List<String> list = new ArrayList<>();
            for (User u : db.membersOf(db.find(sn)).keySet()) list.add(u.username);
            return list;
        }
    }

    /** Takes frame sn off line (its remote-assist commands get push 1020 instead of an answer) or back on. */
    public static void setFrameOnline(String sn, boolean online) {
        if (online) PushServer.offline.remove(sn);
        else PushServer.offline.add(sn);
    }

    /** Changes a setting on frame sn as its user would on the frame: item and field as in its status (e.g. sound, touch_sound). */
    public static void setFrameSetting(String sn, String item, String field, String value) {
        synchronized (StubServer.class) {
            PushServer.set(PushServer.settings(db.find(sn)).getAsJsonObject(item), java.util.Map.of(field, value));
        }
    }

    /** Whether the two accounts are friends. */
    public static boolean friends(String a, String b) {
        synchronized (StubServer.class) {
            return db.isFriend(db.find(a), db.find(b));
        }
    }

    /** Adds a video moment posted by a user (as POST /user/moment/video would, to no frame). Returns the moment id. */
    public static int addVideoMoment(String username, byte[] video, byte[] snapshot) {
        synchronized (StubServer.class) {
            int id = addMoment(username, snapshot);
            Model.Media x = db.moment(id).media.get(0);
            x.type = Model.MEDIA_VIDEO;
            x.snapshotKey = x.key;
            x.key = md5(video);
            Api.store(db, x.key, video);
            return id;
        }
    }
}
