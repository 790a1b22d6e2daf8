/*
 * Subclass of HomeDefendActivity that binds its views, supplies its AsyncRequestManager and moves
 * UI work onto the main thread. During onCreate it installs its own OnViewChangedNotifier, so
 * registering itself as listener and fetching the service both happen before the parent's onCreate
 * runs; the previous notifier is put back afterwards. Each setContentView variant notifies that
 * injector, which calls onViewChanged to look up the action bar, list, switch icon and select-all
 * box and then run initView. Event, toast and list-refresh calls are re-posted to a main-looper
 * handler before they reach the parent implementation.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.widget.pulltorefresh.PullToRefreshListView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeDefendActivity_ extends HomeDefendActivity implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private Handler handler2 = new Handler(Looper.getMainLooper());

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Registration in initInjection goes to whichever notifier is current at that moment, so this
    // swap directs it into this activity's injector; the old notifier is restored once the
    // parent's onCreate is done.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
    initInjection(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Called last so the parent's onCreate has already run; this call fires onViewChanged and
    // therefore initView.
    setContentView(R.layout.activity_home_defend);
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
    // Key code 4 is the back key; on SDK levels below 5 a non-repeated press calls onBackPressed,
    // and the event is still passed on to the parent.
    if ((SdkVersionHelper.getSdkInt() < 5) && (paramInt == 4) && (paramKeyEvent.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.actionBar = ((MyActionbar)hasViews.findViewById(R.id.actionbar));
    this.listView = ((PullToRefreshListView)hasViews.findViewById(R.id.home_defend_list));
    this.defendSwitch = ((ImageView)hasViews.findViewById(R.id.home_defend_icon));
    this.selectAllBox = ((CheckBox)hasViews.findViewById(R.id.home_defend_select_all));
    initView();
  }

  @Override
  public void onEvent(final Events.SimpleEvent event)
  {
    // Posting to the main looper lets callers on any thread deliver events; even from the main
    // thread, the parent handler runs later rather than inside this call.
    this.handler2.post(new Runnable()
    {
      public void run()
      {
        HomeDefendActivity_.super.onEvent(event);
      }
    });
  }

  @Override
  public void showToast(final String msg)
  {
    this.handler2.post(new Runnable()
    {
      public void run()
      {
        HomeDefendActivity_.super.showToast(msg);
      }
    });
  }

  @Override
  public void showToast(final int resId)
  {
    this.handler2.post(new Runnable()
    {
      public void run()
      {
        HomeDefendActivity_.super.showToast(resId);
      }
    });
  }

  @Override
  public void updateList()
  {
    this.handler2.post(new Runnable()
    {
      public void run()
      {
        HomeDefendActivity_.super.updateList();
      }
    });
  }

  @Override
  public View findViewById(int id) {
    return super.findViewById(id);
  }
}
