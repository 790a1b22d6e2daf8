package com.zallato.gallery;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.zallato.gallery.activity.EntryActivity_;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.network.request.ApplyUserToFriendRequest;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.MediaLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: stubs/server runs on port 80 in this JVM (the hosts file points the app's
 * host names here), and each test makes its own accounts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    private static boolean started;
    protected static final List<ActivityController<?>> built = new ArrayList<>();
    private static final AtomicInteger serial = new AtomicInteger((int) (System.nanoTime() % 100000));

    @BeforeClass
    public static void startServer() throws Exception {
        if (!started) {
            StubServer.start(80);
            started = true;
        }
    }

    /** The app's singletons keep the first context they get: each test's application starts them anew. */
    @Before
    public void forgetSingletonsOfEarlierTests() throws Exception {
        for (Class<?> singleton : new Class<?>[] {AppManager.class, MediaLibrary.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            Object old = instance.get(null);
            if (old instanceof AppManager && ((AppManager) old).getUploadService() != null) {
                EventBus.getDefault().unregister(((AppManager) old).getUploadService());
            }
            instance.set(null, null);
        }
    }

    /**
     * Robolectric never destroys the screens a test leaves behind, so they would stay registered on
     * the one EventBus of this JVM and answer the next test's events: they are unregistered before
     * each test (services and other singletons stay).
     */
    @Before
    public void dropScreensOfEarlierTests() throws Exception {
        dropScreens();
    }

    /** Unregisters every activity and fragment from the app's EventBus, as their onDestroy/onDetach would. */
    protected static void dropScreens() throws Exception {
        EventBus bus = EventBus.getDefault();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object s : new ArrayList<>(((Map<?, ?>) subscribers.get(bus)).keySet())) {
            if (s instanceof Activity || s instanceof Fragment) bus.unregister(s);
        }
    }

    /**
     * Stops the test's SpiceManager: replies to its requests still under way would otherwise reach their
     * listeners in the next test, where a contacts listener waits on the next app's SpiceManager before
     * it is bound (a deadlock of the main thread).
     */
    @After
    public void stopRequests() {
        GalleryApplication.getInstance2().getSpiceManager().shouldStop();
    }

    /** Builds and starts an activity; it is closed after the test (the event bus outlives tests). */
    protected static <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        return controller.get();
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : built) controller.pause().stop().destroy();
        built.clear();
    }

    /** A user name (mobile number) no test has used yet. */
    protected static String newPhone() {
        return "138" + String.format("%08d", serial.incrementAndGet());
    }

    /** Runs the main looper until the condition holds (requests run on background threads). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Logs a new account in through the login screen, as a user would; returns its user name. */
    protected static String logIn() throws Exception {
        String phone = newPhone();
        StubServer.addUser(phone, "secret1");
        logIn(phone, "secret1");
        return phone;
    }

    /**
     * Logs in through EntryActivity_ and waits until it opens the home screen; the login screen,
     * finished by then, is destroyed as Android would.
     */
    protected static Activity logIn(String username, String password) throws Exception {
        ActivityController<EntryActivity_> controller = Robolectric.buildActivity(EntryActivity_.class).setup();
        final Activity entry = controller.get();
        ((EditText) entry.findViewById(R.id.username)).setText(username);
        ((EditText) entry.findViewById(R.id.password1)).setText(password);
        shadowOf(entry).clearNextStartedActivities();
        entry.findViewById(R.id.login).performClick();
        waitFor("the home screen", () -> {
            Intent next = shadowOf(entry).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().endsWith("HomeActivity_");
        });
        if (entry.isFinishing()) controller.pause().stop().destroy();
        return entry;
    }

    /** Binds frame sn to the logged-in user with the app's bind request (the first binder becomes its manager). */
    protected static void bindFrame(String sn) throws Exception {
        final String me = GalleryApplication.getUsername();
        AppManager.getInstance(RuntimeEnvironment.getApplication()).dispatch(new AppManager.Cmd(
                "cmd_retrofit_spice_request", new ApplyUserToFriendRequest(ServerTestBase.class, sn, 1)));
        waitFor("frame " + sn + " bound", () -> StubServer.pushes(me).stream().anyMatch(p -> p.contains("\"type\":1014")));
    }

    /** A small JPEG picture, a different one for each seed. */
    protected static byte[] jpeg(int seed) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(160, 160, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random random = new java.util.Random(seed);
        for (int x = 0; x < 160; x++) for (int y = 0; y < 160; y++) image.setRGB(x, y, random.nextInt());
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
