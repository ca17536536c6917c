// Stand-in for the maker's downloader library DownloadTask (com.tencent.moai.downloader, not served): written from the project's callers.
package com.tencent.moai.downloader.model;

import android.util.Log;

import com.tencent.moai.downloader.DownloadManager;
import com.tencent.moai.downloader.delegate.RenameDelegate;
import com.tencent.moai.downloader.delegate.RequestDelegate;
import com.tencent.moai.downloader.exception.DownloadTaskError;
import com.tencent.moai.downloader.file.DownloadFileUtil;
import com.tencent.moai.downloader.interceptor.RequestInterceptor;
import com.tencent.moai.downloader.listener.DownloadTaskListener;
import com.tencent.moai.downloader.network.HttpError;
import com.tencent.moai.downloader.network.HttpRequest;
import com.tencent.moai.downloader.network.OkHttpRequestDelegate;
import com.tencent.moai.downloader.network.RequestStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * One download of a url to filePath. The bytes go to a tmp file (DownloadFileUtil.getTmpFile(id,
 * 0)); with acceptRange a tmp file left by an earlier run of the same id is resumed with a Range
 * header. When all arrived the tmp file moves to the path the rename delegate picks (filePath
 * without one). The listener hears start, header, progress, and success, fail or abort.
 */
public class DownloadTask implements HttpRequest.Callback {

    private static final String TAG = "DownloadTask";

    private long id;
    private String url;
    private int priority = 5;
    private String filePath;
    private boolean singleTaskDownload;
    private boolean acceptRange;
    private DownloadTaskListener listener;
    private RequestInterceptor requestInterceptor;
    private RenameDelegate renameDelegate;
    private RequestDelegate requestDelegate;
    private OkHttpClient client;

    private volatile long fileSize;
    private volatile long downloadSize;
    private volatile boolean aborted;
    private volatile HttpRequest current;
    private OutputStream out;
    private File tmpFile;
    private long resumeFrom;
    private boolean finished;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSingleTaskDownload() {
        return singleTaskDownload;
    }

    public void setSingleTaskDownload(boolean singleTaskDownload) {
        this.singleTaskDownload = singleTaskDownload;
    }

    public boolean isAcceptRange() {
        return acceptRange;
    }

    public boolean getAcceptRange() {
        return acceptRange;
    }

    public void setAcceptRange(boolean acceptRange) {
        this.acceptRange = acceptRange;
    }

    public DownloadTaskListener getListener() {
        return listener;
    }

    public void setListener(DownloadTaskListener listener) {
        this.listener = listener;
    }

    public RequestInterceptor getRequestInterceptor() {
        return requestInterceptor;
    }

