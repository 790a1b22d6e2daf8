/*
 * Makes the device screen run: it supplies the request service, binds the layout's views into the
 * parent's fields, and reposts several UI methods onto the main thread. On create, it swaps in its
 * own view-change notifier, sets `service`, runs the parent's `onCreate` and restores the previous
 * notifier. It then sets the layout, which fires `onViewChanged`; that binds every field and calls
 * `setupViews`, which starts the first contacts load. Event handlers and loading calls go through
 * a Handler, so background callers touch views only on the main thread.
 */
package com.zallato.gallery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AsyncRequestManager;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceMgrActivity_ extends DeviceMgrActivity implements HasViews, OnViewChangedListener {


    /**
     * Listeners registered while this notifier is current are told each time the content view
     * changes.
     */
    private final OnViewChangedNotifier hooks = new OnViewChangedNotifier();
    /**
     * Bound to the main looper. A post made from the main thread still runs later, after the
     * current message finishes.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in `injectDependencies` goes to `hooks` while it is swapped in; restoring
        // the previous notifier afterward keeps other contexts unaffected.
        OnViewChangedNotifier previousContextHooks = OnViewChangedNotifier.replaceNotifier(hooks);
        // Runs before super.onCreate so service exists when setupViews calls loadContacts.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousContextHooks);
        // This call triggers `onViewChanged`, so views are bound only after the parent's
        // `onCreate` has read the device extras.
        setContentView(R.layout.activity_device_mgr);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        this.service = AsyncRequestManager.getInstance(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three overloads notify, so any way of setting content binds the views again.
        hooks.notifyViewChanged((HasViews) this);
    }
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        hooks.notifyViewChanged((HasViews) this);
    }
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        hooks.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, a first press of key code 4, the platform back key, is turned
        // into `onBackPressed`, and the parent's handler still runs afterward.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == 4 && (event.getRepeatCount() == 0))) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews containerView) {
        // Every field must be assigned before `setupViews` below, because it dereferences all of
        // them.
        this.myPicsView =   containerView.findViewById(R.id.device_my_pics);
        this.snView =   (TextView) containerView.findViewById(R.id.sn);
        this.containerSs =   (LinearLayout) containerView.findViewById(R.id.ll_ss_container);
        this.devicePicsView =   containerView.findViewById(R.id.device_pics);
        this.vcallView =   containerView.findViewById(R.id.device_vccall);
        this.exitButton =   (Button) containerView.findViewById(R.id.device_exit);
        this.myPhotoRow =   (AppRow) containerView.findViewById(R.id.tv_my_photo);
        this.nameView =   (TextView) containerView.findViewById(R.id.name);
        this.actionbar =   (MyActionbar) containerView.findViewById(R.id.actionbar);
        this.nicknameRow =   (AppRow) containerView.findViewById(R.id.device_name);
        this.devicePhotoRow =   (AppRow) containerView.findViewById(R.id.tv_device_photo);
        this.memberGrid =   (GridView) containerView.findViewById(R.id.list);
        this.containerTv =   (LinearLayout) containerView.findViewById(R.id.ll_tv_container);
        this.memberRow =   (AppRow) containerView.findViewById(R.id.device_member);
        setupViews();
    }

    @Override
    public void showToast(final int key) {
        // The toast runs on the main thread; the caller returns before it shows.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceMgrActivity_.super.showToast(key);
            }
        });
    }

    @Override
    public void onEvent(final Events.SimpleEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs the inherited `SimpleEvent` handler on the main thread.
                DeviceMgrActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void showMessage(final String text) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceMgrActivity_.super.showMessage(text);
            }
        });
    }

    @Override
    public void hideLoading() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceMgrActivity_.super.hideLoading();
            }
        });
    }

    @Override
    public void updateMemberView() {
        // Deferred, so in the contacts handler the adapter refresh and labels update after that
        // handler has returned.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceMgrActivity_.super.updateMemberView();
            }
        });
    }

    @Override
    public void onEvent(final Events.NameEvent event) {
        // The name label and toast are updated on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceMgrActivity_.super.onEvent(event);
            }
        });
    }

    @Override
    public void showLoading() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DeviceMgrActivity_.super.showLoading();
            }
        });
    }

    @Override
    public View findViewById(int id) {
        // Only delegates, giving `HasViews` callers the activity's own view lookup.
        return super.findViewById(id);
    }

}
