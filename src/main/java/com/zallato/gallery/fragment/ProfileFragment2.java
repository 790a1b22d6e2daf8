/*
 * Subclass of the profile screen that wires its views and request manager around the fragment
 * lifecycle. onCreate swaps the process-wide OnViewChangedNotifier for this instance's injector,
 * registers this fragment as a listener, and then restores the previous notifier. After the view
 * exists, onViewCreated fires the injector, and onViewChanged looks up the rows and header views
 * through rootView and then calls init(). rootView is the shared state that findViewById depends
 * on, so view lookups only work between onCreateView and onDestroyView.
 */
package com.zallato.gallery.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.AppRow;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileFragment2 extends com.zallato.gallery.fragment.ProfileFragment implements HasViews, OnViewChangedListener {

    private View rootView;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped before setupServices so that the listener registration lands on
        // this instance's injector; restoring previous afterwards keeps other fragments'
        // registrations separate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(injector);
        setupServices(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View findViewById(int id) {
        // Lookups resolve against the fragment's own root, so before onCreateView or after
        // onDestroyView every lookup yields null.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // If the superclass supplies no view, the frag_profile layout is inflated without
            // attaching it, because the framework attaches the returned view itself.
            rootView = inflater.inflate(R.layout.frag_profile, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so a late findViewById sees null instead of a detached hierarchy.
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
        // Must follow super.onViewCreated; this triggers onViewChanged, which needs rootView
        // already set.
        injector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews container) {
        deviceRow = (AppRow) container.findViewById(R.id.action_my_device);
        aboutRow = (AppRow) container.findViewById(R.id.action_about);
        mySettingRow = (AppRow) container.findViewById(R.id.action_my_setting);
        homeDefendRow = (AppRow) container.findViewById(R.id.action_home_defend);
        avatarView = (ImageView) container.findViewById(R.id.photo);
        nicknameView = (TextView) container.findViewById(R.id.name);
        // init() runs only after every view field above has been assigned.
        init();
    }

    @Override
    public void updateDeviceRow(final boolean show) {
        // Posting to the main looper lets callers on any thread update the row, because the
        // superclass body always runs on the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ProfileFragment2.super.updateDeviceRow(show);
            }
        });
    }

    @Override
    public void updateHomeDefendRow(final boolean show) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ProfileFragment2.super.updateHomeDefendRow(show);
            }
        });
    }
}
