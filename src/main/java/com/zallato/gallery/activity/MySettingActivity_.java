/*
 * Generated subclass that binds the layout's views into the parent's fields and moves UI and
 * background work onto the right threads. onCreate registers this instance with its own
 * view-change notifier, runs the parent's setup, then sets the layout. Each setContentView fires
 * onViewChanged, which looks up the views and calls initViews. Toast, message and SimpleEvent
 * handling are posted to the main looper, while clearCache runs on a background executor.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.CommonDialog;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MySettingActivity_
        extends MySettingActivity
        implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier aaContext = new OnViewChangedNotifier();
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier so that init registers the listener with it, then
        // restores the previous notifier after the parent's onCreate.
        OnViewChangedNotifier previousContext = OnViewChangedNotifier.replaceNotifier(aaContext);
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContext);
        setContentView(R.layout.activity_my_setting);
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds the views and runs initViews again.
        aaContext.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        aaContext.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        aaContext.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platform versions below 5 the back key is routed to onBackPressed by hand.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        renameRow = (AppRow) finder.findViewById(R.id.action_rename);
        changePwdRow = (AppRow) finder.findViewById(R.id.action_change_pwd);
        notifySwitchRow = (AppRow) finder.findViewById(R.id.action_switch_notify);
        cleanCacheRow = (AppRow) finder.findViewById(R.id.action_clean_cache);
        myInfoRow = (AppRow) finder.findViewById(R.id.action_my_info);
        logoutButton = (Button) finder.findViewById(R.id.action_logout);
        actionBar = (MyActionbar) finder.findViewById(R.id.actionbar);
        // initViews runs only after all seven views are looked up, since it dereferences them.
        initViews();
    }

    @Override
    public void showToast(final int msgResId) {
        // Posting to the main looper lets callers on background threads, such as clearCache, show
        // a toast.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MySettingActivity_.super.showToast(msgResId);
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MySettingActivity_.super.showMessage(message);
            }
        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        // Bus events may arrive on any thread, so the parent's handler is run on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MySettingActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void clearCache(final CommonDialog dialog, final String path) {
        // Runs the parent's deletion and two-second wait off the UI thread. Any Throwable is
        // passed to the default uncaught-exception handler rather than lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    MySettingActivity_.super.clearCache(dialog, path);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
