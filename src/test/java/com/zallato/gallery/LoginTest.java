package com.zallato.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallato.gallery.activity.EntryActivity_;
import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.MainActivity_;
import com.zallato.gallery.activity.MySettingActivity_;
import com.zallato.gallery.app.CCPHelper;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.util.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start routing, log in, log out and the forced re-login. */
public class LoginTest extends ServerTestBase {

    @Test
    public void logInOpensHomeAndStoresTheAccount() throws Exception {
        String phone = logIn();
        assertEquals(phone, GalleryApplication.getUsername());
        assertTrue(GalleryApplication.getAuthorization().startsWith("Bearer "));
        assertTrue(GalleryApplication.getAccountId() != 0);
        // the first login had the server create the VoIP account; the next one signs in to it
        logInAgainWithVoip(phone);
    }

    /** Logs the account in again and waits until its VoIP (CCP) account is signed in. */
    private static void logInAgainWithVoip(String phone) throws Exception {
        logIn(phone, "secret1");
        waitFor("the VoIP sign-in", () -> CCPHelper.getInstance().getDevice() != null);
    }

    @Test
    public void launchWithStoredAccountOpensHomeWithItsTabs() throws Exception {
        String phone = logIn();
        GalleryApplication.preferences.edit()
                .putInt("version_code", AppUtil.getAppVersionCode(GalleryApplication.getAppContext()))
                .putString("pref_key_push_userid", "push-" + phone).commit();
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
        assertEquals(phone, home.getStringExtra("bundle_key_username"));
        assertTrue(main.isFinishing());
        waitFor("the Baidu bind", () -> StubServer.baiduUserIds(phone).contains("push-" + phone));

        HomeActivity_ activity = Robolectric.buildActivity(HomeActivity_.class, home).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void logoutFromSettingsClearsTheAccountAndReturnsToLogin() throws Exception {
        logInAgainWithVoip(logIn());
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        MySettingActivity_ settings = Robolectric.buildActivity(MySettingActivity_.class).setup().get();
        settings.findViewById(R.id.action_logout).performClick();

        assertEquals(EntryActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(home.isFinishing());
        assertEquals("", GalleryApplication.getAuthorization());
        assertFalse(GalleryApplication.preferences.contains("pref_key_push_userid"));
        assertNull(CCPHelper.getInstance().getDevice());
    }

    @Test
    public void tokenTheServerNoLongerKnowsLeadsBackToLogin() throws Exception {
        logIn();
        GalleryApplication.preferences.edit().putString("pref_key_authorization", "Bearer forgotten").commit();
        final HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        waitFor("the login screen", () -> {
            Intent next = shadowOf(home).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(EntryActivity_.class.getName());
        });
        assertEquals("", GalleryApplication.getAuthorization());
    }

    @Test
    public void expiredTokenAsksToLogInAgain() throws Exception {
        logIn();
        GalleryApplication.preferences.edit().putLong("pref_key_login_time", 1L).commit();
        MySettingActivity_ settings = Robolectric.buildActivity(MySettingActivity_.class).setup().get();
        settings.findViewById(R.id.action_rename).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra("bundle_key_string_updated", "Tom"));
        waitFor("the re-login dialog", () -> reLoginDialog(settings) != null);

        reLoginDialog(settings).findViewById(R.id.positiveButton).performClick();
        assertEquals(EntryActivity_.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", GalleryApplication.getAuthorization());
    }

    @Test
    public void loginErrorsAreShownAndKeepTheLoginScreen() throws Exception {
        String phone = newPhone();
        StubServer.addUser(phone, "secret1");
        EntryActivity_ entry = Robolectric.buildActivity(EntryActivity_.class).setup().get();
        EditText username = (EditText) entry.findViewById(R.id.username);
        EditText password = (EditText) entry.findViewById(R.id.password1);
        View login = entry.findViewById(R.id.login);

        login.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(entry.getString(R.string.entry_input_username_pwd), ShadowToast.getTextOfLatestToast());
        password.setText("secret1");
        login.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(entry.getString(R.string.entry_input_username), ShadowToast.getTextOfLatestToast());
        username.setText(phone);
        password.setText("");
        login.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(entry.getString(R.string.entry_input_pwd), ShadowToast.getTextOfLatestToast());

        password.setText("wrong");
        login.performClick();
        waitFor("the wrong-password message",
                () -> entry.getString(R.string.code_1002).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertEquals("", GalleryApplication.getUsername());
    }

    @Test
    public void tenTapsOnTheLogoToggleTestMode() {
        assertEquals(10, tapsUntilExit(Robolectric.buildActivity(EntryActivity_.class).setup().get()));
        assertTrue(FileUtil.isTestFileExists());
        assertEquals(10, tapsUntilExit(Robolectric.buildActivity(EntryActivity_.class).setup().get()));
        assertFalse(FileUtil.isTestFileExists());
    }

    /** The dialog on screen that asks to log in again, or null. */
    private static Dialog reLoginDialog(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.message);
            if (dialog.isShowing() && message != null
                    && message.getText().toString().equals(activity.getString(R.string.dlg_re_login))) return dialog;
        }
        return null;
    }

    /** Taps the login logo until the app calls System.exit; returns the number of taps. */
    private static int tapsUntilExit(Activity entry) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            for (int tap = 1; tap <= 20; tap++) {
                try {
                    entry.findViewById(R.id.icon).performClick();
                } catch (SecurityException exit) {
                    return tap;
                }
            }
            return -1;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
