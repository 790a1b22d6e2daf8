// Stand-in for ThinDownloadManager's com.thin.downloadmanager.DownloadStatusListener (the SDK is not
// available here): the three callbacks the app's download listeners implement.
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, int progress);
}
