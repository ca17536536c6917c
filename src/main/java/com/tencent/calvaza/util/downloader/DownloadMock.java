/*
 * Stands in for a network RequestDelegate by replaying a local file through an HttpRequest's
 * callbacks. It sends a prepare, then a header with no fields and status 200, then the file's
 * bytes in chunks, then success or error, and finally completion.
 */
package com.tencent.calvaza.util.downloader;

import com.google.common.d.i;
import com.tencent.moai.downloader.delegate.RequestDelegate;
import com.tencent.moai.downloader.network.HttpError;
import com.tencent.moai.downloader.network.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;

import okhttp3.OkHttpClient;

final class DownloadMock implements RequestDelegate {
    private final String path;

    DownloadMock(String path) {
        this.path = path;
    }

    public final void start(HttpRequest request) {
        request.onPrepare();
        request.getRequestStatus().setStatus(1);
        request.onReceiveHeader(Collections.emptyMap(), 200);
        FileInputStream fileInputStream = null;
        HttpError httpError = null;
        try {
            File file = new File(this.path);
            fileInputStream = new FileInputStream(file);
            // The 4096-byte buffer is reused for every chunk, so onReceiveData must consume it
            // before the next read. The file length is passed as the total each time.
            byte[] buffer = new byte[4096];
            long length = file.length();
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                request.onReceiveData(buffer, read, length);
            }
            request.getRequestStatus().setStatus(2);
            request.onSuccess(null);
        } catch (IOException e) {
            // A missing file also lands here, since FileNotFoundException is an IOException.
            httpError = new HttpError(2, e.getMessage());
            request.getRequestStatus().setStatus(3);
            request.onError(httpError, null);
        } finally {
            i.c(fileInputStream);
            // Runs after both outcomes, with a null error after success.
            request.onComplete(null, httpError);
        }
    }

    public final void setClient(OkHttpClient okHttpClient) {
    }

    /**
     * Does nothing, so a running start reads the file to its end.
     */
    public final void abort(HttpRequest request) {
    }
}
