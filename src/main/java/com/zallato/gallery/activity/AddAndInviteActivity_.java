/*
 * Binds AddAndInviteActivity's views and moves its UI calls onto the main thread. Setting the
 * layout notifies viewHelper, which calls onViewChanged to look up the fields and run setupViews.
 * Registration happens while viewHelper is the current notifier during the parent's onCreate.
 * Besides both showToast overloads and onEvent(SimpleEvent), this class also posts
 * onEvent(CodeEvent) and refreshView to a main-looper Handler. As a result, the parent's versions
 * run on the UI thread in a later pass rather than at the moment of the call.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.widget.PinnedHeaderExpandableListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddAndInviteActivity_ extends AddAndInviteActivity
    implements HasViews, OnViewChangedListener
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier old$ = OnViewChangedNotifier.replaceNotifier(viewHelper);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(old$);
        // The layout is set after super.onCreate, so the groups, lists and adapter that setupViews
        // attaches to the list already exist.
        setContentView(R.layout.act_add_and_invite);
    }

    private void initServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set lets onViewChanged find the views and call setupViews.
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // keyCode 4 is KeyEvent.KEYCODE_BACK. onBackPressed runs only on a first, non-repeated
        // press while SdkVersionHelper.getSdkInt() is below 5, and super still gets the event.
        if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && keyCode == 4 && event.getRepeatCount() == 0)
            onBackPressed();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews views) {
        // setupViews dereferences each of these fields, so every id must be present in
        // act_add_and_invite.
        contactList = (PinnedHeaderExpandableListView)views.findViewById(R.id.list);
        clearButton = (ImageView)views.findViewById(R.id.clear);
        actionbar = (MyActionbar)views.findViewById(R.id.actionbar);
        phoneEditor = (EditText)views.findViewById(R.id.editor);
        progressBar = (ProgressBar)views.findViewById(R.id.progress);
        setupViews();
    }

    @Override
    public void showToast(final int textId) {
        mainHandler.post(new Runnable() {

            public void run() {
                AddAndInviteActivity_.super.showToast(textId);
            }

        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        mainHandler.post(new Runnable() {

            public void run() {
                AddAndInviteActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public void showToast(final String message) {
        mainHandler.post(new Runnable() {

            public void run() {
                AddAndInviteActivity_.super.showToast(message);
            }

        });
    }

    @Override
    public void onEvent(final Events.CodeEvent event) {
        // The parent reads the editor, sets the result and may finish, so it is posted to run on
        // the UI thread.
        mainHandler.post(new Runnable() {

            public void run() {
                AddAndInviteActivity_.super.onEvent(event);
            }

        });
    }

    @Override
    public void refreshView() {
        // Posting means the refreshView in setupViews runs after onCreate returns. It also runs
        // after the status merge for a PhoneStatusEvent, reading loading as it is at that time.
        mainHandler.post(new Runnable() {

            public void run() {
                AddAndInviteActivity_.super.refreshView();
            }

        });
    }

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();
    /**
     * Main-looper handler shared by every posted override in this class.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
