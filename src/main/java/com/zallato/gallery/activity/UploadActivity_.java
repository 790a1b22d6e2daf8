/*
 * Binds UploadActivity to the act_upload layout and moves several of its calls onto the main
 * thread. onCreate swaps in its own OnViewChangedNotifier, registers itself and runs the parent
 * onCreate, which loads the list and builds the adapter. It then restores the old notifier and
 * only after that sets the layout, whose notification looks up the action bar and list and calls
 * initViews. refresh and the other overridden handlers post the parent's version to a main-looper
 * Handler.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallato.gallery.R;
import com.zallato.gallery.entity.upload.UploadStatusInfo;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UploadActivity_ extends UploadActivity implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// init registers with whichever notifier is current, so this one must be installed first
		// and the previous one restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangedNotifier);
		init(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.act_upload);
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
		// Below API level 5 a first, non-repeated back press also calls onBackPressed;
		// super.onKeyDown runs in every case.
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
		actionBar = (MyActionbar) source.findViewById(R.id.actionbar);
		listView = (ListView) source.findViewById(android.R.id.list);
		initViews();
	}

	// Others Delegation

	@Override
	public void onActionbarClick(final int itemId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				UploadActivity_.super.onActionbarClick(itemId);
			}
		});
	}

	@Override
	public void onEvent(final Events.SimpleEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				UploadActivity_.super.onEvent(event);
			}
		});
	}

	@Override
	public void showMessage(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				UploadActivity_.super.showMessage(text);
			}
		});
	}

	@Override
	public void refresh(final UploadStatusInfo info) {
		// Each refresh, including those from the parent's main-thread event handlers and its
		// delete dialog, runs on a later loop turn, so the dialog's UploadStartEvent is posted
		// before the list reloads.
		handler.post(new Runnable() {
			@Override
			public void run() {
				UploadActivity_.super.refresh(info);
			}
		});
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

}
