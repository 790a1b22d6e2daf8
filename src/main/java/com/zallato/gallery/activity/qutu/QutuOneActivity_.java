/*
 * Binds the single-qutu screen's four views and moves its callbacks onto the main thread, on top
 * of the parent activity. onCreate makes a private notifier current and registers with it before
 * the parent's onCreate creates the dialog and share adapter, then restores the old notifier and
 * sets the layout. Setting content fires onViewChanged, which finds the action bar, play button,
 * cover and share grid, then calls afterViews. These fields are therefore filled before the first
 * onResume reads the cover and action bar. Message and event calls reach the parent through the
 * main looper.
 */
package com.zallato.gallery.activity.qutu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QutuOneActivity_
    extends QutuOneActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload once content is in place.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    /**
     * Posted work runs in a later main-thread message, even when the caller is already on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // initServices registers with whichever notifier is current, so the swap comes first and
        // the restore waits until the parent's onCreate has finished.
        OnViewChangedNotifier oldHelper = OnViewChangedNotifier.replaceNotifier(injector);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldHelper);
        setContentView(com.zallato.gallery.R.layout.act_qutu_one);
    }

    private void initServices(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Older platforms below version 5 get back handling here: a first press of key 4, not a
        // repeat, calls onBackPressed, and super still receives the key.
        if (SdkVersionHelper.getSdkInt() < 5)
        {
            if (keyCode == 4 && event.getRepeatCount() == 0)
                onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews viewcontainer)
    {
        // Any of these lookups stays null if the layout lacks the id, and afterViews would then
        // fail on play or shareGrid.
        actionbar = (MyActionbar)viewcontainer.findViewById(com.zallato.gallery.R.id.actionbar);
        play = (View)viewcontainer.findViewById(com.zallato.gallery.R.id.play);
        cover = (ImageView)viewcontainer.findViewById(com.zallato.gallery.R.id.cover);
        shareGrid = (GridView)viewcontainer.findViewById(com.zallato.gallery.R.id.share_grid);
        afterViews();
    }

    @Override
    public void showMessageRes(final int msgResId)
    {
        // Runs the parent's message display later on the main thread, so this call returns before
        // the message is shown.
        mainHandler.post(new Runnable() {

            @Override
            public void run()
            {
                QutuOneActivity_.super.showMessageRes(msgResId);
            }
        });
    }

    @Override
    public void onEvent(final com.zallato.gallery.event.Events.SimpleEvent e)
    {
        mainHandler.post(new Runnable() {

            @Override
            public void run()
            {
                QutuOneActivity_.super.onEvent(e);
            }
        });
    }

    @Override
    public void showMessage(final String msg)
    {
        mainHandler.post(new Runnable() {

            @Override
            public void run()
            {
                QutuOneActivity_.super.showMessage(msg);
            }
        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
