/*
 * Subclass of MainActivity that binds the launch screen's views and moves push registration and
 * token clean-up off the main thread. onCreate makes its own OnViewChangedNotifier current while
 * registering and running the parent onCreate, restores the previous one, then inflates
 * activity_main. The resulting onViewChanged assigns the five views and calls updateLayout, which
 * therefore sees the firstLaunch value computed in the parent onCreate. startPush and
 * initStatistics each queue the parent method on BackgroundExecutor and forward any Throwable to
 * the default uncaught exception handler.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.gallery.R;
import com.zallato.gallery.widget.pageindicator.CirclePageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Only this instance registers with it, so setContentView notifies just this activity.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle bundle) {
        // This activity's binder is current only for the registration and the parent onCreate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(binder);
        initBinding(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Set after super.onCreate, so the parent's requestWindowFeature already ran and
        // firstLaunch is known when updateLayout runs.
        setContentView(R.layout.activity_main);
    }

    private void initBinding(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        binder.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // All five fields must be assigned before updateLayout, which uses views from both the
        // guide and splash branches.
        rootView = (View)finder.findViewById(R.id.rootView);
        pageIndicator = (CirclePageIndicator)finder.findViewById(R.id.indicator);
        viewPager = (ViewPager)finder.findViewById(R.id.pager);
        guideView = (View)finder.findViewById(R.id.rootGuide);
        centerImage = (View)finder.findViewById(R.id.img_center);
        updateLayout();
    }

    @Override
    public void startPush() {
        // The parent onCreate calls this override, so push registration runs on a background
        // thread and onCreate returns without waiting.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.startPush();
                } catch (Throwable t) {
                    // Errors are not swallowed: they reach the default handler just as an uncaught
                    // exception on that thread would.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void initStatistics() {
        // Token clean-up also runs in the background, so its order relative to startPush and
        // updateLayout is not fixed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MainActivity_.super.initStatistics();
                } catch (Throwable t) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
