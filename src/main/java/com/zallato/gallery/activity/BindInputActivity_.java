/*
 * Copies the views of activity_bind_input into BindInputActivity's fields and calls initViews once
 * they exist. helper becomes the current OnViewChangedNotifier only while injectDependencies and
 * the base onCreate run, and this activity registers as its listener during that span. Each
 * setContentView overload notifies helper afterwards, so onViewChanged runs again if the content
 * is replaced. The toast and event overrides go through a Handler on the main looper.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Same shape as BindActivity_. service is set before the base onCreate, activity_bind_input is set
 * after it, and toasts and the re-login SimpleEvent are posted to the main thread.
 */
public final class BindInputActivity_ extends BindInputActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(helper);
		injectDependencies(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previous);
		// Set after super.onCreate, so context and loadingDialog from BaseActivity exist before
		// initViews runs.
		setContentView(R.layout.activity_bind_input);
	}

	private void injectDependencies(final Bundle extras) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		this.service = AsyncRequestManager.getInstance(this);
	}

	@Override
	public void setContentView(final int layoutId) {
		super.setContentView(layoutId);
		// Each overload notifies only after super returns, so the findViewById calls in
		// onViewChanged see the new view hierarchy.
		helper.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(final View layout, final ViewGroup.LayoutParams params) {
		super.setContentView(layout, params);
		helper.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(final View view) {
		super.setContentView(view);
		helper.notifyViewChanged((HasViews) this);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Below API level 5, which lacks onBackPressed, a first back press calls it directly. The
		// key still goes to super.
		if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onViewChanged(final HasViews source) {
		this.nextButton = (Button) source.findViewById(R.id.next);
		this.toLoginButton = (Button) source.findViewById(R.id.to_login);
		this.inputField = (EditText) source.findViewById(R.id.input);
		// formLayout is bound here, but initViews looks the form up again through Form.
		this.formLayout = (LinearLayout) source.findViewById(R.id.form);
		// Runs last because initViews dereferences nextButton and toLoginButton, and through Form
		// the input field.
		initViews();
	}

	@Override
	public void showToast(final String message) {
		// A posted toast appears only after the current message finishes, even when showToast is
		// called on the main thread.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BindInputActivity_.super.showToast(message);
			}
		});
	}

	@Override
	public void showToast(final int messageId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BindInputActivity_.super.showToast(messageId);
			}
		});
	}

	@Override
	public void onEvent(final Events.SimpleEvent event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BindInputActivity_.super.onEvent(event);
			}
		});
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

}
