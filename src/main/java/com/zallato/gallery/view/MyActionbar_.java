package com.zallato.gallery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallato.gallery.R;

import org.a.a.a.c_2;

public final class MyActionbar_ extends MyActionbar
    implements org.a.a.a.a_2, org.a.a.a.b_2
{

    private boolean hasInflated = false;
    private final c_2 injector = new c_2();

    public MyActionbar_(Context context) {
        super(context);
        init();
    }

    public MyActionbar_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflating and binding happen only once, even if onFinishInflate runs
        // again. Binding fills the fields and then calls afterViews, so it must follow the
        // inflate.
        if (!hasInflated) {
            hasInflated = true;
            inflate(getContext(), R.layout.view_actionbar, this);
            injector.a((org.a.a.a.a_2) this);
        }
        super.onFinishInflate();
    }

    /**
     * The value returned by c_2.a(injector) is passed back after this view is registered,
     * restoring what was there before.
     */
    private void init() {
        c_2 savedInjector = c_2.a(injector);
        c_2.a((org.a.a.a.b_2) this);
        c_2.a(savedInjector);
    }

    @Override
    public void a(org.a.a.a.a_2 hasViews) {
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
