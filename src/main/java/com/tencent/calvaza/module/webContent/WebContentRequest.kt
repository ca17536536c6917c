/*
 * Models one load of web content that holds a status, text and fee and passes results to weakly
 * held callbacks. Subclasses start the work in doLoad and report back through notifyResult or
 * notifyError. load starts or restarts the work after moving status to LOADING and telling
 * callbacks the previous status and text. addCallback can replay the current state to a new
 * listener.
 */
package com.tencent.calvaza.module.webContent

import android.util.Log

import com.tencent.calvaza.util.WRLog

import java.lang.ref.WeakReference

import rx.Subscription

abstract class WebContentRequest(val key: String, var url: String) {

    companion object {
        /**
         * INIT is 0 and LOADING is 1, while every result status is above 1; addCallback relies on
         * this ordering.
         */
        const val STATUS_INIT = 0

        const val STATUS_LOADING = 1

        const val STATUS_SUCCESS = 6

        const val STATUS_SUCCESS_DOWNGRADE = 7

        const val STATUS_ERROR = 2

        const val STATUS_SOLDOUT = 3

        const val STATUS_NEED_PAY = 4

        const val STATUS_PAGE_ERROR = 5

        const val TAG = "WebContentRequest"

        fun reloadResult(status : Int) =  status == STATUS_ERROR ||
                status == STATUS_PAGE_ERROR ||
                status == STATUS_NEED_PAY
    }

    var status = STATUS_INIT
        private set
    var text: String = ""
        private set
    var fee: Int = 0
        private set
    /**
     * The status held just before the current load began, passed to onLoading together with the
     * current text.
     */
    private var prevResultStatus = STATUS_INIT

    interface Callback {
        fun onLoading(prevStatus: Int, prevText: String) {
        }

        fun onResult(request: WebContentRequest, status: Int, text: String, fee: Int, isGreenType: Boolean)
    }

    /**
     * Callbacks are held weakly, so a caller must keep its own reference or the callback may be
     * collected and silently skipped.
     */
    private val callbacks = ArrayList<WeakReference<Callback>>()

    fun addCallback(callback: Callback, notifyCurrentStatus: Boolean = true) {
        val ref = WeakReference(callback)
        callbacks.add(ref)

        if (notifyCurrentStatus) {
            // INIT notifies nothing, LOADING replays onLoading, and any result replays onResult
            // with the stored values.
            status.let {
                if (it == 1) {
                    callback.onLoading(prevResultStatus, text)
                } else if (it > 1) {
                    callback.onResult(this, it, text, fee, MpContentRequest.isGreenType(text))
                }
            }
        }
    }

    fun removeCallback(callback: Callback) {
        // Walks backwards so removeAt does not shift entries not yet visited; collected references
        // are pruned in the same pass.
        var i = callbacks.size - 1
        while (i >= 0) {
            val s = callbacks[i].get()

            if (s == null || s == callback) {
                callbacks.removeAt(i)
            }
            i--
        }
    }

    private var subscription: Subscription? = null

    abstract fun doLoad(): Subscription?

    fun clear() {
        subscription?.unsubscribe()
        callbacks.clear()
    }

    fun load(reload: Boolean) {
        WRLog.log(Log.INFO, TAG, "load reload:$reload,status:$status")

        // Without reload, only a request still in INIT starts, so prepare triggers at most one
        // load per request.
        if (!reload && status != STATUS_INIT) {
            return
        }
        subscription?.unsubscribe()

        prevResultStatus = status
        status = STATUS_LOADING

        for (callbackWeakRef in callbacks) {
            val callback = callbackWeakRef.get()

            callback?.onLoading(prevResultStatus, text)
        }

        subscription = doLoad()
    }

    protected fun printPerf(start: Long, title: String?) {
        System.currentTimeMillis()
    }

    protected fun notifyError(msg: String, throwable: Throwable?) {
        WRLog.log(Log.ERROR, this::class.java.simpleName, msg, throwable)
        // Unlike notifyResult, this always notifies and keeps the previous text and fee.
        status = STATUS_ERROR

        for (callbackWeakRef in callbacks) {
            val callback = callbackWeakRef.get()
            callback?.onResult(this, status, text, fee, false)
        }
    }

    protected fun notifyResult(status: Int, text: String, fee: Int = 0, greenType: Boolean = false) {
        // Skips notifying when status, text and fee all match the stored values; greenType is not
        // compared.
        if (this.status == status && this.text == text && this.fee == fee) {
            return
        }
        this.status = status
        this.text = text
        this.fee =  fee

        for (callbackWeakRef in callbacks) {
            val callback = callbackWeakRef.get()
            callback?.onResult(this, status, text, fee, greenType)
        }
    }
}
