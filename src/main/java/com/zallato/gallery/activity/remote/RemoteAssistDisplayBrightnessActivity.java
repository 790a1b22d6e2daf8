/*
 * Edits the brightness part of the shared static displayConfig: two toggle rows and a seek bar
 * change it in place, and nothing is stored or sent while editing. When the save event arrives,
 * the config is saved to RemoteAssistDataCenter and sent as display_control before the page
 * closes. The plain close event leaves without saving.
 */
package com.zallato.gallery.activity.remote;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.zallato.gallery.R;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;

/**
 * Extends the display page to share displayConfig and username, but replaces its layout, click
 * handler and close event value.
 */
public class RemoteAssistDisplayBrightnessActivity extends RemoteAssistDisplayActivity {

    private static final String logTag = RemoteAssistDisplayBrightnessActivity.class.getSimpleName() + ":";
    private MyActionbar actionBar2;
    private AppRow autoBrightnessRow;
    private AppRow autoBackgroundLightRow;
    private AppRow brightnessRow2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the parent layout and binds its rows. The setContentView below
        // replaces that layout, so only the views found after it are live on this page.
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);
        setContentView(R.layout.activity_display_brightness_remote_assist);
        actionBar2 = (MyActionbar)findViewById(R.id.actionbar);
        actionBar2.setMode(34, getString(R.string.remote_assist_inner_page_brightness));

        autoBrightnessRow = (AppRow)findViewById(R.id.approw_auto_brightness);
        autoBrightnessRow.setOnClickListener(this);
        autoBrightnessRow.getCheckSS().setClickable(false);
        autoBrightnessRow.getCheckSS().setChecked(displayConfig.auto_brightness);
        autoBackgroundLightRow = (AppRow)findViewById(R.id.approw_auto_background_light);
        autoBackgroundLightRow.setOnClickListener(this);
        autoBackgroundLightRow.getCheckSS().setClickable(false);
        autoBackgroundLightRow.getCheckSS().setChecked(displayConfig.auto_background_light);
        brightnessRow2 = (AppRow)findViewById(R.id.approw_brightness);
        // The bar spans 0 to 255 and starts at the stored brightness. The listener is attached
        // after setProgress, so that initial value is not written back through it.
        brightnessRow2.getSeekBarLongSS().setMax(255);
        brightnessRow2.getSeekBarLongSS().setProgress(displayConfig.brightness);
        brightnessRow2.getSeekBarLongSS().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move writes straight into the shared config, which holds the edit in memory
                // until it is saved or reloaded.
                RemoteAssistDisplayActivity.displayConfig.brightness = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.approw_auto_brightness:
                RemoteAssistDisplayActivity.displayConfig.auto_brightness = !RemoteAssistDisplayActivity.displayConfig.auto_brightness;
                autoBrightnessRow.getCheckSS().setChecked(RemoteAssistDisplayActivity.displayConfig.auto_brightness);
                break;
            case R.id.approw_auto_background_light:
                RemoteAssistDisplayActivity.displayConfig.auto_background_light = !RemoteAssistDisplayActivity.displayConfig.auto_background_light;
                autoBackgroundLightRow.getCheckSS().setChecked(RemoteAssistDisplayActivity.displayConfig.auto_background_light);
                break;
            default:
                break;
        }
    }

    public void onEvent(Events.CodeEvent event){
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarRightButtonEvent : " + event.getCode());
        // This is the save path: it stores the edited config, sends it to the device and closes.
        // Because the parent page reloads the config on resume, any edits not saved here are lost
        // there.
        if(event.getCode() == 34) {
            RemoteAssistDataCenter.peekInstance().saveDisplay(displayConfig);
            RemoteAssistManager.peekInstance().sendRequest(username ,"com.songshuyun.pad.remote","display_control",displayConfig.getParams());
            finish();
        }
    }

    @Override
    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(logTag, "onEvent:OnclickActionbarRightButtonEvent : " + event.getCount());
        // Closing this way skips saving. The in-place edits stay in displayConfig only until the
        // parent page reloads it on resume.
        if(event.getCount() == 34) {
            finish();
        }
    }
}
