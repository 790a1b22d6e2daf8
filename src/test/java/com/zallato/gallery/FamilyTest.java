package com.zallato.gallery;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zallato.gallery.activity.AddAndInviteActivity_;
import com.zallato.gallery.activity.FriendProfileActivity_;
import com.zallato.gallery.activity.FriendSettingActivity_;
import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.StringEditActivity_;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.entity.Author;
import com.zallato.gallery.entity.ListViewGroup;
import com.zallato.gallery.fragment.ScopedFamilyFragment;
import com.zallato.gallery.view.AppRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The family tab, friend requests, the phone book, friend settings; push 1003. */
public class FamilyTest extends ServerTestBase {

    /** A asks B through the family tab's invite dialog, B accepts in its family tab, both see each other. */
    @Test
    public void friendRequestAskedAndAccepted() throws Exception {
        String a = newPhone(), b = newPhone();
        StubServer.addUser(a, "secret1");
        StubServer.addUser(b, "secret1");
        invite(openHome(a), b);
        waitFor("the request sent", () -> getString(R.string.contact_add_apply).equals(ShadowToast.getTextOfLatestToast()));

        ExpandableListAdapter listB = familyList(openHome(b)).getExpandableListAdapter();
        waitFor("A's request", () -> listB.getChildrenCount(2) == 1);
        assertTrue(((Author) listB.getChild(2, 0)).isApplyType);
        listB.getChildView(2, 0, false, null, null).findViewById(R.id.apply).performClick();
        waitFor("A as a friend", () -> listB.getChildrenCount(2) == 1 && !((Author) listB.getChild(2, 0)).isApplyType);
        assertEquals(a, ((Author) listB.getChild(2, 0)).getUsername());

        ExpandableListAdapter listA = familyList(openHome(a)).getExpandableListAdapter();
        waitFor("B as a friend", () -> listA.getChildrenCount(2) == 1);
        assertEquals(b, ((Author) listA.getChild(2, 0)).getUsername());
    }

    /** Refusing through the confirm URL drops the request and makes no friends. */
    @Test
    public void friendRequestRefused() throws Exception {
        String other = newPhone(), me = newPhone();
        StubServer.addUser(other, "secret1");
        StubServer.addUser(me, "secret1");
        askFriend(other, me);
        ExpandableListAdapter list = familyList(openHome(me)).getExpandableListAdapter();
        // The request's push may reload the list too; its answers are let in first, so that none lands after the refusal's reload.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("the request", () -> System.currentTimeMillis() > settled && list.getChildrenCount(2) == 1);
        list.getChildView(2, 0, false, null, null).findViewById(R.id.deny).performClick();
        waitFor("the refusal", () -> getString(R.string.txt_ok).equals(ShadowToast.getTextOfLatestToast()));
        waitFor("the list reloaded", () -> list.getChildrenCount(2) == 0);
        assertFalse(StubServer.friends(me, other));
        List<String> pushes = StubServer.pushes(other);
        assertEquals(1019, JsonParser.parseString(pushes.get(pushes.size() - 1)).getAsJsonObject().get("type").getAsInt());
    }

    /** A frame of another make is listed among the TVs; its other manager renames it, and the new name comes by push. */
    @Test
    public void otherMakesFrameRenamedByItsOtherManager() throws Exception {
        String me = newPhone(), other = newPhone(), sn = "TV" + newPhone();
        StubServer.addUser(me, "secret1");
        StubServer.addUser(other, "secret1");
        StubServer.addDevice(sn, "Hall", "tv100", false);
        StubServer.bindDevice(sn, me);
        StubServer.bindDevice(sn, other);
        ExpandableListAdapter list = familyList(openHome(me)).getExpandableListAdapter();
        waitFor("the frame among the TVs", () -> list.getChildrenCount(1) == 1);
        http("PUT", "/user", token(other), "username=" + sn + "&nickname=Porch");
        waitFor("the new name", () -> "Porch".equals(((Author) list.getChild(1, 0)).getDisplay_name()));
    }

