/*
 * Subclass of HelpInAboutActivity that binds wv_faq and actionbar through the AndroidAnnotations
 * notifier and then calls initWebView. onCreate registers this listener under a temporarily
 * swapped notifier, runs the base onCreate, restores the notifier and sets the layout, and that
 * setContentView call triggers the binding. showMessage, SimpleEvent handling and actionbar clicks
 * are reposted to a main-looper Handler.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HelpInAboutActivity_ extends HelpInAboutActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap makes the registration in initInjections land on viewInjector; restoring it
		// afterwards leaves any outer notifier as it was.
		OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(viewInjector);
		initInjections(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousValue);
		// The layout is set last, so views are bound only after the base onCreate has run.
		setContentView(R.layout.activity_help_in_about);
	}

	private void initInjections(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		service = com.zallato.gallery.service.AsyncRequestManager.getInstance(this);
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
		// Below API level 5, onBackPressed is not called for the back key, so the first
		// non-repeated press is forwarded by hand.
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
		// Both views must be found before initWebView, which configures wv_faq and loads the FAQ
		// URL right away.
		wv_faq = (WebView)finder.findViewById(R.id.wv_faq);
		actionbar = (MyActionbar)finder.findViewById(R.id.actionbar);

		initWebView();
	}

	@Override
	public void showMessage(final String message) {
		// Callers on any thread can show a message; it appears on a later main-looper pass.
		handler.post(new Runnable() {

			@Override
			public void run() {
				HelpInAboutActivity_.super.showMessage(message);
			}

		});
	}

	@Override
	public void onEvent(final Events.SimpleEvent commonEvent) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				HelpInAboutActivity_.super.onEvent(commonEvent);
			}

		});
	}

	@Override
	public void onActionbarClick(final int leftBtn) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				HelpInAboutActivity_.super.onActionbarClick(leftBtn);
			}

		});
	}

	@Override
	public View findViewById(int id) {
		// Delegates to the activity's own lookup so this class can act as the HasViews finder.
		return super.findViewById(id);
	}

}
