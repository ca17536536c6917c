package com.tencent.calvaza.imgloader.bitmapUtil

import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import rx.Observable
import rx.Subscription

/**
 * The future of an image being loaded by an Observable: get() waits for the first value, and the
 * callables added are told once the load ends (at once when it has already ended), so a page can
 * redraw when its image arrives.
 */
class FutureWithCallable<T> private constructor() : Future<T> {

    /** Told once when the load ends: onSuccess with a value, onError on failure or cancel. */
    interface FinishCallable {
        fun onSuccess()
        fun onError()
    }

    private val latch = CountDownLatch(1)
    private val callables = CopyOnWriteArrayList<FinishCallable>()
    private val lock = Any()

    @Volatile
    private var value: T? = null

    @Volatile
    private var error: Throwable? = null

    @Volatile
    private var cancelled = false

    @Volatile
    private var finished = false

    private var subscription: Subscription? = null

    fun addFinishCallable(callable: FinishCallable) {
        val notifyNow = synchronized(lock) {
            if (finished) true else {
                callables.add(callable)
                false
            }
        }
        if (notifyNow) notify(callable)
    }

    private fun notify(callable: FinishCallable) {
        if (error == null && !cancelled) callable.onSuccess() else callable.onError()
    }

    private fun finish(result: T?, failure: Throwable?) {
        val toNotify = synchronized(lock) {
            if (finished) return
            value = result
            error = failure
            finished = true
            latch.countDown()
            ArrayList(callables).also { callables.clear() }
        }
        toNotify.forEach { notify(it) }
    }

    override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
        if (finished) return false
        cancelled = true
        subscription?.unsubscribe()
        finish(null, CancellationException())
        return true
    }

    override fun isCancelled(): Boolean = cancelled

    override fun isDone(): Boolean = finished

    override fun get(): T? {
        latch.await()
        return result()
    }

    override fun get(timeout: Long, unit: TimeUnit): T? {
        if (!latch.await(timeout, unit)) throw TimeoutException()
        return result()
    }

    private fun result(): T? {
        if (cancelled) throw CancellationException()
        error?.let { throw ExecutionException(it) }
        return value
    }

    companion object {
        /** Subscribes at once and completes with the first value the observable gives. */
        fun <T> Observable<T>.toFuture(): FutureWithCallable<T> {
            val future = FutureWithCallable<T>()
            future.subscription = this.take(1).subscribe(
                { future.finish(it, null) },
                { future.finish(null, it) },
                { future.finish(future.value, if (future.finished) null else NoSuchElementException("no value")) },
            )
            return future
        }
    }
}
