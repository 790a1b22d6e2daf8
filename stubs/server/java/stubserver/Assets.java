/*
 * Part of stubs/server, the working replacement of the app's REST backend. Assets: the qutu
 * templates (GET /moments/templates: zip with shape.zallato and one picture per galerie id, plus a
 * cover) and the background music (GET /moments/music: short WAV tones) the server holds. They are
 * generated at start-up and stored like uploaded files, so GET /<digest> serves them. The same way
 * it holds the FAQ page the app's help screen shows (GET /faq on the web host).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Assets {
    /** id, name, tone (Hz). */
    private static final Object[][] MUSIC = {{1, "晨光", 440}, {2, "微风", 523}};
    /** id, name, frames, pictures per frame, music id. */
    private static final Object[][] TEMPLATES = {{1, "生日快乐", 3, 2, 1}, {2, "旅行日记", 4, 1, 2}};
    /** The FAQ page (HelpInAboutActivity loads buildApiUrl("/faq")). */
    private static final String FAQ = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>常见问题</title></head><body>\n"
            + "<h2>常见问题</h2>\n"
            + "<h4>如何绑定相框？</h4><p>在“家人”页点击添加相框，输入相框背面的序列号，等待相框管理员确认。</p>\n"
            + "<h4>照片发到相框要多久？</h4><p>相框联网时，照片上传完成后几秒内就会出现在相框上。</p>\n"
            + "<h4>忘记密码怎么办？</h4><p>在登录页点击“忘记密码”，用注册的手机号或邮箱接收验证码后设置新密码。</p>\n"
            + "<h4>如何修改头像和昵称？</h4><p>在“我”页进入设置，点击头像或昵称即可修改。</p>\n"
            + "</body></html>\n";
    /** Frames per template frame (3 s at 25 fps). */
    private static final int FRAME_LENGTH = 75;

    private static final String[] musicKeys = new String[MUSIC.length];
    private static final String[] zipKeys = new String[TEMPLATES.length];
    private static final String[] coverKeys = new String[TEMPLATES.length];
    private static Model db;

    private Assets() {
    }

    static synchronized void install(Model model) {
        db = model;
        Model.FileObj faq = new Model.FileObj();
        faq.mime = "text/html; charset=utf-8";
        faq.data = FAQ.getBytes(StandardCharsets.UTF_8);
        db.files.put("faq", faq);
        try {
            for (int i = 0; i < MUSIC.length; i++) musicKeys[i] = put(wav((Integer) MUSIC[i][2]));
            for (int i = 0; i < TEMPLATES.length; i++) {
                int frames = (Integer) TEMPLATES[i][2], per = (Integer) TEMPLATES[i][3];
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                try (ZipOutputStream z = new ZipOutputStream(zip)) {
                    z.putNextEntry(new ZipEntry("shape.zallato"));
                    z.write(("zallato-shape 1\nwidth=640\nheight=400\nframes=" + frames + "\nframe_length=" + FRAME_LENGTH
                            + "\nslots=" + frames * per + "\n").getBytes(StandardCharsets.UTF_8));
                    for (int id = 1; id <= frames * per; id++) {
                        z.putNextEntry(new ZipEntry(String.valueOf(id)));
                        z.write(png(64, 40, 0x3366cc + id * 0x101010));
                    }
                }
                zipKeys[i] = put(zip.toByteArray());
                coverKeys[i] = put(png(160, 100, i == 0 ? 0xf08030 : 0x30a0f0));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String put(byte[] data) {
        String key = StubServer.md5(data);
        Api.store(db, key, data);
        return key;
    }

    private static JsonObject resource(String base, String key) {
        JsonObject o = new JsonObject();
        o.addProperty("src", Model.url(base, key));
        o.addProperty("digest", key);
        o.addProperty("length", db.files.get(key).data.length);
        return o;
    }

    private static JsonObject music(String base, int i) {
        JsonObject o = new JsonObject();
        o.addProperty("id", (Integer) MUSIC[i][0]);
        o.addProperty("name", (String) MUSIC[i][1]);
        o.addProperty("audio", Model.url(base, musicKeys[i]));
        o.addProperty("digest", musicKeys[i]);
        return o;
    }

    static JsonArray music(String base) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < MUSIC.length; i++) a.add(music(base, i));
        return a;
    }

    static JsonArray templates(String base) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < TEMPLATES.length; i++) {
            int frames = (Integer) TEMPLATES[i][2], per = (Integer) TEMPLATES[i][3];
            JsonArray frameList = new JsonArray();
            for (int f = 0; f < frames; f++) {
                JsonObject frame = new JsonObject();
                frame.addProperty("index", f + 1);
                JsonArray galerie = new JsonArray();
                for (int g = 1; g <= per; g++) {
                    JsonObject slot = new JsonObject();
                    slot.addProperty("id", f * per + g);
                    galerie.add(slot);
                }
                frame.add("galerie", galerie);
                JsonObject subtitle = new JsonObject();
                subtitle.addProperty("startF", f * FRAME_LENGTH);
                subtitle.addProperty("endF", (f + 1) * FRAME_LENGTH - 1);
                subtitle.addProperty("text", "");
                frame.add("subtitle", subtitle);
                frame.addProperty("startF", f * FRAME_LENGTH);
                frame.addProperty("endF", (f + 1) * FRAME_LENGTH - 1);
                frameList.add(frame);
            }
            JsonObject describe = new JsonObject();
            describe.add("frames", frameList);
            describe.addProperty("right_quantity", frames * per);
            describe.addProperty("custom_name", (String) TEMPLATES[i][1]);
            describe.addProperty("endF", frames * FRAME_LENGTH - 1);
            JsonObject q = new JsonObject();
            q.addProperty("id", (Integer) TEMPLATES[i][0]);
            q.addProperty("name", (String) TEMPLATES[i][1]);
            q.add("cover", resource(base, coverKeys[i]));
            q.add("shape", resource(base, zipKeys[i]));
            q.add("background_music", music(base, (Integer) TEMPLATES[i][4] - 1));
            q.add("describe", describe);
            a.add(q);
        }
        return a;
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, (x + y) % 16 == 0 ? 0xffffff : rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 2 s of a sine tone, 8 kHz 8-bit mono WAV. */
    private static byte[] wav(int hz) {
        int n = 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.ISO_8859_1)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.ISO_8859_1));
        b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.ISO_8859_1)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        return b.array();
    }
}
