package com.zallato.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zallato.gallery.activity.BindActivity_;
import com.zallato.gallery.activity.BindInputActivity_;
import com.zallato.gallery.activity.ChangePwdActivity_;
import com.zallato.gallery.activity.EntryActivity_;
import com.zallato.gallery.activity.LostBindActivity_;
import com.zallato.gallery.activity.LostInputActivity_;
import com.zallato.gallery.activity.MySettingActivity_;
import com.zallato.gallery.app.GalleryApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, recover a lost password, change the password. */
public class RegisterTest extends ServerTestBase {

    @Test
    public void registerByPhoneLogsIn() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");
        assertEquals(phone, GalleryApplication.getUsername());
    }

    /** E-mail takes its own requests and result events; an address with capitals is one too. */
    @Test
    public void registerByEmailLogsIn() throws Exception {
        for (String mail : new String[]{"u" + newPhone() + "@mail.example", "U" + newPhone() + "@Mail.example"}) {
            dropScreens();
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            register(mail, "secret1");
            assertEquals(mail, GalleryApplication.getUsername());
        }
    }

    @Test
    public void lostPasswordByPhoneAndByEmailSetsANewOne() throws Exception {
        for (String name : new String[]{newPhone(), "u" + newPhone() + "@mail.example", "U" + newPhone() + "@Mail.example"}) {
            dropScreens();
            StubServer.addUser(name, "secret1");
            final Activity bind = lostPasswordUpToTheNewOne(name);
            ((EditText) bind.findViewById(R.id.password)).setText("newpass1");
            bind.findViewById(R.id.bind_with_pwd).performClick();
            waitFor("the login screen", () -> started(bind, EntryActivity_.class));
            assertTrue(bind.isFinishing());
            logIn(name, "newpass1");
        }
    }

    /** A code asked for again elsewhere makes the first one stale: the server refuses, and no success is told. */
    @Test
    public void lostPasswordWithAStaleCodeIsNotChanged() throws Exception {
        String name = newPhone();
        StubServer.addUser(name, "secret1");
        final Activity bind = lostPasswordUpToTheNewOne(name);
        String first = StubServer.lastCheckCode(name);
        build(LostBindActivity_.class, bind.getIntent()).findViewById(R.id.getCheckCode).performClick();
        waitFor("a new code", () -> !first.equals(StubServer.lastCheckCode(name)));

        ((EditText) bind.findViewById(R.id.password)).setText("newpass1");
        bind.findViewById(R.id.bind_with_pwd).performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the refusal", () -> !loading.isShowing());
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowToast.showedToast(bind.getString(R.string.change_pwd_suc)));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void changePasswordLogsOutAndTheNewOneLogsIn() throws Exception {
        String phone = logIn();
        ChangePwdActivity_ change = changePwd("secret1", "newpass1", "newpass1");
        waitFor("the login screen", () -> started(change, EntryActivity_.class));
        assertEquals("", GalleryApplication.getAuthorization());
        logIn(phone, "newpass1");
    }

    @Test
    public void registerRejectsEmptyOrBadInputWrongCodeAndShortPassword() throws Exception {
        Activity input = build(BindInputActivity_.class, null);
        input.findViewById(R.id.next).performClick();
        assertNotNull(((EditText) input.findViewById(R.id.input)).getError());
        assertNull(shadowOf(input).getNextStartedActivity());
        ((EditText) input.findViewById(R.id.input)).setText("12345");
        input.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(input).getNextStartedActivity());
        assertEquals(input.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        ((EditText) input.findViewById(R.id.input)).setText(phone);
        input.findViewById(R.id.next).performClick();
        final Activity bind = next(input, BindActivity_.class);
        bind.findViewById(R.id.getCheckCode).performClick();
        waitFor("the check code", () -> StubServer.lastCheckCode(phone) != null);
        String code = StubServer.lastCheckCode(phone);
        ((EditText) bind.findViewById(R.id.checkCode)).setText(code.equals("000000") ? "000001" : "000000");
        bind.findViewById(R.id.do_check).performClick();
        waitFor("the wrong-code message", () -> bind.getString(R.string.code_705).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, bind.findViewById(R.id.step_layout_2).getVisibility());

        ((EditText) bind.findViewById(R.id.checkCode)).setText(code);
        bind.findViewById(R.id.do_check).performClick();
        waitFor("the password step", () -> bind.findViewById(R.id.step_layout_2).getVisibility() == View.VISIBLE);
        ((EditText) bind.findViewById(R.id.password)).setText("short");
        bind.findViewById(R.id.bind_with_pwd).performClick();
        assertNotNull(((EditText) bind.findViewById(R.id.password)).getError());
        assertFalse("no bind request (its progress dialog) went out", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alreadyRegisteredGetsNoCode() throws Exception {
        String phone = newPhone();
        StubServer.addUser(phone, "secret1");
        Activity input = build(BindInputActivity_.class, null);
        ((EditText) input.findViewById(R.id.input)).setText(phone);
        input.findViewById(R.id.next).performClick();
        final Activity bind = next(input, BindActivity_.class);
        bind.findViewById(R.id.getCheckCode).performClick();
        waitFor("the already-registered message", () -> bind.getString(R.string.code_704).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(StubServer.lastCheckCode(phone));
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() throws Exception {
        logIn();
        ChangePwdActivity_ change = changePwd("", "newpass1", "newpass1");
        assertTrue(change.findViewById(R.id.input_old).isFocused());
        change = changePwd("secret1", "short", "short");
        assertTrue(change.findViewById(R.id.input_new0).isFocused());
        change = changePwd("secret1", "newpass1", "newpass2");
        ShadowLooper.idleMainLooper();
        assertEquals(change.getString(R.string.change_pwd_new_not_match), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        final ChangePwdActivity_ wrong = changePwd("wrong1", "newpass1", "newpass1");
        waitFor("the wrong-password message", () -> wrong.getString(R.string.code_1002).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(wrong.findViewById(R.id.input_old).isFocused());
        assertFalse(started(wrong, EntryActivity_.class));
        assertTrue(GalleryApplication.getAuthorization().startsWith("Bearer "));
    }

    /** Entry's register button → BindInputActivity_ → BindActivity_ → home. */
    private static void register(String name, String password) throws Exception {
        Activity entry = build(EntryActivity_.class, null);
        entry.findViewById(R.id.register).performClick();
        Activity input = next(entry, BindInputActivity_.class);
        ((EditText) input.findViewById(R.id.input)).setText(name);
        input.findViewById(R.id.next).performClick();
        final Activity bind = next(input, BindActivity_.class);
        verifyCode(bind, name);
        ((EditText) bind.findViewById(R.id.password)).setText(password);
        bind.findViewById(R.id.bind_with_pwd).performClick();
        waitFor("the home screen", () -> started(bind, com.zallato.gallery.activity.HomeActivity_.class));
        assertTrue(bind.isFinishing());
    }

    /** From the login screen's lost-password link, with name typed in, to its password step. */
    private static Activity lostPasswordUpToTheNewOne(String name) throws Exception {
        Activity entry = build(EntryActivity_.class, null);
        entry.findViewById(R.id.lost_pwd).performClick();
        Activity input = next(entry, LostInputActivity_.class);
        ((EditText) input.findViewById(R.id.input)).setText(name);
        input.findViewById(R.id.next).performClick();
        Activity bind = next(input, LostBindActivity_.class);
        verifyCode(bind, name);
        return bind;
    }

    /** Asks for the check code, enters the one the server issued, and waits for the password step. */
    private static void verifyCode(final Activity bind, String name) throws Exception {
        bind.findViewById(R.id.getCheckCode).performClick();
        waitFor("the check code", () -> StubServer.lastCheckCode(name) != null);
        ((EditText) bind.findViewById(R.id.checkCode)).setText(StubServer.lastCheckCode(name));
        bind.findViewById(R.id.do_check).performClick();
        waitFor("the password step", () -> bind.findViewById(R.id.step_layout_2).getVisibility() == View.VISIBLE);
    }

    /** Opens the change-password screen from my settings, fills it and submits from the last field. */
    private static ChangePwdActivity_ changePwd(String old, String new0, String new2) {
        Activity settings = build(MySettingActivity_.class, null);
        settings.findViewById(R.id.action_change_pwd).performClick();
        ChangePwdActivity_ change = next(settings, ChangePwdActivity_.class);
        ((EditText) change.findViewById(R.id.input_old)).setText(old);
        ((EditText) change.findViewById(R.id.input_new0)).setText(new0);
        ((EditText) change.findViewById(R.id.input_new2)).setText(new2);
        change.findViewById(R.id.input_new2).requestFocus();
        change.findViewById(R.id.submit).performClick();
        return change;
    }

    private static boolean started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && type.getName().equals(next.getComponent().getClassName());
    }

    /** Builds the activity that from started last; checks it is of the given type. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return build(type, intent);
    }

}
