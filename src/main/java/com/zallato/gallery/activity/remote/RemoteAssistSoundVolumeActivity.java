/*
 * Edits the music, ring and alarm volumes of the remote device, working on the static Sound record
 * inherited from RemoteAssistSoundActivity. super.onCreate builds the parent layout and loads the
 * record; this screen then replaces the layout with its own and fills three sliders from the
 * volume_list entries of type 3, 2 and 4. Slider moves write straight into the record, but nothing
 * is stored or sent until the action bar event with code 38, which saves, sends the whole record
 * and closes. The left-button event closes without saving, and the parent page then reloads the
 * stored values when it resumes.
 */
package com.zallato.gallery.activity.remote;

import android.os.Bundle;
import android.widget.SeekBar;

import com.zallato.gallery.R;
import com.zallato.gallery.entity.remote.RemoteAssistOriData;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil;
import com.zallato.gallery.view.AppRow;
import com.zallato.gallery.view.MyActionbar;

public class RemoteAssistSoundVolumeActivity extends RemoteAssistSoundActivity {

    private static final String TAG = RemoteAssistSoundVolumeActivity.class.getSimpleName() + ":";

    private MyActionbar actionBar;
    private AppRow ringRow;
    private AppRow musicRow;
    private AppRow alarmRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.applyDefaultStatusBar(this);

        // Replaces the parent's content view. The inherited row fields still point at the old
        // views, which is why the parent's onResume skips rebinding for this class.
        setContentView(R.layout.activity_sound_volume_remote_assist);

        actionBar = (MyActionbar) findViewById(R.id.actionbar);
        actionBar.setMode(38, getString(R.string.remote_assist_inner_page_volume));

        musicRow = (AppRow) findViewById(R.id.approw_music);
        ringRow = (AppRow) findViewById(R.id.approw_ring);
        alarmRow = (AppRow) findViewById(R.id.approw_alarm);

        musicRow.getImgIconSS().setBackgroundResource(R.drawable.remote_assist_sound_music);
        ringRow.getImgIconSS().setBackgroundResource(R.drawable.remote_assist_sound_ring);
        alarmRow.getImgIconSS().setBackgroundResource(R.drawable.remote_assist_sound_alarm);

        // setMax runs before setProgress because SeekBar clamps progress to its current max, which
        // defaults to 100. With max 150 and current 120, setting progress first would leave 100. A
        // type with no entry keeps the slider's defaults, and that slider then writes to no entry.
        for (int i = 0; i < sound.volume_list.length; i++) {

            if (sound.volume_list[i].type == 3) {
                musicRow.getSeekBarShortSS().setMax(sound.volume_list[i].max);
                musicRow.getSeekBarShortSS().setProgress(sound.volume_list[i].current);
            } else if (sound.volume_list[i].type == 2) {
                ringRow.getSeekBarShortSS().setMax(sound.volume_list[i].max);
                ringRow.getSeekBarShortSS().setProgress(sound.volume_list[i].current);
            } else if (sound.volume_list[i].type == 4) {
                alarmRow.getSeekBarShortSS().setMax(sound.volume_list[i].max);
                alarmRow.getSeekBarShortSS().setProgress(sound.volume_list[i].current);
            }
        }

        // Listeners are attached after the initial fill, so those setProgress calls do not write
        // back. fromUser is not checked, so any later progress change, from code or touch, updates
        // the first entry of type 3.
        musicRow.getSeekBarShortSS().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (RemoteAssistOriData.Sound.Volume volume : sound.volume_list) {
                    if (volume.type == 3) {
                        volume.current = progress;
                        break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Same as the music slider, for the first entry of type 2; the alarm slider below does the
        // same for type 4.
        ringRow.getSeekBarShortSS().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (RemoteAssistOriData.Sound.Volume volume : sound.volume_list) {
                    if (volume.type == 2) {
                        volume.current = progress;
                        break;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        alarmRow.getSeekBarShortSS().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                for (RemoteAssistOriData.Sound.Volume volume : sound.volume_list) {
                    if (volume.type == 4) {
                        volume.current = progress;
                        break;
                    }
                }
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
    public void onEvent(Events.CountEvent event) {

        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent");
        if (event.getCount() == 38) {
            finish();
        }
    }

    public void onEvent(Events.CodeEvent event) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarRightButtonEvent");

        // Saving before sending and finishing means the parent's onResume, which reloads from
        // storage, shows the values just sent.
        if (event.getCode() == 38) {
            RemoteAssistDataCenter.peekInstance().saveSound(sound);
            RemoteAssistManager.peekInstance().sendRequest(moduleId, "com.songshuyun.pad.remote", "sound", sound.getParams());
            finish();
        }
    }
}
