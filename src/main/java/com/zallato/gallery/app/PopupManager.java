package com.zallato.gallery.app;

import android.app.Activity;
import android.view.View;

import com.zallato.gallery.view.BottomDialog;

public class PopupManager {
    private static PopupManager instance;
    public BottomDialog popup;
    public Activity activity;

    public static PopupManager getInstance() {
        if (instance == null)
            instance = new PopupManager();
        return instance;
    }

    /**
     * Each call dismisses the previous dialog, if any, then creates a new one and replaces the
     * reference.
     */
    public void show(Activity activity, View view) {
        if (popup != null)
            popup.dismiss();
        popup = new BottomDialog(activity);
        this.activity = activity;
        popup.showView(view);
    }

    /**
     * dismiss must follow show, because popup is null until then.
     */
    public void dismiss(Activity activity) {
        popup.dismiss();
        this.activity = null;
    }
}
