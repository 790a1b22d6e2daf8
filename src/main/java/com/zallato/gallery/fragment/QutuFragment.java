/*
 * Subclass of the template list screen that binds its list view and request manager to the
 * fragment lifecycle. onCreate temporarily installs this instance's notifier so the listener
 * registration is kept per instance. onCreateView stores the root, which findViewById reads.
 * onViewCreated fires the notifier, and onViewChanged binds listView and then starts loadData.
 */
package com.zallato.gallery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallato.gallery.R;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.widget.PinnedHeaderExpandableListView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QutuFragment extends com.zallato.gallery.fragment.QutuListFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupServices must run while the injector is installed so that
        // registerOnViewChangedListener attaches to it; the previous notifier is put back
        // afterwards.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
        setupServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Falls back to inflating frag_qutu when the superclass returns no view.
            rootView = inflater.inflate(R.layout.frag_qutu, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void setupServices(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestManager = AsyncRequestManager.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged; rootView is already set by onCreateView, so the list lookup
        // succeeds.
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews container) {
        listView = (PinnedHeaderExpandableListView) container.findViewById(R.id.list);
        // loadData dereferences listView, so the binding must come first.
        loadData();
    }
}
