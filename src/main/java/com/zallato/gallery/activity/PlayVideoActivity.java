/*
 * Plays one video in a VideoView with a control bar that fades in and out, a seek bar, and elapsed
 * and total time labels, choosing the source from the intent's mode. Mode 100 plays videoUrl
 * directly. Mode 200 waits for download progress and completion events, or plays the stored path
 * once preferences mark a download as saved. When state is saved, the playback position goes into
 * shared preferences under "currentTime" and onResume reads it back; completion and the back key
 * clear it. The view fields must be bound and initListeners called before onResume starts
 * playback.
 */
package com.zallato.gallery.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zallato.gallery.R;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;
import com.umeng.analytics.MobclickAgent;

public class PlayVideoActivity extends BaseActivity {
    private static final String TAG = PlayVideoActivity.class.getSimpleName() + ":";
    TextView timeText;
    RelativeLayout playLayout;
    RelativeLayout loadingLayout;
    VideoView videoView;
    ImageView playPauseButton;
    View clickArea;
    SeekBar seekBar;
    TextView progressText;
    TextView durationText;
    LinearLayout controlsLayout;
    ProgressBar progressBar;
    private String videoUrl;
    private int videoDuration;
    private int videoMode;
    private String downloadProgress;
    /**
     * One reusable seek task; because it is removed before each repost, a fast drag performs only
     * the latest requested seek.
     */
    private PlayVideoActivity.ProgressSeeker seeker = new ProgressSeeker();

    private Animation fadeIn = new AlphaAnimation(0f, 1f);
    private Animation fadeOut = new AlphaAnimation(1f, 0f);

    private Handler handler = new Handler();

