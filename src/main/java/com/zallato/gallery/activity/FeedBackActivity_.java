/*
 * Extends the feedback screen so that its service field is filled, its views are bound from
 * activity_feedback once the layout is set, and its message and event callbacks run on the main
 * thread. onCreate makes injector the current notifier, registers this activity and sets service,
 * runs the superclass onCreate, restores the previous notifier, then sets the layout. Each
 * setContentView overload fires injector, which calls onViewChanged to look up the four views and
 * then initView. Callbacks that touch the UI are reposted through handler to the main looper
 * before they reach the superclass.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

public final class FeedBackActivity_
    extends FeedBackActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listener registered in injectDependencies; notifyViewChanged on it leads to
     * onViewChanged on this activity.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back after
        // superclass creation and later registrations do not go to injector.
        OnViewChangedNotifier _restore = OnViewChangedNotifier.replaceNotifier(injector);
        // Runs before super.onCreate, so service is already set while the superclass
        // creates.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(_restore);
        // Setting the layout here, after super.onCreate, triggers onViewChanged, so the view
        // fields and initView are set up only once service and the superclass state exist.
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        // Posting defers the superclass handler to the main thread even when this is called on it,
        // so the handler runs after the current message completes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FeedBackActivity_.super.onEvent(event);
            }
        });
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
                FeedBackActivity_.super.showMessage(content);
            }
        });
    }

    @Override
    public void showMessageRes(final int id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FeedBackActivity_.super.showMessageRes(id);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, the first press (repeat count 0) of key code 4 is also sent to
        // onBackPressed; the key is passed on to the superclass in every case.
        if (((SdkVersionHelper.getSdkInt())<5)&&(keyCode == 4)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onEvent(final Events.CodeEvent event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FeedBackActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void onViewChanged(HasViews container) {
        // Views are looked up on the container, and a missing id leaves its field null; initView
        // is called only after all four fields are assigned.
        listView = ((ListView) container.findViewById(R.id.feed_list));
        contentEdit = ((EditText) container.findViewById(R.id.feedback));
        actionbar = ((MyActionbar) container.findViewById(R.id.actionbar));
        countView = ((TextView) container.findViewById(R.id.feedback_length));
        initView();
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
