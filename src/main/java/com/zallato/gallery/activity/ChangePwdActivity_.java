/*
 * Subclass that builds the change-password screen and binds its views. During onCreate it
 * registers itself with its own view-change notifier and sets service; loading the layout then
 * fires onViewChanged, which assigns the view fields and calls setupForm. showMessage,
 * showMessageRes and onEvent(SimpleEvent) are re-posted to a main-looper handler, so their base
 * versions run on the UI thread.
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

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePwdActivity_
		extends ChangePwdActivity
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping in this instance's notifier makes initInjection register with it. The previous
		// notifier is restored once the base onCreate has run.
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
		initInjection(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previous);
		// Loading the layout triggers onViewChanged, so view binding and setupForm happen only
		// after the base onCreate has finished.
		setContentView(R.layout.act_change_pwd);
	}

	private void initInjection(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		service = AsyncRequestManager.getInstance(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every setContentView overload notifies the listener, so binding happens whichever
		// overload is used.
		injector.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		injector.notifyViewChanged((HasViews) this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injector.notifyViewChanged((HasViews) this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Below SDK 5 the first press of the back key is routed to onBackPressed by hand; the
		// event is still passed on to super.
		if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// All six fields must be assigned before setupForm, which reads actionbar, form and
		// submitButton.
		confirmPwdInput = ((EditText) hasViews.findViewById(R.id.input_new2));
		submitButton = ((Button) hasViews.findViewById(R.id.submit));
		newPwdInput = ((EditText) hasViews.findViewById(R.id.input_new0));
		oldPwdInput = ((EditText) hasViews.findViewById(R.id.input_old));
		form = hasViews.findViewById(R.id.form);
		actionbar = ((MyActionbar) hasViews.findViewById(R.id.actionbar));
		setupForm();
	}

	@Override
	public void showMessage(final String text) {
		// The call is queued on the main looper even when it is already on that thread, so the
		// message shows on the UI thread after the current call returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ChangePwdActivity_.super.showMessage(text);
			}
		});
	}

	@Override
	public void onEvent(final Events.SimpleEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ChangePwdActivity_.super.onEvent(event);
			}
		});
	}

	@Override
	public void showMessageRes(final int resId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ChangePwdActivity_.super.showMessageRes(resId);
			}
		});
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
