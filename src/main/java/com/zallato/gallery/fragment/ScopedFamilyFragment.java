/*
 * Concrete family fragment that supplies the request manager, the root view and the bound view
 * fields, then starts FamilyFragment.init once the view exists. During onCreate its own notifier
 * is made current so this fragment registers as a view-change listener; onViewCreated then fires
 * that notifier, which binds the views and calls init. Several event handlers and the beforeLoad
 * hook are re-posted to the main looper so list and view updates run on the UI thread whatever
 * thread posted the event.
 */
package com.zallato.gallery.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.widget.PinnedHeaderExpandableListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views of the family layout and posts some events to the main thread
 */
public final class ScopedFamilyFragment extends FamilyFragment
	implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier injectionScope = new OnViewChangedNotifier();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The notifier is swapped in only around injection and super.onCreate, then the previous
		// one is restored, so registration lands on this fragment's own notifier.
		OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(injectionScope);
		injectDependencies(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousScope);
	}

	@Override
	public View findViewById(int id) {
		// Returns null before onCreateView or after onDestroyView, when no root view is held.
		return rootView == null ? null : rootView.findViewById(id);
	}

	private View rootView;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
		final Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			// The base Fragment returns null, so the family layout is inflated here without
			// attaching it to the container.
			rootView = inflater.inflate(R.layout.frag_family, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		rootView = null;
		super.onDestroyView();
	}

	private void injectDependencies(final Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		requestManager = AsyncRequestManager.getInstance(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		injectionScope.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews container) {
		startEquipButton = (Button) container.findViewById(R.id.start_equip);
		emptyView = container.findViewById(R.id.start_equip_view);
		listView = (PinnedHeaderExpandableListView) container.findViewById(R.id.list);
		infoText = (TextView) container.findViewById(R.id.info);
		// init runs after onCreate has built the adapter and after every field it uses is bound.
		init();
	}


	@Override
	public void onEvent(final Events.ContactsEvent event) {
		// Deferred to the main thread; the event is final so the runnable can still use it after
		// this method returns.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ScopedFamilyFragment.super.onEvent(event);
			}
		});
	}

	@Override
	public void onEvent(final Events.ApplyMessagesEvent event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ScopedFamilyFragment.super.onEvent(event);
			}
		});
	}

	@Override
	public void onEvent(Events.NameEvent e) {
		final Events.NameEvent event = e;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ScopedFamilyFragment.super.onEvent(event);
			}
		});
	}



	@Override
	public void beforeLoad() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ScopedFamilyFragment.super.beforeLoad();
			}
		});
	}

	@Override
	public void onEvent(Events.NotifyEvent e) {
		final Events.NotifyEvent event = e;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ScopedFamilyFragment.super.onEvent(event);
			}
		});
	}

	@Override
	public void onEvent(Events.AuthorEvent e) {
		final Events.AuthorEvent event = e;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ScopedFamilyFragment.super.onEvent(event);
			}
		});
	}

}
