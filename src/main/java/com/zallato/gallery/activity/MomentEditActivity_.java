/*
 * Extends MomentEditActivity to assign its service, bind its views and move some callbacks onto
 * the main thread. onCreate installs a private view-change notifier, registers this activity with
 * it and assigns service, runs the parent onCreate, restores the previous notifier, and then sets
 * the layout. Every setContentView variant notifies the listener, so onViewChanged looks up each
 * view field by id and then calls initViews. The event handlers, both showToast variants and
 * refreshContactLists post the parent's code to a Handler on the main Looper, so it runs later on
 * the UI thread whatever thread called them.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.AudioLayout;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MomentEditActivity_ extends com.zallato.gallery.activity.MomentEditActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, and it is kept so it can be put
        // back once the parent onCreate has run. Because injector is installed first, the
        // registration in inject goes to it.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(injector);
        inject(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // The layout is set only after the parent onCreate, so view fields are still null during
        // that onCreate. This call leads to onViewChanged and then initViews.
        setContentView(R.layout.activity_moment_edit);
    }

    private void inject(Bundle savedInstanceState) {
        // Registers on whichever notifier is current, which at this point is injector.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // This is assigned before super.onCreate, so the parent class can use service from
        // its own onCreate onward.
        this.service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change rebinds all view fields, so a later setContentView replaces the
        // references held from the previous layout.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view,
                               ViewGroup.LayoutParams params) {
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
        int sdkInt = SdkVersionHelper.getSdkInt();
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // onBackPressed is called here only below API level 5, where the platform does not
            // route the back key to it. The key event still goes on to the parent handler
            // afterwards.
            if (sdkInt < 5) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews viewContainer) {
        this.playButtonIcon = (ImageView) viewContainer.findViewById(R.id.audio_del);
        this.audioPlayButton = (Button) viewContainer.findViewById(R.id.audio_play);
        this.audioLayout = (AudioLayout) viewContainer.findViewById(R.id.audio_layout);
        this.scrollView = (ScrollView) viewContainer.findViewById(R.id.mscrollview);
        this.editText = (EditText) viewContainer.findViewById(R.id.icon_desc);
        this.emptyTip = (TextView) viewContainer.findViewById(R.id.tv_unbounded);
        this.deviceListView = (ListView) viewContainer.findViewById(R.id.device_tv);
        this.deviceTip = (TextView) viewContainer.findViewById(R.id.cate_tv);
        this.groupTitle = (TextView) viewContainer.findViewById(R.id.cate);
        this.authorListView = (ListView) viewContainer.findViewById(R.id.groups);
        this.actionBar = (MyActionbar) viewContainer.findViewById(R.id.actionbar);
        this.gridView = (GridView) viewContainer.findViewById(R.id.iconGrid);
        this.shareView = viewContainer.findViewById(R.id.share);
        this.audioDeleteView = viewContainer.findViewById(R.id.area_audio_edit);
        this.holdTalkButton = (Button) viewContainer.findViewById(R.id.audio_record);
        // initViews runs after every field above is assigned. An id missing from the layout leaves
        // its field null.
        initViews();
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        // The post defers the parent handler to the main thread's queue. It runs later even when
        // the caller is already on the main thread, and the caller does not wait for it.
        mainHandler.post(new Runnable() {
            public void run() {
                MomentEditActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public void showToast(final int strRes) {
        mainHandler.post(new Runnable() {
            public void run() {
                MomentEditActivity_.super.showToast(strRes);
            }

        });
    }

    @Override
    public void showToast(final String str) {
        mainHandler.post(new Runnable() {
            public void run() {
                MomentEditActivity_.super.showToast(str);
            }

        });
    }

    @Override
    public void onEvent(final Events.IconChangeEvent event) {
        mainHandler.post(new Runnable() {
            public void run() {
                MomentEditActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public void refreshContactLists() {
        mainHandler.post(new Runnable() {
            public void run() {
                MomentEditActivity_.super.refreshContactLists();
            }

        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
