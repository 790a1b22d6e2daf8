package com.zallato.gallery;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.gallery.activity.ContactsActivity_;
import com.zallato.gallery.activity.DeviceMgrActivity_;
import com.zallato.gallery.activity.DeviceMomentActivity_;
import com.zallato.gallery.activity.DevicesActivity_;
import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.HomeDefendActivity_;
import com.zallato.gallery.activity.StartEquipmentActivity_;
import com.zallato.gallery.activity.StringEditActivity_;
import com.zallato.gallery.activity.remote.RemoteAssistActivity;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.fragment.ScopedFamilyFragment;
import com.zallato.gallery.view.AppRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bind a frame, manage it (members, name, photos, leave), my devices list. */
public class FramesTest extends ServerTestBase {

    /** The family tab's bind button, the serial number typed in; the frame then shows in the family tab. */
    @Test
    public void bindFrameFromFamilyTab() throws Exception {
        String me = newPhone(), sn = "SN" + newPhone();
        StubServer.addUser(me, "secret1");
        StubServer.addDevice(sn, "Kitchen");
        HomeActivity_ home = openHome(me);
        View startEquip = home.findViewById(R.id.start_equip);
        waitFor("the bind button", startEquip::isShown);
        startEquip.performClick();
        bind(home, sn);
        ExpandableListAdapter list = familyList(home).getExpandableListAdapter();
        waitFor("the frame in the family tab", () -> list.getChildrenCount(0) == 1);
        assertEquals(sn, ((Author) list.getChild(0, 0)).getUsername());
        assertEquals(List.of(me), StubServer.frameMembers(sn));
    }

    /** Error paths: an empty field sends nothing; an unknown serial number gets the server's 708 and the screen stays. */
    @Test
    public void bindRejectsEmptyAndUnknownSerialNumbers() throws Exception {
        logIn();
        StartEquipmentActivity_ bind = build(StartEquipmentActivity_.class, null);
        ((EditText) bind.findViewById(R.id.equip_num)).setText("");
        bind.findViewById(R.id.bind).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(getString(R.string.check_notnull), ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.equip_num)).setText("NOSUCH" + newPhone());
        bind.findViewById(R.id.bind).performClick();
        waitFor("the no-such-frame message", () -> getString(R.string.code_708).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
    }

