/*
 * Turns the downloader library's task callbacks into calls on this package's DownloadListener.
 * Each library callback builds a DownloadResult and pushes it into a PublishSubject. addListener
 * subscribes a listener to that subject, optionally on a given scheduler, and maps each result
 * type back to the matching listener method. Progress is thinned through the lastNotifyPercent
 * counter. Success, failure and abort end the subject and report the url to DownloadTaskManager;
 * failure and abort also delete the task's partial temp file.
 */
package com.tencent.calvaza.util.downloader;

import com.tencent.moai.downloader.exception.DownloadTaskError;
import com.tencent.moai.downloader.file.DownloadFileUtil;
import com.tencent.moai.downloader.listener.DownloadTaskListener;
import com.tencent.moai.downloader.model.DownloadTask;
import com.tencent.calvaza.util.WRLog;

import java.io.File;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.subjects.PublishSubject;

public class DownloadConvertListener implements DownloadTaskListener {
    private static final String TAG = "DownloadConvertListener";
    /**
     * Hot stream: a listener added later sees only results emitted after it subscribes, and none
     * once the subject has completed.
     */
    private PublishSubject<DownloadResult> mResultSubject;
    /**
     * The threshold a new percent must exceed. 0 means nothing has been reported yet, and 101
     * stops reporting for a download of unknown size.
     */
    private int lastNotifyPercent;

    public DownloadConvertListener(DownloadListener listener, Scheduler scheduler) {
        this.mResultSubject = PublishSubject.create();
        this.lastNotifyPercent = 0;
        // A null listener leaves the subject without observers, so the callbacks below skip
        // emitting.
        addListener(listener, scheduler);
    }

    public void addListener(final DownloadListener listener, Scheduler scheduler) {
        if (listener == null) {
            return;
        }
        Observable<DownloadResult> download = this.mResultSubject;
        // With no scheduler, the listener runs on whatever thread the downloader calls back on.
        if (scheduler != null) {
            download = download.observeOn(scheduler);
        }
        // Results the subscriber has not requested are discarded rather than queued. Errors are
        // only logged, and completion does nothing.
        download.onBackpressureDrop().subscribe(new Subscriber<DownloadResult>() {
            public void onCompleted() {
            }

            public void onError(Throwable e) {
                WRLog.log(6, DownloadConvertListener.TAG, "Download convert error", e);
            }

            public void onNext(DownloadResult downloadResult) {
                switch (downloadResult.getType()) {
                    case START:
                        listener.onStart(downloadResult.getId(), downloadResult.getUrl());
                        return;
                    case PROGRESS:
                        listener.onProgress(downloadResult.getId(), downloadResult.getUrl(), downloadResult.getPercent());
                        return;
                    case SUCCESS:
                        listener.onSuccess(downloadResult.getId(), downloadResult.getUrl(), downloadResult.getPath());
                        return;
                    case FAIL:
                        listener.onFail(downloadResult.getId(), downloadResult.getUrl(), downloadResult.getErrmsg());
                        return;
                    case ABORT:
                        listener.onAbort(downloadResult.getId(), downloadResult.getUrl());
                        return;
                    default:
                        return;
                }
            }
        });
    }

    @Override
    public void onStart(long id, String url) {
        WRLog.log(4, TAG, "onStart " + url);
        DownloadResult result = new DownloadResult(DownloadResult.ResultType.START);
        result.setId(id);
        result.setUrl(url);
        // With nobody subscribed, the result is thrown away, not kept for a later listener.
        if (this.mResultSubject.hasObservers()) {
            this.mResultSubject.onNext(result);
        }
    }

    @Override
    public void onProgress(long id, String url, long downloadSize, long totalSize) {
        int percent;
        // A total size of 0 avoids a division by zero and is reported as 0 percent.
        if (totalSize == 0) {
            percent = 0;
        } else {
            // Example: 3000 of 12000 bytes gives 25.0, which is cast to 25.
            percent = (int) (downloadSize * 100.0d / totalSize);
        }
        // Throttle notifications to steps of 20 percent
        if (this.lastNotifyPercent == 0 || (this.lastNotifyPercent <= 100 && percent > this.lastNotifyPercent)) {
            DownloadResult result = new DownloadResult(DownloadResult.ResultType.PROGRESS);
            result.setId(id);
            result.setUrl(url);
            result.setPercent(percent);
            if (totalSize == 0) {
                // With no total size, the first 0% report is the only one, because 101 fails the
                // <= 100 check on every later call.
                this.lastNotifyPercent = 101;
            } else {
                // The threshold rises by 20 for each report, not to the reported percent. A first
                // call at 5% reports and sets 20, 21% sets 40, and a jump to 95% sets 60, so 96%
                // and 97% still report. At 100 no normal percent passes, which allows at most five
                // reports.
                this.lastNotifyPercent += 20;
            }
            if (this.mResultSubject.hasObservers()) {
                this.mResultSubject.onNext(result);
            }
        }
    }

