/*
 * Tracks in-flight downloads in one process-wide map keyed by url, shared by the singleton manager
 * and its Builder. Builder.download creates an AbortableDownloadTask, puts it in the map and then
 * starts it; entries leave the map through downloadSuccessOrFail. Aborting has two phases: a task
 * is aborted directly only after its request interceptor marks it abortable, and before that
 * isNeedAbort is set so the interceptor performs the abort when the request is issued. Progress,
 * listener attachment and file naming all read the same map.
 */
package com.tencent.calvaza.util.downloader

import com.tencent.moai.downloader.delegate.RenameDelegate
import com.tencent.moai.downloader.interceptor.RequestInterceptor
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.downloader.AbortableDownloadTask
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.util.WRSchedulers
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import moai.concurrent.Threads
import moai.io.Files
import moai.io.Hashes
import rx.Observable
import rx.Scheduler

class DownloadTaskManager {
    /**
     * True from the moment download() stores the task until downloadSuccessOrFail removes it, even
     * before the request has gone out.
     */
    fun isDownLoading(url: String): Boolean {
        return mDownloadingMap.containsKey(url)
    }

    /**
     * Truncates to an integer, so 512 of 2048 bytes gives 25. Returns 0 for an unknown url or
     * while fileSize is not yet positive, which also avoids dividing by zero.
     */
    fun getDownloadingPercent(url: String): Int {
        val downloadTask: AbortableDownloadTask? = mDownloadingMap[url]
        if (downloadTask != null && downloadTask.fileSize > 0) {
            val downloaded: Double = downloadTask.downloadSize.toDouble()
            val size: Double = downloadTask.fileSize.toDouble()
            return (downloaded * 100 / size).toInt()
        }
        return 0
    }

    fun abortDownload(url: String, runnable: Runnable?) {
        val downloadTask: AbortableDownloadTask? = mDownloadingMap[url]
        if (downloadTask != null) {
            // The runnable is attached first so it is in place whether the abort happens now or
            // later in the request interceptor, which also calls runAfterAbort.
            downloadTask.runnableAfterAbort = runnable
            if (downloadTask.isCanAbort) {
                downloadTask.abort()
                downloadTask.runAfterAbort()
            } else {
                downloadTask.isNeedAbort = true
            }
        } else {
            // With no task for the url, a non-null runnable is still run, on a background thread.
            if (runnable != null) {
                Threads.runInBackground(runnable)
            }
        }
    }

    /**
     * Serializes concurrent abortAll passes. Unlike abortDownload, it calls no runAfterAbort.
     */
    @Synchronized
    private fun abortAllSync() {
        for (item in mDownloadingMap.values) {
            if (item.isCanAbort) {
                item.abort()
            } else {
                item.isNeedAbort = true
            }
        }
    }

    fun abortAll(): Observable<Boolean> {
        // Nothing is aborted until the Observable is subscribed. The pass runs on
        // WRSchedulers.background() and emits true afterwards.
        return Observable.fromCallable {
            abortAllSync()
            true
        }.subscribeOn(WRSchedulers.background())
    }

    /**
     * Returns null if absent. If this is not called when a download ends, isDownLoading stays true
     * and checkAndDownload keeps attaching listeners to the finished task.
     */
    fun downloadSuccessOrFail(url: String): AbortableDownloadTask? {
        return mDownloadingMap.remove(url)
    }

    fun addDownloadListener(url: String, listener: DownloadListener?, scheduler: Scheduler?) {
        // Does nothing when no task is tracked for the url.
        if (mDownloadingMap.containsKey(url)) {
            val downloadTask: AbortableDownloadTask? = mDownloadingMap[url]
            downloadTask?.addAdditionalListener(listener, scheduler)
        }
    }

    fun getDownloadFileAbsolutePath(url: String): String {
        // Always uses the default directory and name, even if a Builder chose a custom path or
        // file name.
        return downloadPath + File.separator + getDownloadFileName(url)
    }

    fun getDownloadFileName(url: String): String {
        val exactName = Files.getName(url)
        return if (!exactName.isNullOrEmpty()) {
            exactName
        } else Hashes.BKDRHashInt(url).toString()
    }

    val downloadPath: String
        get() {
            val context = WRApplicationContext.sharedInstance()
            val downloadFile: File = context.cacheDir
            val file = File(downloadFile.absolutePath + File.separator + "downloader")
            return if (!Files.tryMkdirs(file)) {
                downloadFile.absolutePath
            } else {
                file.absolutePath
            }
        }

