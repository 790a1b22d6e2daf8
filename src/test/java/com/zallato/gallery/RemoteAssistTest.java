package com.zallato.gallery;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.remote.RemoteAssistActivity;
import com.zallato.gallery.activity.remote.RemoteAssistDisplaySimpleSelectActivity;
import com.zallato.gallery.activity.remote.RemoteAssistManager;
import com.zallato.gallery.activity.remote.RemoteAssistSoundActivity;
import com.zallato.gallery.activity.remote.RemoteAssistSoundVolumeActivity;
import com.zallato.gallery.entity.remote.RemoteAssistLocalData;
import com.zallato.gallery.network.request.ApplyUserToFriendRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.view.AppRow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import de.greenrobot.event.EventBus;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote assistance of a frame; commands go by REST, the frame answers by push. */
public class RemoteAssistTest extends ServerTestBase {
    private final String sn = "SF" + newPhone();
    private String me;
    /** what Profile starts the grid with */
    private Intent gridIntent;

    /**
     * RemoteAssistManager lives as long as the process and keeps the first Application it saw (it
     * starts the screens from it); each test has a new Application, so it gets a new manager.
     */
    @Before
    public void newManager() throws Exception {
        Field instance = RemoteAssistManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) EventBus.getDefault().unregister(instance.get(null));
        instance.set(null, null);
    }

    @Test
    public void settingsGoToTheFrameAndAreReadBack() throws Exception {
        RemoteAssistActivity grid = openGrid(true);

        Activity display = open(grid, 13);
        display.findViewById(R.id.approw_font_size).performClick();
        ActivityController<RemoteAssistDisplaySimpleSelectActivity> fontSizeScreen = Robolectric.buildActivity(
                RemoteAssistDisplaySimpleSelectActivity.class, shadowOf(display).getNextStartedActivity()).setup();
        Activity fontSize = fontSizeScreen.get();
        ((ListView) fontSize.findViewById(R.id.list)).getChildAt(2).findViewById(R.id.approw).performClick();
        // the screen turned off and on again keeps the pick
        fontSizeScreen.pause().stop().restart().start().resume();
        fontSize.findViewById(R.id.actionbar).findViewById(R.id.right_text).performClick();
        awaitReply("\\\"font_size\\\":\\\"1.1\\\"");

        cell(grid, 14);
        ActivityController<RemoteAssistSoundActivity> soundScreen = Robolectric.buildActivity(RemoteAssistSoundActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Activity sound = soundScreen.get();
        sound.findViewById(R.id.approw_volume).performClick();
        Activity volume = Robolectric.buildActivity(RemoteAssistSoundVolumeActivity.class,
                shadowOf(sound).getNextStartedActivity()).setup().get();
        AppRow music = (AppRow) volume.findViewById(R.id.approw_music);
        assertEquals(8, music.getSeekBarShortSS().getProgress());
        music.getSeekBarShortSS().setProgress(12);
        volume.findViewById(R.id.actionbar).findViewById(R.id.right_text).performClick();
        awaitReply("\\\"current\\\":12");
        // a volume dragged and left by Back is not sent with the next switch
        soundScreen.pause();
        sound.findViewById(R.id.approw_volume).performClick();
        volume = Robolectric.buildActivity(RemoteAssistSoundVolumeActivity.class, shadowOf(sound).getNextStartedActivity()).setup().get();
        ((AppRow) volume.findViewById(R.id.approw_music)).getSeekBarShortSS().setProgress(14);
        volume.findViewById(R.id.actionbar).findViewById(R.id.left_img).performClick();
        soundScreen.resume();
        sound.findViewById(R.id.approw_touch_vibration).performClick();
        awaitReply("\\\"touch_vibration\\\":true");
        assertFalse(StubServer.pushes(me).toString().contains("\\\"current\\\":14"));

        // The frame's own user turns the touch sound off; the grid reads the frame's status again.
        StubServer.setFrameSetting(sn, "sound", "touch_sound", "false");
        grid.finish();
        grid = startGrid();
        Activity sound2 = open(grid, 14);
        assertFalse(((AppRow) sound2.findViewById(R.id.approw_touch_sound)).getCheckSS().isChecked());
        Activity display2 = open(grid, 13);
        assertEquals(grid.getString(R.string.cmd_display_big),
                ((AppRow) display2.findViewById(R.id.approw_font_size)).getTextSS().getText().toString());
    }

    @Test
    public void upgradeRunsOnTheFrame() throws Exception {
        RemoteAssistActivity grid = openGrid(true);
        final Activity upgrade = open(grid, 26);
        final TextView status = (TextView) upgrade.findViewById(R.id.upgrade_status);
        upgrade.findViewById(R.id.ll_upgrade).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitFor("the upgrade result", () -> upgrade.getString(R.string.cmd_upgrade_suc).equals(status.getText().toString()));
        assertTrue("the frame's OTA status was shown", ShadowToast.showedToast(upgrade.getString(R.string.cmd_upgrade_ing)));

        // Read again, the frame has the latest version: the upgrade cell opens no screen but says so.
        grid.finish();
        grid = startGrid();
        cell(grid, 26);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
        assertTrue(title.getText().toString().contains("1.1.0\n" + grid.getString(R.string.cmd_version_is_latest)));
    }

    @Test
    public void unreachableFrameFailsUntilRetried() throws Exception {
        StubServer.setFrameOnline(sn, false);
        final RemoteAssistActivity grid = openGrid(false);
        final TextView state = (TextView) grid.findViewById(R.id.actionbar).findViewById(R.id.right_text);
        waitFor("the failure", () -> grid.getString(R.string.remote_assist_action_bar_sync_failure).equals(state.getText().toString()));
        cell(grid, 13);
        assertNull("no screen opens before a sync", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        StubServer.setFrameOnline(sn, true);
        grid.findViewById(R.id.actionbar).findViewById(R.id.right_img).performClick();
        waitFor("the sync", () -> grid.getString(R.string.remote_assist_action_bar_sync_success).equals(state.getText().toString()));
    }

    // ---- helpers ----

    /** Logs in, binds a new frame with the app's bind request, opens Home and taps "my device" on the profile tab. */
    private RemoteAssistActivity openGrid(boolean awaitSync) throws Exception {
        me = logIn();
        StubServer.addDevice(sn, "Frame");
        AppManager.getInstance(RuntimeEnvironment.getApplication()).dispatch(new AppManager.Cmd(
                "cmd_retrofit_spice_request", new ApplyUserToFriendRequest(RemoteAssistTest.class, sn, 1)));
        waitFor("the frame bound", () -> StubServer.pushes(me).toString().contains("\"type\":1014"));
        Activity home = Robolectric.buildActivity(HomeActivity_.class,
                new Intent().putExtra("bundle_key_username", me)).setup().get();
        final View row = home.findViewById(R.id.action_my_device);
        waitFor("the device row", () -> row.getVisibility() == View.VISIBLE);
        shadowOf(home).clearNextStartedActivities();
        row.performClick();
        gridIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(sn, gridIntent.getStringExtra("bundle_key_username"));
        return awaitSync ? startGrid() : Robolectric.buildActivity(RemoteAssistActivity.class, gridIntent).setup().get();
    }

    /** Starts the grid as Profile does and waits until it has the frame's status. */
    private RemoteAssistActivity startGrid() throws Exception {
        final RemoteAssistActivity grid = Robolectric.buildActivity(RemoteAssistActivity.class, gridIntent).setup().get();
        final TextView state = (TextView) grid.findViewById(R.id.actionbar).findViewById(R.id.right_text);
        waitFor("the frame's status", () -> grid.getString(R.string.remote_assist_action_bar_sync_success).equals(state.getText().toString()));
        return grid;
    }

    /** Taps the grid cell with this flag. */
    private static void cell(RemoteAssistActivity activity, int flag) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        GridView grid = (GridView) activity.findViewById(R.id.grid_remote_assist);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((RemoteAssistLocalData) grid.getAdapter().getItem(i)).flag == flag) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no cell " + flag);
    }

    /** Taps a grid cell and starts the screen it opens. */
    private static Activity open(RemoteAssistActivity grid, int flag) {
        cell(grid, flag);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the frame has answered by a push holding this text and the app has taken (confirmed) it. */
    private void awaitReply(final String text) throws Exception {
        waitFor("the frame's reply " + text, () -> {
            for (String push : StubServer.pushes(me)) {
                if (push.contains(text)) return StubServer.pushConfirmed(push.replaceAll(".*?\"token\":\"([^\"]*)\".*", "$1"));
            }
            return false;
        });
    }
}
