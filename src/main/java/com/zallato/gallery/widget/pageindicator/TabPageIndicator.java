package com.zallato.gallery.widget.pageindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.util.AppUtil2;

/**
 * One tab per pager page, made in code; getChildAt(i) is the tab of page i. A tab shows the page
 * title under its icon (when the adapter is a PagerSource) and holds a red dot with id
 * R.id.tab_notify, hidden at first. Tapping a tab selects its page and reports
 * onTabReselected(previous page, tapped page).
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface OnTabReselectedListener {
        void onTabReselected(int oldPosition, int position);
    }

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabReselectedListener tabReselectedListener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(createTab(adapter, i), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selectTab(pager.getCurrentItem());
    }

    private View createTab(PagerAdapter adapter, final int position) {
        Context context = getContext();
        FrameLayout tab = new FrameLayout(context);
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(12);
        title.setText(adapter.getPageTitle(position));
        title.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{
                getResources().getColor(R.color.tab_text_selected_color), getResources().getColor(R.color.ssy_common_text_color)}));
        if (adapter instanceof PagerSource) {
            title.setCompoundDrawablesWithIntrinsicBounds(0, ((PagerSource) adapter).getIconResId(position), 0, 0);
        }
        tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        View notify = new View(context);
        notify.setId(R.id.tab_notify);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        notify.setBackground(dot);
        notify.setVisibility(INVISIBLE);
        int dotSize = AppUtil2.dpToPx(context, 8);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dotParams.leftMargin = AppUtil2.dpToPx(context, 28);
        dotParams.topMargin = AppUtil2.dpToPx(context, 4);
        tab.addView(notify, dotParams);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int oldPosition = viewPager.getCurrentItem();
                viewPager.setCurrentItem(position);
                if (tabReselectedListener != null) {
                    tabReselectedListener.onTabReselected(oldPosition, position);
                }
            }
        });
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        tabReselectedListener = listener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
