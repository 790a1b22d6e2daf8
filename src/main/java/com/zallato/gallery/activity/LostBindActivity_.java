/*
 * Subclass of LostBindActivity that binds its layout views and moves toasts and simple events onto
 * the main thread. onCreate registers this activity with its own OnViewChangedNotifier, sets the
 * request service, runs the parent onCreate and only then inflates activity_bind. Every
 * setContentView overload notifies the binder, which calls onViewChanged to look up the views and
 * hand off to initViews. The showToast and onEvent overrides post to a Handler on the main looper,
 * so callers on any thread reach the parent code on the UI thread.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LostBindActivity_
    extends LostBindActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier: only listeners registered while it is the current notifier receive
     * onViewChanged when the content view changes.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whatever thread
     * posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle bundle) {
        // Makes binder the current notifier so the registration in initBinding lands in this
        // instance's binder; the previous one is kept for restoring.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(binder);
        // Runs before super.onCreate so that service is already set while the parent's onCreate
        // runs.
        initBinding(bundle);
        super.onCreate(bundle);
        // Restores the earlier notifier so later registrations elsewhere do not reach this
        // activity's binder.
        OnViewChangedNotifier.replaceNotifier(previous);
        // Inflated last, after parent setup; this call reaches onViewChanged synchronously, so
        // initViews sees a fully created activity.
        setContentView(R.layout.activity_bind);
    }

    private void initBinding(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        service = AsyncRequestManager.getInstance(this);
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
        // Key code 4 is the back key; below API level 5 the framework does not route it to
        // onBackPressed, so it is called here, and the event still goes to super.
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // A missing id yields null and a view of a different type throws ClassCastException, so
        // these ids must match activity_bind.
        bindLayout = (View)finder.findViewById(R.id.step_layout_2);
        toLoginButton = (Button)finder.findViewById(R.id.to_login);
        bindButton = (Button)finder.findViewById(R.id.bind_with_pwd);
        checkCodeInput = (EditText)finder.findViewById(R.id.checkCode);
        verifyButton = (Button)finder.findViewById(R.id.do_check);
        passwordInput = (EditText)finder.findViewById(R.id.password);
        verifyLayout = (View)finder.findViewById(R.id.step_layout_1);
        countdownText = (TextView)finder.findViewById(R.id.wait_time);
        getCodeButton = (Button)finder.findViewById(R.id.getCheckCode);
        // Called only after every field above is assigned, so initViews can use any of them.
        initViews();
    }

    @Override
    public void showToast(final int res_id) {
        // Posting defers the toast even when already on the main thread, so it appears after the
        // current UI work finishes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LostBindActivity_.super.showToast(res_id);
                return ;
            }
        });
    }

    @Override
    public void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LostBindActivity_.super.showToast(message);
                return ;
            }
        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The parent handler runs on the UI thread, so it may touch views even when the
                // event was delivered on a background thread.
                LostBindActivity_.super.onEvent(event);
                return ;
            }
        });
    }

    @Override
    public View findViewById(int id) {
        // Delegates to the activity lookup; this satisfies HasViews, so the binder resolves ids
        // against this activity's content view.
        return super.findViewById(id);
    }

}
