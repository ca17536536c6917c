/*
 * Turns the downloader library's callbacks into DownloadResult events on an Rx PublishSubject. The
 * subject passes them to any number of DownloadListener objects, each optionally on its own
 * scheduler. Progress callbacks are throttled by both a percent step and a time interval, with
 * speed measured between emitted events. Success, failure and abort complete the subject and
 * report the URL to DownloadTaskManager. Fail and abort also delete the temp file when
 * deleteTempFile is set. Events are only sent while observers exist, so listeners must be added
 * before onStart to see every event.
 */
package com.tencent.calvaza.downloader

import android.util.Log
import com.tencent.moai.downloader.exception.DownloadTaskError
import com.tencent.moai.downloader.file.DownloadFileUtil
import com.tencent.moai.downloader.listener.DownloadTaskListener
import com.tencent.calvaza.util.WRLog
import java.io.File
import rx.Scheduler
import rx.subjects.PublishSubject

class DownloadConvertListener(listener: DownloadListener?, callBackScheduler: Scheduler?) : DownloadTaskListener {

    /**
     * Mutable event record; only the fields that match its type are filled, and the rest keep
     * their defaults.
     */
    private class DownloadResult(var type: DownloadResult.ResultType) {

        var id: Long = 0
        var url: String? = null
        var percent: Int = 0
        var speed: Long = 0
        var path: String? = null
        var errmsg: String? = null

        enum class ResultType {
            START,
            PROGRESS,
            SUCCESS,
            FAIL,
            ABORT
        }
    }

    private val mResultSubject: PublishSubject<DownloadResult> = PublishSubject.create()
    /**
     * Percent step between progress events; with 20, thresholds are 0, 20, 40, 60, 80 and 100.
     */
    var notifyPercentInterval = 20
    /**
     * Keep this at 1000 or more: speed divides by elapsed whole seconds, which is zero below one
     * second.
     */
    var notifyTimeInterval = 1000L
    private var nextNotifyPercent: Int = 0
    /**
     * Set by the header callback and after each emitted progress event; the base for both the time
     * gate and the speed.
     */
    private var lastNotifyTime: Long = 0L
    private var lastDownloadSize: Long = 0L
    var deleteTempFile: Boolean = true

    init {
        addListener(listener, callBackScheduler)
    }
    
    fun addListener(listener: DownloadListener?, scheduler: Scheduler?){
        // Each call adds an independent subscription. With a scheduler, that listener runs there;
        // otherwise it runs on the thread that delivers the download callbacks.
        val observable = if(scheduler != null)
            mResultSubject.observeOn(scheduler)
        else
            mResultSubject
        listener?.apply {
            // A subscriber that cannot keep up has events dropped, so a slow listener may miss
            // progress updates.
            observable.onBackpressureDrop()
                    .subscribe({
                        when(it.type) {
                            DownloadResult.ResultType.START -> listener.onStart(it.id, it.url)
                            DownloadResult.ResultType.PROGRESS -> listener.onProgress(it.id, it.url, it.percent, it.speed)
                            DownloadResult.ResultType.SUCCESS -> listener.onSuccess(it.id, it.url, it.path)
                            DownloadResult.ResultType.FAIL -> listener.onFail(it.id, it.url, it.errmsg)
                            DownloadResult.ResultType.ABORT -> listener.onAbort(it.id, it.url)
                        }
                    },{
                        // Errors thrown by a listener end up here and are only logged.
                        WRLog.log(Log.ERROR, TAG, "Download convert error", it)
                    })
        }
    }

    override fun onAbort(id: Long, url: String) {
        val result = DownloadResult(DownloadResult.ResultType.ABORT)
        result.id = id
        result.url = url
        // Completing ends every subscription, so later events from this instance reach no
        // listener.
        if (mResultSubject.hasObservers()) {
            mResultSubject.onNext(result)
            mResultSubject.onCompleted()
        }
        // When this result is not null, its id locates the temp file that is deleted below.
        val task = DownloadTaskManager.getInstance().downloadSuccessOrFail(url)

        if (deleteTempFile){
            task?.apply {
                File(DownloadFileUtil.getTmpFile(this.id, 0)).apply {
                    if (exists()){
                        delete()
                    }
                }
            }
        }

        WRLog.log(Log.INFO, TAG, "onAbort $url")
    }

