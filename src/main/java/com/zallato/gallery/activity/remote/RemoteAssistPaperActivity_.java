/*
 * Wraps RemoteAssistPaperActivity with generated wiring: it supplies the service before the
 * parent's onCreate, binds the grid and action bar views once a layout is set, and moves UI
 * callbacks onto the main thread. During onCreate the shared OnViewChangedNotifier is swapped for
 * this instance's injector, so the listener registration lands on it, and the previous notifier is
 * then restored. The later setContentView fires the injector, which calls onViewChanged; that
 * looks up the views and runs setUp. The overridden display and event methods only post the
 * matching parent call to the main-looper handler.
 */
package com.zallato.gallery.activity.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zallato.gallery.R;
import com.zallato.gallery.view.MyActionbar;

public final class RemoteAssistPaperActivity_ extends RemoteAssistPaperActivity
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Per-instance notifier. Each setContentView override fires it, so onViewChanged runs again
     * whenever the content view is replaced, finding the views again and calling setUp each time.
     */
    private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();
    private Handler handler;

    public RemoteAssistPaperActivity_() {
        super();
        // Bound to the main looper, so posted runnables run on the UI thread whatever thread calls
        // into this activity.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // service is assigned before super.onCreate, so the parent can already use it
        // there.
        org.androidannotations.api.view.OnViewChangedNotifier previousCurrent = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
        initService(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored right after super.onCreate, so this activity's
        // registration stays on its own injector. setContentView comes after it, so views are
        // bound only once the parent's onCreate has finished.
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousCurrent);
        setContentView(R.layout.activity_paper_remote_assist);
    }

    private void initService(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to injector.
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        service = com.zallato.gallery.service.AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the framework does not route the back key to onBackPressed, so the
        // first press of keyCode 4 (KEYCODE_BACK) is sent there by hand. Repeats are ignored, and
        // the event still goes on to super.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == 4 && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews view) {
        // The casts assume the layout holds a GridView and a MyActionbar with these ids. setUp
        // runs only after both fields are assigned.
        gridView = (GridView) view.findViewById(R.id.grid_view_paper);
        actionBar = (MyActionbar) view.findViewById(R.id.actionbar);
        setUp();
    }

    @Override
    public void showStatusCode(final int statusCode) {
        // Posting lets background callers reach the UI. Even when called on the main thread, the
        // parent method runs later, after the current message, in posting order.
        handler.post(new Runnable() {
            @Override
            public void run() {
                RemoteAssistPaperActivity_.super.showStatusCode(statusCode);
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RemoteAssistPaperActivity_.super.showMessage(message);
            }
        });
    }

    @Override
    public void onEvent(final com.zallato.gallery.event.Events.SimpleEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RemoteAssistPaperActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void onEvent(final com.zallato.gallery.event.Events.StatusTargetEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RemoteAssistPaperActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void showLoadingDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RemoteAssistPaperActivity_.super.showLoadingDialog();
            }
        });
    }

    @Override
    public void dismissLoadingDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RemoteAssistPaperActivity_.super.dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onEvent(final com.zallato.gallery.event.Events.MomentEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RemoteAssistPaperActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public View findViewById(int id) {
        // Plain delegation. HasViews requires findViewById, which onViewChanged calls through its
        // view argument.
        return super.findViewById(id);
    }
}
