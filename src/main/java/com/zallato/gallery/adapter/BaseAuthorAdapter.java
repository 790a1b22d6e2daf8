/*
 * Base adapter adding only a displayMode field that subclasses set and read.
 */
package com.zallato.gallery.adapter;

import android.widget.BaseAdapter;

public abstract class BaseAuthorAdapter extends BaseAdapter {
    protected int displayMode;
}
