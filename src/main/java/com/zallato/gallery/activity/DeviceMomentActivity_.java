/*
 * Subclass that wires the screen up and runs the UI work on the main thread. onCreate swaps in its
 * own notifier while the base onCreate runs, then sets the layout. Setting the layout fires
 * onViewChanged, which binds the four views and calls setUpViews. Toasts, grid refreshes and
 * several event handlers are posted to a main-looper Handler, so callers on any thread have them
 * run on the UI thread.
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

public final class DeviceMomentActivity_ extends DeviceMomentActivity implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injectHelper = new OnViewChangedNotifier();

    /**
     * Posting queues the work, so these overrides return before it runs; the caller's later steps,
     * such as clearing loading, happen first.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the previous notifier, which is restored afterwards so only this
        // instance's registration uses injectHelper.
        OnViewChangedNotifier old = OnViewChangedNotifier.replaceNotifier(injectHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old);
        // Setting the layout after the base onCreate means setUpViews finds mediaList and the
        // adapter already created.
        setContentView(R.layout.act_device_moment);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // service must be set before the base onCreate, since queries go through it.
        this.service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injectHelper.notifyViewChanged((HasViews) this);  // 根据注解自动将View写入成员变量和设置事件Listener
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injectHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injectHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key manually only on SDK levels below 5; newer levels rely on the
        // default handling.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Binds the layout's ids to the base class's view fields; setUpViews needs all four.
        this.emptyView = (TextView) finder.findViewById(R.id.info);
        this.actionbar = (MyActionbar) finder.findViewById(R.id.actionbar);
        this.gridView = (GridView) finder.findViewById(R.id.list);
        this.bottomLayout = finder.findViewById(R.id.bottom_layout);
        setUpViews();
    }

    @Override
    public void showToast(final String msg) {
        handler.post(new Runnable(){
            @Override
            public void run(){
                // Runs the base toast on the main thread, whatever thread called this.
                DeviceMomentActivity_.super.showToast(msg);
            }
        });
    }

    @Override
    public void showToast(final int resId) {
        handler.post(new Runnable(){
            @Override
            public void run(){
                DeviceMomentActivity_.super.showToast(resId);
            }
        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        handler.post(new Runnable(){
            @Override
            public void run(){
                // Base handlers for these events may touch views, so they are run on the main
                // thread.
                DeviceMomentActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void onEvent(final Events.CodeEvent event) {
        handler.post(new Runnable(){
            @Override
            public void run(){
                DeviceMomentActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void onEvent(final Events.NameEvent event) {
        handler.post(new Runnable(){
            @Override
            public void run(){
                DeviceMomentActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void refreshGrid() {
        handler.post(new Runnable(){
            @Override
            public void run(){
                // Both grid refreshes update views, so they are deferred to the main thread.
                DeviceMomentActivity_.super.refreshGrid();
            }
        });
    }

    @Override
    public void refreshItem(final int position) {
        handler.post(new Runnable(){
            @Override
            public void run(){
                DeviceMomentActivity_.super.refreshItem(position);
            }
        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
