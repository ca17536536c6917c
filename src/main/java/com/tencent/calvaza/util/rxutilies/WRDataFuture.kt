/*
 * Loads one value from the Observable that init() supplies and hands it out through blocking get
 * calls. Construction starts the load on the background scheduler. get() waits up to MAX_WAIT_TIME
 * ms for it; after a timeout or a Looper-creation failure, it drops the future, reloads on the
 * calling thread and keeps the result in t.
 */
package com.tencent.calvaza.util.rxutilies

import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog

import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import rx.Observable

abstract class WRDataFuture<T> {
    companion object {
        private const val TAG = "WRDataFuture"
        private const val MAX_WAIT_TIME = 1000
    }

    @Volatile
    private var mFuture: Future<T>?
    @Volatile
    private var t: T? = null
    protected abstract fun init(): Observable<T>
    private fun onCurrentThread(): T {
        mFuture = null
        // Calls init() again, so the Observable is subscribed a second time; because toFuture uses
        // single(), it must emit exactly one item.
        t = init().toBlocking().toFuture().get()
        return try {
            t!!
        } catch (e: Exception) {
            WRLog.assertLog(TAG, e)
            throw RuntimeException(e)
        }
    }

    fun get(): T = try {
        if (mFuture == null) {
            if (t == null) t = init().toBlocking().toFuture().get()
            t!!
        } else {
            // A finished future is kept, so later calls reread its result without reloading.
            mFuture!!.get(MAX_WAIT_TIME.toLong(), TimeUnit.MILLISECONDS)
        }
    } catch (te: TimeoutException) {
        // Example: a 3 s background load times out after 1000 ms and is redone here, blocking the
        // caller.
        onCurrentThread()
    } catch (ee: ExecutionException) {
        // Loading on the background scheduler can fail when it needs a Looper; retry on the calling thread
        if (ee.cause is RuntimeException && ee.cause!!.message?.contains("Can't create handler inside thread that has not called Looper.prepare()") == true) {
            onCurrentThread()
        } else {
            WRLog.assertLog(TAG, ee)
            throw RuntimeException(ee)
        }
    } catch (e: Exception) {
        WRLog.assertLog(TAG, e)
        throw RuntimeException(e)
    }

    @Throws(TimeoutException::class, InterruptedException::class)
    operator fun get(timeout: Long, timeUnit: TimeUnit): T = try {
        if (mFuture == null) {
            if (t == null) t = init().toBlocking().toFuture().get()
            t!!
        } else {
            mFuture!!.get(timeout, timeUnit)
        }
    } catch (ee: ExecutionException) {
        if (ee.cause is RuntimeException && ee.cause!!.message?.contains("Can't create handler inside thread that has not called Looper.prepare()") == true) {
            onCurrentThread()
        } else {
            WRLog.assertLog(TAG, ee)
            throw RuntimeException(ee)
        }
    } catch (e: Exception) {
        // Unlike get(), a timeout here goes back to the caller instead of falling back to a
        // synchronous load.
        if (e is TimeoutException) throw e
        WRLog.assertLog(TAG, e)
        throw RuntimeException(e)
    }

    init {
        mFuture = init().subscribeOn(WRSchedulers.background()).toBlocking().toFuture()
    }
}
