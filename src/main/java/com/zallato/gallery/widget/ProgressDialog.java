package com.zallato.gallery.widget;

import android.content.Context;

/**
 * 加载中对话框 (BaseActivity.loadingDialog, BaseFragment.progressDialog): the platform spinner
 * dialog; callers only show and dismiss it.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context) {
        super(context);
    }
}
