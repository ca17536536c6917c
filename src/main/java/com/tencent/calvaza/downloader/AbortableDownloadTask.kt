/*
 * Extends the library download task with abort flags and an action to run after an abort. Extra
 * listeners can be attached later, but only when the task's current listener is a
 * DownloadConvertListener; otherwise addAdditionalListener does nothing.
 */
package com.tencent.calvaza.downloader

import com.tencent.moai.downloader.listener.DownloadTaskListener
import com.tencent.moai.downloader.model.DownloadTask
import com.tencent.calvaza.scheduler.WRSchedulers
import rx.Observable
import rx.Scheduler

class AbortableDownloadTask : DownloadTask() {

    var isNeedAbort: Boolean = false

    var runnableAfterAbort: Runnable? = null

    var isCanAbort: Boolean = false


    fun addAdditionalListener(listener: DownloadListener?, scheduler: Scheduler?) {
        val originListener: DownloadTaskListener? = getListener()
        if (originListener is DownloadConvertListener) {
            originListener.addListener(listener, scheduler)
        }
    }

    /**
     * Runs the after-abort action on the background scheduler. Any exception it throws is
     * swallowed by onErrorResumeNext, and nothing runs when no action is set.
     */
    fun runAfterAbort() {
        val action: Runnable? = runnableAfterAbort
        if (null != action) {
            Observable.fromCallable { action.run() }
                    .subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }
                    .subscribe()
        }
    }
}
