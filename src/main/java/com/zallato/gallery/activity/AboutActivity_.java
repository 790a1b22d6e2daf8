/*
 * Binds AboutActivity's views and moves its UI calls onto the main thread. onCreate makes
 * viewHelper the current notifier while the parent's onCreate runs, so initServices registers this
 * object with it. It then restores the old notifier and sets the layout. Every setContentView
 * overload notifies viewHelper after the view is set, which calls onViewChanged to look up the
 * fields and run setupViews, so setting content again rebinds and reruns it. onEvent(SimpleEvent)
 * and both showToast overloads post the parent's method to a main-looper Handler, so callers on
 * any thread get it run on the UI thread.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutActivity_ extends AboutActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Services and service are set before super.onCreate. The layout is set after it,
        // so confirmDialog already exists when the views are bound and setupViews runs.
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old$);
        setContentView(R.layout.activity_about);
    }

    private void initServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the layout's views already exist when
        // onViewChanged looks them up.
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KeyEvent.KEYCODE_BACK. onBackPressed runs only on a first, non-repeated
        // press while SdkVersionHelper.getSdkInt() is below 5, and super still receives the event.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0)
            onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews views) {
        // setupViews dereferences every field bound here except aboutRow, so those ids must be
        // present in activity_about.
        feedbackRow = (AppRow)views.findViewById(R.id.action_feedback);
        aboutRow = (AppRow)views.findViewById(R.id.action_about);
        checkUpdateRow = (AppRow)views.findViewById(R.id.action_check_update);
        actionbar = (MyActionbar)views.findViewById(R.id.actionbar);
        faqRow = (AppRow)views.findViewById(R.id.action_faq);
        versionText = (TextView)views.findViewById(R.id.version);
        setupViews();
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        // Posting defers the parent's handler to a later pass of the main loop, even when this is
        // called on the main thread, so it never runs before this method returns.
        mainHandler.post(new Runnable() {

            public void run() {
                AboutActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public void showToast(final int textId) {
        mainHandler.post(new Runnable() {

            public void run() {
                AboutActivity_.super.showToast(textId);
            }

        });
    }

    @Override
    public void showToast(final String message) {
        mainHandler.post(new Runnable() {

            public void run() {
                AboutActivity_.super.showToast(message);
            }

        });
    }

    /**
     * Initialized at construction, before onCreate installs it as the notifier.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
