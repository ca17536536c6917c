/*
 * Holds back Observables while a serial window is open. beginSerial and stopSerial move a shared
 * counter, and while that counter is below zero, call() puts each source behind a PublishSubject
 * in a shared queue. Subscribing to the returned Observable does nothing until clearTaskQueue
 * emits on its subject. That happens when the counter returns to zero or the queue grows past
 * MAX_QUEUE_SIZE.
 */
package com.tencent.calvaza.util.rxutilies

import android.util.Log
import com.tencent.calvaza.feature.network.FeatureNetWorkSerialCount
import com.tencent.calvaza.util.WRLog
import moai.feature.Features
import rx.Observable
import rx.subjects.PublishSubject
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

class TransformerSerial<T> : Observable.Transformer<T, T> {

    override fun call(t: Observable<T>): Observable<T> {
        // A feature value of 8 or less makes the transformer a pass-through.
        if (MAX_QUEUE_SIZE!! <= 8){
            return t
        }
        synchronized(this) {
            if (allowRun.get() < 0) {
                if (taskQueue.size > MAX_QUEUE_SIZE!!) {
                    WRLog.log(Log.INFO, TAG, "TransformerSerial size up to " + taskQueue.size)
                    clearTaskQueue()
                }
                val subject = PublishSubject.create<Long>()
                taskQueue.add(subject)
                // The source is subscribed only after the subject emits once.
                return subject.flatMap { aLong -> t }
            } else {
                return t
            }
        }
    }

    companion object {
        private var TAG = "TransformerSerial"
        internal var MAX_QUEUE_SIZE: Int? = 0

        @Synchronized
        fun beginSerial() {
            // Calls nest: two begins give -2, and only the second matching stop brings the counter
            // back to 0 and flushes the queue.
            allowRun.decrementAndGet()
            WRLog.log(Log.INFO, TAG, "begin serial:" + allowRun.get())
        }

        @Synchronized
        fun stopSerial() {
            val current: Int = allowRun.incrementAndGet()
            if (current >= 0) {
                clearTaskQueue()
            }
            WRLog.log(Log.INFO, TAG, "stop serial:" + allowRun.get())
        }

        private fun clearTaskQueue() {
            var publish: PublishSubject<Long>? = taskQueue.poll()
            while (publish != null) {
                // Subjects that nobody subscribed to are dropped without emitting.
                if (publish.hasObservers()) {
                    publish.onNext(System.currentTimeMillis())
                    publish.onCompleted()
                }
                publish = taskQueue.poll()
            }
        }

        private val taskQueue = ConcurrentLinkedQueue<PublishSubject<Long>>()
        private val allowRun = AtomicInteger(0)

        init {
            MAX_QUEUE_SIZE = Features.get(FeatureNetWorkSerialCount::class.java)
        }
    }
}
