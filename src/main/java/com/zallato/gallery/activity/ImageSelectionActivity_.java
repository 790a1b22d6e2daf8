/*
 * Subclass of ImageSelectionActivity that binds its views, supplies its AsyncRequestManager and
 * forwards toast and event calls to the main thread. onCreate installs its own
 * OnViewChangedNotifier around initInjection and the parent's onCreate, so the parent's initData
 * runs with the listener registered but no layout yet. The final setContentView call fires the
 * injector, and onViewChanged fills buttonBar, confirmButton, gridView, selectionText and
 * actionbar before invoking onViewsInjected, which lets setupViews use both the views and the
 * adapters already built.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class ImageSelectionActivity_ extends ImageSelectionActivity
        implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Registration in initInjection goes into whichever notifier is current, so this swap
        // directs it into this activity's injector until the parent's onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must follow super.onCreate: setupViews, reached through this call, needs the adapters
        // created in initData.
        setContentView(R.layout.activity_image_selection);
    }

    private void initInjection(Bundle paramBundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        this.service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int paramInt)
    {
        super.setContentView(paramInt);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams)
    {
        super.setContentView(paramView, paramLayoutParams);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View paramView)
    {
        super.setContentView(paramView);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
    {
        // Key code 4 is the back key; on SDK levels below 5 a non-repeated press calls
        // onBackPressed, and the event still reaches the parent.
        if ((SdkVersionHelper.getSdkInt() < 5) && (paramInt == 4) && (paramKeyEvent.getRepeatCount() == 0))
            onBackPressed();
        return super.onKeyDown(paramInt, paramKeyEvent);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // buttonBar is kept as a plain View because only its position, width and z-order are used.
        this.buttonBar = hasViews.findViewById(R.id.rl_button);
        this.confirmButton = ((Button)hasViews.findViewById(R.id.confirm));
        this.gridView = ((GridView)hasViews.findViewById(R.id.gridview));
        this.selectionText = ((TextView)hasViews.findViewById(R.id.selection));
        this.actionbar = ((MyActionbar)hasViews.findViewById(R.id.actionbar));
        // Every field setupViews touches is assigned above; calling it earlier would leave them
        // null.
        onViewsInjected();
    }

    @Override
    public void onEvent(final Events.SimpleEvent event)
    {
        // Posted even when already on the main thread, so the parent's handler runs after the
        // current message finishes.
        this.handler.post(new Runnable()
        {
            public void run()
            {
                ImageSelectionActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void showToast(final int resId)
    {
        this.handler.post(new Runnable()
        {
            public void run()
            {
                ImageSelectionActivity_.super.showToast(resId);
            }
        });
    }

    @Override
    public void showToast(final String msg)
    {
        this.handler.post(new Runnable()
        {
            public void run()
            {
                ImageSelectionActivity_.super.showToast(msg);
            }
        });
    }

    @Override
    public View findViewById(int id) {
        // Delegates unchanged to the activity's lookup, which is what onViewChanged reaches
        // through HasViews.
        return super.findViewById(id);
    }
}
