// Stand-in for the Qiniu Android SDK 7.0.9 (com.qiniu:qiniu-android-sdk), which resolves its upload
// hosts with its own DNS library (UDP queries to public DNS servers, fixed outside IPs as fallback), so
// neither the JVM hosts file nor our no-outside-address rule can point it at stubs/server.
// UploadManager: the form upload, a multipart/form-data POST (token, key, x: variables, crc32, file)
// to the default upload host on a background thread; the completion handler runs on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

public final class UploadManager {
    private static final String UPLOAD_HOST = "http://upload.qiniu.com/";
    private static final int CHUNK = 64 * 1024;

    public void put(final File file, final String key, final String token,
                    final UpCompletionHandler completionHandler, final UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                try {
                    HttpURLConnection conn = upload(file, key, token, options);
                    if (conn == null) {
                        info = new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user");
                    } else {
                        int status = conn.getResponseCode();
                        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                        // the JDK's HttpURLConnection keeps no body of a 401 in streaming mode: then the status message
                        String body = in == null ? conn.getResponseMessage() : new String(readAll(in), "UTF-8");
                        conn.disconnect();
                        response = body.startsWith("{") ? new JSONObject(body) : null;
                        info = new ResponseInfo(status, status == 200 ? null
                                : response != null ? response.optString("error", body) : body);
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(ResponseInfo.NetworkError, e.toString());
                }
                final ResponseInfo result = info;
                final JSONObject json = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, result, json);
                    }
                });
            }
        }).start();
    }

    /** Sends the form; null when cancelled before it was all sent. */
    private static HttpURLConnection upload(File file, String key, String token, UploadOptions options)
            throws IOException {
        String boundary = UUID.randomUUID().toString();
        StringBuilder head = new StringBuilder();
        field(head, boundary, "token", token);
        if (key != null) field(head, boundary, "key", key);
        for (Map.Entry<String, String> e : options.params.entrySet()) field(head, boundary, e.getKey(), e.getValue());
        if (options.checkCrc) field(head, boundary, "crc32", String.valueOf(crc32(file)));
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
                .append("Content-Type: ").append(options.mimeType).append("\r\n\r\n");
        byte[] headBytes = head.toString().getBytes("UTF-8");
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
        long total = file.length();

        HttpURLConnection conn = (HttpURLConnection) new URL(UPLOAD_HOST).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(60000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setFixedLengthStreamingMode(headBytes.length + total + tailBytes.length);
        OutputStream out = conn.getOutputStream();
        out.write(headBytes);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[CHUNK];
            long sent = 0;
            for (int n; (n = in.read(buf)) > 0; ) {
                if (options.cancellationSignal != null && options.cancellationSignal.isCancelled()) {
                    conn.disconnect();
                    return null;
                }
                out.write(buf, 0, n);
                sent += n;
                if (options.progressHandler != null) options.progressHandler.progress(key, (double) sent / total);
            }
        } finally {
            in.close();
        }
        out.write(tailBytes);
        out.close();
        return conn;
    }

    private static void field(StringBuilder sb, String boundary, String name, String value) {
        sb.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
                .append(value).append("\r\n");
    }

    private static long crc32(File file) throws IOException {
        CRC32 crc = new CRC32();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[CHUNK];
            for (int n; (n = in.read(buf)) > 0; ) crc.update(buf, 0, n);
        } finally {
            in.close();
        }
        return crc.getValue();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
