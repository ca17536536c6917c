/*
 * Gates Observables while serial mode is active, so that subscribing to a transformed source waits
 * on a PublishSubject queued in a static queue. beginSerial and stopSerial nest through a counter.
 * When the counter returns to zero, or the queue overflows, every waiter is released. A cap of 8
 * or less turns the transformer into a pass-through.
 */
package com.tencent.calvaza.rxutil

import com.tencent.calvaza.easylog.ELog

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger

import rx.Observable
import rx.subjects.PublishSubject

class TransformerSerial<T> : Observable.Transformer<T, T> {

    companion object {

        val lock = Any()
        private val TAG = "TransformerSerial"

        internal var MAX_QUEUE_SIZE = 30

        private val taskQueue: ConcurrentLinkedQueue<PublishSubject<Long>> = ConcurrentLinkedQueue()

        /**
         * Holds the number of unmatched beginSerial calls, negated. For example, begin, begin,
         * stop leaves -1, so work stays held until a second stop reaches 0.
         */
        private val allowRun = AtomicInteger()

        /**
         * Emits a timestamp and then completes each waiter, which triggers the deferred
         * subscription to its source.
         */
        private fun clearTaskQueue() {
            var publisher: PublishSubject<Long>? = taskQueue.poll();

            while (publisher !== null) {
                publisher.onNext(System.currentTimeMillis())
                publisher.onCompleted()
                publisher = taskQueue.poll();
            }
        }

        fun beginSerial() {
            synchronized(lock) {
                allowRun.decrementAndGet()
                ELog.log(4, TAG, "begin serial:" + allowRun.get())
            }
        }

        fun isStopCgi(): Boolean {
            return allowRun.get() < 0;
        }

        fun stopSerial() {
            synchronized(lock) {
                if (allowRun.incrementAndGet() >= 0) {
                    clearTaskQueue();
                }
                ELog.log(4, TAG, "stop serial:" + allowRun.get())
            }
        }

    }

    override fun call(t: Observable<T>): Observable<T> {
        if (MAX_QUEUE_SIZE <= 8) {
            return t;
        }
        synchronized(lock) {
            if (allowRun.get() < 0) {
                ELog.log(4, TAG, "current task:" + taskQueue.size)
                // Overflow releases all waiting work instead of rejecting new work. With a cap of
                // 30, the 32nd call flushes the 31 ahead of it and then queues itself.
                if (taskQueue.size > MAX_QUEUE_SIZE) {
                    ELog.log(4, TAG, "TransformerSerial size up to " + taskQueue.size)
                    clearTaskQueue()
                }


                val tasker: PublishSubject<Long> = PublishSubject.create()
                taskQueue.add(tasker);
                return Observable.just(Unit).flatMap {
                    // This is checked at subscription time because an already completed
                    // PublishSubject emits nothing to late subscribers; in that case the source
                    // runs directly.
                    if (!tasker.hasCompleted()) {
                        return@flatMap tasker.flatMap {
                            return@flatMap t;
                        };
                    }
                    return@flatMap t;
                };
            }
            return t;
        }
    }

}
