/*
 * Subclass that BindInputActivity starts. It copies views from activity_bind into BindActivity's
 * fields and then calls initViews. A private OnViewChangedNotifier is the current notifier only
 * during injectDependencies and the base onCreate, and that is when this activity registers as its
 * listener. Each setContentView overload then notifies it, so onViewChanged runs again whenever
 * the content is replaced. A Handler on the main looper carries the UI overrides.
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
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Assigns service before the base onCreate and fills the view fields once the layout is set.
 * Toasts and the re-login SimpleEvent are posted to the main thread.
 */
public final class BindActivity_ extends BindActivity implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// replaceNotifier makes helper the current notifier and returns the old one, so the
		// listener registration in injectDependencies lands in helper.
		final OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(helper);
		injectDependencies(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The previous notifier is restored before the layout is set. The registration is already
		// in helper, so helper still calls onViewChanged.
		OnViewChangedNotifier.replaceNotifier(previous);
		// Set after super.onCreate, so the intent extras, context and loadingDialog already exist
		// when initViews runs.
		setContentView(R.layout.activity_bind);
	}

	private void injectDependencies(final Bundle extras) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		this.service = AsyncRequestManager.getInstance(this);
	}

	@Override
	public void setContentView(final int layoutId) {
		super.setContentView(layoutId);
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
		// onBackPressed exists only from API level 5. Below that level, a first back press calls
		// it directly, and the key is still passed on to super.
		if (org.androidannotations.api.SdkVersionHelper.getSdkInt() < 5) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * EventBus delivers onEvent on the posting thread. Posting to this handler lets the event and
	 * toast overrides be called from any thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onViewChanged(final HasViews source) {
		this.toLoginButton = (Button) source.findViewById(R.id.to_login);
		this.step1Layout = source.findViewById(R.id.step_layout_1);
		this.checkCodeInput = (EditText) source.findViewById(R.id.checkCode);
		this.doCheckButton = (Button) source.findViewById(R.id.do_check);
		this.passwordInput = (EditText) source.findViewById(R.id.password);
		this.bindPasswordButton = (Button) source.findViewById(R.id.bind_with_pwd);
		this.getCheckCodeButton = (Button) source.findViewById(R.id.getCheckCode);
		this.waitTimeText = (TextView) source.findViewById(R.id.wait_time);
		this.step2Layout = source.findViewById(R.id.step_layout_2);
		// initViews dereferences the fields assigned above, so it runs only after all of them are
		// set.
		initViews();
	}

	@Override
	public void onEvent(final Events.SimpleEvent event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// BindActivity_.super reaches BaseActivity's re-login dialog from inside the
				// Runnable, so the override does not post to itself again.
				BindActivity_.super.onEvent(event);
			}
		});
	}

	@Override
	public void showToast(final int messageId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BindActivity_.super.showToast(messageId);
			}
		});
	}

	@Override
	public void showToast(final String message) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				BindActivity_.super.showToast(message);
			}
		});
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

}
