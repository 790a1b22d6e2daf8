/*
 * Binds the music picker's views and moves its callbacks onto the main thread, on top of the
 * parent activity. onCreate makes a private notifier current, registers with it and sets the
 * request service, then runs the parent's onCreate, which builds the adapter and dialog. It then
 * restores the previous notifier and sets the layout. Setting content triggers onViewChanged,
 * which looks up the action bar and list and calls afterViews, so afterViews always runs after the
 * adapter exists. Event and message calls are handed to the parent on the main looper.
 */
package com.zallato.gallery.activity.qutu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QutuMusicActivity_
    extends QutuMusicActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each setContentView overload fires this notifier after the content is set, which is what
     * drives onViewChanged.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    /**
     * Main-looper handler; posted work runs in a later message, even when the caller is on the UI
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The swap must come before initServices registers the listener, and the old notifier is
        // put back once the parent's onCreate has run.
        OnViewChangedNotifier oldHelper = OnViewChangedNotifier.replaceNotifier(injector);
        initServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldHelper);
        setContentView(com.zallato.gallery.R.layout.act_qutu_music);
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
        // On platforms older than version 5, a first, non-repeated press of key code 4 (back)
        // calls onBackPressed, and the key still goes to super afterwards.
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
        // The list must be bound here before afterViews sets its adapter and click listener.
        actionbar = (MyActionbar)viewcontainer.findViewById(com.zallato.gallery.R.id.actionbar);
        list = (ListView)viewcontainer.findViewById(com.zallato.gallery.R.id.list);
        afterViews();
    }

    @Override
    public void onEvent(com.zallato.gallery.event.Events.SimpleEvent uiEvent)
    {
        final com.zallato.gallery.event.Events.SimpleEvent e = uiEvent;
        // The parent handles the event asynchronously on the UI thread, after this call has
        // returned.
        mainHandler.post(new Runnable() {

            @Override
            public void run()
            {
                QutuMusicActivity_.super.onEvent(e);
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
                QutuMusicActivity_.super.showMessage(msg);
            }
        });
    }

    @Override
    public void showMessageRes(final int msgResId)
    {
        mainHandler.post(new Runnable() {

            @Override
            public void run()
            {
                QutuMusicActivity_.super.showMessageRes(msgResId);
            }
        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
