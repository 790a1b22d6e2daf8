package com.zallato.gallery.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 描述文字：超过 COLLAPSED_LINES 行时折叠，下面的“展开/收起”切换全文。Built in code.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    private static final int COLLAPSED_LINES = 3;
    private final TextView desc;
    private final TextView toggle;
    private boolean collapsed = true;
    /** Set when the text or the state changed: the next measure counts the lines again. */
    private boolean recount = true;

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        desc = new TextView(context);
        desc.setEllipsize(TextUtils.TruncateAt.END);
        addView(desc, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggle = new TextView(context);
        toggle.setOnClickListener(this);
        addView(toggle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        toggle.setVisibility(GONE);
    }

    public void setDesc(String text) {
        desc.setText(text);
        collapsed = true;
        recount = true;
        requestLayout();
    }

    public void setTextColor(int color) {
        desc.setTextColor(color);
        toggle.setTextColor(color);
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        recount = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (recount) {
            recount = false;
            toggle.setVisibility(GONE);
            desc.setMaxLines(Integer.MAX_VALUE);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (desc.getLineCount() > COLLAPSED_LINES) {
                toggle.setVisibility(VISIBLE);
                toggle.setText(collapsed ? "展开" : "收起");
                if (collapsed) {
                    desc.setMaxLines(COLLAPSED_LINES);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
