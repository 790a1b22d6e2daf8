/*
 * Callback that receives a byte count as a transfer proceeds.
 */
package com.zallato.gallery.network;

public interface ProgressListener {
    void transferred(long num);
}
