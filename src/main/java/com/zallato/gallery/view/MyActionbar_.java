/*
 * Extends MyActionbar so that, once Android finishes inflating it from XML, it inflates
 * view_actionbar into itself, looks up the child views into the parent's fields and calls
 * afterViews. Each constructor registers the instance with its own OnViewChangedNotifier.
 * onFinishInflate then inflates the layout and notifies that notifier, which calls onViewChanged.
 */
package com.zallato.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyActionbar_ extends MyActionbar
    implements OnViewChangedListener
{

    private boolean hasInflated = false;
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public MyActionbar_(Context context) {
        super(context);
        init();
    }

    public MyActionbar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Android calls this after building the view from XML; an instance made only through a
     * constructor never gets it, so its fields stay null.
     */
    @Override
    public void onFinishInflate() {
        // The flag makes any later call skip inflation, so the layout's children are added only
        // once.
        if (!hasInflated) {
            hasInflated = true;
            inflate(getContext(), R.layout.view_actionbar, this);
            injector.notifyViewChanged(new HasViews() {
                @Override
                public View findViewById(int id) {
                    return MyActionbar_.this.findViewById(id);
                }
            });
        }
        super.onFinishInflate();
    }

    /**
     * The value returned by OnViewChangedNotifier.replaceNotifier(injector) is passed back after this view is registered,
     * restoring what was there before.
     */
    private void init() {
        OnViewChangedNotifier savedInjector = OnViewChangedNotifier.replaceNotifier(injector);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(savedInjector);
    }

    /**
     * Each lookup searches this view's own hierarchy; an id missing from view_actionbar leaves its
     * field null, and afterViews would then fail on it.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        rightText = (TextView) hasViews.findViewById(R.id.right_text);
        actionBar = hasViews.findViewById(R.id.actionbar);
        rightImage = (ImageView) hasViews.findViewById(R.id.right_img);
        leftImage = (ImageView) hasViews.findViewById(R.id.left_img);
        uploadAnim = (ImageView) hasViews.findViewById(R.id.upload_anim);
        uploadText = (TextView) hasViews.findViewById(R.id.upload_text);
        title = (TextView) hasViews.findViewById(R.id.title);
        rightImage2 = (ImageView) hasViews.findViewById(R.id.right_img2);
        uploadContainer = (ViewGroup) hasViews.findViewById(R.id.upload_fl);
        afterViews();
    }
}
