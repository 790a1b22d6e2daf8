package com.zallato.gallery.videocall;

/**
 * 通话是否进行中
 */
public class CallState {
    public volatile boolean running = false;
}
