/*
 * Serves as the concrete screen for PlayVideoActivity. It inflates activity_video, binds every
 * view field by id, then calls initListeners, and it moves several UI methods onto the main
 * thread. onCreate briefly installs its own notifier so that registering this object as a listener
 * attaches it there; setContentView then triggers onViewChanged. Every setContentView variant
 * repeats the binding.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayVideoActivity_ extends PlayVideoActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Main-looper handler, so posts made from event callbacks on other threads run on the UI
     * thread.
     */
    private Handler handler3 = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registration in initInjections attach to viewHelper; the
        // previous notifier is restored after the superclass has created.
        OnViewChangedNotifier temp = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(temp);
        // Runs after super.onCreate, so the intent fields are read before views are bound and
        // before onResume begins playback.
        setContentView(R.layout.activity_video);
    }

    private void initInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Fills the inherited service field with the request manager for this activity.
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
        // Below SDK level 5, the first back press is routed to onBackPressed; the key still
        // reaches the superclass handler, which stops playback.
        if (SdkVersionHelper.getSdkInt() < 5
                && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(final HasViews target) {
        progressBar = (ProgressBar) target.findViewById(R.id.progress_bar);
        controlsLayout = (LinearLayout) target.findViewById(R.id.media_controller);
        timeText = (TextView) target.findViewById(R.id.tv_time);
        playLayout = (RelativeLayout) target.findViewById(R.id.rl_play);
        durationText = (TextView) target.findViewById(R.id.duration);
        videoView = (VideoView) target.findViewById(R.id.video);
        loadingLayout = (RelativeLayout) target.findViewById(R.id.rl_progressbar);
        clickArea = target.findViewById(R.id.click);
        seekBar = (SeekBar) target.findViewById(R.id.seek_bar);
        progressText = (TextView) target.findViewById(R.id.progress);
        playPauseButton = (ImageView) target.findViewById(R.id.btn_play_pause);

        // initListeners dereferences these fields, so it must follow the lookups; a missing id
        // leaves a field null.
        initListeners();
    }

    @Override
    public void showMessage(final String message) {
        // These overrides defer the superclass call to the main thread, where it runs after the
        // caller returns. So a showLoading followed by showDownloadProgress sets the percentage
        // before the layouts switch.
        handler3.post(new Runnable() {
            public void run() {
                PlayVideoActivity_.super.showMessage(message);
            }
        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        handler3.post(new Runnable() {
            public void run() {
                PlayVideoActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void showMessageRes(final int messageId) {
        handler3.post(new Runnable() {
            public void run() {
                PlayVideoActivity_.super.showMessageRes(messageId);
            }
        });
    }

    @Override
    public void showLoading() {
        handler3.post(new Runnable() {
            public void run() {
                PlayVideoActivity_.super.showLoading();
            }
        });
    }

    @Override
    public void hideLoading() {
        handler3.post(new Runnable() {
            public void run() {
                PlayVideoActivity_.super.hideLoading();
            }
        });
    }

    /**
     * Delegates unchanged, providing findViewById for the view-lookup interface.
     */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
