/*
 * Extends MomentVideoEditActivity to assign its service, bind its views and run several callbacks
 * on the main thread. onCreate installs a private notifier, registers this activity and sets
 * service, runs the parent onCreate, restores the previous notifier, then sets the layout. Setting
 * the layout leads to onViewChanged, which binds the view fields and calls setupViews. The toast,
 * SimpleEvent, ContactsEvent and refreshAuthorLists overrides each post the parent method to a
 * Handler on the main Looper.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MomentVideoEditActivity_ extends com.zallato.gallery.activity.MomentVideoEditActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The old notifier is held and restored after the parent onCreate, so this activity's
        // registration goes only to injector.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(injector);
        inject(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Because the layout is set after the parent onCreate, the intent paths and item height
        // are already read when setupViews runs.
        setContentView(R.layout.act_moment_video_edit);
    }

    private void inject(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // service is set before the parent onCreate; setupViews later uses it to fetch contacts.
        this.service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
            // Below API level 5 the back key is routed to onBackPressed here, and the key still
            // goes on to the parent.
            if (sdkInt < 5) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews viewContainer) {
        this.deviceList = (ListView) viewContainer.findViewById(R.id.device_tv);
        this.snapshotView = (ImageView) viewContainer.findViewById(R.id.snapshot);
        this.deviceHint = (TextView) viewContainer.findViewById(R.id.cate_tv);
        this.emptyGroupHint = (TextView) viewContainer.findViewById(R.id.tv_unbounded);
        this.groupTitle = (TextView) viewContainer.findViewById(R.id.cate);
        this.actionBar = (MyActionbar) viewContainer.findViewById(R.id.actionbar);
        this.videoArea = viewContainer.findViewById(R.id.video_area);
        this.groupList = (ListView) viewContainer.findViewById(R.id.groups);
        // setupViews uses every field above, so it is called only after all of them are assigned.
        setupViews();
    }

    @Override
    public void showToast(final String str) {
        mainHandler.post(new Runnable() {
            public void run() {
                MomentVideoEditActivity_.super.showToast(str);
            }

        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        // Posting moves the parent handler to the main thread and defers it until the queued
        // message runs.
        mainHandler.post(new Runnable() {
            public void run() {
                MomentVideoEditActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public void showToast(final int strRes) {
        mainHandler.post(new Runnable() {
            public void run() {
                MomentVideoEditActivity_.super.showToast(strRes);
            }

        });
    }

    @Override
    public void refreshAuthorLists() {
        // The ContactsEvent handler calls refreshAuthorLists, so the list refresh is posted a
        // second time. It runs only after the event handler's own message completes.
        mainHandler.post(new Runnable() {
            public void run() {
                MomentVideoEditActivity_.super.refreshAuthorLists();
            }

        });
    }

    @Override
    public void onEvent(final Events.ContactsEvent event) {
        // Runs the parent handler on the main thread, where it changes the list adapters and
        // layout params.
        mainHandler.post(new Runnable() {
            public void run() {
                MomentVideoEditActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
