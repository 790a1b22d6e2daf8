package com.zallato.gallery;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.HomeDefendActivity_;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.videocall.AvActivity;
import com.zallato.gallery.videocall.control.VideoCallManager;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Home-defend captures of a frame: list, delete, a reported capture, live watching. */
public class HomeDefendTest extends ServerTestBase {

    /** Logs in, binds a new frame with the given number of captures, and opens home-defend from the profile tab. */
    private static ActivityController<HomeDefendActivity_> open(String sn, int captures) throws Exception {
        String phone = logIn();
        StubServer.addDevice(sn, "客厅");
        bindFrame(sn);
        for (int i = 0; i < captures; i++) StubServer.addSecureMoment(sn, jpeg(0));
        Activity home = Robolectric.buildActivity(HomeActivity_.class,
                new Intent().putExtra("bundle_key_username", phone)).setup().get();
        View row = home.findViewById(R.id.action_home_defend);
        waitFor("the home-defend row", () -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeDefendActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(sn, ((Author) next.getSerializableExtra("bundle_key_username")).getUsername());
        return Robolectric.buildActivity(HomeDefendActivity_.class, next).setup();
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.home_defend_list)).getRefreshableView();
    }

    /** Rows shown, less the pull-to-refresh header. */
    private static int rows(Activity a) {
        return list(a).getAdapter().getCount() - 1;
    }

    @Test
    public void listsCapturesDeletesOneAndReloadsOnReport() throws Exception {
        String sn = "SN" + newPhone();
        ActivityController<HomeDefendActivity_> c = open(sn, 2);
        HomeDefendActivity_ a = c.get();
        waitFor("two captures", () -> rows(a) == 2);

        ListView list = list(a);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((MyActionbar) a.findViewById(R.id.actionbar)).getRightText().performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor("one capture left", () -> rows(a) == 1);

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        StubServer.addSecureMoment(sn, jpeg(0));
        waitFor("the report notification", () -> shadowOf(nm).getNotification(4) != null);
        c.pause().resume();
        waitFor("the reported capture listed", () -> rows(a) == 2);
    }

    @Test
    public void loadsTheNextPageAtTheEndOfTheList() throws Exception {
        HomeDefendActivity_ a = open("SN" + newPhone(), 13).get();
        waitFor("a first page of twelve", () -> rows(a) == 12);
        PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.home_defend_list);
        ListView list = list(a);
        list.setSelection(12);
        ShadowLooper.idleMainLooper();
        pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor("the second page appended", () -> rows(a) == 13);
    }

    @Test
    public void watchingOpensTheCallWithTheFrame() throws Exception {
        HomeDefendActivity_ a = open("SN" + newPhone(), 0).get();
        VideoCallManager calls = GalleryApplication.getCallManager();
        waitFor("the AV context", calls::isReady);
        a.findViewById(R.id.home_defend_icon).performClick();
        waitFor("the call screen", () -> {
            Intent next = shadowOf(a).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(AvActivity.class.getName());
        });
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(calls.getMembers().get(0).identifier, next.getStringExtra("identifier"));

        Activity call = Robolectric.buildActivity(AvActivity.class, next).setup().get();
        assertFalse(call.isFinishing());
        // watching only: no camera switch, no inviting others
        assertEquals(View.INVISIBLE, call.findViewById(R.id.qav_bottombar_switchcamera).getVisibility());
    }
}
