// Stand-in for the Qiniu Android SDK 7.0.9 (com.qiniu:qiniu-android-sdk), which resolves its upload
// hosts with its own DNS library (UDP queries to public DNS servers, fixed outside IPs as fallback), so
// neither the JVM hosts file nor our no-outside-address rule can point it at stubs/server.
// UpCancellationSignal: asked between chunks whether to give the upload up.
package com.qiniu.android.storage;

public interface UpCancellationSignal {
    boolean isCancelled();
}
