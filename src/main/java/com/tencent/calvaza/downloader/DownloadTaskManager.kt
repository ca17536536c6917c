/*
 * Tracks one AbortableDownloadTask per URL in a static ConcurrentHashMap, and builds, looks up,
 * aborts and removes those tasks. Builder.build either attaches a listener to the task already
 * registered for a URL or creates, configures and registers a new one. The entry stays until
 * downloadSuccessOrFail removes it. Aborting uses the isCanAbort and isNeedAbort flags: a task
 * that cannot abort yet is only flagged, and the request interceptor installed by build carries
 * out the abort before its next request. The helper methods supply default paths and file names
 * under the app cache directory.
 */
package com.tencent.calvaza.downloader

import com.tencent.moai.downloader.model.DownloadTask
import java.util.Locale
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.scheduler.WRSchedulers
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import moai.io.Files
import moai.io.Hashes
import okhttp3.OkHttpClient
import rx.Observable
import rx.Scheduler
import rx.functions.Func1

class DownloadTaskManager {

    /**
     * Nothing runs until the result is subscribed; it then aborts on the background scheduler and
     * emits true.
     */
    fun abortAll(): Observable<Boolean> {
        return Observable.fromCallable(Callable<Boolean> {
            abortAllSync()
            true
        }).subscribeOn(WRSchedulers.background())
    }

    /**
     * Locks on the manager instance. Tasks that are not abortable yet are only flagged, so the
     * request interceptor aborts them later.
     */
    @Synchronized
    private fun abortAllSync() {
        mDownloadingMap.values.forEach {
            if (it.isCanAbort) {
                it.abort()
            } else {
                it.isNeedAbort = true
            }
        }
    }

    /**
     * 取消正在下载的任务
     *
     * @param url             任务url
     * @param runAfterCancel 下载取消后的回调
     */
    fun abortDownload(url: String, runAfterCancel: Runnable?) {
        val task = mDownloadingMap[url]
        if (null != task) {
            // The callback is stored on the task so that runAfterAbort can run it either now or
            // later from the request interceptor.
            task.runnableAfterAbort = runAfterCancel
            if (task.isCanAbort) {
                task.abort()
                task.runAfterAbort()
            } else {
                task.isNeedAbort = true
            }
        } else {
            // With no task for this URL the callback still runs, on the background scheduler, and
            // any exception it throws is swallowed.
            if (runAfterCancel != null) {
                Observable.fromCallable { runAfterCancel.run() }
                        .subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext(Func1 { Observable.empty() })
                        .subscribe()
            }
        }
    }

    /**
     * 静态内部类
     */
    class Builder {
        private var mCallBackScheduler: Scheduler? = null
        private var mDownloadListener: DownloadListener? = null
        private var mDownloadPath: String? = null
        private var mFileName: String? = null
        private var mUrl: String? = null
        private var mPriority = 5

        /**
         * @return the builder for the config.
         */
        fun setDownloadPath(downloadPath: String?): Builder {
            mDownloadPath = downloadPath
            return this
        }

        /**
         * 回调时调用的线程的Scheduler
         */
        fun setCallBackScheduler(scheduler: Scheduler): Builder {
            mCallBackScheduler = scheduler
            return this
        }

        fun setDownloadFileName(fileName: String?): Builder {
            mFileName = fileName
            return this
        }

        /**
         * @param url the url for the config.
         * @return the builder for the config.
         */
        fun setUrl(url: String): Builder {
            mUrl = url
            return this
        }

        /**
         * @param priority the priority for the config.
         * @return the builder for the config.
         */
        fun setPriority(priority: Int): Builder {
            mPriority = priority
            return this
        }

        /**
         * @param downloadListener the DownloadListener for the config.
         * @return the builder for the config.
         */
        fun setDownloadListener(downloadListener: DownloadListener): Builder {
            mDownloadListener = downloadListener
            return this
        }