    /** Error paths: an unregistered number or address (702) is invited by SMS or by mail. */
    @Test
    public void unknownContactIsInvitedBySmsOrMail() throws Exception {
        String me = newPhone(), unknown = newPhone();
        StubServer.addUser(me, "secret1");
        HomeActivity_ home = openHome(me);
        invite(home, unknown);
        assertEquals("smsto:" + unknown, nextSendTo(home));
        invite(home, "nobody" + unknown + "@mail.example");
        assertEquals("mailto:nobody" + unknown + "@mail.example", nextSendTo(home));
    }

    /** The phone book split into registered and not registered numbers; apply to one, invite the other. */
    @Test
    public void phoneBookAddAndInvite() throws Exception {
        String me = newPhone(), friend = newPhone(), stranger = newPhone();
        StubServer.addUser(me, "secret1");
        StubServer.addUser(friend, "secret1");
        PhoneBook.numbers = new String[]{"+86 " + friend, stranger};
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        logIn(me, "secret1");

        AddAndInviteActivity_ screen = Robolectric.buildActivity(AddAndInviteActivity_.class).setup().get();
        ExpandableListAdapter list = ((ExpandableListView) screen.findViewById(R.id.list)).getExpandableListAdapter();
        waitFor("the phone book", () -> list.getChildrenCount(0) + list.getChildrenCount(1) == 2);
        assertEquals(1, list.getChildrenCount(0));
        list.getChildView(1, 0, false, null, null).findViewById(R.id.apply).performClick();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto:" + stranger, sms.getData().toString());

        list.getChildView(0, 0, false, null, null).findViewById(R.id.apply).performClick();
        waitFor("the request", () -> !StubServer.pushes(friend).isEmpty());
        assertEquals(1003, JsonParser.parseString(StubServer.pushes(friend).get(0)).getAsJsonObject().get("type").getAsInt());
        assertTrue(screen.isFinishing());
    }

    /** A friend's settings: media info and photos, alias, privacy, delete. */
    @Test
    public void friendSettings() throws Exception {
        String me = newPhone(), friend = newPhone();
        StubServer.addUser(me, "secret1");
        StubServer.addUser(friend, "secret1");
        StubServer.makeFriends(me, friend);
        StubServer.addMoment(friend, new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        HomeActivity_ home = openHome(me);
        ExpandableListView familyList = familyList(home);
        ExpandableListAdapter list = familyList.getExpandableListAdapter();
        waitFor("the friend", () -> list.getChildrenCount(2) == 1);
        familyList.performItemClick(null, familyList.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0)), 0);
        ActivityController<FriendSettingActivity_> settings =
                Robolectric.buildActivity(FriendSettingActivity_.class, shadowOf(home).getNextStartedActivity()).setup();
        FriendSettingActivity_ screen = settings.get();
        TextView mediaCount = (TextView) screen.findViewById(R.id.media_count);
        waitFor("the media info", () -> mediaCount.getText().toString().equals(screen.getString(R.string.media_count, 1)));

        screen.findViewById(R.id.action_pics).performClick();
        FriendProfileActivity_ photos = Robolectric.buildActivity(FriendProfileActivity_.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        waitFor("the friend's photo", () -> ((GridView) photos.findViewById(R.id.list)).getAdapter().getCount() == 1);
        photos.finish();

        screen.findViewById(R.id.action_remark).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        StringEditActivity_ editor = Robolectric.buildActivity(StringEditActivity_.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.editor)).setText("外婆");
        editor.findViewById(R.id.right_text).performClick();
        waitFor("the alias entered", editor::isFinishing);
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitFor("the alias in the family list", () -> "外婆".equals(((Author) list.getChild(2, 0)).getDisplay_name()));

        ((AppRow) screen.findViewById(R.id.action_in_sight)).getCheckSS().setChecked(true);
        settings.pause();
        String info = "/users/" + friend + "/media/info";
        waitFor("the friend's photos hidden", () -> http("GET", info, GalleryApplication.getAuthorization(), null).contains("\"media_count\":0"));
        settings.resume();

