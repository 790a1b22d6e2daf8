// Stand-in for the Qiniu Android SDK 7.0.9 (com.qiniu:qiniu-android-sdk), which resolves its upload
// hosts with its own DNS library (UDP queries to public DNS servers, fixed outside IPs as fallback), so
// neither the JVM hosts file nor our no-outside-address rule can point it at stubs/server.
// UpProgressHandler: told the share of the file sent so far (0..1).
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
