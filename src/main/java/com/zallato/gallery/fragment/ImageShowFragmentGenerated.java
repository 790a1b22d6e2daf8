/*
 * Adds view binding and a request manager to ImageShowFragment. It inflates frag_image_show, binds
 * the description, progress bar and image by id, and immediately calls loadMedia. onCreate
 * registers this fragment on its own view notifier and fetches the AsyncRequestManager.
 * onViewCreated fires that notifier and onViewChanged does the binding, so every new view of the
 * fragment starts a fresh load.
 */
package com.zallato.gallery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zallato.gallery.R;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.CollapsibleTextView;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageShowFragmentGenerated
    extends ImageShowFragment
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private View rootView;

    @Override
    public void onCreate(Bundle savedState) {
        // Swaps in viewInjector only for the duration of inject and super.onCreate, so
        // registration targets this fragment's notifier. The caller's notifier is restored
        // afterwards.
        OnViewChangedNotifier stashedInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        inject(savedState);
        super.onCreate(savedState);
        OnViewChangedNotifier.replaceNotifier(stashedInjector);
    }

    @Override
    public View findViewById(int id) {
        // Null before the view exists or after it is destroyed, since lookups go through rootView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent class wins; frag_image_show is inflated only when none is
        // returned.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_image_show, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dropped before super.onDestroyView so findViewById stops returning views from the
        // destroyed hierarchy.
        rootView = null;
        super.onDestroyView();
    }

    private void inject(Bundle savedState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs inside onCreate, which comes after attachment, so getActivity() returns the host
        // activity here.
        requestManager = AsyncRequestManager.getInstance(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent runs first, then the notifier triggers onViewChanged and with it loadMedia.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Ids must match frag_image_show; loadMedia needs all three fields bound before it runs.
        descView = ((CollapsibleTextView) finder.findViewById(R.id.desc));
        progressBar = ((ProgressBar) finder.findViewById(R.id.progress));
        imageView = ((ImageView) finder.findViewById(R.id.icon));
        loadMedia();
    }
}
