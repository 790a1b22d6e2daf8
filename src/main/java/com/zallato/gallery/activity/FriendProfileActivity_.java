/*
 * Extends the friend profile screen so that service is set before creation, and so that the grid,
 * action bar and empty text view are bound from activity_friend_profile once the layout is set.
 * Message, event and list-refresh work is reposted to the main thread. onCreate registers this
 * activity with injector and runs the superclass onCreate with service already set. It then
 * restores the previous notifier and sets the layout, which fires onViewChanged and, through it,
 * setupViews and the first load.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FriendProfileActivity_
    extends FriendProfileActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier _restore = OnViewChangedNotifier.replaceNotifier(injector);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(_restore);
        // Must follow super.onCreate: setting the layout triggers setupViews, which needs author
        // and adapter from the superclass onCreate and immediately requests page 1.
        setContentView(R.layout.activity_friend_profile);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // service is set here, before any load can be requested.
        this.service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view,ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public void showMessage(final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FriendProfileActivity_.super.showMessage(content);
            }
        });
    }

    @Override
    public void showMessageRes(final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FriendProfileActivity_.super.showMessageRes(id);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (((SdkVersionHelper.getSdkInt())<5)&&(keyCode == 4)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        gridView = ((GridView) container.findViewById(R.id.list));
        actionbar = ((MyActionbar) container.findViewById(R.id.actionbar));
        emptyView = ((TextView) container.findViewById(R.id.text));
        // setupViews runs only after the three views are assigned, since it uses gridView,
        // actionbar and, through refreshList, emptyView.
        setupViews();
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FriendProfileActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void refreshList() {
        // The superclass refresh runs later on the main thread, so it reads pendingItems and
        // firstPage as they are when the posted task runs, not as they were when it was posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FriendProfileActivity_.super.refreshList();
            }
        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