    /** The manager renames the frame, adds a friend as a member and removes it again, then leaves the frame. */
    @Test
    public void manageMembersNameAndLeave() throws Exception {
        String me = newPhone(), friend = newPhone(), sn = "SN" + newPhone();
        StubServer.addUser(me, "secret1");
        StubServer.addUser(friend, "secret1");
        StubServer.makeFriends(me, friend);
        StubServer.addDevice(sn, "Kitchen");
        HomeActivity_ home = openHome(me);
        DeviceMgrActivity_ mgr = openFrame(home, sn);
        AppRow members = (AppRow) mgr.findViewById(R.id.device_member);
        waitFor("one member", () -> getString(R.string.dev_mgr_member_count, 1).equals(members.getTextSS().getText().toString()));
        GridView grid = (GridView) mgr.findViewById(R.id.list);
        assertEquals("me, add, remove", 3, grid.getAdapter().getCount());
        assertEquals(getString(R.string.dev_list_sub_title, sn), ((TextView) mgr.findViewById(R.id.sn)).getText().toString());

        mgr.findViewById(R.id.device_name).performClick();
        StringEditActivity_ edit = nextForResult(mgr, StringEditActivity_.class);
        ((EditText) edit.findViewById(R.id.editor)).setText("客厅 1");
        edit.findViewById(R.id.right_text).performClick();
        returnResult(mgr, edit);
        assertEquals("客厅 1", ((TextView) mgr.findViewById(R.id.name)).getText().toString());
        ExpandableListAdapter family = familyList(home).getExpandableListAdapter();
        waitFor("the new name in the family tab", () -> "客厅 1".equals(((Author) family.getChild(0, 0)).getDisplay_name()));

        grid.performItemClick(null, 1, 0);
        ContactsActivity_ add = nextForResult(mgr, ContactsActivity_.class);
        ExpandableListView people = (ExpandableListView) add.findViewById(R.id.list);
        waitFor("my friend to pick", () -> people.getExpandableListAdapter().getChildrenCount(0) == 1);
        pick(people, 0, 0);
        assertEquals(getString(R.string.txt_add_group_member, 1), ((TextView) add.findViewById(R.id.delete)).getText().toString());
        add.findViewById(R.id.delete).performClick();
        returnResult(mgr, add);
        waitFor("two members", () -> getString(R.string.dev_mgr_member_count, 2).equals(members.getTextSS().getText().toString()));
        assertTrue(StubServer.frameMembers(sn).contains(friend));

        grid.performItemClick(null, 3, 0);
        ContactsActivity_ remove = nextForResult(mgr, ContactsActivity_.class);
        ExpandableListView current = (ExpandableListView) remove.findViewById(R.id.list);
        assertEquals("the manager, in a group of its own", 1, current.getExpandableListAdapter().getChildrenCount(0));
        pick(current, 1, 0);
        remove.findViewById(R.id.delete).performClick();
        returnResult(mgr, remove);
        waitFor("one member again", () -> getString(R.string.dev_mgr_member_count, 1).equals(members.getTextSS().getText().toString()));
        assertEquals(List.of(me), StubServer.frameMembers(sn));

        mgr.findViewById(R.id.device_exit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor("the frame screen to close", mgr::isFinishing);
        assertTrue(StubServer.frameMembers(sn).isEmpty());
    }

    /** The frame's photos (everyone's) and mine on it; the manager deletes one of mine. */
    @Test
    public void framePhotosShownAndDeleted() throws Exception {
        String me = newPhone(), other = newPhone(), sn = "SN" + newPhone();
        StubServer.addUser(me, "secret1");
        StubServer.addUser(other, "secret1");
        StubServer.addDevice(sn, "Kitchen");
        HomeActivity_ home = openHome(me);
        DeviceMgrActivity_ mgr = openFrame(home, sn);
        StubServer.addFrameMoment(sn, other, jpeg(0));
        StubServer.addFrameMoment(sn, me, jpeg(0));
        StubServer.addFrameMoment(sn, me, jpeg(0));

        mgr.findViewById(R.id.device_pics).performClick();
        DeviceMomentActivity_ photos = next(mgr, DeviceMomentActivity_.class);
        GridView grid = (GridView) photos.findViewById(R.id.list);
        waitFor("the frame's three photos", () -> grid.getAdapter().getCount() == 3);
        View edit = photos.findViewById(R.id.right_img2);
        waitFor("the manager's edit button", () -> edit.getVisibility() == View.VISIBLE);
        edit.performClick();
        grid.performItemClick(null, 0, 0);
        photos.findViewById(R.id.bottom_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor("two photos left", () -> grid.getAdapter().getCount() == 2);

        mgr.findViewById(R.id.device_my_pics).performClick();
        DeviceMomentActivity_ mine = next(mgr, DeviceMomentActivity_.class);
        GridView myGrid = (GridView) mine.findViewById(R.id.list);
        waitFor("my one photo left", () -> myGrid.getAdapter().getCount() == 1 && myGrid.isShown());
    }

    /**
     * The profile tab's rows show once frames are bound; "my frames" lists the frames but
     * not the TV, "home defend" with its one device opens it directly.
     */
    @Test
    public void profileTabListsMyFrames() throws Exception {
        String me = newPhone(), sn1 = "SN" + newPhone(), sn2 = "SN" + newPhone(), tv = "TV" + newPhone();
        StubServer.addUser(me, "secret1");
        StubServer.addDevice(sn1, "Kitchen");
        StubServer.addDevice(sn2, "Bedroom", "sf103", false);
        StubServer.addDevice(tv, "Hall", "tv01", false);
        Activity entry = logIn(me, "secret1");
        ActivityController<HomeActivity_> controller = Robolectric.buildActivity(HomeActivity_.class, shadowOf(entry).getNextStartedActivity()).setup();
        built.add(controller);
        HomeActivity_ home = controller.get();
        View myFrames = home.findViewById(R.id.action_my_device), homeDefend = home.findViewById(R.id.action_home_defend);
        waitFor("no frame rows", () -> myFrames.getVisibility() == View.GONE && homeDefend.getVisibility() == View.GONE);
        bindFromInviteDialog(home, sn1, sn2, tv);
        controller.pause().resume();
        waitFor("the frame rows", () -> myFrames.getVisibility() == View.VISIBLE && homeDefend.getVisibility() == View.VISIBLE);

        myFrames.performClick();
        DevicesActivity_ list = next(home, DevicesActivity_.class);
        ListView frames = (ListView) list.findViewById(R.id.list);
        waitFor("the two frames", () -> frames.getAdapter().getCount() == 2 && frames.isShown());
        frames.performItemClick(null, 1, 0);
        Intent remote = shadowOf(list).getNextStartedActivity();
        assertEquals(RemoteAssistActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals(sn2, remote.getStringExtra("bundle_key_username"));

        homeDefend.performClick();
        Intent defend = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeDefendActivity_.class.getName(), defend.getComponent().getClassName());
        assertEquals(sn1, ((Author) defend.getSerializableExtra("bundle_key_username")).getUsername());
    }

    /** The frames a moment went to, listed as the timeline passes them (mode 0); a TV-type frame opens with its own rows. */
    @Test
    public void momentFramesListOpensATv() throws Exception {
        String me = newPhone(), sn = "SN" + newPhone(), tv = "TV" + newPhone();
        StubServer.addUser(me, "secret1");
        StubServer.addDevice(sn, "Kitchen");
        StubServer.addDevice(tv, "Hall", "tv01", false);
        HomeActivity_ home = openHome(me);
        bindFromInviteDialog(home, sn, tv);
        ExpandableListAdapter family = familyList(home).getExpandableListAdapter();
        waitFor("the frame and the TV", () -> family.getChildrenCount(0) == 1 && family.getChildrenCount(1) == 1);

        Intent intent = new Intent(home, DevicesActivity_.class).putExtra("bundle_key_mode_devices", 0)
                .putExtra("bundle_key_devices", new ArrayList<>(List.of((Author) family.getChild(0, 0), (Author) family.getChild(1, 0))));
        DevicesActivity_ list = build(DevicesActivity_.class, intent);
        ListView frames = (ListView) list.findViewById(R.id.list);
        assertEquals(2, frames.getAdapter().getCount());
        frames.performItemClick(null, 1, 0);
        DeviceMgrActivity_ mgr = next(list, DeviceMgrActivity_.class);
        assertEquals(View.VISIBLE, mgr.findViewById(R.id.ll_tv_container).getVisibility());
        assertEquals(View.GONE, mgr.findViewById(R.id.ll_ss_container).getVisibility());
        mgr.findViewById(R.id.tv_my_photo).performClick();
        DeviceMomentActivity_ mine = next(mgr, DeviceMomentActivity_.class);
        assertEquals(getString(R.string.my_img_mgr_actionbar_title), ((TextView) mine.findViewById(R.id.title)).getText().toString());
    }

    /** The family tab's bind screen (started last from home): types the serial number, binds, waits for it to close. */
    private static void bind(HomeActivity_ home, String sn) throws Exception {
        StartEquipmentActivity_ bind = next(home, StartEquipmentActivity_.class);
        ((EditText) bind.findViewById(R.id.equip_num)).setText(sn);
        bind.findViewById(R.id.bind).performClick();
        waitFor("the bind screen to close", bind::isFinishing);
    }

    /** Binds each frame through the family tab's invite button and the dialog's "bind a frame". */
    private static void bindFromInviteDialog(HomeActivity_ home, String... sns) throws Exception {
        for (String sn : sns) {
            home.findViewById(R.id.right_img).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bind_album).performClick();
            bind(home, sn);
        }
    }

    /** Binds frame sn from the empty family tab and opens it from the list. */
    private static DeviceMgrActivity_ openFrame(HomeActivity_ home, String sn) throws Exception {
        View startEquip = home.findViewById(R.id.start_equip);
        waitFor("the bind button", startEquip::isShown);
        startEquip.performClick();
        bind(home, sn);
        ExpandableListView list = familyList(home);
        waitFor("the frame in the family tab", () -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        return next(home, DeviceMgrActivity_.class);
    }

    /** Taps a person in the contacts screen's list. */
    private static void pick(ExpandableListView list, int group, int child) {
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    private static String getString(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private static HomeActivity_ openHome(String user) throws Exception {
        Activity entry = logIn(user, "secret1");
        return build(HomeActivity_.class, shadowOf(entry).getNextStartedActivity());
    }

    private static ExpandableListView familyList(HomeActivity_ home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScopedFamilyFragment) return (ExpandableListView) f.getView().findViewById(R.id.list);
        }
        throw new AssertionError("no family tab");
    }

    /** Builds the activity that from started last; checks it is of the given type. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    /** Builds the activity that from started for a result last. */
    private static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

    /** Hands the result a finished screen set back to the one that started it. */
    private static void returnResult(Activity to, Activity from) throws Exception {
        waitFor("the screen to close", from::isFinishing);
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

}
