// Stand-in for the video recorder's com.zallato.gallery.videocapture.VideoCaptureActivity (a
// repackaged LandscapeVideoCamera, not in the tree). Working replacement: shows the camera preview;
// a tap starts recording, a second tap (or the configured duration or size limit) stops it and
// returns RESULT_OK with the file's path in EXTRA_OUTPUT_FILENAME. Leaving before that returns
// RESULT_CANCELED; where the camera or recorder cannot be used (no camera, no permission) it
// returns RESULT_CANCELED with the reason in EXTRA_ERROR_MESSAGE.
package com.zallato.gallery.videocapture;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zallato.gallery.videocapture.presets.Quality;
import com.zallato.gallery.videocapture.presets.Resolution;

import java.io.File;

public class VideoCaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener,
        MediaRecorder.OnInfoListener {

    public static final String EXTRA_CAPTURE_CONFIGURATION = "com.jmolsmobile.extracaptureconfiguration";
    public static final String EXTRA_OUTPUT_FILENAME = "com.jmolsmobile.extraoutputfilename";
    public static final String EXTRA_ERROR_MESSAGE = "com.jmolsmobile.extraerrormessage";

    private CaptureConfiguration config;
    private SurfaceHolder holder;
    private Camera camera;
    private MediaRecorder recorder;
    private File output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = getIntent().getParcelableExtra(EXTRA_CAPTURE_CONFIGURATION);
        if (config == null) {
            config = new CaptureConfiguration(Resolution.RES_480P, Quality.HIGH, -1, -1);
        }
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        preview.setOnClickListener(this);
        setContentView(preview);
        setResult(RESULT_CANCELED);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new IllegalStateException("no camera");
            }
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        release();
    }

    @Override
    public void onClick(View v) {
        if (camera == null) {
            return;
        }
        if (recorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            stopRecording();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // leaving while recording drops the unfinished file
        if (recorder != null && output != null) {
            release();
            output.delete();
            finish();
        }
    }

    private void startRecording() {
        try {
            File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (dir == null) {
                dir = getFilesDir();
            }
            dir.mkdirs();
            output = new File(dir, "video_" + System.currentTimeMillis() + ".mp4");

            int level = CamcorderProfile.hasProfile(config.resolution.profile)
                    ? config.resolution.profile : CamcorderProfile.QUALITY_HIGH;
            CamcorderProfile profile = CamcorderProfile.get(level);
            profile.videoBitRate = (int) (profile.videoBitRate * config.quality.bitRateFactor);

            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(profile);
            if (config.maxDurationSecs > 0) {
                recorder.setMaxDuration(config.maxDurationSecs * 1000);
            }
            if (config.maxFileSizeMb > 0) {
                recorder.setMaxFileSize(config.maxFileSizeMb * 1024L * 1024L);
            }
            recorder.setOutputFile(output.getAbsolutePath());
            recorder.setPreviewDisplay(holder.getSurface());
            recorder.setOnInfoListener(this);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any frame was written: no usable file
            fail(e);
            return;
        }
        release();
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUTPUT_FILENAME, output.getAbsolutePath()));
        finish();
    }

    private void fail(Exception e) {
        release();
        if (output != null) {
            output.delete();
        }
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ERROR_MESSAGE, String.valueOf(e)));
        finish();
    }

    private void release() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
