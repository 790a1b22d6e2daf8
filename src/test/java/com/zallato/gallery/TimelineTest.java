package com.zallato.gallery;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.ImgShowActivity_;
import com.zallato.gallery.activity.PhotoCommentActivity;
import com.zallato.gallery.activity.PlayVideoActivity_;
import com.zallato.gallery.entity.Review;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.fragment.PicFlowFragment;
import com.zallato.gallery.util.AudioRecorder;
import com.zallato.gallery.util.FileUtil;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline, comments and likes, showing and deleting media. */
public class TimelineTest extends ServerTestBase {

    /** The first page, the next page on reaching the end, then "no more", and pull to refresh. */
    @Test
    public void timelinePagesAndRefreshes() throws Exception {
        String me = logIn();
        for (int i = 0; i < 13; i++) StubServer.addMoment(me, jpeg(i));
        HomeActivity_ home = openHome(me);
        PullToRefreshListView timeline = timeline(home);
        ListView list = timeline.getRefreshableView();
        waitFor("the first page", () -> rows(list) == 12);
        View row = row(list);
        assertEquals(me, ((TextView) row.findViewById(R.id.uploader)).getText().toString());
        assertTrue(((ViewGroup) row.findViewById(R.id.iconsGrid)).getChildAt(0).findViewById(R.id.icon1) != null);

        scrollToEnd(list);
        waitFor("the second page", () -> rows(list) == 13);
        scrollToEnd(list);
        waitFor("the end of the list", () -> home.getString(R.string.pull_to_refresh_no_more_data).equals(ShadowToast.getTextOfLatestToast()));

        int newest = StubServer.addMoment(me, jpeg(99));
        pull(timeline);
        waitFor("the new moment on top", () -> ((NetPushMoment) list.getItemAtPosition(1)).id == newest);
        assertEquals(12, rows(list));
    }

    /** On the timeline: an empty comment is refused; a comment and a like reach the server; deleting the comment. */
    @Test
    public void commentLikeAndDeleteOnTimeline() throws Exception {
        String me = logIn();
        StubServer.addMoment(me, jpeg(1));
        HomeActivity_ home = openHome(me);
        PullToRefreshListView timeline = timeline(home);
        ListView list = timeline.getRefreshableView();
        waitFor("the moment", () -> rows(list) == 1);

        row(list).findViewById(R.id.review).performClick();
        View input = home.findViewById(R.id.text_for_input_popup_my);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.findViewById(R.id.text_for_input_send_button).performClick();
        assertEquals(home.getString(R.string.check_notnull), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.text_for_input_edittext)).setText("真好看");
        input.findViewById(R.id.text_for_input_send_button).performClick();
        assertEquals(View.GONE, input.getVisibility());
        row(list).findViewById(R.id.vote).performClick();

