// Stand-in for ThinDownloadManager's com.thin.downloadmanager.DownloadRequest (the SDK is not
// available here): source URI, destination URI, priority and listener of one download, as the
// app builds them; ThinDownloadManager runs it.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    public enum Priority { LOW, NORMAL, HIGH }

    final Uri uri;
    Uri destination;
    Priority priority = Priority.NORMAL;
    DownloadStatusListener listener;

    int id;
    volatile int status;
    volatile boolean cancelled;
    volatile Thread worker;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destination) {
        this.destination = destination;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
