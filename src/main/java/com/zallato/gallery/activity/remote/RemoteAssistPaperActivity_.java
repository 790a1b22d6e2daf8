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

/**
 * Generated subclass that does the view binding and moves UI work onto the main thread for
 * RemoteAssistPaperActivity.
 */
public final class RemoteAssistPaperActivity_ extends RemoteAssistPaperActivity
        implements org.a.a.a.a_2, org.a.a.a.b_2 {

    private final org.a.a.a.c_2 injector = new org.a.a.a.c_2();
    private Handler handler;

    public RemoteAssistPaperActivity_() {
        super();
        // Bound to the main looper so every posted call below runs on the UI thread, whichever
        // thread invoked it.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // asyncRequestManager is assigned before super.onCreate, so the parent can already use it
        // there.
        org.a.a.a.c_2 previousCurrent = org.a.a.a.c_2.a(injector);
        initService(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.a.a.a.c_2.a(previousCurrent);
        setContentView(R.layout.activity_paper_remote_assist);
    }

    private void initService(Bundle savedInstanceState) {
        org.a.a.a.c_2.a((org.a.a.a.b_2) this);
        asyncRequestManager = com.zallato.gallery.service.AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
        // Runs after the layout is inflated, so the lookups in a(...) find their views.
        injector.a((org.a.a.a.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.a((org.a.a.a.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.a((org.a.a.a.a_2) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (org.a.a.b_2.a() < 5) {
            // keyCode 4 is KEYCODE_BACK. Only the first press counts, not held repeats. The event
            // still goes on to super.onKeyDown.
            if (keyCode == 4 && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.a.a.a.a_2 view) {
        gridView = (GridView) view.findViewById(R.id.grid_view_paper);
        actionBar = (MyActionbar) view.findViewById(R.id.actionbar);
        // Runs last, once both gridView and actionBar are assigned.
        setUp();
    }

    @Override
    public void showStatusCode(final int statusCode) {
        // Posted rather than called directly, so it runs after this method returns, in posting
        // order.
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
    public void onEvent(final com.zallato.gallery.event.Events.SimpleEventA3 event) {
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
}
