package com.zallato.gallery;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zallato.gallery.activity.EntryActivity_;
import com.zallato.gallery.activity.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first launch shows the guide; going past it reaches the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchShowsGuideThenLogin() {
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rootGuide).getVisibility());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());

        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        View start = null;
        for (int i = 0; i < pager.getChildCount() && start == null; i++) {
            View button = pager.getChildAt(i).findViewById(R.id.start);
            if (button != null && button.getVisibility() == View.VISIBLE) start = button;
        }
        assertTrue("the last guide page shows the start button", start != null);
        start.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchShowsSplashThenLogin() {
        MainActivity_ first = Robolectric.buildActivity(MainActivity_.class).setup().get();
        first.routeOnLaunch();
        MainActivity_ activity = Robolectric.buildActivity(MainActivity_.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.rootGuide).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rootView).getVisibility());
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryActivity_.class.getName(), next.getComponent().getClassName());
    }
}
