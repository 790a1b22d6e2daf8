/*
 * Subclass that builds the contacts screen and binds its views. It registers with its own
 * view-change notifier and sets service before the base onCreate, then loads the layout, which
 * fires onViewChanged to assign the view fields and call setupViews. showMessage, showMessageRes,
 * refreshList and onEvent(SimpleEvent) are re-posted to a main-looper handler, so their base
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
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.widget.PinnedHeaderExpandableListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsActivity_
		extends ContactsActivity
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Swapping in this instance's notifier makes initInjection register with it; the previous
		// notifier is restored afterwards.
		OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
		// service must be set before super.onCreate, because mode 1 of ContactsActivity.onCreate
		// calls service.fetchContacts.
		initInjection(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previous);
		// The layout is set only after super.onCreate has built the adapter, since onViewChanged
		// calls setupViews, which attaches that adapter to the list.
		setContentView(R.layout.activity_contacts);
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
		actionbar = ((MyActionbar) hasViews.findViewById(R.id.actionbar));
		emptyView = ((TextView) hasViews.findViewById(R.id.info));
		bottomLayout = hasViews.findViewById(R.id.bottom_layout);
		deleteButton = ((Button) hasViews.findViewById(R.id.delete));
		listView = ((PinnedHeaderExpandableListView) hasViews.findViewById(R.id.list));
		// setupViews reads all five fields, so they must be assigned first.
		setupViews();
	}

	@Override
	public void onEvent(final Events.SimpleEvent event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ContactsActivity_.super.onEvent(event);
			}
		});
	}

	@Override
	public void showMessage(final String text) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ContactsActivity_.super.showMessage(text);
			}
		});
	}

	@Override
	public void showMessageRes(final int resId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ContactsActivity_.super.showMessageRes(resId);
			}
		});
	}

	@Override
	public void refreshList() {
		// Posting the call means that a refresh started from onEvent(ContactsEvent) updates the
		// adapter and views on the main looper, whichever thread delivered the event.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ContactsActivity_.super.refreshList();
			}
		});
	}

	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}
}
