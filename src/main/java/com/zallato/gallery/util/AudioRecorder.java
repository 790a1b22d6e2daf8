/*
 * Records microphone audio into a cache file through one static MediaRecorder shared by every
 * instance. startRecord builds or resets the recorder, takes a new file name, sets MIC input,
 * MPEG-4 output and AAC encoding, caps the length at TimeConfig.maxRecordDurationMs and starts.
 * finishRecording stops it, deleting the file if stop fails, and releaseRecorder frees it. When
 * the cap is reached, onInfo posts KeyEvent2 with recordingPath. updateVoiceIcon maps the latest
 * peak amplitude to one of six icons.
 */
package com.zallato.gallery.util;

import android.media.MediaRecorder;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zallato.gallery.R;

import de.greenrobot.event.EventBus;

import com.zallato.gallery.event.Events;

import java.io.File;

/**
 * 用于录音并保存
 */
public class AudioRecorder implements
        MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {

    /**
     * Static, so every AudioRecorder object drives this one recorder; it is null after
     * releaseRecorder until the next start.
     */
    private static MediaRecorder mMediaRecorder;
    /**
     * Cleared at each start and by deleteAudio, so getAmrPath then builds a new name.
     */
    private static String mAudioPath = null;//生成临时文件路径
    public static AudioRecorder instance = null;
    private static final String TAG = AudioRecorder.class.getSimpleName();
    /**
     * True only between a successful start and finishRecording; startRecord does nothing while it
     * is set.
     */
    public static boolean isRecording = false;

    private AudioRecorder() {
    }

    public static AudioRecorder getInstance() {
        if (instance == null) {
            return new AudioRecorder();
        }
        return instance;
    }

    public void startRecord() {
        if (!isRecording) {
            AppLogger.logDebug(TAG, "startRecord");

                    initRecorder();
        }

    }

    /**
     * Set when stop fails; the next successful start clears it.
     */
    public static boolean needsReset = false;

    // 开始录制
    private void initRecorder() {
        try {
            AppLogger.logDebug(TAG, "initAudio");
            // An existing recorder is reset to its initial state so it can be configured again.
            if (mMediaRecorder == null) {
                AppLogger.logDebug(TAG, "mMediaRecorder == null");
                mMediaRecorder = new MediaRecorder();
            } else {
                AppLogger.logDebug(TAG, "mMediaRecorder != null");
                mMediaRecorder.reset();
            }
            mMediaRecorder.setOnErrorListener(this);
            mMediaRecorder.setOnInfoListener(this);
            mAudioPath = null;
            // 设置麦克风
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Source, format, encoder, output file, duration, prepare and start follow the order
            // MediaRecorder's state machine requires; reordering them raises
            // IllegalStateException.
            mMediaRecorder
                    .setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder
                    .setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // 录音临时文件
            mMediaRecorder.setOutputFile(getAmrPath());
            mMediaRecorder.setMaxDuration(TimeConfig.maxRecordDurationMs);

            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecording = true;
            needsReset = false;
        } catch (Exception e) {
            // Failures are only logged: isRecording stays false and needsReset keeps its old
            // value.
            AppLogger.logDebug(TAG, "error : initAudio");

        }
    }

    // 获取音频文件所在路径
    public String getAmrPath() {
        // Builds a name under the cache root with an .amr suffix and keeps it until cleared, so
        // repeated calls during one recording return the same path.
        if (TextUtils.isEmpty(mAudioPath)) {
            mAudioPath = FileUtil.getCacheRoot() + File.separator + FileUtil.createFileName(".amr");
        }
        AppLogger.logDebug(TAG, "amrPath:" + mAudioPath);
        return mAudioPath;
    }

    /**
     * 完成录音
     */

    public void finishRecording() {
        AppLogger.logDebug(TAG, "doAudioFinish");

        // Does nothing when no recorder exists, as before the first start or after
        // releaseRecorder.
        if (mMediaRecorder == null) {
            return;
        }
        mMediaRecorder.setOnErrorListener(null);
        mMediaRecorder.setPreviewDisplay(null);
        mMediaRecorder.setOnInfoListener(null);
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when
            // called right after start; the file is then deleted and needsReset set.
            mMediaRecorder.stop();
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "error : doAudioFinish");
            needsReset = true;
            deleteAudio();//删除音频
        }
        // Cleared whether or not stop succeeded.
        isRecording = false;
    }

    /**
     * 取消录制语音，删除文件
     */
    public void deleteAudio() {
        AppLogger.logDebug(TAG, "doDelAudio");
        // With no current path nothing is deleted; the result of delete is only logged.
        if (!TextUtils.isEmpty(mAudioPath)) {
            File file = new File(mAudioPath);
            boolean result = file.delete();
            AppLogger.logDebug(TAG, "doDelAudio:" + result + ":mAudioPath:" + mAudioPath);
            //删除后，清空地址
            mAudioPath = null;
        }
    }


    /**
     * 销毁资源
     */
    public void releaseRecorder() {

        if (mMediaRecorder == null) {
            return;
        }
        mMediaRecorder.setOnErrorListener(null);
        mMediaRecorder.setOnInfoListener(null);
        try {
            // A released recorder can't be reused, so the field is nulled and the next start
            // builds a new one.
            mMediaRecorder.release();
        } catch (Exception e) {
            AppLogger.logDebug(TAG, "error : releaseAudio");
        }
        mMediaRecorder = null;
    }


    /**
     * 计算当前音量
     */
    private double getAmplitudeLevel() {

        // getMaxAmplitude gives the peak since the previous call, 0 to 32767, so dividing by 2700
        // spreads it over 0 to about 12; returns 0 without a recorder.
        return mMediaRecorder != null ? mMediaRecorder.getMaxAmplitude() / 2700.0 : 0;

    }

    public void updateVoiceIcon(ImageView imageView) {
        // The truncated level picks an icon in steps of two: a peak of 8100 gives 3.0 and so icon
        // 02, and levels of 10 and above use icon 06.
        switch ((int) getAmplitudeLevel()) {
            case 0:
            case 1:
                imageView.setImageResource(R.drawable.comment_voice_play_01);
                break;
            case 2:
            case 3:
                imageView.setImageResource(R.drawable.comment_voice_play_02);
                break;
            case 4:
            case 5:
                imageView.setImageResource(R.drawable.comment_voice_play_03);
                break;
            case 6:
            case 7:
                imageView.setImageResource(R.drawable.comment_voice_play_04);
                break;
            case 8:
            case 9:
                imageView.setImageResource(R.drawable.comment_voice_play_05);
                break;
            default:
                imageView.setImageResource(R.drawable.comment_voice_play_06);
                break;
        }
    }

    @Override
    public void onError(MediaRecorder mediaRecorder, int i, int i2) {
        if (mediaRecorder != null) {
            try {
                // The recorder that reported the error is reset, and a failure of that reset is
                // only logged.
                mediaRecorder.reset();
            } catch (Exception e) {
                AppLogger.logDebug(TAG, "error : onError");
            }
        }
    }

    public static String recordingPath = null;

    @Override
    public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
        AppLogger.logDebug(TAG, "mr : " + mediaRecorder + "...what : " + what + "...extra : " + extra);
        switch (what) {
            // Only the max-duration notice is handled; other info codes are just logged.
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                EventBus.getDefault().post(new Events.KeyEvent2(recordingPath));
                break;
        }
    }

}
