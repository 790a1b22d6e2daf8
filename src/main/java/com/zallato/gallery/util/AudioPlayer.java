/*
 * Plays one audio source at a time through a single MediaPlayer held in static fields, so all
 * callers share the player, its current source and its paused flag. play points the player at the
 * requested source through setDataSource, reports the start to the listener, then prepares,
 * rewinds and starts; on completion the player is stopped and the same source is reported back.
 * pause and resume toggle the paused flag, while stop clears it and resets playing animations
 * through AppUtil.
 */
package com.zallato.gallery.util;

import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.IOException;

public class AudioPlayer {
    private final static String tag = AudioPlayer.class.getSimpleName();
    public interface PlayListener {
        public void onPlayStart(String source);
        public void onPlayComplete(String source);
    }

    /**
     * Replaced on every play call, so only the most recent caller receives start and completion
     * callbacks.
     */
    public PlayListener listener;

    private static AudioPlayer instance;

    public static AudioPlayer getInstance() {
        if(instance==null) {
            instance = new AudioPlayer();
        }
        return instance;
    }
    private AudioPlayer() {
    }

    private static MediaPlayer player;
    private static String currentSource;
    private static boolean paused;
    /**
     * Creates the shared player once; the source is reset and replaced only when it is non-empty
     * and differs from the current one. If setDataSource throws, currentSource is cleared so the
     * next call sets a source again.
     */
    void setDataSource(final String source) {
        if(player==null) {
            player = new MediaPlayer();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Stopping after completion means the player must be prepared again before it
                    // can start, which play does on every call.
                    player.stop();
                    if(listener!=null) {
                        listener.onPlayComplete(currentSource);
                    }
                }
            });
        }
        if(!TextUtils.isEmpty(source) && !source.equals(currentSource)) {
            player.reset();
            try {
                player.setDataSource(source);
                currentSource = source;

            } catch (IOException e) {
                e.printStackTrace();
                currentSource = null;
            }
        }
    }

    public void play(String audio, PlayListener playListener) {
        play(audio, playListener, false);
    }

    public void play(String audio, PlayListener playListener, boolean isLoop) {
        listener = playListener;
        paused = false;
        setDataSource(audio);

        if(listener!=null) {
            listener.onPlayStart(audio);
        }
        try {
            player.setLooping(isLoop);
            // Prepare runs on every play, even for an unchanged source, because completion and
            // stop leave the player stopped.
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            // An I/O failure clears the source so the next play sets it again, and the method
            // returns without starting; other exceptions still reach seekTo and start while a
            // source is set.
            if (e instanceof IOException) {
                currentSource = null;
            }
            if (currentSource == null) {
                return;
            }
        }
        player.seekTo(0);
        player.start();
    }

    public void clearListener() {
        listener = null;
    }

    public void stop() {
        AppLogger.logDebug(tag,"isAudioPlaying..."+isPlaying());
        paused = false;
        if(player!=null) {
            player.stop();
        }
        AppUtil.resetPlayingAnimation();
    }

    public void pause() {
        if(isPlaying()) {
            AppLogger.logDebug(tag,"isAudioPlaying..."+isPlaying());
            player.pause();
            paused = true;
        }
    }

    public void resume() {
        // Only a player paused through pause is resumed; a stopped or completed player is not
        // restarted here.
        if(player!=null && paused) {
            paused = false;
            player.start();
        }
    }

    static boolean isPlaying() {
        return player != null && player.isPlaying();
    }

}