    public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        this.requestInterceptor = requestInterceptor;
    }

    public RenameDelegate getRenameDelegate() {
        return renameDelegate;
    }

    public void setRenameDelegate(RenameDelegate renameDelegate) {
        this.renameDelegate = renameDelegate;
    }

    public RequestDelegate getRequestDelegate() {
        return requestDelegate;
    }

    public void setRequestDelegate(RequestDelegate requestDelegate) {
        this.requestDelegate = requestDelegate;
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    /** The whole size, once the header told it (0 before). */
    public long getFileSize() {
        return fileSize;
    }

    /** Bytes held so far, resumed ones included. */
    public long getDownloadSize() {
        return downloadSize;
    }

    public boolean isAborted() {
        return aborted;
    }

    /** Queues the task on the download manager (or a thread of its own without one). */
    public void start() {
        aborted = false;
        DownloadManager m = DownloadManager.peekInstance();
        if (m != null) {
            m.submit(this);
        } else {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    DownloadTask.this.run();
                }
            }, "moai-download-" + id);
            t.setDaemon(true);
            t.start();
        }
    }

    /** Stops the task; the listener hears onAbort once. Partial bytes stay for a resume. */
    public void abort() {
        if (aborted) {
            return;
        }
        aborted = true;
        HttpRequest r = current;
        if (r != null) {
            r.getRequestStatus().setStatus(RequestStatus.ABORT);
            RequestDelegate d = requestDelegate != null ? requestDelegate : null;
            if (d != null) {
                d.abort(r);
            } else if (r.getTag() instanceof okhttp3.Call) {
                ((okhttp3.Call) r.getTag()).cancel();
            }
        }
        DownloadManager.log(Log.INFO, TAG, "abort " + id + " " + url);
        if (listener != null) {
            listener.onAbort(id, url);
        }
    }

    /** Runs the download on the calling thread. */
    public void run() {
        if (aborted) {
            return;
        }
        finished = false;
        if (listener != null) {
            listener.onStart(id, url);
        }
        tmpFile = new File(DownloadFileUtil.getTmpFile(id, 0));
        File parent = tmpFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        resumeFrom = acceptRange && tmpFile.exists() ? tmpFile.length() : 0;
        downloadSize = resumeFrom;
        HttpRequest request = new HttpRequest(url, this);
        if (resumeFrom > 0) {
            request.addHeader("Range", "bytes=" + resumeFrom + "-");
        }
        if (requestInterceptor != null) {
            HttpRequest r = requestInterceptor.intercept(request);
            if (r != null) {
                request = r;
            }
        }
        if (aborted) {
            return;
        }
        current = request;
        RequestDelegate delegate = requestDelegate;
        if (delegate == null) {
            delegate = new OkHttpRequestDelegate();
        }
        if (client != null) {
            delegate.setClient(client);
        }
        DownloadManager.log(Log.INFO, TAG, "start " + id + " " + url + " from " + resumeFrom);
        delegate.start(request);
    }

    @Override
    public void onPrepare(HttpRequest request) {
    }

    @Override
    public void onReceiveHeader(HttpRequest request, Map<String, List<String>> headers, int code) {
        boolean partial = code == 206;
        if (!partial) {
            // the server sends it all again
            resumeFrom = 0;
            downloadSize = 0;
        }
        long length = -1;
        String cl = header(headers, "Content-Length");
        if (cl != null) {
            try {
                length = Long.parseLong(cl.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        fileSize = length >= 0 ? resumeFrom + length : 0;
        boolean ranges = partial || "bytes".equalsIgnoreCase(header(headers, "Accept-Ranges"));
        closeOut();
        try {
            out = new FileOutputStream(tmpFile, partial);
        } catch (IOException e) {
            out = null;
        }
        if (listener != null) {
            listener.onReceiveHeader(id, ranges, downloadSize, fileSize);
        }
    }

    private static String header(Map<String, List<String>> headers, String name) {
        if (headers == null) {
            return null;
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && e.getValue() != null
                    && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    @Override
    public void onReceiveData(HttpRequest request, byte[] data, int length, long contentLength) {
        if (aborted) {
            return;
        }
        try {
            if (out == null) {
                out = new FileOutputStream(tmpFile, resumeFrom > 0);
            }
            out.write(data, 0, length);
        } catch (IOException e) {
            request.getRequestStatus().setStatus(RequestStatus.FAIL);
            fail(new DownloadTaskError(DownloadTaskError.ERROR_IO, e.getMessage()));
            return;
        }
        downloadSize += length;
        if (fileSize <= 0 && contentLength > 0) {
            fileSize = resumeFrom + contentLength;
        }
        if (listener != null) {
            listener.onProgress(id, url, downloadSize, fileSize);
        }
    }

    @Override
    public void onSuccess(HttpRequest request, Response response) {
        if (aborted || finished) {
            return;
        }
        closeOut();
        String target = filePath;
        if (renameDelegate != null) {
            String r = renameDelegate.rename(filePath);
            if (r != null) {
                target = r;
            }
        }
        if (target == null || !DownloadFileUtil.moveFile(tmpFile, new File(target))) {
            fail(new DownloadTaskError(DownloadTaskError.ERROR_RENAME, "cannot move download to " + target));
            return;
        }
        finished = true;
        DownloadManager.log(Log.INFO, TAG, "success " + id + " " + url + " -> " + target);
        if (listener != null) {
            listener.onSuccess(id, url, target);
        }
    }

    @Override
    public void onError(HttpRequest request, HttpError error, Response response) {
        if (aborted) {
            return;
        }
        int code = error.getCode() >= 100 ? DownloadTaskError.ERROR_HTTP_STATUS : error.getCode();
        fail(new DownloadTaskError(code, error.getCode() + ":" + error.getMessage()));
    }

    private void fail(DownloadTaskError e) {
        if (finished) {
            return;
        }
        finished = true;
        closeOut();
        DownloadManager.log(Log.WARN, TAG, "fail " + id + " " + url + " " + e);
        if (listener != null) {
            listener.onFail(id, url, e);
        }
    }

    @Override
    public void onComplete(HttpRequest request, Response response, HttpError error) {
        closeOut();
        current = null;
    }

    private void closeOut() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }
}
