/*
 * Subclass of MessageActivity that binds the message list views and runs toasts and simple events
 * on the main thread. onCreate makes its own OnViewChangedNotifier current while registering,
 * setting the request service and running the parent onCreate, then restores the previous one and
 * inflates activity_message. The resulting onViewChanged assigns the list and two text views and
 * calls setupList, which relies on the adapter the parent onCreate already made. The showToast and
 * onEvent overrides post to a main-looper Handler, so the parent code runs on the UI thread.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MessageActivity_
    extends MessageActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();
    /**
     * Routes showToast and onEvent onto the UI thread from whichever thread calls them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle bundle) {
        // Makes this instance's binder current so the registration in initBinding lands in it.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(binder);
        initBinding(bundle);
        // The parent onCreate creates the adapter, which must exist before the views are bound
        // below.
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previous);
        // Triggers onViewChanged synchronously, so the list is set up before onCreate returns.
        setContentView(R.layout.activity_message);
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
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // A missing id yields null and setupList then throws, so these ids must match
        // activity_message.
        listView = (ListView)finder.findViewById(R.id.list);
        infoView = (TextView)finder.findViewById(R.id.info);
        infoTitleView = (TextView)finder.findViewById(R.id.info_title);
        // Called after the views are assigned; it attaches the adapter and refreshes the
        // empty-state text.
        setupList();
    }
    @Override
    public void onEvent(final Events.SimpleEvent event) {
        // The parent handler runs on the UI thread whatever thread delivered the event.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageActivity_.super.onEvent(event);
                return ;
            }
        });
    }

    @Override
    public void showToast(final int res_id) {
        // The IndexEvent toasts in the parent also go through here, so they run on the UI thread
        // too.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageActivity_.super.showToast(res_id);
                return ;
            }
        });
    }

    @Override
    public void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MessageActivity_.super.showToast(message);
                return ;
            }
        });
    }

    @Override
    public View findViewById(int id) {
        // Delegates to the activity lookup, satisfying HasViews for the binder.
        return super.findViewById(id);
    }

}
