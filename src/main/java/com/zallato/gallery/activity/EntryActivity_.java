/*
 * Binds EntryActivity's six views and its service, and reposts toast and event callbacks onto the
 * main thread. onCreate swaps in its own notifier, injects the service while that notifier is
 * current, runs the base onCreate, restores the old notifier and then sets the layout. Each
 * setContentView then notifies, which runs onViewChanged to find the views and call initView. The
 * StatusTargetEvent, TextValueEvent and SimpleEvent handlers and both showToast variants are
 * posted through a main-looper Handler. As a result, the base code that dismisses the loading
 * dialog and shows toasts runs on the UI thread.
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
import android.widget.ImageView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EntryActivity_ extends EntryActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    /**
     * Posts queue behind the current message, so even callers on the main thread see the base
     * handler run slightly later.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first is what makes the registration in injectDependencies
        // attach to it.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
        // Set after the base onCreate, so view binding and initView come last in creation.
        setContentView(R.layout.activity_entry);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The service is assigned before super.onCreate runs, so code in the base onCreate already
        // sees it.
        super.service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after every content change is what triggers onViewChanged and therefore
        // initView.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API levels below 5 the platform does not call onBackPressed for the back key, so it
        // is called here; normal key handling still follows.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // All six lookups must succeed before initView, which sets listeners, text and an image on
        // them; a missing id would leave a null field.
        this.loginButton = ((Button) container.findViewById(R.id.login));
        this.usernameEdit = ((EditText) container.findViewById(R.id.username));
        this.lostPwdButton = ((Button) container.findViewById(R.id.lost_pwd));
        this.registerButton = ((Button) container.findViewById(R.id.register));
        this.passwordEdit = ((EditText) container.findViewById(R.id.password1));
        this.iconView = ((ImageView) container.findViewById(R.id.icon));
        initView();
    }

    @Override
    public void showToast(final int resId) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EntryActivity_.super.showToast(resId);
            }

        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EntryActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public void showToast(final String text) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EntryActivity_.super.showToast(text);
            }

        });
    }

    @Override
    public void onEvent(final Events.StatusTargetEvent event) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Reposting means the base handler dismisses the dialog on the UI thread, whatever
                // thread delivered the event.
                EntryActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public void onEvent(final Events.TextValueEvent event) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                EntryActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
