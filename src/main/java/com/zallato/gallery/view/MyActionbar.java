/*
 * A custom action bar that lays out a left image, a title, a right image, a right text, a second
 * right image and an upload indicator, and switches among them by a numeric mode. Its view fields
 * are filled in by the MyActionbar_ subclass after inflation, which then calls afterViews to
 * register click handling. setMode applies a reset to shared state, then the preset for the given
 * code, and remembers the code. Clicks are posted to the default EventBus, and the left and right
 * button events carry the current mode so subscribers can tell which screen's button was pressed.
 */
package com.zallato.gallery.view;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.AppManager;
import com.zallato.gallery.util.AppLogger;

public class MyActionbar extends LinearLayout implements View.OnClickListener {
    private static final String TAG = MyActionbar.class.getSimpleName()+":";
    /**
     * Null until MyActionbar_ binds them in onViewChanged; setMode, setUploadViewVisibility and
     * onClick all dereference them, so they may only be used after the view has been inflated.
     */
    TextView rightText;
    View actionBar;
    ImageView rightImage;
    ImageView leftImage;
    ImageView uploadAnim;
    TextView uploadText;
    TextView title;
    ImageView rightImage2;

    ViewGroup uploadContainer;

    public MyActionbar(Context context) {
        super(context);
        AppLogger.logDebug("VIEW", TAG+"MyActionbar:1 args");

    }