    override fun onReceiveHeader(id: Long, acceptRange: Boolean, downloadSize: Long, totalSize: Long) {
        lastNotifyTime = System.currentTimeMillis()
        lastDownloadSize = downloadSize
        WRLog.log(Log.INFO, TAG, "header accept:$acceptRange downloadSize:$downloadSize totalSize:$totalSize")
    }

    override fun onStart(id: Long, url: String) {
        WRLog.log(Log.INFO, TAG, "onStart $url")
        val result = DownloadResult(DownloadResult.ResultType.START)
        result.id = id
        result.url = url
        if (mResultSubject.hasObservers()) {
            mResultSubject.onNext(result)
        }
    }

    override fun onFail(id: Long, url: String, downloadTaskError: DownloadTaskError) {
        val result = DownloadResult(DownloadResult.ResultType.FAIL)
        result.url = url
        result.id = id
        result.errmsg = downloadTaskError.message
        if (mResultSubject.hasObservers()) {
            mResultSubject.onNext(result)
            mResultSubject.onCompleted()
        }

        val task = DownloadTaskManager.getInstance().downloadSuccessOrFail(url)
        if (deleteTempFile){
            task?.apply {
                File(DownloadFileUtil.getTmpFile(this.id, 0)).apply {
                    if (exists()){
                        delete()
                    }
                }
            }
        }
        WRLog.log(Log.INFO, TAG, "onFail $url")
    }

    override fun onSuccess(id: Long, url: String, path: String) {
        val result = DownloadResult(DownloadResult.ResultType.SUCCESS)
        result.url = url
        result.id = id
        result.path = path
        if (mResultSubject.hasObservers()) {
            mResultSubject.onNext(result)
            mResultSubject.onCompleted()
        }
        DownloadTaskManager.getInstance().downloadSuccessOrFail(url)
        WRLog.log(Log.INFO, TAG, "onSuccess $url")
    }

    override fun onProgress(id: Long, url: String, downloadSize: Long, totalSize: Long) {
        // E.g. 3,500,000 of 10,000,000 bytes gives 35; an unknown total of 0 gives 0.
        val percent = if (totalSize == 0L) 0 else (100.0*downloadSize/totalSize).toInt()
        // notify only once both the percent step and the time interval have been reached
        if (nextNotifyPercent <= 100
                && percent >= nextNotifyPercent
                && System.currentTimeMillis() - lastNotifyTime >= notifyTimeInterval) {
            // bytes per second since the last notification
            val speed = (downloadSize - lastDownloadSize) / ((System.currentTimeMillis() - lastNotifyTime) / 1000)
            // Reset after computing speed: e.g. 2,000,000 new bytes over 2,500 ms divides by 2
            // whole seconds, giving 1,000,000 bytes per second.
            lastDownloadSize = downloadSize
            lastNotifyTime = System.currentTimeMillis()
            val result = DownloadResult(DownloadResult.ResultType.PROGRESS)
            result.id = id
            result.url = url
            result.percent = percent
            result.speed = speed
            // An unknown total sets 101, which closes the gate after the first event. Otherwise
            // the threshold is capped at 100, so once progress reaches 100 it stays there, and
            // further 100 percent calls emit again once the time interval has passed.
            nextNotifyPercent = if (totalSize == 0L) 101 else (nextNotifyPercent + notifyPercentInterval).coerceAtMost(100)
            if (mResultSubject.hasObservers()) {
                mResultSubject.onNext(result)
            }
            WRLog.log(Log.INFO, TAG, "onProgress $url, $percent, $speed")
        }
    }

    companion object {
        private const val TAG = "DownloadConvertListener"
    }
}
