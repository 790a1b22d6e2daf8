/*
 * Streams a file into a Retrofit request body in 1024-byte chunks, reporting the running byte
 * count to a ProgressListener after each read.
 */
package com.zallato.gallery.network;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

/**
 * Description ： 带进度接口的 network File 文件提交
 */
public class CountTypedFile extends TypedFile {
    private static final int BUFFER_SIZE = 1024;
    private final ProgressListener listener;

    public CountTypedFile(String mimeType, File file, ProgressListener listener) {
        super(mimeType, file);
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = new FileInputStream(super.file());
        long total = 0;
        try {
            int read;
            while( (read = in.read(buffer)) != -1 ) {
                total += read;
                // Reports the cumulative total before the chunk is written, so a 2500-byte file
                // reports 1024, 2048, then 2500.
                this.listener.transferred( total );
                out.write(buffer, 0, read);
            }
        } finally {
            // Closes only the file stream, and does so even when a write fails.
            in.close();
        }
    }
}
