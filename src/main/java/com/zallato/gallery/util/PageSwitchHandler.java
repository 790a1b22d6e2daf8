package com.zallato.gallery.util;

/**
 * Called when the home tab changes: a voice clip still playing on the page being left is stopped.
 */
public final class PageSwitchHandler {
    private static final PageSwitchHandler instance = new PageSwitchHandler();

    private PageSwitchHandler() {
    }

    public static PageSwitchHandler getInstance() {
        return instance;
    }

    public void onPageSwitched() {
        if (AppUtil.isPlaying) {
            AppLogger.logDebug("PageSwitchHandler:", "onPageSwitched:stop audio:" + AppUtil.currentAudioSrc);
            AppUtil.stopAudioPlayback();
            AppUtil.isPlaying = false;
        }
    }
}
