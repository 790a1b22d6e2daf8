package com.zallato.gallery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallato.gallery.util.AppUtil2;

/**
 * 设置行: [icon] title/subtitle [seek bar] text [image] [check box], built in code.
 * From XML it reads android:text (title), android:src (icon) and android:checkable="true"
 * (check box shown from the start). The other optional parts stay GONE until a caller asks for
 * them through their getter.
 */
public class AppRow extends LinearLayout {
    /** Sorted by attribute id, as obtainStyledAttributes requires. */
    private static final int[] ATTRS = {android.R.attr.src, android.R.attr.text, android.R.attr.checkable};

    private final ImageView imgIcon;
    private final TextView title;
    private final TextView subTitle;
    private final SeekBar seekBarShort;
    private final SeekBar seekBarLong;
    private final TextView text;
    private final ImageView img;
    private final CheckBox check;

    public AppRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(AppUtil2.dpToPx(context, 50));
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding(AppUtil2.dpToPx(context, 15), 0, AppUtil2.dpToPx(context, 15), 0);
        }
        int iconSize = AppUtil2.dpToPx(context, 24);
        int gap = AppUtil2.dpToPx(context, 10);

        imgIcon = new ImageView(context);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.rightMargin = gap;
        addView(imgIcon, iconParams);

        LinearLayout titles = new LinearLayout(context);
        titles.setOrientation(VERTICAL);
        title = new TextView(context);
        title.setTextSize(16);
        title.setTextColor(Color.BLACK);
        titles.addView(title);
        subTitle = new TextView(context);
        subTitle.setTextSize(12);
        titles.addView(subTitle);
        addView(titles, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        seekBarShort = new SeekBar(context);
        addView(seekBarShort, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        seekBarLong = new SeekBar(context);
        addView(seekBarLong, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 2));

        text = new TextView(context);
        text.setTextSize(14);
        text.setTextColor(Color.GRAY);
        text.setSingleLine();
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setMaxWidth(AppUtil2.dpToPx(context, 180));
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams imgParams = new LayoutParams(AppUtil2.dpToPx(context, 40), AppUtil2.dpToPx(context, 40));
        imgParams.leftMargin = gap;
        addView(img, imgParams);

        check = new CheckBox(context);
        // 行在列表里时，勾选框不能抢走条目的点击
        check.setFocusable(false);
        LayoutParams checkParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        checkParams.leftMargin = gap;
        addView(check, checkParams);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        if (a.hasValue(0)) {
            imgIcon.setImageDrawable(a.getDrawable(0));
        } else {
            imgIcon.setVisibility(GONE);
        }
        title.setText(a.getText(1));
        check.setVisibility(a.getBoolean(2, false) ? VISIBLE : GONE);
        a.recycle();
        subTitle.setVisibility(GONE);
        seekBarShort.setVisibility(GONE);
        seekBarLong.setVisibility(GONE);
        img.setVisibility(GONE);
    }

    private static <T extends View> T shown(T view) {
        view.setVisibility(VISIBLE);
        return view;
    }

    public TextView getTitleSS() {
        return title;
    }

    public TextView getSubTitleSS() {
        return shown(subTitle);
    }

    public TextView getTextSS() {
        return text;
    }

    public ImageView getImgSS() {
        return shown(img);
    }

    public ImageView getImgIconSS() {
        return shown(imgIcon);
    }

    public CompoundButton getCheckSS() {
        return shown(check);
    }

    public SeekBar getSeekBarLongSS() {
        return shown(seekBarLong);
    }

    public SeekBar getSeekBarShortSS() {
        return shown(seekBarShort);
    }
}
