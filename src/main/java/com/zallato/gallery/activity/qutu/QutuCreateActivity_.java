/*
 * Wires QutuCreateActivity to its layout and services and moves some calls onto the main thread.
 * onCreate registers for view-changed notifications, lets the parent build its request, then sets
 * the layout. That setContentView notifies onViewChanged, which binds the four views and only then
 * calls setupViews. The overrides of refreshContacts, onEvent and the message methods post the
 * parent's version to a Handler on the main looper, so callers on other threads do not touch views
 * directly.
 */
package com.zallato.gallery.activity.qutu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QutuCreateActivity_
    extends QutuCreateActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier and tells them when the
     * content view changes.
     */
    private final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();
    private Handler uiHandler;

    public QutuCreateActivity_() {
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in initServices land on activityHelper; the previous
        // notifier is restored right after the parent's onCreate.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Setting the layout here triggers onViewChanged, so setupViews runs at the end of
        // onCreate.
        setContentView(R.layout.act_qutu_create);
    }

    private void initServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        requestManager = AsyncRequestManager.getInstance(this);
        requestManager = AsyncRequestManager.getInstance(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        activityHelper.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        activityHelper.notifyViewChanged((HasViews) this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        activityHelper.notifyViewChanged((HasViews) this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, a first press of the back key (code 4, KEYCODE_BACK) is routed to
        // onBackPressed, and the key is then still passed to the parent.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == 4) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are bound before setupViews because it uses all four.
        actionBar = ((MyActionbar) hasViews.findViewById(R.id.actionbar));
        coverView = ((ImageView) hasViews.findViewById(R.id.cover));
        shareView = hasViews.findViewById(R.id.share);
        groupsList = ((ListView) hasViews.findViewById(R.id.groups));
        setupViews();
    }

    @Override
    public void onEvent(final Events.SimpleEvent simpleevent) {
        uiHandler.post(new Runnable() {
            public void run() {
                QutuCreateActivity_.super.onEvent(simpleevent);
            }

        });
    }

    @Override
    public void refreshContacts() {
        // The parent's update runs later on the main thread and reads the contact list as it is at
        // that moment.
        uiHandler.post(new Runnable() {
            public void run() {
                QutuCreateActivity_.super.refreshContacts();
            }
        });
    }

    @Override
    public void showMessage(final String msg) {
        uiHandler.post(new Runnable() {
            public void run() {
                QutuCreateActivity_.super.showMessage(msg);
            }
        });
    }

    @Override
    public void showMessageRes(final int resID) {
        uiHandler.post(new Runnable() {
            public void run() {
                QutuCreateActivity_.super.showMessageRes(resID);
            }
        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
