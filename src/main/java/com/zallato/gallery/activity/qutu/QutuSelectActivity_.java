/*
 * Binds the photo picker's views and service, and moves event, message and refresh work onto the
 * main thread. onCreate installs this instance's notifier, registers itself and takes the
 * AsyncRequestManager instance before the parent's onCreate runs. It then restores the previous
 * notifier and sets the act_qutu_select layout. Each setContentView variant fires the notifier,
 * which calls onViewChanged to bind five views and run initView. refreshView, the message methods
 * and SimpleEvent handling are posted to a main-looper Handler, so a refreshView call made inside
 * a moment event handler runs only after that handler returns.
 */
package com.zallato.gallery.activity.qutu;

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

public final class QutuSelectActivity_ extends QutuSelectActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private Handler handler;

  public QutuSelectActivity_()
  {
    this.handler = new Handler(Looper.getMainLooper());
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
    initService(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.act_qutu_select);
  }

  private void initService(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // service is set before the layout is bound, so it is ready when initView issues its first
    // query.
    this.service = AsyncRequestManager.getInstance(this);
  }

  public void setContentView(int layoutResId)
  {
    super.setContentView(layoutResId);
    this.injector.notifyViewChanged(this);
  }

  public void setContentView(View view, ViewGroup.LayoutParams params)
  {
    super.setContentView(view, params);
    this.injector.notifyViewChanged(this);
  }

  public void setContentView(View view)
  {
    super.setContentView(view);
    this.injector.notifyViewChanged(this);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // Below API level 5, a first back key press also calls onBackPressed before the key goes to
    // the parent.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.bottomLayout = hasViews.findViewById(R.id.bottom_layout);
    this.actionBar = ((MyActionbar)hasViews.findViewById(R.id.actionbar));
    this.emptyView = ((TextView)hasViews.findViewById(R.id.info));
    this.notifyView = ((TextView)hasViews.findViewById(R.id.notify));
    this.gridView = ((GridView)hasViews.findViewById(R.id.grid_view));
    // initView reads these fields, so it runs only after all five are bound.
    initView();
  }

  public void showMessage(final String message)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        QutuSelectActivity_.super.showMessage(message);
      }
    });
  }

  public void showMessageRes(final int messageResId)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        QutuSelectActivity_.super.showMessageRes(messageResId);
      }
    });
  }

  public void onEvent(final Events.SimpleEvent event)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        QutuSelectActivity_.super.onEvent(event);
      }
    });
  }

  public void refreshView()
  {
    // Posting means the adapter notification and the title update happen on the UI thread, after
    // the current call finishes.
    this.handler.post(new Runnable()
    {
      public void run()
      {
        QutuSelectActivity_.super.refreshView();
      }
    });
  }

  @Override
  public View findViewById(int id) {
    return super.findViewById(id);
  }
}