        /**
         * @return the config filter.
         */
        fun build(): DownloadTask? {
            if (mUrl.isNullOrEmpty()) {
                throw RuntimeException("must specify a url")
            }

            // A download for this URL is already registered, so the new listener is attached to it
            // and that task is returned; the path, file name and priority set on this builder are
            // then ignored.
            if (mDownloadingMap.containsKey(mUrl!!)) {
                val task = mDownloadingMap[mUrl!!]
                val listener = mDownloadListener
                if (listener != null && task != null) {
                    task.addAdditionalListener(listener, mCallBackScheduler)
                }
                return task
            }
            if (mUrl.isNullOrEmpty()) {
                throw RuntimeException("must specify a url")
            }

            val downloadTask = AbortableDownloadTask()
            downloadTask.url = mUrl
            downloadTask.priority = mPriority

            if (mDownloadPath.isNullOrEmpty()) {
                mDownloadPath = getInstance().getDownloadPath()
            }
            if (mFileName.isNullOrEmpty()) {
                mFileName = getInstance().getDownloadFileName(mUrl!!)
            }
            downloadTask.filePath = mDownloadPath + File.separator + mFileName
            // Hashing the URL together with nanoTime gives a new id each time a task is created,
            // even for the same URL.
            downloadTask.id = Hashes.BKDRHashLong("$mUrl${System.nanoTime()}")
            downloadTask.isSingleTaskDownload = true
            downloadTask.listener = DownloadConvertListener(
                    mDownloadListener, mCallBackScheduler)
            downloadTask.isAcceptRange = true
            /**
             * 为每次HttpRequest请求添加拦截器，在请求之前处理待取消的请求
             */
            downloadTask.setRequestInterceptor {
                // The task is looked up by URL when each request is made, so nothing happens once
                // the entry has been removed; the request itself is always passed on unchanged.
                val downloadTaskTmp = mDownloadingMap[mUrl!!]
                if (downloadTaskTmp != null) {
                    if (downloadTaskTmp.isNeedAbort) {
                        downloadTaskTmp.abort()
                        downloadTaskTmp.runAfterAbort()
                    } else {
                        downloadTaskTmp.isCanAbort = true
                    }
                }

                it
            }

            downloadTask.setRenameDelegate {
                // Any file already at the given path is deleted, and the same path is returned.
                val old = File(it)
                if (old.exists()) {
                    old.delete()
                }

                it
            }
            // getClient stays null until DownloaderModule.init sets it, and in that case a null
            // client is passed.
            downloadTask.setClient(getClient?.invoke())

            if (ModuleContext.config.DEBUG && mUrl!!.startsWith("file://")) {
                downloadTask.setRequestDelegate(DownloadMock(mUrl!!.substring(7)))
            }

            // The task is registered only after it is fully configured; from then on isDownLoading
            // returns true for this URL.
            mDownloadingMap[mUrl!!] = downloadTask

            return downloadTask
        }
    }

    companion object {
        @JvmField val instance: DownloadTaskManager = DownloadTaskManager()

        var getClient: (() -> OkHttpClient)? = null
        /**
         * The map is static, so every DownloadTaskManager instance shares it.
         */
        private val mDownloadingMap = ConcurrentHashMap<String, AbortableDownloadTask>()

        @JvmStatic
        fun getInstance(): DownloadTaskManager {
            return instance
        }
    }

    fun isDownLoading(url: String): Boolean {
        return mDownloadingMap.containsKey(url)
    }

    fun addDownloadListener(url: String, listener: DownloadListener?,
                            scheduler: Scheduler?) {
        // Does nothing when no task is registered for the URL.
        if (mDownloadingMap.containsKey(url)) {
            mDownloadingMap[url]?.addAdditionalListener(listener, scheduler)
        }
    }

    /**
     * 获取文件下载进度
     */
    fun getDownloadingPercent(url: String): Int {
        val task = mDownloadingMap[url]
        // Example: a download size of 250 with a file size of 1000 gives 25. An unknown file size
        // or a file size of 0 gives 0.
        return if (task != null && task!!.getFileSize() > 0) {
            (task!!.getDownloadSize() * 100.0 / task.getFileSize()).toInt()
        } else 0
    }


    fun downloadSuccessOrFail(url: String): AbortableDownloadTask? {
        // Returns the removed task, or null. Until this is called, build keeps returning the old
        // task for the URL.
        return mDownloadingMap.remove(url)
    }


    fun getDownloadPath(): String {
        val cacheDownloadPath = ModuleContext.app.context.cacheDir
        val downloadPath = File(cacheDownloadPath.absolutePath + File.separator + "downloader")
        // Uses cacheDir/downloader, or the cache directory itself if that folder cannot be
        // created.
        return if (Files.tryMkdirs(downloadPath)) {
            downloadPath.absolutePath
        } else cacheDownloadPath.absolutePath
    }

    fun getDownloadFileName(url: String): String {
        var name = Files.getName(url)
        // A null or empty name is replaced by the decimal BKDR int hash of the URL.
        if (name == null || name.length == 0) {
            name = Hashes.BKDRHashInt(url).toString()
        }
        return name!!
    }

    /**
     * 自定义图片下载的文件名
     */
    fun getImgDownloadFileName(url: String): String {
        val name = Files.getName(url)
        if (!name.isNullOrEmpty()) {
            val formats = arrayOf(".bmp", ".dib", ".gif", ".jfif", ".jpe", ".jpeg",
                    ".jpg", ".png", ".tif", ".tiff", ".ico")
            for (string in formats) {
                // The check is case-insensitive and uses contains, so a name such as "a.PNG?x=1"
                // is accepted as it stands.
                if (name!!.lowercase(Locale.getDefault()).contains(string)) {
                    return name
                }
            }
        }
        // With no image extension the name becomes the current Unix time in seconds followed by
        // ".jpeg".
        return "${System.currentTimeMillis() / 1000}.jpeg"
    }

    fun getDownloadFileAbsolutePath(url: String): String {
        // This is the same path that build produces when no path or file name is set.
        return getDownloadPath() + File.separator + getDownloadFileName(url)
    }
}
