package com.zallato.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.ImageSelectionActivity_;
import com.zallato.gallery.activity.MomentEditActivity_;
import com.zallato.gallery.activity.MomentVideoEditActivity_;
import com.zallato.gallery.activity.UploadActivity_;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.fragment.TimeLineFragment;
import com.zallato.gallery.entity.upload.UploadStatusInfo;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.service.UploadFileService;
import com.zallato.gallery.util.AudioRecorder;
import com.zallato.gallery.videocapture.VideoCaptureActivity;
import com.zallato.gallery.view.MyActionbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post a photo or video moment to frames through the upload service; the upload queue. */
public class PostMomentTest extends ServerTestBase {

    /** Camera button, gallery, editor with text and a voice note, upload, the moment on the timeline. */
    @Test
    public void postPhotoMomentWithVoiceFromGallery() throws Exception {
        String sn = logInWithFrame();
        File photo = newPhoto("p1.jpg");
        HomeActivity_ home = startHome();
        home.findViewById(R.id.tab_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pick_pic).performClick();
        Intent toPicker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ImageSelectionActivity_.class.getName(), toPicker.getComponent().getClassName());

        ImageSelectionActivity_ picker = build(ImageSelectionActivity_.class, toPicker);
        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.confirm).performClick();
        shadowOf(home).receiveResult(toPicker, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        MomentEditActivity_ edit = startEditor(shadowOf(home).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.icon_desc)).setText("生日快乐");
        byte[] voice = recordVoice(edit, 1500);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.area_audio_edit).getVisibility());
        ((MyActionbar) edit.findViewById(R.id.actionbar)).getRightText().performClick();

        JsonObject moment = waitForMoment();
        assertEquals(sn, moment.getAsJsonArray("devices").get(0).getAsJsonObject().get("username").getAsString());
        assertEquals("生日快乐", URLDecoder.decode(moment.get("desc").getAsString(), "UTF-8"));
        JsonArray media = moment.getAsJsonArray("media");
        assertEquals(2, media.size());
        for (int i = 0; i < 2; i++) {
            JsonObject m = media.get(i).getAsJsonObject();
            if (m.has("photo")) assertArrayEquals(Files.readAllBytes(photo.toPath()), get(m.getAsJsonObject("photo").get("src").getAsString()));
            else assertArrayEquals(voice, get(m.getAsJsonObject("audio").get("src").getAsString()));
        }
        int id = moment.get("id").getAsInt();
        waitFor("the moment on the timeline", () -> timeline(home).containsMoment(id));
    }

    /** A moment from the camera: the photo it saves where the app asked opens the editor. */
    @Test
    public void cameraPhotoOpensTheEditor() throws Exception {
        logInWithFrame();
        HomeActivity_ home = startHome();
        home.findViewById(R.id.tab_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_pic).performClick();
        Intent toCamera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, toCamera.getAction());
        Uri output = toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Paths.get(output.getPath()), jpeg(7));
        shadowOf(home).receiveResult(toCamera, Activity.RESULT_OK, null);

        Intent toEdit = shadowOf(home).getNextStartedActivity();
        assertEquals(MomentEditActivity_.class.getName(), toEdit.getComponent().getClassName());
        assertEquals(Collections.singletonList(output.getPath()), toEdit.getSerializableExtra("bundle_key_paths_string"));
    }

    /** The gallery picker needs a pick and keeps to the count it is given. */
    @Test
    public void pickerKeepsToItsCount() throws Exception {
        newPhoto("a.jpg");
        newPhoto("b.jpg");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setClass(GalleryApplication.getAppContext(), ImageSelectionActivity_.class).putExtra("bundle_key_req_photo_count", 1);
        ImageSelectionActivity_ picker = build(ImageSelectionActivity_.class, intent);
        picker.findViewById(R.id.confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(picker.getString(R.string.image_select_equal_zero), ShadowToast.getTextOfLatestToast());

        GridView grid = (GridView) picker.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(picker.getString(R.string.moment_at_most_pic, 1), ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.confirm).performClick();
        assertEquals(1, ((List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("bundle_key_paths_string")).size());
    }

    /** Camera button, video recorder, video editor, upload of the video and its first frame. */
    @Test
    public void postVideoMoment() throws Exception {
        String sn = logInWithFrame();
        HomeActivity_ home = startHome();
        home.findViewById(R.id.tab_camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_video).performClick();
        Intent toCamera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(VideoCaptureActivity.class.getName(), toCamera.getComponent().getClassName());

        // what the recorder leaves: an mp4 file, whose first frame the thumbnail is made of
        File video = new File(home.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video_1.mp4");
        video.getParentFile().mkdirs();
        byte[] mp4 = mp4();
        Files.write(video.toPath(), mp4);
        ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(home).receiveResult(toCamera, Activity.RESULT_OK,
                new Intent().putExtra(VideoCaptureActivity.EXTRA_OUTPUT_FILENAME, video.getAbsolutePath()));

        Intent toEdit = shadowOf(home).getNextStartedActivity();
        assertEquals(MomentVideoEditActivity_.class.getName(), toEdit.getComponent().getClassName());
        MomentVideoEditActivity_ edit = build(MomentVideoEditActivity_.class, toEdit);
        waitFor("the frames list", () -> ((ListView) edit.findViewById(R.id.groups)).getAdapter().getCount() == 1);
        ((MyActionbar) edit.findViewById(R.id.actionbar)).getRightText().performClick();

        JsonObject moment = waitForMoment();
        assertEquals(sn, moment.getAsJsonArray("devices").get(0).getAsJsonObject().get("username").getAsString());
        JsonObject v = moment.getAsJsonArray("media").get(0).getAsJsonObject().getAsJsonObject("video");
        assertArrayEquals(mp4, get(v.get("src").getAsString()));
        assertEquals(2.0, v.get("duration").getAsDouble(), 0.01);
        assertTrue(get(v.getAsJsonArray("snapshot").get(0).getAsJsonObject().get("src").getAsString()).length > 0);
    }

    /** The first upload is refused; the queue screen shows it failed and its retry posts the moment. */
    @Test
    public void uploadQueueRetriesARefusedUpload() throws Exception {
        logInWithFrame();
        File photo = newPhoto("p2.jpg");
        HomeActivity_ home = startHome();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(0);
        StubServer.refuseUploads(1);
        MomentEditActivity_ edit = startEditor(editorIntent(photo.getAbsolutePath()));
        ((MyActionbar) edit.findViewById(R.id.actionbar)).getRightText().performClick();

        TextView count = (TextView) home.findViewById(R.id.upload_text);
        waitFor("the failed upload on the home screen", () -> count.getVisibility() == View.VISIBLE && "1".equals(count.getText().toString()));
        count.performClick();
        Intent toQueue = shadowOf(home).getNextStartedActivity();
        assertEquals(UploadActivity_.class.getName(), toQueue.getComponent().getClassName());
        UploadActivity_ queue = build(UploadActivity_.class, toQueue);
        ListView list = (ListView) queue.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        waitFor("the refused upload shown as failed", () -> queue.getString(R.string.moment_upload_fail).equals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.result_info)).getText().toString()));
        assertEquals(0, moments().size());

        list.getAdapter().getView(0, null, list).findViewById(R.id.refresh).performClick();
        JsonObject moment = waitForMoment();
        String src = moment.getAsJsonArray("media").get(0).getAsJsonObject().getAsJsonObject("photo").get("src").getAsString();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), get(src));
        waitFor("the queue screen to close", queue::isFinishing);
    }

    /** A refused upload removed from the queue; the moment goes out with the other photo. */
    @Test
    public void removingAFailedUploadPostsTheRest() throws Exception {
        logInWithFrame();
        File a = newPhoto("a1.jpg"), b = newPhoto("b1.jpg");
        StubServer.refuseUploads(1);
        MomentEditActivity_ edit = startEditor(editorIntent(a.getAbsolutePath(), b.getAbsolutePath()));
        ((MyActionbar) edit.findViewById(R.id.actionbar)).getRightText().performClick();
        UploadFileService service = AppManager.getInstance(edit).getUploadService();
        waitFor("one upload refused, the other done", () -> service.countByStatus(2) == 2 && service.countByStatus(1) == 1
                && service.getUploadStatusList().stream().anyMatch(x -> x.uploadStatus == 2));

        UploadActivity_ queue = build(UploadActivity_.class, new Intent());
        ListView list = (ListView) queue.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        String refused = ((UploadStatusInfo) list.getAdapter().getItem(0)).mUploadInfo.mFilePath;
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        JsonArray media = waitForMoment().getAsJsonArray("media");
        assertEquals(1, media.size());
        File kept = refused.equals(a.getAbsolutePath()) ? b : a;
        String src = media.get(0).getAsJsonObject().getAsJsonObject("photo").get("src").getAsString();
        assertArrayEquals(Files.readAllBytes(kept.toPath()), get(src));
    }

    /** The editor's checks: a photo is required, an empty frame choice asks first, a voice note under 1 s is dropped. */
    @Test
    public void editorChecksBeforeSending() throws Exception {
        logInWithFrame();
        MomentEditActivity_ empty = startEditor(editorIntent());
        ((MyActionbar) empty.findViewById(R.id.actionbar)).getRightText().performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(empty.getString(R.string.moment_add_icon_warn), ShadowToast.getTextOfLatestToast());
        assertTrue(!empty.isFinishing());

        MomentEditActivity_ edit = startEditor(editorIntent(newPhoto("p3.jpg").getAbsolutePath()));
        recordVoice(edit, 500);
        assertEquals(View.GONE, edit.findViewById(R.id.area_audio_edit).getVisibility());
        ListView frames = (ListView) edit.findViewById(R.id.groups);
        frames.performItemClick(null, 0, 0);
        ((MyActionbar) edit.findViewById(R.id.actionbar)).getRightText().performClick();
        TextView ask = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals(edit.getString(R.string.moment_send_device_warn), ask.getText().toString());
        assertTrue(!edit.isFinishing());
        assertEquals(0, moments().size());
    }

    // ---- helpers ----

    /** Logs a new account in and makes it the manager of a new frame; returns the frame's serial number. */
    private static String logInWithFrame() throws Exception {
        String me = logIn();
        String sn = "SN" + newPhone();
        StubServer.addDevice(sn, "Frame");
        StubServer.bindDevice(sn, me);
        return sn;
    }

    private HomeActivity_ startHome() {
        Intent start = new Intent().putExtra("bundle_key_username", GalleryApplication.getUsername());
        return build(HomeActivity_.class, start);
    }

    /** The extras the home screen passes to the editor after a pick. */
    private static Intent editorIntent(String... paths) {
        ArrayList<String> list = new ArrayList<>();
        for (String p : paths) list.add(p);
        return new Intent(GalleryApplication.getAppContext(), MomentEditActivity_.class).putExtra("bundle_key_paths_string", list);
    }

    private MomentEditActivity_ startEditor(Intent intent) throws Exception {
        assertEquals(MomentEditActivity_.class.getName(), intent.getComponent().getClassName());
        MomentEditActivity_ edit = build(MomentEditActivity_.class, intent);
        waitFor("the frames list", () -> ((ListView) edit.findViewById(R.id.groups)).getAdapter().getCount() == 1);
        return edit;
    }

    /** Holds the talk button for ms after the recorder starts; returns what the microphone gave. */
    private static byte[] recordVoice(MomentEditActivity_ edit, long ms) throws Exception {
        View talk = edit.findViewById(R.id.audio_record);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        assertTrue(AudioRecorder.isRecording);
        byte[] voice = "RIFF....WAVEfmt voice".getBytes("UTF-8");
        Files.write(Paths.get(AudioRecorder.getInstance().getAmrPath()), voice);
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        return voice;
    }

    /** A photo in the phone's gallery: its MediaStore row and the JPEG file the row names. */
    private static File newPhoto(String name) throws Exception {
        byte[] data = jpeg(name.hashCode());
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        row.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "DCIM/Camera");
        row.put(MediaStore.Images.ImageColumns.SIZE, data.length);
        ContentResolver resolver = GalleryApplication.getAppContext().getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            c.moveToFirst();
            File file = new File(c.getString(0));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), data);
            return file;
        }
    }

    /** The start of an mp4 file: ftyp, then a moov with an mvhd of 2 s (time scale 1000). */
    private static byte[] mp4() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(24 + 8 + 108);
        b.putInt(24).put("ftypisom".getBytes()).putInt(512).put("isomiso2".getBytes());
        b.putInt(8 + 108).put("moov".getBytes());
        b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(2000);
        return b.array();
    }

    private static TimeLineFragment timeline(HomeActivity_ home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TimeLineFragment) return (TimeLineFragment) f;
        }
        throw new AssertionError("no timeline");
    }

    private static JsonObject waitForMoment() throws Exception {
        waitFor("the moment on the server", () -> moments().size() == 1);
        return moments().get(0).getAsJsonObject();
    }

    /** The logged-in user's timeline as the server gives it. */
    private static JsonArray moments() throws Exception {
        String body = new String(get("http://staging.example/user/moment"), "UTF-8");
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("results");
    }

    private static byte[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("Authorization", GalleryApplication.getAuthorization());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
