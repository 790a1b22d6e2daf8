/*
 * Subclass that binds FriendSettingActivity's views through the AndroidAnnotations
 * OnViewChangedNotifier API and reruns several base methods on the main thread. onCreate registers
 * this listener, and setContentView then fires onViewChanged, which looks up each view field and
 * calls initContent. showMessage, SimpleEvent handling, actionbar clicks and refreshPrivacyView
 * are posted to a main-looper Handler, so they run later on the UI thread from whatever thread
 * called them.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FriendSettingActivity_ extends FriendSettingActivity implements HasViews, OnViewChangedListener {

	/**
	 * Holds this activity's view-changed listener; each setContentView overload notifies it with
	 * this activity as the view finder.
	 */
	private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap makes the registration in initInjections land on viewInjector, and the previous
		// notifier is restored afterwards. Setting the layout after super.onCreate ensures privacy
		// exists before initContent uses it.
		OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(viewInjector);
		initInjections(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousValue);
		setContentView(R.layout.activity_friend_setting);
	}

	private void initInjections(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
		// Fills the inherited service field from AsyncRequestManager before the base onCreate
		// runs.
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
		// Below API level 5 the platform does not route the back key to onBackPressed, so the
		// first, non-repeated press is forwarded here.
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
		// Every field must be found before initContent, which uses them at once; an id absent from
		// the layout would leave its field null.
		action_remark = (AppRow)finder.findViewById(R.id.action_remark);
		last_upload = (TextView)finder.findViewById(R.id.last_upload);
		photo = (ImageView)finder.findViewById(R.id.photo);
		video_call = (ImageView)finder.findViewById(R.id.video_call);
		media_count = (TextView)finder.findViewById(R.id.media_count);
		username = (TextView)finder.findViewById(R.id.username);
		action_in_sight = (AppRow)finder.findViewById(R.id.action_in_sight);
		name = (TextView)finder.findViewById(R.id.name);
		actionbar = (MyActionbar)finder.findViewById(R.id.actionbar);
		delete = (Button)finder.findViewById(R.id.delete);
		action_pics = (View)finder.findViewById(R.id.action_pics);
		action_sight = (AppRow)finder.findViewById(R.id.action_sight);

		initContent();
	}

	@Override
	public void showMessage(final String message) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				FriendSettingActivity_.super.showMessage(message);
			}

		});
	}

	@Override
	public void onEvent(final Events.SimpleEvent commonEvent) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				FriendSettingActivity_.super.onEvent(commonEvent);
			}

		});
	}

	@Override
	public void onActionbarClick(final int leftBtn) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				FriendSettingActivity_.super.onActionbarClick(leftBtn);
			}

		});
	}

	@Override
	public void refreshPrivacyView() {
		// Because this is deferred, calls from initContent and from IndexNameEvent update the
		// switches only on a later main-looper pass.
		handler.post(new Runnable() {

			@Override
			public void run() {
				FriendSettingActivity_.super.refreshPrivacyView();
			}

		});
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

}
