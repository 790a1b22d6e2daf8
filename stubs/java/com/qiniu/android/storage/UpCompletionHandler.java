// Stand-in for the Qiniu Android SDK 7.0.9 (com.qiniu:qiniu-android-sdk), which resolves its upload
// hosts with its own DNS library (UDP queries to public DNS servers, fixed outside IPs as fallback), so
// neither the JVM hosts file nor our no-outside-address rule can point it at stubs/server.
// UpCompletionHandler: told on the main thread when an upload ends.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
