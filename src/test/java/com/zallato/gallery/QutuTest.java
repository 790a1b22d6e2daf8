package com.zallato.gallery;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.qutu.QutuCreateActivity_;
import com.zallato.gallery.activity.qutu.QutuEditActivity_;
import com.zallato.gallery.activity.qutu.QutuListActivity_;
import com.zallato.gallery.activity.qutu.QutuMusicActivity_;
import com.zallato.gallery.activity.qutu.QutuOneActivity_;
import com.zallato.gallery.activity.qutu.QutuPlayActivity_;
import com.zallato.gallery.activity.qutu.QutuSelectActivity_;
import com.zallato.gallery.adapter.QutuListAdapter;
import com.zallato.gallery.entity.qutu.Frame;
import com.zallato.gallery.entity.qutu.Galerie;
import com.zallato.gallery.entity.qutu.Music;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.fragment.QutuFragment;
import com.zallato.gallery.service.QutuControl;
import com.zallato.gallery.service.QutuDatabase;
import com.zallato.gallery.util.QutuUtil;
import com.zallato.gallery.view.AppRow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Make a qutu from my photos, a template and music; list, play, share, delete it. */
public class QutuTest extends ServerTestBase {

    private String me;
    private HomeActivity_ home;
    private View tab;

    /** The platform's decoder under Robolectric: every file the app plays is a 2 s sound. */
    @Before
    public void knowSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void createWithPhotosMusicAndSubtitleAndSendIt() throws Exception {
        openQutuTab(2);
        QutuEditActivity_ edit = openEditor(selectPhotos(openTemplate(0), 0, 1));

        edit.findViewById(R.id.action_music).performClick();
        ShadowActivity.IntentForResult pickMusic = shadowOf(edit).getNextStartedActivityForResult();
        final QutuMusicActivity_ music = build(QutuMusicActivity_.class, pickMusic.intent);
        final ListView musicList = (ListView) music.findViewById(R.id.list);
        waitFor("the music", () -> musicList.getChildCount() == 2);
        musicList.performItemClick(musicList.getChildAt(1), 1, 0);
        waitFor("the music download", () -> "".equals(((Music) musicList.getItemAtPosition(1)).downLoadText));
        music.findViewById(R.id.actionbar).findViewById(R.id.right_text).performClick();
        shadowOf(edit).receiveResult(pickMusic.intent, Activity.RESULT_OK, shadowOf(music).getResultIntent());
        assertEquals("微风", ((AppRow) edit.findViewById(R.id.action_music)).getTextSS().getText().toString());

        // the text order tab: a subtitle for the first frame, and its two photos swapped by dragging
        edit.findViewById(R.id.edit_text_order).performClick();
        final ListView order = (ListView) edit.findViewById(R.id.text_order_list);
        waitFor("the frames", () -> order.getChildCount() == 1);
        View row = order.getChildAt(0);
        row.findViewById(R.id.desc).performClick();
        EditText subtitle = (EditText) row.findViewById(R.id.textEdit);
        subtitle.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, subtitle));
        subtitle.setText("生日快乐呀");
        Frame first = QutuControl.getInstance().getQutu().describe.frames.get(0);
        String photo1 = first.galerie.get(0).image.digest, photo2 = first.galerie.get(1).image.digest;
        final GridView images = (GridView) row.findViewById(R.id.images);
        waitFor("the frame's photos", () -> images.getChildCount() == 2);
        images.getOnItemLongClickListener().onItemLongClick(images, images.getChildAt(0), 0, 0);
        images.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, images.getChildAt(1)));
        images.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, images.getChildAt(1)));
        // a long press let go where it began moves nothing
        images.getOnItemLongClickListener().onItemLongClick(images, images.getChildAt(0), 0, 0);
        images.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, images.getChildAt(0)));

        send(edit);
        String body = StubServer.funnies(me).get(0);
        assertTrue(body, body.contains("\"backgroud_music_id\":2"));
        assertTrue(body, body.contains("\"galerie\":[{\"id\":1,\"digest\":\"" + photo2 + "\"},{\"id\":2,\"digest\":\"" + photo1 + "\"}]"));
        assertTrue(body, body.contains("\"text\":\"生日快乐呀\""));
        assertEquals(1, myGrid().getCount());
        // the player's XML: the swapped photos, and the play time up to the first empty frame
        final File xml = QutuUtil.userFile(QutuDatabase.getMyQutus().get(0).xmlName);
        waitFor("the player's XML", () -> new String(Files.readAllBytes(xml.toPath()), "UTF-8").contains("endframe=\"75\""));
        assertTrue(new String(Files.readAllBytes(xml.toPath()), "UTF-8").contains("<photo id=\"1\" path=\"" + QutuUtil.userFile(photo2) + "\""));
    }

    @Test
    public void photosAddedInTheEditorGoBackToTheSameEditor() throws Exception {
        openQutuTab(3);
        QutuEditActivity_ edit = openEditor(selectPhotos(openTemplate(0), 0, 1));
        ActivityController<?> editor = built.get(built.size() - 1);
        edit.findViewById(R.id.edit_text_order).performClick();
        edit.findViewById(R.id.add_photo).performClick();
        editor.pause().stop();
        QutuSelectActivity_ select = build(QutuSelectActivity_.class, shadowOf(edit).getNextStartedActivity());
        final GridView photos = (GridView) select.findViewById(R.id.grid_view);
        waitFor("my photos", () -> photos.getChildCount() == 3);
        selectPhotos(select, 2);
        waitFor("the editor", () -> shadowOf(select).peekNextStartedActivity() != null);
        // the editor is single-task: the system hands the intent to the one already open
        ActivityInfo info = edit.getPackageManager().getActivityInfo(new ComponentName(edit, QutuEditActivity_.class), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        editor.newIntent(shadowOf(select).getNextStartedActivity()).restart().start().resume();

        send(edit);
        String body = StubServer.funnies(me).get(0);
        assertTrue(body, body.contains("\"index\":2"));
        // three photos fill two of the template's three frames: play time ends where the third starts
        final File xml = QutuUtil.userFile(QutuDatabase.getMyQutus().get(0).xmlName);
        waitFor("the player's XML", () -> new String(Files.readAllBytes(xml.toPath()), "UTF-8").contains("endframe=\"150\""));
        int filled = 0;
        for (Frame f : QutuDatabase.getMyQutus().get(0).describe.frames) for (Galerie g : f.galerie) if (g.image != null) filled++;
        assertEquals(3, filled);
    }

    @Test
    public void playShareAndDeleteMyQutu() throws Exception {
        openQutuTab(2);
        makeQutu();

        myGrid().performItemClick(myGrid().getChildAt(0), 0, 0);
        QutuOneActivity_ one = build(QutuOneActivity_.class, shadowOf(home).getNextStartedActivity());
        one.findViewById(R.id.play).performClick();
        final QutuPlayActivity_ play = build(QutuPlayActivity_.class, shadowOf(one).getNextStartedActivity());
        createSurface((SurfaceView) play.findViewById(R.id.play_surface));
        ImageView oper = (ImageView) play.findViewById(R.id.oper);
        assertEquals(R.drawable.qutu_pause, shadowOf(oper.getDrawable()).getCreatedFromResId());
        oper.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.qutu_play, shadowOf(oper.getDrawable()).getCreatedFromResId());
        oper.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.qutu_pause, shadowOf(oper.getDrawable()).getCreatedFromResId());
        assertFalse(play.isFinishing());
        waitFor("the end of the play", play::isFinishing);

        GridView shareGrid = (GridView) one.findViewById(R.id.share_grid);
        shareGrid.performItemClick(shareGrid.getChildAt(0), 0, 0);
        waitFor("the share", () -> StubServer.funnies(me).size() == 2);
        assertTrue(StubServer.funnies(me).get(1).contains("\"action\":\"share\""));

        one.findViewById(R.id.actionbar).findViewById(R.id.right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertTrue(one.isFinishing());
        ShadowLooper.idleMainLooper();
        assertEquals(0, myGrid().getCount());
        assertEquals(0, QutuDatabase.getMyQutus().size());
    }

    @Test
    public void theTabShowsTwoOfMineAndTheListAll() throws Exception {
        openQutuTab(2);
        for (int i = 0; i < 3; i++) makeQutu();
        assertEquals(2, myGrid().getCount());

        ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        final QutuListActivity_ all = build(QutuListActivity_.class, shadowOf(home).getNextStartedActivity());
        GridView grid = (GridView) all.findViewById(R.id.grid_view);
        assertEquals(3, grid.getCount());
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        QutuOneActivity_ one = build(QutuOneActivity_.class, shadowOf(all).getNextStartedActivity());
        one.findViewById(R.id.actionbar).findViewById(R.id.right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, grid.getCount());
    }

    @Test
    public void selectingNoPhotoOrMoreThanTheTemplateHoldsIsRefused() throws Exception {
        openQutuTab(5);
        QutuSelectActivity_ select = openTemplate(1); // 4 pictures
        select.findViewById(R.id.actionbar).findViewById(R.id.right_text).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(select.getString(R.string.qutu_select_warn), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());

        GridView photos = (GridView) select.findViewById(R.id.grid_view);
        for (int i = 0; i < 5; i++) photos.performItemClick(photos.getChildAt(i), i, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(select.getString(R.string.qutu_select_max_warn, 4), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, photos.getChildAt(4).findViewById(R.id.select).getVisibility());
        assertEquals(4, QutuControl.getInstance().getQutu().describe.getMaxSlotCount());
    }

    @Test
    public void aTemplateFileOfTheWrongLengthIsDownloadedAgain() throws Exception {
        openQutuTab(2);
        Qutu template = (Qutu) templateGrid().getAdapter().getItem(0);
        File zip = QutuUtil.templateFile(template.shape.digest + ".zip");
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write("not a template".getBytes());
        }
        openTemplate(0);
        assertEquals(template.shape.length, zip.length());
        final File shape = new File(QutuUtil.templateFile(template.shape.digest), "shape.zallato");
        waitFor("the unpacked template", shape::exists);
    }

    // ---- the path through the app ----

    /** Logs a new account with some photo moments in, and opens the home screen's qutu tab. */
    private void openQutuTab(int photos) throws Exception {
        me = newPhone();
        StubServer.addUser(me, "secret1");
        for (int i = 0; i < photos; i++) StubServer.addMoment(me, jpeg(0x202020 * (i + 1)));
        Activity entry = logIn(me, "secret1");
        home = build(HomeActivity_.class, shadowOf(entry).getNextStartedActivity());
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof QutuFragment) tab = f.getView();
        waitFor("the templates", () -> templateGrid() != null && templateGrid().getChildCount() == 2);
    }

    /** Taps a template: the first tap downloads it (zip, then music), the next opens the photo picker. */
    private QutuSelectActivity_ openTemplate(int position) throws Exception {
        final Qutu template = (Qutu) templateGrid().getAdapter().getItem(position);
        templateGrid().performItemClick(templateGrid().getChildAt(position), position, 0);
        waitFor("the template download", () -> template.downloadStatus == 2 && QutuUtil.isTemplateReady(template)
                || shadowOf(home).peekNextStartedActivity() != null);
        if (shadowOf(home).peekNextStartedActivity() == null) {
            templateGrid().performItemClick(templateGrid().getChildAt(position), position, 0);
        }
        Intent select = shadowOf(home).getNextStartedActivity();
        assertEquals(QutuSelectActivity_.class.getName(), select.getComponent().getClassName());
        QutuSelectActivity_ activity = build(QutuSelectActivity_.class, select);
        final GridView photos = (GridView) activity.findViewById(R.id.grid_view);
        waitFor("my photos", () -> photos.getChildCount() > 0);
        return activity;
    }

    private QutuSelectActivity_ selectPhotos(QutuSelectActivity_ select, int... positions) {
        GridView photos = (GridView) select.findViewById(R.id.grid_view);
        for (int p : positions) photos.performItemClick(photos.getChildAt(p), p, 0);
        select.findViewById(R.id.actionbar).findViewById(R.id.right_text).performClick();
        return select;
    }

    /** Waits for the picked photos to download and opens the editor the picker starts. */
    private QutuEditActivity_ openEditor(final QutuSelectActivity_ select) throws Exception {
        waitFor("the editor", () -> shadowOf(select).peekNextStartedActivity() != null);
        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals(QutuEditActivity_.class.getName(), edit.getComponent().getClassName());
        return build(QutuEditActivity_.class, edit);
    }

    /** Generates the qutu and sends it to my frames (I have none: the app asks first). */
    private void send(QutuEditActivity_ edit) throws Exception {
        final int sent = StubServer.funnies(me).size();
        edit.findViewById(R.id.actionbar).findViewById(R.id.right_text).performClick();
        Intent create = shadowOf(edit).getNextStartedActivity();
        assertEquals(QutuCreateActivity_.class.getName(), create.getComponent().getClassName());
        QutuCreateActivity_ activity = build(QutuCreateActivity_.class, create);
        activity.findViewById(R.id.actionbar).findViewById(R.id.right_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor("the qutu sent", () -> StubServer.funnies(me).size() == sent + 1);
    }

    /** Makes a qutu of the first template with my first two photos. */
    private void makeQutu() throws Exception {
        send(openEditor(selectPhotos(openTemplate(0), 0, 1)));
    }

    /** What the system does once a SurfaceView's surface exists (Robolectric's holder has no frame). */
    private static void createSurface(final SurfaceView view) {
        final SurfaceHolder fake = view.getHolder();
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> "getSurfaceFrame".equals(method.getName())
                        ? new Rect(0, 0, view.getWidth(), view.getHeight()) : method.invoke(fake, args));
        for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(holder);
        ShadowLooper.idleMainLooper();
    }

    /** A touch at the middle of a view, in its parent's coordinates. */
    private static MotionEvent touch(int action, View at) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, (at.getLeft() + at.getRight()) / 2f, (at.getTop() + at.getBottom()) / 2f, 0);
    }

    private GridView templateGrid() {
        return grid("KEY_RT_QUTU");
    }

    private GridView myGrid() {
        return grid("KEY_MY_QUTU");
    }

    private GridView grid(String key) {
        ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            GridView g = (GridView) list.getChildAt(i).findViewById(R.id.qutu_grid);
            if (g != null && key.equals(((QutuListAdapter) g.getAdapter()).getListType())) return g;
        }
        return null;
    }
}
