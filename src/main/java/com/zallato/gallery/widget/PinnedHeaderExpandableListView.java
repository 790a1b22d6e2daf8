package com.zallato.gallery.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that draws the header of the group at the top of the list over the rows,
 * pushed up by the next group's row as it arrives. The header view and its text come from the
 * OnHeaderUpdateListener.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    public interface OnHeaderUpdateListener {
        /** The view to pin; it needs its LayoutParams set. */
        View getPinnedHeader();

        void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
    }

    private OnHeaderUpdateListener headerUpdateListener;
    private View headerView;
    private int headerGroup = -1;
    private int headerOffset;
    private OnGroupClickListener groupClickListener;
    private boolean isHeaderGroupClickable = true;
    private boolean headerTouched;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
        headerUpdateListener = listener;
        headerView = listener == null ? null : listener.getPinnedHeader();
        headerGroup = -1;
        requestLayout();
    }

    /**
     * @param isHeaderGroupClickable whether a tap on the pinned header counts as a click on its
     *                               group (listener first, then expand/collapse as usual)
     */
    public void setOnGroupClickListener(OnGroupClickListener listener, boolean isHeaderGroupClickable) {
        groupClickListener = listener;
        this.isHeaderGroupClickable = isHeaderGroupClickable;
        super.setOnGroupClickListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureHeader();
    }

    private void measureHeader() {
        if (headerView == null) {
            return;
        }
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        int height = params != null && params.height > 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateHeader();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerView != null && headerGroup >= 0) {
            canvas.save();
            canvas.translate(0, headerOffset);
            headerView.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        updateHeader();
    }

    /** Picks the group of the first visible row and how far the next group's row pushes it up. */
    private void updateHeader() {
        if (headerView == null || getChildCount() == 0 || getExpandableListAdapter() == null) {
            headerGroup = -1;
            return;
        }
        int first = getFirstVisiblePosition();
        int group = getPackedPositionGroup(getExpandableListPosition(first));
        if (group < 0) {
            headerGroup = -1;
            return;
        }
        if (group != headerGroup) {
            headerGroup = group;
            headerUpdateListener.updatePinnedHeader(headerView, group);
        }
        // the header has no parent: after a text change it is measured and laid out here
        measureHeader();
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
        headerOffset = 0;
        int nextGroupPos = group + 1 < getExpandableListAdapter().getGroupCount()
                ? getFlatListPosition(getPackedPositionForGroup(group + 1)) : -1;
        View nextRow = nextGroupPos > first ? getChildAt(nextGroupPos - first) : null;
        if (nextRow != null && nextRow.getTop() < headerView.getMeasuredHeight()) {
            headerOffset = nextRow.getTop() - headerView.getMeasuredHeight();
        }
        invalidate();
    }

    private boolean isOnHeader(MotionEvent ev) {
        return headerView != null && headerGroup >= 0 && ev.getY() < headerOffset + headerView.getMeasuredHeight();
    }

    /**
     * A touch that starts on the pinned header still scrolls the list, but its release is
     * cancelled for the rows below and taken as a tap on the header's group instead.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            headerTouched = isOnHeader(ev);
        }
        if (!headerTouched || ev.getAction() != MotionEvent.ACTION_UP) {
            return super.dispatchTouchEvent(ev);
        }
        headerTouched = false;
        ev.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(ev);
        ev.setAction(MotionEvent.ACTION_UP);
        if (isOnHeader(ev) && isHeaderGroupClickable) {
            int group = headerGroup;
            if (groupClickListener == null || !groupClickListener.onGroupClick(this, headerView, group, getExpandableListAdapter().getGroupId(group))) {
                if (isGroupExpanded(group)) {
                    collapseGroup(group);
                    setSelectedGroup(group);
                } else {
                    expandGroup(group);
                }
            }
        }
        return true;
    }
}
