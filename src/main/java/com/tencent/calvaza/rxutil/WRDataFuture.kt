/*
 * Starts computing a value from init() on a background scheduler as soon as an instance is built,
 * and lets callers block for it. get waits up to one second. On a timeout, or a background failure
 * about a thread without a Looper, it reruns init() on the calling thread and caches that result.
 * get(timeout, unit) rethrows timeouts instead. Other failures are logged and rethrown wrapped in
 * RuntimeException.
 */
package com.tencent.calvaza.rxutil

import com.tencent.calvaza.easylog.ELog

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import rx.Observable
import rx.Scheduler
import rx.schedulers.Schedulers

abstract class WRDataFuture<T> {
    companion object {
        private val TAG = "WRDataFuture"
        /**
         * This is the number of milliseconds get() waits on the background future before falling
         * back to the calling thread.
         */
        private val MAX_WAIT_TIME = 1000
        internal var futureScheduler: Scheduler = Schedulers.newThread()
    }

    // 需要使用保证线程同时修改资源的可见性
    @Volatile
    private var t: T? = null
    // 需要使用保证线程同时修改资源的可见性
    @Volatile
    private var mFuture: Future<T>? = init().subscribeOn(futureScheduler).toBlocking().toFuture()

    /**
     * Called from the base class's property initializer during construction, so implementations
     * must not rely on subclass properties, which are not yet set then.
     */
    protected abstract fun init(): Observable<T>

    private fun onCurrentThread(): T {
        // Clearing the future first sends later get calls down the cached-t path instead of back
        // to the background task.
        mFuture = null
        t = init().toBlocking().toFuture().get()
        try {
            return t!!
        } catch (e: Exception) {
            ELog.log(6, TAG, "", e)
            throw RuntimeException(e)
        }
    }

    fun get(): T {
        try {
            // While the future exists, its result is never stored in t, so each call waits on the
            // future again.
            return if (mFuture == null) {
                if (t == null) {
                    t = init().toBlocking().toFuture().get()
                }
                t!!
            } else {
                mFuture!!.get(MAX_WAIT_TIME.toLong(), TimeUnit.MILLISECONDS)
            }
        } catch (e: TimeoutException) {
            // 超时仍然要返回结果，改为在当前线程执行
            return onCurrentThread()
        } catch (e: ExecutionException) {
            if (e.cause != null && e.cause is RuntimeException) {
                val cause = e.cause as RuntimeException
                if (cause.message != null && cause.message!!.contains("Can't create handler inside thread that has not called Looper.prepare()")) {
                    // 也应该认为有Crash异常，为了稳定性，直接在当前线程执行
                    return onCurrentThread()
                }
            }
            ELog.log(6, TAG, "", e)
            throw RuntimeException(e)
        } catch (e: Exception) {
            ELog.log(6, TAG, "", e)
            throw RuntimeException(e)
        }

    }

    @Throws(TimeoutException::class)
    operator fun get(timeout: Long, unit: TimeUnit): T {
        try {
            return if (mFuture == null) {
                if (t == null) {
                    t = init().toBlocking().toFuture().get()
                }
                t!!
            } else {
                mFuture!!.get(timeout, unit)
            }
        } catch (e: ExecutionException) {
            if (e.cause != null && e.cause is RuntimeException) {
                val cause = e.cause as RuntimeException
                if (cause.message != null && cause.message!!.contains("Can't create handler inside thread that has not called Looper.prepare()")) {
                    // 也应该认为有Crash异常，为了稳定性，直接在当前线程执行
                    return onCurrentThread()
                }
            }
            ELog.log(6, TAG, "", e)
            throw RuntimeException(e)
        } catch (e: Exception) {
            // 超时请自行判定结果，超时后外层业务可以对异常进行处理以改善体验
            if (e is TimeoutException) throw e
            ELog.log(6, TAG, "", e)
            throw RuntimeException(e)
        }

    }
}
