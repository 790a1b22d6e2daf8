/*
 * Shows the timeline from the parent fragment inside the frag_pic_flow layout and binds its views
 * through the AndroidAnnotations notifier. During onCreate this fragment's own notifier is made
 * current while setupInjection registers the fragment as its listener and fetches the request
 * manager; the previous notifier is then restored. Once the view exists, onViewCreated fires the
 * notifier, so onViewChanged looks up guideImage and momentList and calls initViews. The four
 * UI-update overrides post the parent's implementation to the main looper, so callers on any
 * thread get the work done on the UI thread.
 */
package com.zallato.gallery.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallato.gallery.R;
import com.zallato.gallery.entity.net.NetPushMoment;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.widget.pulltorefresh.PullToRefreshListView;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PicFlowFragment extends TimeLineFragment implements HasViews , OnViewChangedListener{
	/**
	 * Collects this fragment's listener during onCreate and fires it from onViewCreated, once
	 * rootView is set.
	 */
	private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
	private View rootView;
	private Handler mainHandler;
	{
		// Bound to the main looper, so the posted runnables below always run on the UI thread
		// whatever thread calls them.
		mainHandler = new Handler(Looper.getMainLooper());
	}
	
	// -------------------------------------------------------------------------
	// --- Fragment life cycle methods
	// -------------------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes injector current so the registration in setupInjection lands on it; the returned
		// previous notifier is put back once super.onCreate finishes.
		final OnViewChangedNotifier childCtx = OnViewChangedNotifier.replaceNotifier(injector);
		setupInjection(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(childCtx);

	}

	@Override
	public View findViewById(int id) {
		// Searches only the fragment's own view; before onCreateView or after onDestroyView every
		// lookup yields null.
		return rootView == null ? null : rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent's view wins; frag_pic_flow is inflated only when the parent returns none,
		// without attaching it to the container.
		rootView =  super.onCreateView(inflater, container, savedInstanceState);
		if(rootView == null){
			rootView = inflater.inflate(R.layout.frag_pic_flow, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Dropping the reference keeps the destroyed view from being held and makes findViewById
		// return null until the next onCreateView.
		rootView = null;
		super.onDestroyView();
	}

	// -------------------------------------------------------------------------
	// --- Methods
	// -------------------------------------------------------------------------

	private void setupInjection(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		requestManager = AsyncRequestManager.getInstance(getActivity());
	}

	// -------------------------------------------------------------------------
	// --- Implementation of HasViews
	// -------------------------------------------------------------------------
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after the parent's onViewCreated, when rootView is already set, so the lookups in
		// onViewChanged can succeed.
		injector.notifyViewChanged(this);
	}

	@Override
	public void onViewChanged(HasViews viewContainer) {
		guideImage = (ImageView) viewContainer.findViewById(R.id.guide_upload);
		momentList = (PullToRefreshListView) viewContainer.findViewById(R.id.list);
		// initViews dereferences both fields, so the layout must contain guide_upload and list.
		initViews();
	}
	
	@Override
	public void addReviewLocally(final NetPushMoment moment, final String text) {
		// Posting defers the parent's row update until the main thread runs it; the call itself
		// returns at once.
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				PicFlowFragment.super.addReviewLocally(moment, text);
			}
		});
	}

	@Override
	public void toggleVoteView(final NetPushMoment moment) {
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				PicFlowFragment.super.toggleVoteView(moment);
			}
		});
	}

	@Override
	public void scrollToPosition(final int position) {
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				PicFlowFragment.super.scrollToPosition(position);
			}
		});
	}

	@Override
	public void refreshList() {
		// The parent reads pendingMoments when this runnable runs, not when it is posted.
		mainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				PicFlowFragment.super.refreshList();
			}
		});
	}
}
