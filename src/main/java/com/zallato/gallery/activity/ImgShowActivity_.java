/*
 * Wires ImgShowActivity to its layout through the androidannotations view notifier. onCreate
 * injects the request service, lets the parent create its pager adapter, then sets the layout.
 * setContentView fires onViewChanged, which looks up every view field and then calls initViews.
 * The toast, message and two event overrides repost the base method onto the main looper so
 * callers on any thread end up on the UI thread.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImgShowActivity_ extends ImgShowActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this activity's notifier during field injection so the listener registered in
        // injectFields attaches to it, then restores the previous one.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // injectFields runs before super.onCreate so service is set first. setContentView
        // comes after it so pagerAdapter already exists when the views are bound.
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        setContentView(R.layout.activity_imgshow);
    }

    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView variant notifies after the view tree exists. This runs onViewChanged
        // and therefore initViews, which needs the views in place.
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first back press, when SdkVersionHelper.getSdkInt() is below 5, onBackPressed runs. The key then still
        // reaches ImgShowActivity.onKeyDown.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
    		onBackPressed();
     	}
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews container) {
        // Every view field must be bound before initViews, since it sets listeners on them and
        // refreshUi writes to them.
        downloadButton = (ImageView) container.findViewById(R.id.downloadimg);
        viewPager = (ViewPager) container.findViewById(R.id.imagePager);
        actionBar = (MyActionbar) container.findViewById(R.id.actionbar);
        commentVoteView = (View) container.findViewById(R.id.comment_vote_view);
        bottomLayout = (View) container.findViewById(R.id.bottom_layout);
        commentCountText = (TextView) container.findViewById(R.id.comment);
        compressCheckBox = (CheckBox) container.findViewById(R.id.img_compressed);
        compressHintView = (View) container.findViewById(R.id.compress_hint);
        voteText = (TextView) container.findViewById(R.id.vote);
        initViews();
    }

    @Override
    public void showToast(final int resId) {
        // run calls the super helper rather than showToast, so the base toast runs once on the
        // main thread instead of reposting itself.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                superShowToast(resId);
            }
        });
    }

    private void superShowToast(int resId) {
        super.showToast(resId);
    }

    @Override
    public void showMessage(final String msg) {
        // Same pattern as showToast: the base showMessage runs on the main thread through the
        // helper.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                superShowMessage(msg);
            }
        });
    }

    private void superShowMessage(String msg) {
        super.showMessage(msg);
    }

    @Override
    public void onEvent(final Events.SimpleEvent msg) {
        // Runs the base SimpleEvent handler on the main thread.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                superOnEvent(msg);
            }
        });
    }

    private void superOnEvent(Events.SimpleEvent msg) {
        super.onEvent(msg);
    }

    @Override
    public void onEvent(final Events.CodeEvent codeEvent) {
        // The base CodeEvent handler inflates the confirmation layout and shows a popup, so it is
        // moved to the main thread before running.
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                superOnEvent(codeEvent);
            }
        });
    }

    private void superOnEvent(Events.CodeEvent codeEvent) {
        super.onEvent(codeEvent);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
