/*
 * Binds DevicesActivity's views and service and moves selected calls onto the main thread.
 * onCreate swaps in its own view notifier, injects the service, runs the base onCreate, restores
 * the previous notifier and then sets the layout. setContentView fires the notifier, which calls
 * onViewChanged to look up the action bar, empty text and list, then calls setupViews.
 * refreshList, both toast methods and the SimpleEvent handler are reposted through a main-looper
 * Handler, so their UI work runs on the main thread whatever thread called them.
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
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DevicesActivity_ extends DevicesActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so posted runnables run on the UI thread. Even when posted from
     * the main thread, they run later rather than inline.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in injectDependencies attaches to whichever notifier is current,
        // so this one has to be installed first and the old one put back afterwards.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(injector);
        // Runs before super.onCreate so that service is already set when the base onCreate
        // runs.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
        // The layout is set after the base onCreate, so initData has already built the adapter
        // when onViewChanged calls setupViews.
        setContentView(R.layout.activity_device);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant fires the notifier, and that is what triggers onViewChanged
        // and therefore setupViews.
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
        // Below API level 5 the platform does not route the back key to onBackPressed, so it is
        // called here. The key still goes on to default handling afterwards.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // All three fields must be set before setupViews runs, because it uses each of them.
        this.actionbar = ((MyActionbar) container.findViewById(R.id.actionbar));
        this.emptyView = ((TextView) container.findViewById(R.id.info));
        this.listView = ((ListView) container.findViewById(R.id.list));
        setupViews();
    }

    @Override
    public void showToast(final int resId) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                DevicesActivity_.super.showToast(resId);
            }

        });
    }

    @Override
    public void showToast(final String text) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                DevicesActivity_.super.showToast(text);
            }

        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                DevicesActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public void refreshList() {
        // The base event handlers change the list at once but redraw it only when this runnable
        // runs on the main thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                DevicesActivity_.super.refreshList();
            }

        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
