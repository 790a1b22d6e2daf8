/*
 * Shows the target device's display settings as rows and routes edits to them. The digit clock row
 * toggles, saves and sends at once, the brightness row opens its own page, and the other rows open
 * a shared select page. Values come from the static displayConfig, which this page reloads from
 * RemoteAssistDataCenter on each resume and turns into labels through the format helpers. Child
 * pages read and edit that same object, and saved changes go to the device as a display_control
 * request built from displayConfig.getParams().
 */
package com.zallato.gallery.activity.remote;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zallato.gallery.R;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.entity.remote.RemoteAssistOriData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;

/**
 * 显示设置
 */
public class RemoteAssistDisplayActivity extends BaseActivity implements View.OnClickListener {
    private static final String logTag = RemoteAssistDisplayActivity.class.getSimpleName();
    private MyActionbar actionBar;
    private AppRow brightnessRow;
    private AppRow fontSizeRow;
    private AppRow timeoutRow;
    private AppRow digitClockRow;
    private AppRow slideNumRow;
    private AppRow slideTimeRow;
    private AppRow slideModeRow;
    /**
     * Static and shared with RemoteAssistDisplayBrightnessActivity, which edits it in place. That
     * subclass reads it in onCreate and does not reload it on resume, so it relies on the value
     * this page loaded.
     */
    protected static RemoteAssistOriData.Display displayConfig;
    /**
     * Copied from the static username when the instance is created, so RemoteAssistActivity must
     * already have set it.
     */
    protected String username = RemoteAssistActivity.username;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Finds the rows, sets up the action bar and binds listeners. The row values are filled
        // later in onResume, once displayConfig is loaded. Subclasses inherit these steps before
        // running their own setup.
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);
        initViews();
        initActionBar();
        bindListeners();
    }

    /**
     * The config is reloaded on every resume of this page, so values saved by child pages show up
     * here and unsaved edits are dropped. The brightness and simple-select subclasses keep their
     * in-place edits instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The exact class is compared rather than using instanceof, because subclasses inherit
        // onResume and must skip the reload.
        if (getClass() == RemoteAssistDisplayActivity.class) {
            displayConfig = RemoteAssistDataCenter.peekInstance().loadDisplay();
            refreshValues();
        }
    }

    private void initViews(){
        setContentView(R.layout.activity_display_remote_assist);
        actionBar = (MyActionbar)findViewById(R.id.actionbar);
        brightnessRow = (AppRow)findViewById(R.id.approw_brightness);
        fontSizeRow = (AppRow)findViewById(R.id.approw_font_size);
        timeoutRow = (AppRow)findViewById(R.id.approw_timeout);
        digitClockRow = (AppRow)findViewById(R.id.approw_digit_clock);
        slideNumRow = (AppRow)findViewById(R.id.approw_slide_num);
        slideTimeRow = (AppRow)findViewById(R.id.approw_slide_time);
        slideModeRow = (AppRow)findViewById(R.id.approw_slide_mode);
    }

    private void initActionBar(){
        actionBar.setMode(23, getString(R.string.remote_assist_grid_item_display));
        actionBar.getRightImage().setVisibility(View.INVISIBLE);
        actionBar.getRightImage().setClickable(false);
    }

    private void bindListeners(){
        brightnessRow.setOnClickListener(this);
        fontSizeRow.setOnClickListener(this);
        timeoutRow.setOnClickListener(this);
        digitClockRow.setOnClickListener(this);
        // The checkbox is made unclickable so that taps reach the row's onClick. That handler
        // keeps displayConfig and the box in step.
        digitClockRow.getCheckSS().setClickable(false);
        slideNumRow.setOnClickListener(this);
        slideTimeRow.setOnClickListener(this);
        slideModeRow.setOnClickListener(this);
    }

    /**
     * Requires displayConfig to be non-null. An empty field shows a blank label instead of
     * reaching a formatter, which matters for the timeout because formatTimeout parses it as an
     * integer. The brightness row gets no value text here.
     */
    private void refreshValues(){
        fontSizeRow.getTextSS().setText(TextUtils.isEmpty(displayConfig.font_size)?"":formatFontSize(displayConfig.font_size));
        timeoutRow.getTextSS().setText(TextUtils.isEmpty(displayConfig.timeout)?"":getString(R.string.cmd_display_no_oper,formatTimeout(displayConfig.timeout)));
        digitClockRow.getCheckSS().setChecked(displayConfig.digit_clock);
        slideNumRow.getTextSS().setText(TextUtils.isEmpty(displayConfig.slide_num)?"":formatSlideNum(displayConfig.slide_num));
        // Slide time is shown as a raw count of seconds with no conversion, unlike the timeout.
        slideTimeRow.getTextSS().setText(TextUtils.isEmpty(displayConfig.slide_time)?"":getString(R.string.cmd_display_second_count,displayConfig.slide_time));
        slideModeRow.getTextSS().setText(TextUtils.isEmpty(displayConfig.slide_mode)?"":formatSlideMode(displayConfig.slide_mode));
    }

    @Override
    public void onClick(View v) {
        // Every row except the digit clock opens a child page. The four simple-select rows share
        // one activity and differ only in the intent_flag_display value they pass.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.approw_brightness:
                intent = new Intent(context, RemoteAssistDisplayBrightnessActivity.class);
                break;
            case R.id.approw_font_size:
                intent = new Intent(context, RemoteAssistDisplaySimpleSelectActivity.class);
                intent.putExtra("intent_flag_display",1);
                break;
            case R.id.approw_timeout:
                intent = new Intent(context, RemoteAssistDisplaySimpleSelectActivity.class);
                intent.putExtra("intent_flag_display",0);
                break;
            case R.id.approw_digit_clock:
                // The digit clock is the only setting applied from this page. It flips the value,
                // updates the box, saves the config locally and sends the whole display config to
                // the device.
                displayConfig.digit_clock = !displayConfig.digit_clock;
                digitClockRow.getCheckSS().setChecked(displayConfig.digit_clock);
                RemoteAssistDataCenter.peekInstance().saveDisplay(displayConfig);
                RemoteAssistManager.peekInstance().sendRequest(username ,"com.songshuyun.pad.remote","display_control",displayConfig.getParams());
                break;
            case R.id.approw_slide_num:
                intent = new Intent(context, RemoteAssistDisplaySimpleSelectActivity.class);
                intent.putExtra("intent_flag_display",2);
                break;
            case R.id.approw_slide_time:
                intent = new Intent(context, RemoteAssistDisplaySimpleSelectActivity.class);
                intent.putExtra("intent_flag_display",3);
                break;
            case R.id.approw_slide_mode:
                intent = new Intent(context, RemoteAssistDisplaySimpleSelectActivity.class);
                intent.putExtra("intent_flag_display",4);
                break;
        }
        // intent stays null for the digit clock row and for any unlisted id, so no page is
        // started.
        if(intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Closes the page when the count equals the value passed to setMode in initActionBar. The
     * brightness subclass overrides this with its own value.
     */
    public void onEvent(Events.CountEvent event){
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarRightButtonEvent : " + event.getCount());
        if(event.getCount() == 23) {
            finish();
        }
    }

    /**
     * Matches the stored scale as an exact string. A value such as "1.0", or any scale not listed,
     * yields an empty label.
     */
    private String formatFontSize(String size){
        String result = "";
        if("0.9".equals(size)){
            result = getString(R.string.cmd_display_small);
        }else if("1".equals(size)){
            result = getString(R.string.cmd_display_normal);
        }else if("1.1".equals(size)){
            result = getString(R.string.cmd_display_big);
        }else if("1.15".equals(size)){
            result = getString(R.string.cmd_display_more_big);
        }
        return result;
    }

    /**
     * Below 60 the raw string is shown as seconds. At 60 or more the value becomes whole minutes
     * by integer division, so "300" gives 5 and "90" gives 1. A negative value also falls to the
     * minutes branch, so "-30" gives 0, and a non-numeric string makes parseInt throw
     * NumberFormatException.
     */
    private String formatTimeout(String timeout){
        int timeoutNumber = Integer.parseInt(timeout);
        if(timeoutNumber >= 0 && timeoutNumber < 60){
            return getString(R.string.cmd_display_second_count,timeout);
        }else if(timeoutNumber == 60){
            return getString(R.string.cmd_display_minite_count,1);
        }else {
            return getString(R.string.cmd_display_minite_count,timeoutNumber / 60);
        }
    }

    private String formatSlideNum(String num){
        // "-1" shows the all label; any other value is put into the count string as it is.
        return "-1".equals(num)?getString(R.string.cmd_display_all):getString(R.string.cmd_display_piece_count,num);
    }

    /**
     * Modes "0" to "6" map to fixed labels, and any other value gives an empty string.
     */
    private String formatSlideMode(String mode){
        String result = "";
        if("0".equals(mode)){
            result = getString(R.string.cmd_display_fade_in_out);
        }else if("1".equals(mode)){
            result = getString(R.string.cmd_display_fly_out);
        }else if("2".equals(mode)){
            result = getString(R.string.cmd_display_horizontal_flip);
        }else if("3".equals(mode)){
            result = getString(R.string.cmd_display_vetical_flip);
        }else if("4".equals(mode)){
            result = getString(R.string.cmd_display_slide_left);
        }else if("5".equals(mode)){
            result = getString(R.string.cmd_display_slide_right);
        }else if("6".equals(mode)){
            result = getString(R.string.cmd_display_random);
        }
        return result;
    }
}
