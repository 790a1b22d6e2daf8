// Stand-in for the Qiniu Android SDK 7.0.9 (com.qiniu:qiniu-android-sdk), which resolves its upload
// hosts with its own DNS library (UDP queries to public DNS servers, fixed outside IPs as fallback), so
// neither the JVM hosts file nor our no-outside-address rule can point it at stubs/server.
// UploadOptions: x: variables, the file's mime type, crc32 check, progress and cancellation callbacks.
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {
    final Map<String, String> params = new HashMap<String, String>();
    final String mimeType;
    final boolean checkCrc;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey().startsWith("x:") && e.getValue() != null && !e.getValue().isEmpty()) {
                    this.params.put(e.getKey(), e.getValue());
                }
            }
        }
        this.mimeType = mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
