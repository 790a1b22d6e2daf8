/*
 * Serves as the concrete screen for StartEquipmentActivity. It inflates activity_start_equipment,
 * binds the action bar, web view, input and form by id, wires the bind button, then calls
 * initViews. onCreate installs its own notifier while registering, so setContentView triggers
 * onViewChanged. Message display and SimpleEvent handling are posted to the main thread.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartEquipmentActivity_ extends StartEquipmentActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Main-looper handler used by the posting overrides below.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in initInjections attach to viewHelper; it is restored
        // after the superclass has created and applied the status bar.
        OnViewChangedNotifier temp = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(temp);
        // Inflating runs onViewChanged and therefore initViews, which starts loading the web page.
        setContentView(R.layout.activity_start_equipment);
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, the first back press goes to onBackPressed; the key then still
        // reaches the superclass, which may step back in the web history.
        if (SdkVersionHelper.getSdkInt() < 5
                && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(final HasViews target) {
        actionBar = (MyActionbar) target.findViewById(R.id.actionbar);
        webView = (WebView) target.findViewById(R.id.wv_www_shongshu_cc);
        equipNumberInput = (EditText) target.findViewById(R.id.equip_num);
        formView = target.findViewById(R.id.form_view);
        View view_bind = target.findViewById(R.id.bind);

        // The button is optional; without it, this screen cannot start a bind request.
        if (view_bind != null) {
            view_bind.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    bindDevice();
                }
            });
        }
        // Must follow the lookups, because initViews dereferences every bound field.
        initViews();
    }

    @Override
    public void showMessageRes(final int messageId) {
        // Posting lets callers on any thread show messages; the message appears after the caller
        // returns.
        handler.post(new Runnable() {
            public void run() {
                StartEquipmentActivity_.super.showMessageRes(messageId);
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        handler.post(new Runnable() {
            public void run() {
                StartEquipmentActivity_.super.showMessage(message);
            }
        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        handler.post(new Runnable() {
            public void run() {
                StartEquipmentActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public View findViewById(int id) {
        // Plain delegation that provides findViewById for the view-lookup interface.
        return super.findViewById(id);
    }

}
