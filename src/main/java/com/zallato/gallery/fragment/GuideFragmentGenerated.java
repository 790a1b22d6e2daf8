/*
 * Adds view binding to GuideFragment: it inflates frag_guide, finds the two images and the start
 * button by id, then calls updateViews. onCreate registers this fragment as a listener on its own
 * notifier. onViewCreated lets the parent pick page resources first and then fires the notifier,
 * whose onViewChanged callback binds the views and refreshes them.
 */
package com.zallato.gallery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zallato.gallery.R;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GuideFragmentGenerated
    extends GuideFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private View rootView;

    @Override
    public void onCreate(Bundle savedState) {
        // Makes viewInjector the current notifier only while inject and super.onCreate run, so the
        // registration lands on it. The previous notifier is then restored.
        OnViewChangedNotifier stashedInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        inject(savedState);
        super.onCreate(savedState);
        OnViewChangedNotifier.replaceNotifier(stashedInjector);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, since every lookup goes through
        // the stored root view.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent class wins; the layout is inflated only when none is
        // returned.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_guide, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView so lookups stop reaching the destroyed hierarchy.
        rootView = null;
        super.onDestroyView();
    }
    private void inject(Bundle savedState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Parent runs first so the page resources are set before the notifier triggers binding and
        // updateViews.
        super.onViewCreated(view, savedInstanceState);
        viewInjector.notifyViewChanged(this);
    }
    @Override
    public void onViewChanged(HasViews finder) {
        secondImage = ((ImageView) finder.findViewById(R.id.second));
        startButton = ((View) finder.findViewById(R.id.start));
        firstImage = ((ImageView) finder.findViewById(R.id.first));
        updateViews();
    }
}
