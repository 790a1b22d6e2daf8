package com.zallato.gallery.widget;

import android.content.Context;

/**
 * Loading dialog whose message callers change while it shows (download progress).
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
