/*
 * Part of stubs/server, the working replacement of the app's backend. PushServer: the SS push
 * server (the other end of stubs/native/ZallatoMsgNet.c, the stand-in of libZallatoMsgNet) and the
 * frame devices' part.
 *
 * Wire format: TCP, one UTF-8 text line per message, fields separated by tabs.
 *   client: DEVICE <client id> <secret> <device name>   (the mc_account of POST /mc/client)
 *           LOGIN <app id> <acc id> <app secret>          (app 10000, secret YOUR_APP_SECRET)
 *           LOGOUT <app id> <acc id>
 *   server: SIGNED_IN <1 ok | 0>
 *           APP_LOGIN <app id> <acc id> <1 ok | 0>
 *           APP_LOGOUT <app id> <acc id>
 *           MSG <app id> <to acc id> <from: 0> <msg id> <push JSON, non-ASCII as backslash-u escapes>
 * Every push of StubServer.push goes to the connections where its user is signed in, or waits
 * until the user signs in.
 *
 * The frame part plays the frame devices (there is no frame app here): a remote-assist command
 * (push 1011) is answered after FRAME_DELAY_MS (so the app has the command's token from the REST
 * reply first) by push 1012 CommandRespOrigin{type 0, token, resp} from the frame's settings, kept
 * per device and changed by the commands; an unknown package or command, or any command while the
 * frame is off line (StubServer.setFrameOnline), gets push 1020; a
 * firmware upgrade goes on with 1012 type 1 (OTA status) and 1021 (result). A call invitation
 * (push 1024) is taken (home-defend ones always, others while auto-answer is on) by entering the
 * AV room through the in-process Tencent AV stand-in, or else declined by push 1024.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.Model.Media;
import stubserver.Model.Moment;
import stubserver.Model.User;

final class PushServer {
    static final int APP_ID = 10000;
    static final String APP_SECRET = "YOUR_APP_SECRET";
    static final String REMOTE_PKG = "com.songshuyun.pad.remote";
    static final long FRAME_DELAY_MS = 300, OTA_DELAY_MS = 1000;

    /** One client connection and the app users signed in on it. */
    private static final class Conn {
        final Socket socket;
        boolean device;
        final Set<Integer> users = ConcurrentHashMap.newKeySet();

        Conn(Socket socket) {
            this.socket = socket;
        }
    }

    private static final StubServer.PushListener LISTENER = PushServer::onPush;
    private static ServerSocket server;
    private static final List<Conn> conns = new CopyOnWriteArrayList<>();
    /** acc id -> messages waiting for that user to sign in */
    private static final Map<Integer, List<String>> waiting = new HashMap<>();
    /** sends every line, in order, off the server's lock */
    private static ExecutorService out;
    private static ScheduledExecutorService frame;
    private static int msgId;
    /** serial numbers of the frames taken off line: they answer nothing but push 1020 */
    static final Set<String> offline = ConcurrentHashMap.newKeySet();

    private PushServer() {
    }

    /** Listens on port (0: any free one); returns the port. */
    static synchronized int start(int port) throws IOException {
        stop();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        out = Executors.newSingleThreadExecutor();
        frame = Executors.newSingleThreadScheduledExecutor();
        waiting.clear();
        StubServer.addPushListener(LISTENER);
        ServerSocket s = server;
        Thread t = new Thread(() -> accept(s), "push-accept");
        t.setDaemon(true);
        t.start();
        System.out.println("[stubserver] push server on port " + server.getLocalPort());
        return server.getLocalPort();
    }

    static synchronized void stop() {
        if (server == null) return;
        StubServer.removePushListener(LISTENER);
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Conn c : conns) close(c);
        conns.clear();
        out.shutdownNow();
        frame.shutdownNow();
        server = null;
    }

    private static void accept(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                Conn c = new Conn(s.accept());
                conns.add(c);
                Thread t = new Thread(() -> read(c), "push-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop
            }
        }
    }

    private static void close(Conn c) {
        try {
            c.socket.close();
        } catch (IOException ignored) {
            // gone anyway
        }
    }

    private static void read(Conn c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println("[stubserver] push <- " + line);
                String[] f = line.split("\t", -1);
                synchronized (StubServer.class) {
                    handle(c, f);
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("[stubserver] push connection: " + e);
        }
        conns.remove(c);
        close(c);
    }

    /** One client line; runs inside the server's lock. */
    private static void handle(Conn c, String[] f) {
        switch (f[0]) {
            case "DEVICE": {
                c.device = false;
                for (User u : StubServer.db.users.values()) {
                    if (f.length > 2 && String.valueOf(u.clientId).equals(f[1]) && f[2].equals(u.clientSecret)) c.device = true;
                }
                send(c, "SIGNED_IN\t" + (c.device ? 1 : 0));
                break;
            }
            case "LOGIN": {
                int app = Integer.parseInt(f[1]), acc = Integer.parseInt(f[2]);
                boolean ok = c.device && app == APP_ID && f.length > 3 && APP_SECRET.equals(f[3]) && user(acc) != null;
                send(c, "APP_LOGIN\t" + app + "\t" + acc + "\t" + (ok ? 1 : 0));
                if (ok) {
                    c.users.add(acc);
                    List<String> w = waiting.remove(acc);
                    if (w != null) for (String m : w) send(c, msgLine(acc, m));
                }
                break;
            }
            case "LOGOUT":
                c.users.remove(Integer.parseInt(f[2]));
                send(c, "APP_LOGOUT\t" + f[1] + "\t" + f[2]);
                break;
            default:
                break;
        }
    }

    private static User user(int accId) {
        for (User u : StubServer.db.users.values()) if (u.accId == accId) return u;
        return null;
    }

    private static void send(Conn c, String line) {
        out.execute(() -> {
            try {
                OutputStream os = c.socket.getOutputStream();
                os.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
                System.out.println("[stubserver] push -> " + line);
            } catch (IOException e) {
                close(c);
            }
        });
    }

    private static String msgLine(int acc, String message) {
        StringBuilder sb = new StringBuilder("MSG\t" + APP_ID + "\t" + acc + "\t0\t" + ++msgId + "\t");
        for (char ch : message.toCharArray()) {
            if (ch < 0x20 || ch > 0x7e) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.toString();
    }

    /** The push hook: runs inside the server's lock for every push message. */
    private static void onPush(String username, String message) {
        User u = StubServer.db.find(username);
        if (u == null) return;
        boolean sent = false;
        for (Conn c : conns) {
            if (c.users.contains(u.accId)) {
                send(c, msgLine(u.accId, message));
                sent = true;
            }
        }
        if (!sent) waiting.computeIfAbsent(u.accId, k -> new ArrayList<>()).add(message);
        if (u.device) {
            JsonObject msg = JsonParser.parseString(message).getAsJsonObject();
            int type = msg.get("type").getAsInt();
            JsonObject content = msg.getAsJsonObject("custom_content");
            if (type == 1011) later(FRAME_DELAY_MS, () -> command(u, content));
            if (type == 1024) later(FRAME_DELAY_MS, () -> call(u, content));
        }
    }

    /** Runs r after ms, inside the server's lock. */
    private static void later(long ms, Runnable r) {
        frame.schedule(() -> {
            try {
                synchronized (StubServer.class) {
                    r.run();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, ms, TimeUnit.MILLISECONDS);
    }

    // ---- the frame's part ----

    private static JsonObject sw(int responseCode, boolean enabled) {
        JsonObject o = new JsonObject();
        o.addProperty("responseCode", responseCode);
        o.addProperty("enabled", enabled);
        return o;
    }

    private static JsonObject volume(int current, int max, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("current", current);
        o.addProperty("max", max);
        o.addProperty("type", type);
        return o;
    }

    /** A frame's settings, in the shape of the app's RemoteAssistOriData; new frames (and reset) start here. */
    static JsonObject settings(User d) {
        if (d.remote != null) return d.remote;
        JsonObject s = new JsonObject();
        s.add("mobile", sw(1, true));
        s.add("assistant", sw(1, false));
        s.add("bt", sw(1, false));
        JsonObject auto = sw(1, true);
        auto.addProperty("visible", true);
        s.add("autoanswer", auto);
        JsonObject display = new JsonObject();
        display.addProperty("responseCode", 1);
        display.addProperty("brightness", 200);
        display.addProperty("auto_brightness", false);
        display.addProperty("auto_background_light", false);
        display.addProperty("timeout", "600");
        display.addProperty("font_size", "1");
        display.addProperty("digit_clock", false);
        display.addProperty("slide_num", "50");
        display.addProperty("slide_time", "10");
        display.addProperty("slide_mode", "0");
        s.add("display_control", display);
        JsonObject sound = new JsonObject();
        sound.addProperty("responseCode", 0);
        JsonArray volumes = new JsonArray();
        volumes.add(volume(8, 15, 3));
        volumes.add(volume(5, 7, 2));
        volumes.add(volume(5, 7, 4));
        sound.add("volume_list", volumes);
        sound.addProperty("touch_sound", true);
        sound.addProperty("touch_vibration", false);
        s.add("sound", sound);
        JsonObject traffic = new JsonObject();
        traffic.addProperty("total", "0");
        traffic.addProperty("remain", "0");
        traffic.addProperty("time", Model.now() * 1000);
        s.add("traffic", traffic);
        JsonObject battery = new JsonObject();
        battery.addProperty("percentage", 100);
        s.add("battery", battery);
        JsonObject cover = new JsonObject();
        cover.addProperty("responseCode", 1);
        s.add("coverpaper", cover);
        JsonObject album = new JsonObject();
        album.addProperty("responseCode", 1);
        album.addProperty("display_name", d.nickname != null ? d.nickname : d.username);
        s.add("albumname", album);
        JsonObject debug = new JsonObject();
        debug.addProperty("visible", true);
        debug.addProperty("code", 0);
        s.add("debug", debug);
        s.add("restart", sw(0, false));
        s.add("reset", sw(0, false));
        JsonObject upgrade = new JsonObject();
        upgrade.addProperty("responseCode", 0);
        upgrade.addProperty("currentVersion", "1.0.0");
        upgrade.addProperty("latestVersion", "1.1.0");
        upgrade.addProperty("releaseNote", "1.1.0");
        upgrade.addProperty("upgrade_enabled", false);
        s.add("upgrade", upgrade);
        JsonObject version = new JsonObject();
        version.addProperty("model", d.model);
        version.addProperty("android", "4.4");
        version.addProperty("version", "1.0.0");
        s.add("version", version);
        d.remote = s;
        return s;
    }

    /** key=value&... (values as they come: the app does not encode them). */
    private static Map<String, String> params(String s) {
        Map<String, String> p = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return p;
    }

    /** Sets the fields of o named in p, keeping the JSON type each one has. */
    static void set(JsonObject o, Map<String, String> p) {
        p.forEach((k, v) -> {
            JsonElement old = o.get(k);
            if (old == null || !old.isJsonPrimitive()) return;
            if (old.getAsJsonPrimitive().isBoolean()) o.addProperty(k, Boolean.parseBoolean(v));
            else if (old.getAsJsonPrimitive().isNumber()) o.addProperty(k, Integer.parseInt(v));
            else o.addProperty(k, v);
        });
    }

    private static void reply(User to, int pushType, int type, String token, JsonObject resp) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("token", token);
        o.addProperty("resp", resp.toString());
        StubServer.push(to, pushType, o);
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Push 1011 on frame d: Command{pkg, action, params, token, src}. */
    private static void command(User d, JsonObject c) {
        User src = StubServer.db.find(c.getAsJsonObject("src").get("username").getAsString());
        String token = str(c, "token"), action = str(c, "action");
        Map<String, String> p = params(str(c, "params"));
        JsonObject s = settings(d), resp = new JsonObject();
        resp.addProperty("responseCode", 200);
        String key = action == null || !REMOTE_PKG.equals(str(c, "pkg")) || offline.contains(d.username) ? "" : action;
        switch (key) {
            case "status":
                for (Map.Entry<String, JsonElement> e : s.entrySet()) resp.add(e.getKey(), e.getValue().deepCopy());
                resp.add("storage", storage(d));
                resp.add("currentVersion", s.getAsJsonObject("upgrade").get("currentVersion"));
                resp.add("latestVersion", s.getAsJsonObject("upgrade").get("latestVersion"));
                break;
            case "mobile":
            case "assistant":
            case "bluetooth":
            case "autoanswer": {
                String field = key.equals("bluetooth") ? "bt" : key;
                s.getAsJsonObject(field).addProperty("enabled", Boolean.parseBoolean(p.get("on")));
                resp.add(field, s.get(field).deepCopy());
                break;
            }
            case "display_control":
            case "coverpaper":
            case "albumname":
                if (key.equals("coverpaper")) s.getAsJsonObject(key).addProperty("mediaId", p.get("mediaId"));
                else set(s.getAsJsonObject(key), p);
                resp.add(key, s.get(key).deepCopy());
                break;
            case "sound": {
                JsonObject sound = s.getAsJsonObject("sound");
                for (JsonElement v : sound.getAsJsonArray("volume_list")) {
                    JsonObject vol = v.getAsJsonObject();
                    int type = vol.get("type").getAsInt();
                    String value = p.get(type == 3 ? "music" : type == 2 ? "ringtone" : "alarm");
                    if (value != null) vol.addProperty("current", Integer.parseInt(value));
                }
                set(sound, p);
                resp.add("sound", sound.deepCopy());
                break;
            }
            case "restart":
                resp.add("restart", sw(0, true));
                break;
            case "reset":
                d.remote = null;
                settings(d);
                resp.add("reset", sw(0, true));
                break;
            case "debug":
                resp.add("debug", s.get("debug").deepCopy());
                reply(src, 1012, 0, token, resp);
                JsonObject done = new JsonObject();
                done.addProperty("responseCode", 200);
                JsonObject debug = s.getAsJsonObject("debug").deepCopy();
                debug.addProperty("code", 10101);
                done.add("debug", debug);
                reply(src, 1012, 3, token, done);
                return;
            case "versioncode":
            case "upgrade":
            case "releasenote": {
                JsonObject upgrade = s.getAsJsonObject("upgrade");
                resp.add("currentVersion", upgrade.get("currentVersion"));
                resp.add("latestVersion", upgrade.get("latestVersion"));
                if (key.equals("upgrade") || "true".equals(p.get("update"))) {
                    upgrade.addProperty("upgrade_enabled", true);
                    later(OTA_DELAY_MS, () -> ota(d, src, token));
                }
                resp.add("upgrade", upgrade.deepCopy());
                break;
            }
            default: {
                JsonObject o = new JsonObject();
                o.addProperty("type", 0);
                o.addProperty("token", token);
                StubServer.push(src, 1020, o);
                return;
            }
        }
        reply(src, 1012, 0, token, resp);
    }

    /** The upgrade of frame d: 1012 type 1 "upgrading", then 1021 "done" and the new version. */
    private static void ota(User d, User to, String token) {
        JsonObject upgrade = settings(d).getAsJsonObject("upgrade");
        if (!upgrade.get("upgrade_enabled").getAsBoolean()) return;
        JsonObject status = new JsonObject();
        status.addProperty("responseCode", 200);
        status.addProperty("ota_response_code", 1005);
        reply(to, 1012, 1, token, status);
        later(OTA_DELAY_MS, () -> {
            upgrade.add("currentVersion", upgrade.get("latestVersion"));
            upgrade.addProperty("upgrade_enabled", false);
            settings(d).getAsJsonObject("version").add("version", upgrade.get("latestVersion"));
            JsonObject result = new JsonObject();
            result.addProperty("updateResultStatus", 1000);
            StubServer.push(to, 1021, result);
        });
    }

    /** Storage of frame d: 8 GiB, of which the media sent to it are used. */
    private static JsonObject storage(User d) {
        long used = 0;
        for (Moment m : StubServer.db.moments) {
            if (!m.devices.contains(d) && m.author != d) continue;
            for (Media x : m.media) {
                for (String k : new String[]{x.key, x.snapshotKey}) {
                    Model.FileObj f = k == null ? null : StubServer.db.files.get(k);
                    if (f != null) used += f.data.length;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", 8L << 30);
        o.addProperty("used", used);
        return o;
    }

    /** Push 1024 on frame d: FaceTime{action, inviter, room, extras{is_secure}}. */
    private static void call(User d, JsonObject f) {
        int room = f.get("room").getAsInt();
        String me = String.valueOf(d.qcloudAccount);
        if ("decline".equals(str(f, "action"))) {
            av("peerExit", room, me);
        } else if ("invite".equals(str(f, "action"))) {
            JsonElement extras = f.get("extras");
            boolean secure = extras != null && extras.isJsonObject() && extras.getAsJsonObject().has("is_secure")
                    && extras.getAsJsonObject().get("is_secure").getAsBoolean();
            if (secure || settings(d).getAsJsonObject("autoanswer").get("enabled").getAsBoolean()) {
                av("peerEnter", room, me);
            } else {
                User inviter = StubServer.db.find(f.getAsJsonObject("inviter").get("username").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("action", "decline");
                o.add("inviter", StubServer.db.author(d, inviter, StubServer.defaultBase()));
                o.addProperty("room", room);
                StubServer.push(inviter, 1024, o);
            }
        }
    }

    /** AVRoomMulti.peerEnter/peerExit of the Tencent AV stand-in, when it is in this class loader (the app runs in this JVM). */
    private static void av(String method, int room, String identifier) {
        try {
            Class.forName("com.tencent.av.sdk.AVRoomMulti", true, PushServer.class.getClassLoader())
                    .getMethod(method, int.class, String.class).invoke(null, room, identifier);
        } catch (ReflectiveOperationException | LinkageError e) {
            System.out.println("[stubserver] frame cannot reach the AV room (" + e + ")");
        }
    }
}
