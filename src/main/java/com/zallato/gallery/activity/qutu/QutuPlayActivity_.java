/*
 * Binds the play screen's views and service, and sends events and messages to the parent's
 * handlers on the main thread. onCreate installs this instance's notifier, registers itself as its
 * listener and takes the AsyncRequestManager instance before the parent's onCreate runs. It then
 * restores the previous notifier and sets the act_qutu_play layout. Each setContentView variant
 * fires the notifier, which calls onViewChanged to look up the five views and then afterViews.
 * SimpleEvent handling and both message methods are posted to a main-looper Handler instead of
 * running on the caller's thread.
 */
package com.zallato.gallery.activity.qutu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.QutuSurfaceView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QutuPlayActivity_ extends QutuPlayActivity
  implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
  private Handler handler;

  public QutuPlayActivity_()
  {
    // The Handler is bound to the main looper, so every Runnable posted below runs on the UI
    // thread, whichever thread called in.
    this.handler = new Handler(Looper.getMainLooper());
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    // initService registers with whichever notifier is current, so the swap must come first; the
    // returned notifier is put back once the parent's onCreate is done.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.injector);
    initService(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    setContentView(R.layout.act_qutu_play);
  }

  private void initService(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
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
    // Below API level 5, a first, non-repeated back key press calls onBackPressed here, and the
    // key is still passed on to the parent afterwards.
    if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == 4) && (event.getRepeatCount() == 0))
      onBackPressed();
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    this.muteButton = ((ImageView)hasViews.findViewById(R.id.mute));
    this.playPauseButton = ((ImageView)hasViews.findViewById(R.id.oper));
    this.surfaceView = ((QutuSurfaceView)hasViews.findViewById(R.id.play_surface));
    this.controlBar = hasViews.findViewById(R.id.control_bar);
    this.backButton = hasViews.findViewById(R.id.back);
    // afterViews runs only after all five fields are assigned, so it may use any of them.
    afterViews();
  }

  public void onEvent(final Events.SimpleEvent event)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        QutuPlayActivity_.super.onEvent(event);
      }
    });
  }

  public void showMessage(final String message)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        QutuPlayActivity_.super.showMessage(message);
      }
    });
  }

  public void showMessageRes(final int messageResId)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        QutuPlayActivity_.super.showMessageRes(messageResId);
      }
    });
  }

  @Override
  public View findViewById(int id) {
    return super.findViewById(id);
  }
}
