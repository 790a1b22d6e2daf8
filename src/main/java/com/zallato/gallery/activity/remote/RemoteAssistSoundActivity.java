/*
 * Shows the remote device's touch-sound and touch-vibration switches and opens the volume page,
 * keeping one shared Sound record in step with local storage and the device. onCreate builds the
 * views and loads the record from RemoteAssistDataCenter, and only then shows its flags in the
 * check boxes. Each toggle flips the flag, updates its check box, saves the whole record and sends
 * all its params as a "sound" request to the module taken from RemoteAssistActivity.username.
 */
package com.zallato.gallery.activity.remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zallato.gallery.R;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.entity.remote.RemoteAssistOriData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;

public class RemoteAssistSoundActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = RemoteAssistSoundActivity.class.getSimpleName();

    /**
     * Static and protected so RemoteAssistSoundVolumeActivity edits the same object. Each onCreate
     * of either screen reloads it, and so does each resume of this screen.
     */
    protected static RemoteAssistOriData.Sound sound;
    /**
     * Read from the static username once, when the activity object is constructed; a later change
     * to that field is not seen by this instance.
     */
    protected String moduleId = RemoteAssistActivity.username;

    private MyActionbar actionBar;

    private AppRow volumeRow;
    private AppRow touchSoundRow;
    private AppRow touchVibrationRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);

        initViews();
        initActionBar();
        bindListeners();

        // Must come before bindCheckStates, which dereferences sound.
        sound = RemoteAssistDataCenter.peekInstance().loadSound();

        bindCheckStates();
    }

    /**
     * Reloaded on every resume of this page, so volumes left unsaved on the volume page are dropped
     * and not sent with the next switch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The volume subclass inherits this method. The exact-class check stops its resume from
        // reloading sound over unsaved slider edits, and from binding rows of a layout it has
        // replaced.
        if (getClass() == RemoteAssistSoundActivity.class) {
            sound = RemoteAssistDataCenter.peekInstance().loadSound();
            bindCheckStates();
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_sound_remote_assist);

        actionBar = (MyActionbar) findViewById(R.id.actionbar);
        actionBar.getRightImage().setVisibility(View.INVISIBLE);
        actionBar.getRightImage().setClickable(false);

        volumeRow = (AppRow) findViewById(R.id.approw_volume);
        touchSoundRow = (AppRow) findViewById(R.id.approw_touch_sound);
        touchVibrationRow = (AppRow) findViewById(R.id.approw_touch_vibration);
    }

    private void initActionBar() {
        actionBar.setMode(22, getString(R.string.remote_assist_grid_item_sound));
        actionBar.getRightImage().setVisibility(View.INVISIBLE);
        actionBar.getRightImage().setClickable(false);
    }

    private void bindListeners() {
        volumeRow.setOnClickListener(this);
        touchSoundRow.setOnClickListener(this);
        // The check boxes are made non-clickable so a tap lands on the row. onClick then sets each
        // check box from sound, so the two stay equal.
        touchSoundRow.getCheckSS().setClickable(false);
        touchVibrationRow.setOnClickListener(this);
        touchVibrationRow.getCheckSS().setClickable(false);
    }

    private void bindCheckStates() {
        touchSoundRow.getCheckSS().setChecked(sound.touch_sound);
        touchVibrationRow.getCheckSS().setChecked(sound.touch_vibration);
    }

    @Override
    public void onClick(View view) {

        Intent intent = null;

        switch (view.getId()) {

            case R.id.approw_volume:
                intent = new Intent(context, RemoteAssistSoundVolumeActivity.class);
                break;
            case R.id.approw_touch_sound:
                // Each toggle follows the same steps: flip, show, save, send. The full record goes
                // out every time, so the current volume values in sound are sent along with the
                // flag change.
                sound.touch_sound = !sound.touch_sound;
                touchSoundRow.getCheckSS().setChecked(sound.touch_sound);
                RemoteAssistDataCenter.peekInstance().saveSound(sound);
                RemoteAssistManager.peekInstance().sendRequest(moduleId, "com.songshuyun.pad.remote", "sound", sound.getParams());
                break;
            case R.id.approw_touch_vibration:
                sound.touch_vibration = !sound.touch_vibration;
                touchVibrationRow.getCheckSS().setChecked(sound.touch_vibration);
                RemoteAssistDataCenter.peekInstance().saveSound(sound);
                RemoteAssistManager.peekInstance().sendRequest(moduleId, "com.songshuyun.pad.remote", "sound", sound.getParams());
                break;
        }
        // Only the volume row sets an intent; the two toggle rows handle everything in place.
        if (intent != null) {
            startActivity(intent);
        }
    }

    public void onEvent(Events.CountEvent event) {

        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent");
        // 22 is the mode this screen gave its action bar in initActionBar, so only this screen's
        // left-button event closes it.
        if (event.getCount() == 22) {
            finish();
        }
    }
}