    @Override
    public void onSuccess(long id, String url, String path) {
        DownloadResult result = new DownloadResult(DownloadResult.ResultType.SUCCESS);
        result.setUrl(url);
        result.setId(id);
        result.setPath(path);
        if (this.mResultSubject.hasObservers()) {
            this.mResultSubject.onNext(result);
            // Completion is sent only when someone is subscribed, and it ends the subject for
            // good.
            this.mResultSubject.onCompleted();
        }
        // Runs whether or not anyone listened; the returned task is not needed on success.
        DownloadTaskManager.getInstance().downloadSuccessOrFail(url);
        WRLog.log(4, TAG, "onSuccess " + url);
    }

    @Override
    public void onFail(long id, String url, DownloadTaskError error) {
        DownloadResult result = new DownloadResult(DownloadResult.ResultType.FAIL);
        result.setUrl(url);
        result.setId(id);
        // error must be non-null; its message becomes the listener's errmsg.
        result.setErrmsg(error.getMessage());
        if (this.mResultSubject.hasObservers()) {
            this.mResultSubject.onNext(result);
            this.mResultSubject.onCompleted();
        }
        // The manager returns the task for this url, or null, and the task's id locates the
        // partial temp file.
        DownloadTask downloadTask = DownloadTaskManager.getInstance().downloadSuccessOrFail(url);
        if (downloadTask != null) {
            // A null task leaves any temp file in place.
            File cacheTmpFile = new File(DownloadFileUtil.getTmpFile(downloadTask.getId(), 0));
            if (cacheTmpFile.exists()) {
                cacheTmpFile.delete();
            }
        }
        WRLog.log(4, TAG, "onFail " + url);
    }

    @Override
    public void onAbort(long id, String url) {
        DownloadResult result = new DownloadResult(DownloadResult.ResultType.ABORT);
        result.setId(id);
        result.setUrl(url);
        if (this.mResultSubject.hasObservers()) {
            this.mResultSubject.onNext(result);
            this.mResultSubject.onCompleted();
        }
        // Same cleanup as onFail: the url is reported, and the temp file is removed when the task
        // is found.
        DownloadTask task = DownloadTaskManager.getInstance().downloadSuccessOrFail(url);
        if (task != null) {
            File cacheTmpFile = new File(DownloadFileUtil.getTmpFile(task.getId(), 0));
            if (cacheTmpFile.exists()) {
                cacheTmpFile.delete();
            }
        }
        WRLog.log(4, TAG, "onAbort " + url);
    }

    @Override
    public void onReceiveHeader(long id, boolean accept, long downloadSize, long totalSize) {
        // Only logged; header data never reaches DownloadListener.
        WRLog.log(4, TAG, "header accept:" + accept + " downloadSize:" + downloadSize + " totalSize:" + totalSize);
    }

    /**
     * Mutable carrier for one event. Fields that a type does not set keep their defaults (null
     * strings, 0 percent), so only the getters matching the type are meaningful.
     */
    static class DownloadResult {
        private long id;
        private String url;
        private String errmsg;
        private String path;
        private int percent;
        private ResultType type;

        enum ResultType {
            START,
            PROGRESS,
            SUCCESS,
            FAIL,
            ABORT
        }

        public long getId() {
            return this.id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public DownloadResult(ResultType type) {
            this.type = type;
        }

        public ResultType getType() {
            return this.type;
        }

        public void setType(ResultType type) {
            this.type = type;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getPercent() {
            return this.percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public String getPath() {
            return this.path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getErrmsg() {
            return this.errmsg;
        }

        public void setErrmsg(String errmsg) {
            this.errmsg = errmsg;
        }
    }
}
