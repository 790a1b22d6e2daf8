/*
 * Binds the editor's views and hands some calls to the main thread. onCreate registers this object
 * for view-changed callbacks through a temporary notifier, runs the base onCreate, restores the
 * previous notifier and sets the layout. Each setContentView variant then notifies the registry,
 * whose onViewChanged looks up every view by id and calls initViews, so the base class sees its
 * view fields only after its own onCreate has built the adapters.
 */
package com.zallato.gallery.activity.qutu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;
import com.zallato.gallery.view.QutuSurfaceView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QutuEditActivity_
    extends QutuEditActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Local to this instance; listeners go into it only while it is swapped in as the current
     * notifier during onCreate.
     */
    private final OnViewChangedNotifier callbackRegistry = new OnViewChangedNotifier();
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousCallbackRegistry = OnViewChangedNotifier.replaceNotifier(callbackRegistry);
        injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousCallbackRegistry);
        setContentView(R.layout.act_qutu_edit);
    }

    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        callbackRegistry.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        callbackRegistry.notifyViewChanged(((HasViews) this));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        callbackRegistry.notifyViewChanged(((HasViews) this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, where the platform does not call onBackPressed, a first press of
        // key code 4 (KEYCODE_BACK) is routed there by hand; the key still goes on to super.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == 4)) {
            if (event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews findrView) {
        textOrderList = ((ListView) findrView.findViewById(R.id.text_order_list));
        templateGrid = ((GridView) findrView.findViewById(R.id.template_layout));
        playButton = findrView.findViewById(R.id.play);
        play_surface = ((QutuSurfaceView) findrView.findViewById(R.id.play_surface));
        cover = ((ImageView) findrView.findViewById(R.id.cover));
        coverRow = ((AppRow) findrView.findViewById(R.id.action_cover));
        holderView = findrView.findViewById(R.id.view_holder);
        nameRow = ((AppRow) findrView.findViewById(R.id.action_name));
        editTextOrderTab = ((TextView) findrView.findViewById(R.id.edit_text_order));
        infoLayout = findrView.findViewById(R.id.info_layout);
        actionbar = ((MyActionbar) findrView.findViewById(R.id.actionbar));
        textOrderLayout = findrView.findViewById(R.id.text_order_layout);
        editTemplateTab = ((TextView) findrView.findViewById(R.id.edit_template));
        addPhotoButton = ((Button) findrView.findViewById(R.id.add_photo));
        musicRow = ((AppRow) findrView.findViewById(R.id.action_music));
        editInfoTab = ((TextView) findrView.findViewById(R.id.edit_info));
        initViews();
    }

    @Override
    public void showMessage(final String text) {
        // Posted to the main looper so the base implementation runs on the UI thread whichever
        // thread calls it; the call returns before the message appears.
        uiHandler.post(new Runnable() {


            @Override
            public void run() {
                QutuEditActivity_.super.showMessage(text);
            }


        });
    }

    @Override
    public void showMessageRes(final int resId) {
        uiHandler.post(new Runnable() {


            @Override
            public void run() {
                QutuEditActivity_.super.showMessageRes(resId);
            }


        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent e) {
        // Same hand-off for SimpleEvent, so the base handler runs on the UI thread regardless of
        // the thread that delivered the event.
        uiHandler.post(new Runnable() {


            @Override
            public void run() {
                QutuEditActivity_.super.onEvent(e);
            }


        });
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

}
