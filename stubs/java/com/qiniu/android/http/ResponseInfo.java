// Stand-in for the Qiniu Android SDK 7.0.9 (com.qiniu:qiniu-android-sdk), which resolves its upload
// hosts with its own DNS library (UDP queries to public DNS servers, fixed outside IPs as fallback), so
// neither the JVM hosts file nor our no-outside-address rule can point it at stubs/server.
// ResponseInfo: the outcome of one upload (HTTP status, -1 network error, -2 cancelled).
package com.qiniu.android.http;

public final class ResponseInfo {
    public static final int NetworkError = -1;
    public static final int Cancelled = -2;

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
