package com.zallato.gallery.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallato.gallery.util.AppUtil2;

/**
 * Pull-to-refresh around a scrolling view T. Dragging down while T is at its top opens the header;
 * released past its full height it starts a refresh and calls the OnRefreshListener, which ends
 * with onRefreshComplete(). setRefreshing() shows the refreshing header without calling the
 * listener. The subclass places the header (createRefreshableView) and says when T is at its top.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    /** Header: spinner and text in a box whose height follows the pull. */
    protected final LinearLayout header;
    private final LinearLayout headerContent;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final int headerHeight;
    private final int touchSlop;
    private final T refreshableView;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private boolean pulling;
    private float downY, downX;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = AppUtil2.dpToPx(context, 60);
        header = new LinearLayout(context);
        headerContent = new LinearLayout(context);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        int progressSize = AppUtil2.dpToPx(context, 24);
        headerContent.addView(headerProgress, new LayoutParams(progressSize, progressSize));
        headerText = new TextView(context);
        headerText.setPadding(AppUtil2.dpToPx(context, 10), 0, 0, 0);
        headerContent.addView(headerText);
        header.addView(headerContent, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setHeaderHeight(0);
    }

    /** Makes the view to wrap; it must put {@link #header} at its top. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when T shows its first row (the header) from its top edge. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Pulling works while the view is enabled. */
    public boolean isRefreshable() {
        return isEnabled();
    }

    public void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Shows the refreshing header where it is; T is not scrolled (callers scroll it themselves),
     * whatever doScroll says.
     */
    public void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            showRefreshing();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
    }

    private void showRefreshing() {
        refreshing = true;
        setHeaderHeight(headerHeight);
        headerProgress.setVisibility(VISIBLE);
        headerText.setText("正在刷新...");
    }

    private void setHeaderHeight(int height) {
        headerContent.setVisibility(height > 0 ? VISIBLE : GONE);
        headerContent.getLayoutParams().height = height;
        headerContent.requestLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!refreshing && isRefreshable() && isReadyForPull()
                        && dy > touchSlop && dy > Math.abs(ev.getX() - downX)) {
                    pulling = true;
                    downY = ev.getY();
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        int height = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderHeight(height);
                headerProgress.setVisibility(GONE);
                headerText.setText(height >= headerHeight ? "松开刷新" : "下拉刷新");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (height >= headerHeight && ev.getAction() == MotionEvent.ACTION_UP) {
                    showRefreshing();
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                return true;
        }
        return true;
    }
}