        screen.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor("the settings closed", screen::isFinishing);
        waitFor("the friend gone from the list", () -> list.getChildrenCount(2) == 0);
        assertFalse(StubServer.friends(me, friend));
    }

    /** Another account's request (push 1003) comes through the SS push channel; the family tab reloads. */
    @Test
    public void contactRequestArrivesByPush() throws Exception {
        String other = newPhone(), me = newPhone();
        StubServer.addUser(other, "secret1");
        StubServer.addUser(me, "secret1");
        ExpandableListAdapter list = familyList(openHome(me)).getExpandableListAdapter();
        waitFor("the first load", () -> ((ListViewGroup) list.getGroup(2)).title.equals(getString(R.string.family_divider_members, 0)));
        askFriend(other, me);
        waitFor("the request in the family tab", () -> list.getChildrenCount(2) == 1);
        Author applicant = (Author) list.getChild(2, 0);
        assertEquals(other, applicant.getUsername());
        assertTrue(applicant.isApplyType);
        String token = JsonParser.parseString(StubServer.pushes(me).get(0)).getAsJsonObject().get("token").getAsString();
        waitFor("the push confirmed", () -> StubServer.pushConfirmed(token));
    }

    /** A phone book of two contacts with one number each (numbers[i] belongs to contact i + 1). */
    public static class PhoneBook extends ContentProvider {
        static String[] numbers;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String path = uri.getPath();
            if (path.equals("/contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                for (int i = 0; i < numbers.length; i++) c.addRow(new Object[]{i + 1, "contact " + (i + 1)});
                return c;
            }
            if (path.equals("/raw_contacts")) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.RawContacts._ID});
                c.addRow(new Object[]{args[0]});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE});
            c.addRow(new Object[]{numbers[Integer.parseInt(args[0]) - 1], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String getString(int id, Object... args) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Closes the screens open so far, logs in through the login screen and opens the home screen it starts (family tab first). */
    private static HomeActivity_ openHome(String user) throws Exception {
        dropScreens();
        Activity entry = logIn(user, "secret1");
        return Robolectric.buildActivity(HomeActivity_.class, shadowOf(entry).getNextStartedActivity()).setup().get();
    }

    private static ExpandableListView familyList(HomeActivity_ home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ScopedFamilyFragment) return (ExpandableListView) f.getView().findViewById(R.id.list);
        }
        throw new AssertionError("no family tab");
    }

    /** The family tab's invite button, "add friend" in its dialog, the number or address typed in, its result handed back. */
    private static void invite(HomeActivity_ home, String who) throws Exception {
        home.findViewById(R.id.right_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.invite_friend).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<AddAndInviteActivity_> add = Robolectric.buildActivity(AddAndInviteActivity_.class, started).setup();
        ((EditText) add.get().findViewById(R.id.editor)).setText(who);
        add.get().findViewById(R.id.right_text).performClick();
        waitFor("the number entered", add.get()::isFinishing);
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(add.get()).getResultIntent());
        add.pause().stop().destroy();
    }

    /** The address of the next SMS or mail screen the activity starts. */
    private static String nextSendTo(Activity activity) throws Exception {
        waitFor("an SMS or mail screen", () -> {
            Intent i = shadowOf(activity).peekNextStartedActivity();
            return i != null && Intent.ACTION_SENDTO.equals(i.getAction());
        });
        return shadowOf(activity).getNextStartedActivity().getData().toString();
    }

    /** Another account (not the app's) asks to be friends, straight against the server. */
    private static void askFriend(String from, String to) throws Exception {
        http("POST", "/user/contact/" + to + "?type=0", token(from), null);
    }

    private static String token(String user) throws Exception {
        return "Bearer " + JsonParser.parseString(http("POST", "/oauth2/access_token?client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET"
                + "&grant_type=password&username=" + user + "&password=secret1", null, null))
                .getAsJsonObject().getAsJsonObject("data").get("access_token").getAsString();
    }

    private static String http(String method, String path, String auth, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://staging.example" + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) c.setRequestProperty("Authorization", auth);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