    /**
     * Reposts itself every 10 ms while active and maps the position in milliseconds to a 0–100
     * seek bar value, e.g. 30000 of 120000 ms gives 25. Nothing updates until onPrepared has set
     * videoDuration, and the guard keeps the division from running with a zero duration.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            if (videoDuration > 0) {
                int seconds = videoView.getCurrentPosition();
                seekBar.setProgress(seconds * 100 / videoDuration);
                progressText.setText(formatTime(seconds));
            }
            handler.postDelayed(progressUpdater, 10);
        }
    };

    /**
     * Posted by showControls to hide the control bar automatically.
     */
    private Runnable hideControlsTask = new Runnable() {
        public void run() {
            hideControls();
        }
    };
    /**
     * Resume offset in milliseconds, read from preferences in onResume.
     */
    private int savedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppLogger.logDebug(TAG,".............................ONCREATE");
        super.onCreate(savedInstanceState);
        // The URL and mode come from the launching intent; a missing mode defaults to 300, which
        // neither playback branch in onResume handles.
        videoUrl = getIntent().getStringExtra("bundle_key_video_url");
        videoMode = getIntent().getIntExtra("bundle_key_video_mode", 300);
        AppLogger.logDebug(TAG, "onCreate url : " + videoUrl + " mode : " + videoMode);
    }

    /**
     * Called once the view fields are bound; attaches listeners for play/pause, seek dragging and
     * tapping the video area. The fade durations are set here because every show and hide shares
     * the same two animations.
     */
    void initListeners(){

        fadeIn.setDuration(300);
        fadeOut.setDuration(300);
        //根据当前状态设置播放按钮的背景
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles playback and keeps the button icon and the progress ticker in step:
                // pausing stops the 10 ms updates, and resuming restarts them at once.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(R.drawable.btn_play);
                    handler.removeCallbacks(progressUpdater);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(R.drawable.btn_pause);
                    handler.postDelayed(progressUpdater, 0);
                }
                // Any press restarts the 1.5 s auto-hide timer, without animating.
                showControls(false);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress from progressUpdater also fires this callback,
                // with fromUser false, and must not cause a seek.
                if (fromUser) {
                    handler.removeCallbacks(seeker);
                    seeker.progress = progress;
                    handler.postDelayed(seeker, 0);
                    showControls(false);
                }
            }
        });

        //过滤出点击区域
        clickArea.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping toggles the control bar and fades it in when it was hidden.
                if (controlsLayout.getVisibility() == View.GONE) {
                    showControls(true);
                } else {
                    hideControls();
                }
            }
        });
    }
    @Override
    protected void onStart() {
        AppLogger.logDebug(TAG,".............................ONSTART");
        super.onStart();

    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        AppLogger.logDebug(TAG,"onRestoreInstanceState.................");
        // Mode 200 keeps the path that the download-complete event set; other modes get the intent
        // URL again in onCreate.
        if (videoMode == 200){
            videoUrl = state.getString("savePath");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppLogger.logDebug(TAG,"onSaveInstanceState.................");
        if (videoMode == 200){
            outState.putString("savePath", videoUrl);
        }
        // Position and path also go into preferences. onResume reads "currentTime" from there, and
        // mode 200 rereads "savePath" when a download is marked saved.
        GalleryApplication.preferences.edit().putInt("currentTime", videoView.getCurrentPosition()).commit();
        GalleryApplication.preferences.edit().putString("savePath", videoUrl).commit();
        super.onSaveInstanceState(outState);

    }

    /**
     * Shows the bar and schedules its hide 1500 ms later; removing any pending task first keeps
     * the bar up until 1.5 s after the last call.
     */
    private void showControls(boolean hasAnim) {
        controlsLayout.setVisibility(View.VISIBLE);
        if(hasAnim) {
            controlsLayout.startAnimation(fadeIn);
        }
        handler.removeCallbacks(hideControlsTask);
        handler.postDelayed(hideControlsTask, 1500);
    }

    /**
     * Also cancels any pending auto-hide, so a later showControls starts a fresh timer.
     */
    private void hideControls() {
        controlsLayout.setVisibility(View.GONE);
        controlsLayout.startAnimation(fadeOut);
        handler.removeCallbacks(hideControlsTask);
    }

    /**
     * Converts milliseconds to HH:MM:SS and rounds half a second or more up. For example, 3661500
     * ms is 3661 s with 500 ms left over, which rounds to 3662 s and gives "01:01:02".
     */
    private String formatTime(int duration) {
        int seconds = duration / 1000;
        int mlSeconds = duration % 1000;
        if (mlSeconds >= 500){
            seconds += 1;
        }
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes % 60) + ":"
                + String.format("%02d", seconds % 60);
    }

    private void playFromStart() {
        startPlayback(0);
    }

    /**
     * Sets the source and registers listeners, then seeks in milliseconds and starts; the duration
     * label fills in only when onPrepared fires.
     */
    private void startPlayback(int currentTime) {
        AppLogger.logDebug(TAG,"startPlayback currentTime : " + currentTime + " url : " + videoUrl);
        videoView.setVideoPath(videoUrl);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoDuration = mp.getDuration();
                durationText.setText(formatTime(videoDuration));
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Reaching the end clears the saved position and path, so the next launch starts from
            // zero, then closes the screen.
            public void onCompletion(MediaPlayer mp) {
                GalleryApplication.preferences.edit().remove("currentTime").commit();
                GalleryApplication.preferences.edit().remove("savePath").commit();
                handler.removeCallbacks(progressUpdater);
                finish();
            }
        });

        videoView.seekTo(currentTime);
        videoView.start();
        playPauseButton.setImageResource(R.drawable.btn_pause);
        // Removing before posting keeps a single ticker chain even when playback restarts while
        // one is running.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, 0);
        showControls(false);
    }
    /**
     * The null check lets this run before views are bound.
     */
    private void stopPlayback() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops playback, forgets the saved position, finishes and shuts down the
        // application's thread pool; the key still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopPlayback();
            GalleryApplication.preferences.edit().remove("currentTime").commit();
            GalleryApplication.preferences.edit().remove("savePath").commit();
            finish();
            GalleryApplication.shutdownThreadPool();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Seeks to a percentage of the duration: progress 40 of a 90000 ms video seeks to 36000 ms and
     * shows "00:00:36".
     */
    private class ProgressSeeker implements Runnable {
        int progress;

        public void run() {
            videoView.seekTo(progress * videoDuration / 100);
            progressText.setText(formatTime(progress * videoDuration / 100));
        }
    }
    @Override
    protected void onStop() {
        AppLogger.logDebug(TAG,".............................ONSTOP");
        super.onStop();
    }

    @Override
    protected void onResume() {
        AppLogger.logDebug(TAG,".............................ONRESUME");
        super.onResume();
        MobclickAgent.onResume(context);
        // onPause leaves the view paused, so each resume restarts from the offset last written to
        // preferences, or 0 if there is none.
        if(!videoView.isPlaying()){
            //获得上次播放的位置
            savedPosition = GalleryApplication.preferences.getInt("currentTime", 0);
            if (videoMode == 100){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                startPlayback(savedPosition);
            }else if (videoMode == 200){
                AppLogger.logDebug(TAG,"网络连接情况 : " + AppUtil2.isNetworkConnected(context));
                if (AppUtil2.isNetworkConnected(context)){
                    // Until a download-complete event sets "currentVideoUrlIsSaved", the screen
                    // shows the loading view at 0% and waits for InfoEvent progress. After that it
                    // plays the stored path.
                    if (!GalleryApplication.preferences.getBoolean("currentVideoUrlIsSaved",false)){
                        showLoading();
                        downloadProgress = "0";
                        showDownloadProgress();
                    }else {
                        videoUrl = GalleryApplication.preferences.getString("savePath", null);
                        startPlayback(savedPosition);
                    }
                }else {
                    // With no network the spinner is hidden, a message is shown, and the screen
                    // closes after 2.5 s.
                    showLoading();
                    progressBar.setVisibility(View.GONE);
                    timeText.setText(getResources().getString(R.string.network_is_not_avaiable));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();

                        }
                    }, 2500);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        AppLogger.logDebug(TAG,".............................ONPAUSE");
        super.onPause();
        // Pausing also stops the ticker, so no position updates run while the screen is not in
        // front.
        videoView.pause();
        handler.removeCallbacks(progressUpdater);
        MobclickAgent.onPause(context);
    }

    public void onEvent(Events.CountEvent event) {
        AppLogger.logDebug(TAG, "onEvent:OnclickActionbarLeftButtonEvent:" + event.getCount());
        // Count 12 closes this screen; other counts are ignored.
        if (event.getCount() == 12) {
            finish();
        }
    }

    public void onEvent(Events.StatusTargetEvent event) {
        loadingDialog.dismiss();
    }

    /**
     * Closes the loading dialog and shows the event text unless it is null or empty.
     */
    public void onEvent(Events.TextValueEvent event){
        loadingDialog.dismiss();
        AppLogger.logDebug(TAG, "onEvent:MessageEvent:" + event.getText());
        if (!TextUtils.isEmpty(event.getText())) {
            showMessage(event.getText());
        }
    }
	
	/**
	 * Level -5 carries download progress in the title, which showDownloadProgress parses as an
	 * integer. Level -1 carries the finished file path: it marks the download saved and plays it
	 * from the start, or finishes if the "bundle_value_can_user_see_the_app" flag is false. Other
	 * levels are ignored.
	 */
	public void onEvent(Events.InfoEvent event) {
        switch (event.getLevel()) {
            case -5:
                AppLogger.logDebug(TAG, "onEvent progress:" + event.getTitle());
                showLoading();
                downloadProgress = event.getTitle();
                showDownloadProgress();
                break;
            case -1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                GalleryApplication.preferences.edit().putBoolean("currentVideoUrlIsSaved",true).commit();
                AppLogger.logDebug(TAG, "onEvent complete:" + event.getTitle());
                hideLoading();
                videoUrl = event.getTitle();
                boolean canUserSeeTheApp = GalleryApplication.preferences.getBoolean("bundle_value_can_user_see_the_app",false);
                if(canUserSeeTheApp){
                    playFromStart();
                }else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
    void showLoading(){
        loadingLayout.setVisibility(View.VISIBLE);
        playLayout.setVisibility(View.GONE);
        // Sets the spinner to indeterminate; the percentage appears as text in timeText.
        progressBar.setIndeterminate(true);
    }

    void hideLoading(){
        loadingLayout.setVisibility(View.GONE);
        playLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Integer.parseInt throws NumberFormatException when downloadProgress is not a whole number,
     * e.g. "42.5".
     */
    void showDownloadProgress(){
        timeText.setText(Integer.parseInt(downloadProgress) + "%");
    }

}
