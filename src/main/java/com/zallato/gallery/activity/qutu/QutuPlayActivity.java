/*
 * Plays the current qutu full screen on a surface view driven by QutuControl. The surface is sized
 * from the design dimensions to fit the screen. Once the surface exists, surfaceCreated gives it
 * its size, registers it as the control's listener and starts playback; surfaceDestroyed detaches
 * it again. Page events switch the play/pause icon or close the screen, and taps on the surface
 * toggle a control bar. A mute toggle silences the device music stream, which onPause lifts and
 * onResume reapplies; leaving the screen also stops playback.
 */
package com.zallato.gallery.activity.qutu;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallato.gallery.NQutu;
import com.zallato.gallery.R;
import com.zallato.gallery.activity.BaseActivity;
import com.zallato.gallery.app.GalleryApplication;
import com.zallato.gallery.event.Events;
import com.zallato.gallery.service.QutuControl;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.AppUtil2;
import com.zallato.gallery.util.QutuUtil;
import com.zallato.gallery.view.QutuSurfaceView;
import com.umeng.analytics.MobclickAgent;

public class QutuPlayActivity extends BaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener {

    AudioManager audioManager;
    /**
     * Remembers the user's mute choice across pause and resume, while the stream itself is unmuted
     * whenever the screen is paused.
     */
    private boolean muted;

    QutuSurfaceView surfaceView;

    View controlBar;

    View backButton;

    ImageView playPauseButton;

    ImageView muteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature request has to come before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    void afterViews() {
        controlBar.setVisibility(View.GONE);
        backButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);

        // update the surface size
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView
                .getLayoutParams();
        // Width and height are scaled by the same factor, so the surface keeps the design aspect
        // ratio and is centred in its frame.
        float heightRatio = QutuUtil.computeScale(GalleryApplication.screenHeight,
                GalleryApplication.screenWidth);
        layoutParams.width = (int) (QutuUtil.designWidth * heightRatio);
        layoutParams.height = (int) (QutuUtil.designHeight * heightRatio);
        layoutParams.gravity = Gravity.CENTER;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.logDebug("QutuPlayActivity:", "onResume");
        MobclickAgent.onResume(this);

        surfaceView.setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);
        // Stream mute applies to the whole device, so it is held only while this screen is in
        // front.
        if (muted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLogger.logDebug("QutuPlayActivity:", "onPause");
        MobclickAgent.onPause(this);

        // Stopping here keeps playback from continuing behind other screens.
        QutuControl.getInstance().stop();
        if (muted) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }

    public void onEventMainThread(Events.PageEvent event) {

        // Page 0 closes the screen, 1 shows the pause icon and 2 the play icon; other values are
        // ignored.
        switch (event.page) {
            case 0:
                finish();
                break;
            case 1:
                playPauseButton.setImageResource(R.drawable.qutu_pause);
                break;
            case 2:
                playPauseButton.setImageResource(R.drawable.qutu_play);
                break;
        }

    }

    public void onEvent(Events.StatusTargetEvent event) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_surface:
                // A tap on the surface shows or hides the control bar, which afterViews starts
                // hidden.
                controlBar.setVisibility(controlBar.getVisibility() == View.VISIBLE ?
                        View.GONE : View.VISIBLE);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.oper:
                QutuControl.getInstance().play();
                break;
            case R.id.mute:
                // Flips muted; the nomute drawable is shown while muted.
                muted = !muted ? true : false;
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
                muteButton.setImageResource(muted ? R.drawable.qutu_nomute : R.drawable.qutu_mute);
                break;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface frame gives the drawing size, and the last argument adds 15 to the status
        // bar height.
        surfaceView.setSize(holder.getSurfaceFrame().width(),
                holder.getSurfaceFrame().height(), AppUtil2.getStatusBarHeight() + 15);
        QutuControl.getInstance().setListener(surfaceView);
        QutuControl.getInstance().play();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i2, int i3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The cast types the null as NQutu.Listener for setListener, detaching the view from the
        // control once its surface is gone.
        QutuControl.getInstance().setListener((NQutu.Listener) null);
    }
}
