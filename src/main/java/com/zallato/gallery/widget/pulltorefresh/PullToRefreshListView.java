package com.zallato.gallery.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh ListView. The refresh header is the list's first header row, so adapter
 * position n is list position n + 1. When a scroll comes to rest with the last row on screen,
 * the OnLastItemVisibleListener is called (load more).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {
    private OnLastItemVisibleListener onLastItemVisibleListener;
    private boolean lastItemVisible;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the list took the XML attributes, padding included
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // the outer view keeps the id from XML; the list takes the other XML attributes (divider...)
        listView.setId(android.R.id.list);
        listView.addHeaderView(header, null, false);
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // the header row has no height while closed, so once the list has scrolled, scrolling back
        // lays out rows from position 1: row 1 at the top is the top too
        return listView.getFirstVisiblePosition() <= 1
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        onLastItemVisibleListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastItemVisible && onLastItemVisibleListener != null) {
            onLastItemVisibleListener.onLastItemVisible();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        ListView listView = (ListView) view;
        lastItemVisible = totalItemCount > listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount;
    }
}
