/*
 * Subclass of HomeActivity that binds its pager, tab indicator and other views through the
 * AndroidAnnotations notifier, then calls initView. Handlers for moment, text-value, simple and
 * upload-info events are reposted to a main-looper Handler, so the base handlers run on the UI
 * thread. loadAuthorAvatar goes the other way and is moved onto BackgroundExecutor, so its base
 * implementation runs off the UI thread.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.widget.pageindicator.SlidingTabPageIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeActivity_ extends HomeActivity implements HasViews, OnViewChangedListener {

	/**
	 * Receives this activity's view-changed listener; each setContentView overload notifies it
	 * with this activity as the view finder.
	 */
	private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap makes the registration in initInjections land on viewInjector; setting the
		// layout after the base onCreate then fires the binding.
		OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(viewInjector);
		initInjections(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousValue);
		setContentView(R.layout.activity_home);
	}

	private void initInjections(Bundle savedInstanceState) {
		// Only the view listener is registered; this screen injects no service field.
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		viewInjector.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		viewInjector.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		viewInjector.notifyViewChanged((HasViews) this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Below API level 5 the back key is not routed to onBackPressed, so the first non-repeated
		// press is forwarded here.
		if (SdkVersionHelper.getSdkInt() < 5) {
			// test  BACK key
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getRepeatCount() == 0)) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void onViewChanged(HasViews finder) {
		// All six views are looked up before initView runs; an id absent from activity_home leaves
		// its field null.
		viewPager = (ViewPager)finder.findViewById(R.id.view_pager);
		tabIndicator = (SlidingTabPageIndicator)finder.findViewById(R.id.home_tab);
		hintView = (View)finder.findViewById(R.id.text_for_input_popup_my);
		uploadButton = (View)finder.findViewById(R.id.tab_camera);
		rootView = (View)finder.findViewById(R.id.activityRoot);
		actionBar = (MyActionbar)finder.findViewById(R.id.actionbar);

		initView();
	}

	@Override
	public void onEvent(final Events.PushMomentEvent pushMomentEvent) {
		// The event parameter is final so the runnable can pass it to the base handler on a later
		// main-looper pass.
		handler.post(new Runnable() {

			@Override
			public void run() {
				HomeActivity_.super.onEvent(pushMomentEvent);
			}

		});
	}

	@Override
	public void onEvent(final Events.TextValueEvent textValueEvent) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				HomeActivity_.super.onEvent(textValueEvent);
			}

		});
	}

	@Override
	public void onEvent(final Events.SimpleEvent commonEvent) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				HomeActivity_.super.onEvent(commonEvent);
			}

		});
	}

	@Override
	public void onEvent(final Events.UploadInfoEvent uploadInfoEvent) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				HomeActivity_.super.onEvent(uploadInfoEvent);
			}

		});
	}

	@Override
	public void loadAuthorAvatar() {
		// Returns at once without waiting; the base method runs as a BackgroundExecutor task.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {

			@Override
			public void execute() {
				try {
					HomeActivity_.super.loadAuthorAvatar();
				} catch (Throwable throwable) {
					// Any throwable is caught and handed to the default uncaught-exception
					// handler, with the executor's thread passed along.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
				}
			}

		});
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

}