    public MyActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        AppLogger.logDebug("VIEW", TAG+"MyActionbar:2 args");
    }

    /**
     * Runs once the fields are bound. rightImage2 starts hidden and, unlike the other controls,
     * gets no click listener here, so its clicks never reach onClick.
     */
    void afterViews(){
        AppLogger.logDebug("VIEW", TAG+"afterViews");
        leftImage.setOnClickListener(this);
        title.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
        rightImage2.setVisibility(GONE);
        uploadAnim.setOnClickListener(this);
        uploadText.setOnClickListener(this);
    }


    /**
     * Starts at 0, so a first setMode(0, ...) takes the same-mode path and only touches the title,
     * while any other code applies a preset.
     */
    private int mode ;//视图模式

    public int getMode() {
        return mode;
    }

    /**
     * Passes a null title, so the title comes from the preset or keeps its current text.
     */
    public void setMode(int code) {
        setMode(code, null);
    }

    /**
     * 调整界面显示
     *
     * @param code  显示模式
     * @param titleStr 标题的字符串如不为null会替换原有title
     */
    public void setMode(int code, String titleStr) {
        // Repeating the current mode does not reapply the preset, so changes made through the
        // getters survive. A non-null title that differs replaces the text, and an empty string
        // does clear it here, whereas the path below skips empty titles.
        if (code == this.mode) {
            //同一模式，只替换标题
            if (null != titleStr && !title.getText().toString().equals(titleStr)) {
                //设置字符串
                title.setText(titleStr);
            }
            return;
        }
        // The caller's title is set before the switch so that presets with their own title (1, 2,
        // 3, 12, 13 and 42) overwrite it; the other presets keep it.
        title.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(titleStr)) {
            //设置字符串
            title.setText(titleStr);
        }
        //原有的效果初始化
        leftImage.setImageResource(R.drawable.ic_back);
        // Hiding the upload views also makes leftImage INVISIBLE, so presets that never set
        // leftImage (1, 5, 12, 30 and any unlisted code) end with no left button. Title colour is
        // not reset here and stays as the last preset left it.
        setUploadViewVisibility(View.GONE);
        actionBar.setBackgroundResource(com.zallato.gallery.util.AppUtil.getDefaultBarColor());

        // A code with no case gets only the reset above, and the right image and text keep their
        // previous state. INVISIBLE keeps a view's space in the bar, while GONE removes it.
        switch (code) {
            case 1:
                setUploadViewVisibility(View.GONE);
                title.setText(R.string.tab_timeLine);
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 2:
                leftImage.setVisibility(View.INVISIBLE);
                title.setText(R.string.tab_family);
                rightImage.setImageResource(R.drawable.ic_invite);
                rightImage.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 3:
                //全不显示
                leftImage.setVisibility(View.INVISIBLE);
                title.setText("");
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            // The left side shows a cancel icon, and the right side becomes a text button labelled
            // txt_upload.
            case 4:
            case 18:
                leftImage.setImageResource(R.drawable.ic_cancel);
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setText(R.string.txt_upload);
                rightText.setVisibility(View.VISIBLE);
                break;
            case 5:
                rightImage.setImageResource(R.drawable.ic_group);
                rightImage.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            // Dark variant with a black background, a white title and a delete image on the right;
            // cases 7, 14, 29, 46 and 47 set the same background and title colour.
            case 6:
                actionBar.setBackgroundColor(getResources().getColor(R.color.black));
                leftImage.setImageResource(R.drawable.ic_back);
                leftImage.setVisibility(View.VISIBLE);
                title.setTextColor(getResources().getColor(R.color.white));
                rightImage.setImageResource(R.drawable.bg_img_show_delete);
                rightImage.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 7:
                actionBar.setBackgroundColor(getResources().getColor(R.color.black));
                leftImage.setImageResource(R.drawable.ic_back);
                leftImage.setVisibility(View.VISIBLE);
                title.setTextColor(getResources().getColor(R.color.white));
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 8:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            // These codes share one look: back button shown, right image hidden but keeping its
            // space, and no right text.
            case 9:
            case 10:
            case 17:
            case 20:
            case 25:
            case 26:
            case 27:
            case 31:
            case 49:
            case 100:
            case 200:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 11:
                leftImage.setImageResource(R.drawable.ic_back);
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setText(R.string.actionbar_save);
                rightText.setVisibility(View.VISIBLE);
                break;
            case 12:
                title.setText(R.string.video_play);
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 13:
                title.setText("");
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 14:
                actionBar.setBackgroundColor(getResources().getColor(R.color.black));
                title.setTextColor(getResources().getColor(R.color.white));
                leftImage.setImageResource(R.drawable.ic_back);
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 16:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setText(R.string.txt_cancel);
                rightText.setVisibility(View.VISIBLE);
                break;
            case 19:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setText(R.string.actionbar_finish);
                rightText.setVisibility(View.VISIBLE);
                break;
            case 21:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;

            case 22:
            case 23:
            case 24:
            case 40:
            case 300:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                break;
            case 28:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setText(R.string.actionbar_commit);
                rightText.setVisibility(View.VISIBLE);
                break;
            case 29:
                actionBar.setBackgroundColor(getResources().getColor(R.color.black));
                title.setTextColor(getResources().getColor(R.color.white));
                leftImage.setImageResource(R.drawable.ic_back);
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setImageResource(R.drawable.ic_editor);
                rightImage.setVisibility(View.VISIBLE);
                rightImage2.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                break;
            case 30:
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setText(R.string.txt_confirm);
                rightText.setVisibility(View.VISIBLE);
                break;
            // The right image is shown without setting a drawable, so it displays whatever image
            // it last held from an earlier mode or from getRightImage.
            case 39:
                leftImage.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.GONE);
                rightImage2.setVisibility(View.GONE);
                rightImage.setVisibility(View.VISIBLE);
                break;
            // The right text is shown without setting its text, so it keeps the text from an
            // earlier mode or from getRightText.
            case 41:
                leftImage.setVisibility(View.VISIBLE);
                rightText.setVisibility(View.VISIBLE);
                rightImage2.setVisibility(View.GONE);
                rightImage.setVisibility(View.GONE);
                break;
            case 42:
                leftImage.setVisibility(View.INVISIBLE);
                title.setText(R.string.qutu);
                rightImage.setVisibility(View.INVISIBLE);
                rightText.setVisibility(View.GONE);
                break;
            case 43:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setText( R.string.txt_edit);
                rightText.setVisibility(View.VISIBLE);
                break;
            case 44:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setText(R.string.qutu_edit_gen);
                rightText.setVisibility(View.VISIBLE);
                break;
            case 45:
            case 48:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setText(R.string.txt_confirm);
                rightText.setVisibility(View.VISIBLE);
                break;
            case 46:
                actionBar.setBackgroundColor(getResources().getColor(R.color.black));
                title.setTextColor(getResources().getColor(R.color.white));
                leftImage.setImageResource(R.drawable.ic_back);
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setText(R.string.txt_next);
                rightText.setVisibility(View.VISIBLE);
                break;
            case 47:
                actionBar.setBackgroundColor(getResources().getColor(R.color.black));
                title.setTextColor(getResources().getColor(R.color.white));
                leftImage.setImageResource(R.drawable.ic_back);
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);
                break;
            // The right text is INVISIBLE rather than GONE, so it still takes up its place in the
            // bar.
            case 166:
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                rightText.setVisibility(View.INVISIBLE);
                break;
        }
        // Stored only after the preset is applied; onClick sends this value with left and right
        // button events.
        this.mode = code;
    }

    /**
     * The getters return the live child views, so edits made through them last until a later
     * setMode with a different code overwrites them.
     */
    public TextView getTitle() {
        return title;
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public TextView getRightText() {
        return rightText;
    }

    public ImageView getRightImage2() {
        return rightImage2;
    }


    /**
     * VISIBLE removes leftImage from the layout so the upload views take its place. GONE brings
     * leftImage back only as INVISIBLE, so the back button stays hidden until something makes it
     * VISIBLE. INVISIBLE leaves leftImage as it is.
     */
    public void setUploadViewVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            leftImage.setVisibility(View.GONE);
        } else if (visibility == View.GONE) {
            leftImage.setVisibility(View.INVISIBLE);
        }
        uploadContainer.setVisibility(visibility);

        uploadAnim.setVisibility(visibility);
        uploadText.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // The right text and right image both send CodeEvent with the mode, and the left image
        // sends CountEvent with the mode. The upload text and animation send ErrorEvent, and the
        // title sends WarningEvent.
        switch (v.getId()) {
            case R.id.right_text:
            case R.id.right_img:
                AppLogger.logDebug(TAG, "onClick:right_button");
                EventBus.getDefault().post(new Events.CodeEvent(mode));//右键点击事件
                break;
            case R.id.left_img:
                AppLogger.logDebug(TAG, "onClick:left_button");
                EventBus.getDefault().post(new Events.CountEvent(mode));//左键点击事件
                break;
            case R.id.upload_text:
            case R.id.upload_anim:
                EventBus.getDefault().post(new Events.ErrorEvent());
                break;
            case R.id.title:
                EventBus.getDefault().post(new Events.WarningEvent());
                break;
        }
    }

    /**
     * Shows the value of countByStatus(1) as plain digits, so 3 becomes "3". Because it updates a
     * view, it must run on the UI thread.
     */
    public void refreshUploadCount() {
        uploadText.setText(String.valueOf(AppManager.getInstance(GalleryApplication.getAppContext()).getUploadService().countByStatus(1)));
    }

}
