package com.zallato.gallery.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zallato.gallery.R;
import com.zallato.gallery.util.AppUtil2;

/**
 * Home tabs: the tabs of TabPageIndicator with a bar under the current tab that slides along
 * while the pages are dragged.
 */
public class SlidingTabPageIndicator extends TabPageIndicator {
    private final Paint paint = new Paint();
    private final int barHeight;
    private int position;
    private float offset;

    public SlidingTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(getResources().getColor(R.color.tab_text_selected_color));
        barHeight = AppUtil2.dpToPx(context, 2);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        offset = positionOffset;
        invalidate();
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        offset = 0;
        invalidate();
        super.onPageSelected(position);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = getChildAt(position);
        if (tab != null) {
            float left = tab.getLeft() + offset * tab.getWidth();
            canvas.drawRect(left, getHeight() - barHeight, left + tab.getWidth(), getHeight(), paint);
        }
    }
}
