package com.zallato.gallery.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.util.AppUtil2;

/**
 * 按住说话时居中显示的提示层：音量图片加一行提示，built in code.
 * setState: -1 隐藏, 1 准备中, 2 录音中, 3 松开取消, 4 说话时间太短.
 */
public class AudioLayout extends LinearLayout {
    private final ImageView voiceImg;
    private final TextView hint;

    public AudioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = AppUtil2.dpToPx(context, 15);
        if (getBackground() == null) {
            setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0x99000000);
            bg.setCornerRadius(AppUtil2.dpToPx(context, 8));
            setBackground(bg);
        }

        voiceImg = new ImageView(context);
        voiceImg.setImageResource(R.drawable.comment_voice_play_01);
        addView(voiceImg, new LayoutParams(AppUtil2.dpToPx(context, 80), AppUtil2.dpToPx(context, 80)));
        hint = new TextView(context);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(14);
        hint.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public void setState(int state) {
        if (state == -1) {
            setVisibility(GONE);
            return;
        }
        hint.setBackgroundColor(state == 3 ? 0xffc0392b : Color.TRANSPARENT);
        switch (state) {
            case 1:
                voiceImg.setImageResource(R.drawable.comment_voice_play_01);
                hint.setText("准备中...");
                break;
            case 2:
                hint.setText("手指上滑，取消发送");
                break;
            case 3:
                hint.setText("松开手指，取消发送");
                break;
            case 4:
                hint.setText("说话时间太短");
                break;
        }
        setVisibility(VISIBLE);
    }

    public ImageView getVoice_bj_img() {
        return voiceImg;
    }
}
