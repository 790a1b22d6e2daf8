/*
 * Binds StringEditActivity to its layout and runs several of its handlers on the main thread.
 * onCreate installs a private OnViewChangedNotifier, registers this activity with it, runs the
 * parent onCreate so the intent extras are read, restores the previous notifier, then sets the
 * layout. Each setContentView override fires the notifier, which calls onViewChanged to look up
 * the views and run initViews. Overridden handlers post the parent's version to a main-looper
 * Handler instead of running it on the caller's thread.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StringEditActivity_ extends StringEditActivity implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init registers with whichever notifier is current, so this swap must come first and be
		// undone afterwards, leaving the notifier that was current before untouched.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
		init(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Runs after super.onCreate, so the initViews call this triggers already sees the string
		// read from the intent.
		setContentView(R.layout.activity_string_edit);
	}

	private void init(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		service = AsyncRequestManager.getInstance(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		this.viewChangedNotifier.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		this.viewChangedNotifier.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		this.viewChangedNotifier.notifyViewChanged((HasViews) this);
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Below API level 5, a first, non-repeated back key press is routed to onBackPressed; the
		// event still reaches super.onKeyDown either way.
		if (SdkVersionHelper.getSdkInt() < 5) {
			if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// OnViewChangedListener

	@Override
	public void onViewChanged(HasViews source) {
		editText = (EditText) source.findViewById(R.id.editor);
		clearButton = (ImageView) source.findViewById(R.id.clear);
		actionBar = (MyActionbar) source.findViewById(R.id.actionbar);
		initViews();
	}

	// Others Delegation

	@Override
	public void onEvent(final Events.SimpleEvent event) {
		// The parent handler runs on a later main-loop turn, so this method returns before the
		// event is handled; the same holds for the three delegations below.
		handler.post(new Runnable() {
			@Override
			public void run() {
				StringEditActivity_.super.onEvent(event);
			}
		});
	}

	@Override
	public void onActionbarClick(final int itemId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				StringEditActivity_.super.onActionbarClick(itemId);
			}
		});
	}

	@Override
	public void showMessage(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				StringEditActivity_.super.showMessage(text);
			}
		});
	}

	@Override
	public void onEvent(final Events.CodeEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				StringEditActivity_.super.onEvent(event);
			}
		});
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

}
