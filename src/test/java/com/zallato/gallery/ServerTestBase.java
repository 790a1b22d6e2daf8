package com.zallato.gallery;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zallato.gallery.activity.EntryActivity_;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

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
    private static final AtomicInteger serial = new AtomicInteger((int) (System.nanoTime() % 100000));

    @BeforeClass
    public static void startServer() throws Exception {
        if (!started) {
            StubServer.start(80);
            started = true;
        }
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

    /** Logs in through EntryActivity_ and waits until it opens the home screen. */
    protected static Activity logIn(String username, String password) throws Exception {
        final Activity entry = Robolectric.buildActivity(EntryActivity_.class).setup().get();
        ((EditText) entry.findViewById(R.id.username)).setText(username);
        ((EditText) entry.findViewById(R.id.password1)).setText(password);
        entry.findViewById(R.id.login).performClick();
        waitFor("the home screen", () -> {
            Intent next = shadowOf(entry).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().endsWith("HomeActivity_");
        });
        return entry;
    }

    /** Robolectric destroys no activity: drop the screens of earlier tests from the app's EventBus before each test. */
    @org.junit.Before
    public void dropScreensOfEarlierTests() throws Exception {
        dropScreens();
    }

    /** Unregisters every activity and fragment from the app's EventBus, as their onDestroy/onDetach would. */
    @SuppressWarnings("unchecked")
    protected static void dropScreens() throws Exception {
        de.greenrobot.event.EventBus bus = de.greenrobot.event.EventBus.getDefault();
        java.lang.reflect.Field subscribers = bus.getClass().getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object s : new java.util.ArrayList<>(((java.util.Map<Object, ?>) subscribers.get(bus)).keySet())) {
            if (s instanceof Activity || s instanceof android.support.v4.app.Fragment) bus.unregister(s);
        }
    }

    /**
     * Stops the test's SpiceManager: replies to its requests still under way would otherwise reach their
     * listeners in the next test, where a contacts listener waits on the next app's SpiceManager before
     * it is bound (a deadlock of the main thread).
     */
    @org.junit.After
    public void stopRequests() {
        com.zallato.gallery.app.GalleryApplication.getInstance2().getSpiceManager().shouldStop();
    }
}