    fun getImgDownloadFileName(url: String): String {
        //先从网址获得后缀名,获取不到再用下面的
        val filename = Files.getName(url)
        //网络图片一般会是这些
        val exts = arrayOf(".bmp", ".dib", ".gif", ".jfif", ".jpe", ".jpeg", ".jpg", ".png", ".tif", ".tiff", ".ico")
        if (!filename.isNullOrEmpty()) {
            for (subext in exts) {
                // This is a substring test on the lowercased name, so "photo.jpgx" also matches.
                // The name is returned in its original case.
                if (filename.lowercase().contains(subext)) {
                    return filename
                }
            }
        }
        // Two calls within the same second produce the same name.
        return (System.currentTimeMillis() / 1000).toString() + ".jpeg"
    }

    /**
     * Holds mutable settings; priority defaults to 5.
     */
    class Builder {
        private var mUrl: String? = null
        private var mPriority = 5
        private var mDownloadPath: String? = null
        private var mFileName: String? = null
        private var mDownloadListener: DownloadListener? = null
        private var mCallBackScheduler: Scheduler? = null
        fun setUrl(url: String): DownloadTaskManager.Builder {
            mUrl = url
            return this
        }

        fun setDownloadListener(downloadListener: DownloadListener): DownloadTaskManager.Builder {
            mDownloadListener = downloadListener
            return this
        }

        fun setPriority(priority: Int): DownloadTaskManager.Builder {
            mPriority = priority
            return this
        }

        fun setCallBackScheduler(scheduler: Scheduler): DownloadTaskManager.Builder {
            mCallBackScheduler = scheduler
            return this
        }

        fun setDownloadPath(path: String?): DownloadTaskManager.Builder {
            mDownloadPath = path
            return this
        }

        fun setDownloadFileName(fileName: String?): DownloadTaskManager.Builder {
            mFileName = fileName
            return this
        }

        fun checkAndDownload() {
            val mUrl = mUrl
            if (mUrl.isNullOrEmpty()) {
                throw RuntimeException("must specify a url")
            }
            // Deduplicates by url. If a task is already in flight, only the listener and scheduler
            // are attached, and this builder's path, name and priority are ignored.
            if (mDownloadingMap.containsKey(mUrl)) {
                if (mDownloadListener != null) {
                    // If the entry is removed between containsKey and get, the call returns
                    // without doing anything.
                    val task: AbortableDownloadTask = mDownloadingMap[mUrl] ?: return
                    task.addAdditionalListener(mDownloadListener, mCallBackScheduler)
                }
            } else {
                download()
            }
        }

        /**
         * Starts unconditionally and replaces any map entry for the same url without aborting it.
         */
        fun download() {
            val url = mUrl
            if (url.isNullOrEmpty()) {
                throw RuntimeException("must specify a url")
            }
            val task = AbortableDownloadTask()
            task.url = url
            task.priority = mPriority
            if (mDownloadPath.isNullOrEmpty()) {
                // The defaults are written back into the builder fields, so a second download()
                // call reuses them.
                mDownloadPath = getInstance().downloadPath
            }
            if (mFileName.isNullOrEmpty()) {
                mFileName = getInstance().getDownloadFileName(url)
            }
            task.filePath = mDownloadPath + File.separator + mFileName
            // System.nanoTime() is mixed in so that repeated downloads of the same url get
            // different ids.
            task.id = Hashes.BKDRHashLong(url + System.nanoTime().toString())
            task.setSingleTaskDownload(true)
            task.listener = DownloadConvertListener(mDownloadListener, mCallBackScheduler)
            task.acceptRange = true
            // Once the request is issued the task becomes abortable; a pending abort is carried out here
            task.requestInterceptor = RequestInterceptor { request ->
                val downloadTask: AbortableDownloadTask = mDownloadingMap[mUrl!!] ?: return@RequestInterceptor request
                if (downloadTask.isNeedAbort) {
                    downloadTask.abort()
                    downloadTask.runAfterAbort()
                } else {
                    downloadTask.isCanAbort = true
                }
                request
            }
            // Any existing file at the target path is overwritten
            task.renameDelegate = RenameDelegate { filePath ->
                val file = File(filePath)
                if (file.exists()) {
                    file.delete()
                }
                filePath
            }
            task.client = Networks.newHttpClientWithIntercept()
            // The task is stored before start() so that the interceptor and abort calls can find
            // it.
            mDownloadingMap.put(url, task)
            task.start()
        }
    }

    companion object {
        /**
         * Shared by every instance and builder, and holds one task per url.
         */
        internal val mDownloadingMap = ConcurrentHashMap<String, AbortableDownloadTask>()
        private val instance = DownloadTaskManager()

        @JvmStatic
        fun getInstance(): DownloadTaskManager {
            return instance
        }
    }
}
