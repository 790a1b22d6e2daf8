package com.zallato.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.gallery.activity.AboutActivity_;
import com.zallato.gallery.activity.FeedBackActivity_;
import com.zallato.gallery.activity.HelpInAboutActivity_;
import com.zallato.gallery.activity.HomeActivity_;
import com.zallato.gallery.activity.ImageSelectionActivity_;
import com.zallato.gallery.activity.MySettingActivity_;
import com.zallato.gallery.activity.StringEditActivity_;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.app.PopupManager;
import com.zallato.gallery.util.FileUtil;
import com.zallato.gallery.view.AppRow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import stubserver.SmtpReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My settings (nickname, avatar, notification switch, cache) and About, FAQ, feedback. */
public class SettingsTest extends ServerTestBase {

    /** Opens the settings the way the app does: home screen, "me" tab, settings row. */
    private static MySettingActivity_ openSettings() {
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.action_my_setting).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(MySettingActivity_.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MySettingActivity_.class, intent).setup().get();
    }

    @Test
    public void nicknameIsChangedOnTheServer() throws Exception {
        String phone = logIn();
        MySettingActivity_ settings = openSettings();
        settings.findViewById(R.id.action_rename).performClick();
        Intent editIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(StringEditActivity_.class.getName(), editIntent.getComponent().getClassName());
        assertEquals(phone, editIntent.getStringExtra("bundle_key_string_updated"));

        StringEditActivity_ edit = Robolectric.buildActivity(StringEditActivity_.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.editor)).setText("小明");
        edit.findViewById(R.id.right_text).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(edit.isFinishing());
        shadowOf(settings).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        waitFor("the nickname saved", () -> settings.getString(R.string.nickname_rename_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小明", ((AppRow) settings.findViewById(R.id.action_rename)).getTextSS().getText().toString());

        GalleryApplication.preferences.edit().remove("pref_key_nickname").commit();
        logIn(phone, "secret1");
        assertEquals("小明", GalleryApplication.getNickname());
    }

    @Test
    public void avatarIsCroppedUploadedAndSet() throws Exception {
        logIn();
        MySettingActivity_ settings = openSettings();
        settings.findViewById(R.id.action_my_info).performClick();
        PopupManager.getInstance().popup.findViewById(R.id.pick_pic).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImageSelectionActivity_.class.getName(), pick.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(writeJpeg(new File(FileUtil.getDownloadDirectory(), "me.jpg")).getAbsolutePath());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("bundle_key_paths_string", picked));
        // a crop screen that writes nothing leaves the avatar as it was
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertNull(dialogWithMessage(settings.getString(R.string.dlg_generate_head_profile)));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("bundle_key_paths_string", picked));

        // the system's crop screen writes the cropped picture where the app asked
        Intent crop = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        writeJpeg(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, new Intent());

        Dialog progress = dialogWithMessage(settings.getString(R.string.dlg_generate_head_profile));
        assertNotNull(progress);
        waitFor("the new avatar", () -> !progress.isShowing());
        String avatar = GalleryApplication.preferences.getString("pref_key_author_avatar", "");
        HttpURLConnection download = (HttpURLConnection) new URL(avatar).openConnection();
        assertEquals(200, download.getResponseCode());
        assertEquals("image/jpeg", download.getContentType());
    }

    @Test
    public void notifySwitchIsKeptAndCacheIsCleared() throws Exception {
        logIn();
        MySettingActivity_ settings = openSettings();
        ((AppRow) settings.findViewById(R.id.action_switch_notify)).getCheckSS().performClick();
        assertFalse(GalleryApplication.preferences.getBoolean("pref_key_push_notify", true));
        assertFalse(((AppRow) openSettings().findViewById(R.id.action_switch_notify)).getCheckSS().isChecked());

        File cached = writeJpeg(new File(FileUtil.getCacheRoot(), "old.jpg"));
        settings.findViewById(R.id.action_clean_cache).performClick();
        Dialog cleaning = dialogWithMessage(settings.getString(R.string.dlg_clean_cache));
        assertNotNull(cleaning);
        waitFor("the cache cleared", () -> !cleaning.isShowing());
        ShadowLooper.idleMainLooper();
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.dlg_clean_cache_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineSettingsRefuseToRenameOrPickAnAvatar() throws Exception {
        logIn();
        MySettingActivity_ settings = openSettings();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        shadowOf(settings).clearNextStartedActivities();
        settings.findViewById(R.id.action_rename).performClick();
        settings.findViewById(R.id.action_my_info).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertEquals(settings.getString(R.string.error_network_rename), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndChecksForUpdates() throws Exception {
        logIn();
        ActivityController<AboutActivity_> controller = Robolectric.buildActivity(AboutActivity_.class).setup();
        AboutActivity_ about = controller.get();
        assertEquals(about.getString(R.string.about_version, "1.0", "local"),
                ((TextView) about.findViewById(R.id.version)).getText().toString());
        // To the FAQ and back first: the check must still answer once the screen has been paused.
        about.findViewById(R.id.action_faq).performClick();
        assertEquals(HelpInAboutActivity_.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().restart().resume();
        about.findViewById(R.id.action_check_update).performClick();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertEquals(about.getString(R.string.app_upgrade_no_update), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faqPageComesFromTheWebHost() throws Exception {
        logIn();
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        about.findViewById(R.id.action_faq).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(HelpInAboutActivity_.class.getName(), intent.getComponent().getClassName());
        HelpInAboutActivity_ help = Robolectric.buildActivity(HelpInAboutActivity_.class, intent).setup().get();
        String url = shadowOf((WebView) help.findViewById(R.id.wv_faq)).getLastLoadedUrl();
        assertEquals("http://api.gallery.example/faq", url);

        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("常见问题"));
        }
    }

    @Test
    public void feedbackIsMailedAsLogReport() throws Exception {
        if (SmtpReceiver.port() != 2525) SmtpReceiver.start(2525);
        String phone = logIn();
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class).setup().get();
        about.findViewById(R.id.action_feedback).performClick();
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(FeedBackActivity_.class.getName(), intent.getComponent().getClassName());
        FeedBackActivity_ feedback = Robolectric.buildActivity(FeedBackActivity_.class, intent).setup().get();

        ListView reasons = (ListView) feedback.findViewById(R.id.feed_list);
        assertEquals(5, reasons.getAdapter().getCount());
        shadowOf(reasons).performItemClick(4);
        shadowOf(reasons).performItemClick(0);
        String text = "相框连不上 " + phone;
        ((EditText) feedback.findViewById(R.id.feedback)).setText(text);
        assertEquals(String.valueOf(500 - text.length()), ((TextView) feedback.findViewById(R.id.feedback_length)).getText().toString());
        feedback.findViewById(R.id.right_text).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(feedback.isFinishing());

        waitFor("the report mail", () -> mailText(phone) != null);
        assertTrue(mailText(phone).contains("1、" + feedback.getString(R.string.feed_5) + "\n2、" + feedback.getString(R.string.feed_1) + "\n" + text));
    }

    @Test
    public void feedbackNeedsContentAndWaitsFiveMinutes() throws Exception {
        if (SmtpReceiver.port() != 2525) SmtpReceiver.start(2525);
        logIn();
        FeedBackActivity_ feedback = Robolectric.buildActivity(FeedBackActivity_.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback)).setText("   ");
        feedback.findViewById(R.id.right_text).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(feedback.getString(R.string.feed_warn), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        GalleryApplication.preferences.edit().putLong("PREF_KEY_REPORT_MAIL", System.currentTimeMillis() - 60 * 1000).commit();
        ((EditText) feedback.findViewById(R.id.feedback)).setText("again");
        feedback.findViewById(R.id.right_text).performClick();
        waitFor("the wait message", () -> "请稍后再发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text of the report mail whose subject names this user, or null. */
    private static String mailText(String username) throws Exception {
        for (SmtpReceiver.Mail mail : SmtpReceiver.messages()) {
            MimeMessage m = new MimeMessage(Session.getInstance(new Properties()),
                    new ByteArrayInputStream(mail.data.getBytes(StandardCharsets.UTF_8)));
            if (m.getSubject().contains(username) && m.getSubject().contains("APP_usual")) {
                return ((Multipart) m.getContent()).getBodyPart(0).getContent().toString();
            }
        }
        return null;
    }

    private static Dialog dialogWithMessage(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = (TextView) dialog.findViewById(R.id.message);
            if (message != null && message.getText().toString().equals(text)) return dialog;
        }
        return null;
    }

    /** A small real JPEG picture (what a camera or the crop screen would write). */
    private static File writeJpeg(File file) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(100, 100, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 100; i++) img.setRGB(i, i, 0xff8800);
        try (FileOutputStream out = new FileOutputStream(file)) {
            javax.imageio.ImageIO.write(img, "jpg", out);
        }
        return file;
    }
}
