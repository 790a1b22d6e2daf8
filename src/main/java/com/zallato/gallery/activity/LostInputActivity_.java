/*
 * Subclass of LostInputActivity that binds its three views and runs toasts and simple events on
 * the main thread. onCreate makes its own OnViewChangedNotifier current while registering and
 * running the parent onCreate, then restores the previous one and inflates activity_bind_input.
 * Each setContentView overload notifies the binder, which calls onViewChanged to look up the
 * buttons and input field and then setupValidation. The showToast and onEvent overrides post to a
 * main-looper Handler, so the parent code always runs on the UI thread.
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

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LostInputActivity_
    extends LostInputActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds only this instance's listener; setContentView triggers onViewChanged through it.
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    /**
     * Posts to the UI thread, so showToast and onEvent are safe to call from background threads.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle bundle) {
        // Swaps in this instance's binder so that initBinding's registration targets it.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(binder);
        // Sets service before the parent onCreate, which may rely on it.
        initBinding(bundle);
        super.onCreate(bundle);
        // Puts back the earlier notifier so registrations elsewhere are unaffected.
        OnViewChangedNotifier.replaceNotifier(previous);
        // Called after super.onCreate, and after initBinding set service, so
        // setupValidation runs with base setup complete.
        setContentView(R.layout.activity_bind_input);
    }

    private void initBinding(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        // Notifying here means any content view change rebinds the fields and reruns
        // setupValidation.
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
        // Below API level 5 the back key, code 4, is not routed to onBackPressed, so a first press
        // is forwarded here before super handles the key.
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Null if an id is missing from activity_bind_input, and setupValidation would then throw
        // on the first setOnClickListener.
        nextButton = (Button)finder.findViewById(R.id.next);
        loginButton = (Button)finder.findViewById(R.id.to_login);
        inputField = (EditText)finder.findViewById(R.id.input);
        // Runs only after all three fields are assigned, which setupValidation needs.
        setupValidation();
    }
    @Override
    public void showToast(final String message) {
        // Deferred even on the main thread, so the toast shows after the current UI work finishes.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LostInputActivity_.super.showToast(message);
                return ;
            }
        });
    }

    @Override
    public void showToast(final int res_id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LostInputActivity_.super.showToast(res_id);
                return ;
            }
        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        // The parent's handler runs on the UI thread regardless of which thread delivered the
        // event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LostInputActivity_.super.onEvent(event);
                return ;
            }
        });
    }

    @Override
    public View findViewById(int id) {
        // Plain delegation that satisfies HasViews for the binder's lookups.
        return super.findViewById(id);
    }

}
