package com.zallato.gallery.widget.pageindicator;

/**
 * A pager adapter that also gives each page's tab icon (read by TabPageIndicator).
 */
public interface PagerSource {
    int getIconResId(int index);
}