        pull(timeline);
        waitFor("the comment and the like from the server", () -> {
            View row = row(list);
            ViewGroup comments = (ViewGroup) row.findViewById(R.id.lv_comment);
            return comments.getChildCount() == 2 && row.findViewById(R.id.vote_grid).getVisibility() == View.VISIBLE
                    && ((TextView) row.findViewById(R.id.vote_count)).getText().toString().equals("1")
                    && ((NetPushMoment) list.getItemAtPosition(1)).getReviews().iterator().next().id != 0;
        });
        ViewGroup comments = (ViewGroup) row(list).findViewById(R.id.lv_comment);
        assertEquals("真好看", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_comment_in_time_line)).getText().toString());

        comments.getChildAt(0).performLongClick();
        clickDialogButton(R.id.positiveButton);
        waitFor("the comment to go", () -> row(list).findViewById(R.id.review_layout).getVisibility() == View.GONE);
    }

    /** The photo viewer opens the comment screen; comments and likes there; an all-blank comment is refused. */
    @Test
    public void photoCommentScreen() throws Exception {
        String me = logIn();
        StubServer.addMoment(me, jpeg(2));
        HomeActivity_ home = openHome(me);
        ImgShowActivity_ viewer = openPhoto(home);
        assertEquals("1/1", ((MyActionbar) viewer.findViewById(R.id.actionbar)).getTitle().getText().toString());

        viewer.findViewById(R.id.comment).performClick();
        Intent next = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PhotoCommentActivity.class.getName(), next.getComponent().getClassName());
        PhotoCommentActivity screen = build(PhotoCommentActivity.class, next);
        ListView reviews = (ListView) screen.findViewById(R.id.lv_comment);
        waitFor("the moment", () -> reviews.getAdapter() != null);
        assertEquals(View.GONE, reviews.getVisibility());

        EditText text = (EditText) screen.findViewById(R.id.comment_text);
        text.setText("   ");
        screen.findViewById(R.id.send_btn).performClick();
        assertEquals(screen.getString(R.string.check_notnull), ShadowToast.getTextOfLatestToast());
        text.setText("颜色真好");
        screen.findViewById(R.id.send_btn).performClick();
        waitFor("the comment", () -> reviews.getVisibility() == View.VISIBLE && reviews.getAdapter().getCount() == 1);

        screen.findViewById(R.id.vote_btn).performClick();
        ImageView vote = (ImageView) screen.findViewById(R.id.vote_btn);
        waitFor("the like", () -> shadowOf(vote.getDrawable()).getCreatedFromResId() == R.drawable.comment_love_press);
        // the like grid: the heart cell and my avatar
        assertEquals(2, ((GridView) screen.findViewById(R.id.gv_avatar)).getAdapter().getCount());

        idle();
        reviews.getOnItemLongClickListener().onItemLongClick(reviews, reviews.getChildAt(0), 0, 0);
        clickDialogButton(R.id.positiveButton);
        waitFor("the comment to go", () -> reviews.getVisibility() == View.GONE);
    }

    /** A voice comment recorded on the comment screen is uploaded, posted and played back. */
    @Test
    public void voiceComment() throws Exception {
        String me = logIn();
        StubServer.addMoment(me, jpeg(5));
        HomeActivity_ home = openHome(me);
        ImgShowActivity_ viewer = openPhoto(home);
        viewer.findViewById(R.id.comment).performClick();
        PhotoCommentActivity screen = build(PhotoCommentActivity.class, shadowOf(viewer).getNextStartedActivity());
        ListView reviews = (ListView) screen.findViewById(R.id.lv_comment);
        waitFor("the moment", () -> reviews.getAdapter() != null);

        screen.findViewById(R.id.voice_func).performClick();
        View hold = screen.findViewById(R.id.voice_text);
        long t = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        // the microphone: what the recorder would have written to the app's file
        Files.write(new File(AudioRecorder.getInstance().getAmrPath()).toPath(), "\0\0\0\u0018ftypM4A voice".getBytes("ISO-8859-1"));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        t = SystemClock.uptimeMillis();
        hold.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("the voice comment", () -> reviews.getVisibility() == View.VISIBLE && reviews.getAdapter().getCount() == 1);
        assertTrue(((Review) reviews.getAdapter().getItem(0)).audio != null);

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        idle();
        reviews.performItemClick(reviews.getChildAt(0), 0, 0);
        ImageView playing = (ImageView) reviews.getChildAt(0).findViewById(R.id.video_record);
        waitFor("the voice comment to play", () -> playing.getDrawable() instanceof AnimationDrawable
                && ((AnimationDrawable) playing.getDrawable()).isRunning());
    }

    /**
     * Save the photo, delete it (the timeline empties); deleting it again from a viewer
     * opened on the old list fails on the server and leaves that viewer open.
     */
    @Test
    public void photoSaveAndDelete() throws Exception {
        String me = logIn();
        StubServer.addMoment(me, jpeg(3));
        HomeActivity_ home = openHome(me);
        // back from a first viewer releases the download pool; the next one still saves
        openPhoto(home).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ImgShowActivity_ viewer = openPhoto(home);
        Intent again = viewer.getIntent();

        viewer.findViewById(R.id.downloadimg).performClick();
        waitFor("the saved photo", () -> viewer.getString(R.string.img_show_download_complete).equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = FileUtil.getDownloadDirectory().listFiles();
        assertTrue(saved.length > 0 && saved[0].length() > 0);

        assertEquals(View.VISIBLE, ((MyActionbar) viewer.findViewById(R.id.actionbar)).getRightImage().getVisibility());
        deleteShown(viewer);
        waitFor("the viewer to close", viewer::isFinishing);
        ListView list = timeline(home).getRefreshableView();
        waitFor("the empty timeline", () -> rows(list) == 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.guide_upload).getVisibility());

        ImgShowActivity_ stale = build(ImgShowActivity_.class, again);
        deleteShown(stale);
        waitFor("the error", () -> stale.getString(R.string.error_request).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertFalse(stale.isFinishing());
    }

    /** A video moment downloads and then plays. */
    @Test
    public void videoPlays() throws Exception {
        String me = logIn();
        byte[] video = "\0\0\0\u0018ftypmp42 fake video data".getBytes("ISO-8859-1");
        StubServer.addVideoMoment(me, video, jpeg(4));
        HomeActivity_ home = openHome(me);
        ListView list = timeline(home).getRefreshableView();
        waitFor("the moment", () -> rows(list) == 1);
        ((ViewGroup) row(list).findViewById(R.id.iconsGrid)).getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PlayVideoActivity_.class.getName(), next.getComponent().getClassName());
        PlayVideoActivity_ player = build(PlayVideoActivity_.class, next);
        VideoView view = (VideoView) player.findViewById(R.id.video);
        waitFor("the download", () -> shadowOf(view).getVideoPath() != null);
        assertEquals(video.length, new File(shadowOf(view).getVideoPath()).length());
    }

    // ---- helpers ----

    private HomeActivity_ openHome(String me) {
        Intent i = new Intent().putExtra("bundle_key_username", me);
        return build(HomeActivity_.class, i);
    }

    private static PullToRefreshListView timeline(HomeActivity_ home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PicFlowFragment) return (PullToRefreshListView) f.getView().findViewById(R.id.list);
        }
        throw new AssertionError("no timeline tab");
    }

    /** Taps the first photo of the first moment and opens the viewer it asks for. */
    private ImgShowActivity_ openPhoto(HomeActivity_ home) throws Exception {
        ListView list = timeline(home).getRefreshableView();
        waitFor("the moment", () -> rows(list) == 1);
        row(list).findViewById(R.id.icon1).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ImgShowActivity_.class.getName(), next.getComponent().getClassName());
        return build(ImgShowActivity_.class, next);
    }

    private static void deleteShown(ImgShowActivity_ viewer) {
        ((MyActionbar) viewer.findViewById(R.id.actionbar)).getRightImage().performClick();
        clickDialogButton(R.id.confirm);
    }

    private static void clickDialogButton(int id) {
        idle();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The first moment's row (the refresh header is list position 0). */
    private static View row(ListView list) {
        return list.getChildAt(1 - list.getFirstVisiblePosition());
    }

    private static int rows(ListView list) {
        idle();
        return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Lets posted work and a layout pass run. */
    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        idle();
        drag(list, 300, 150);
    }

    private static void pull(PullToRefreshListView view) {
        view.getRefreshableView().setSelection(0);
        idle();
        drag(view, 10, 600);
    }

    private static void drag(View view, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
