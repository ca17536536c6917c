/*
 * Runs a callback every interval milliseconds on an RxJava timer and keeps at most one timer
 * alive.
 */
package com.tencent.calvaza.home.storyFeed.view

import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Scheduler
import rx.Subscription

class IntervalHelper(
    val interval: Long = 300L,
    private val observerScheduler: Scheduler? = null
) {
    private var intervalSubscription: Subscription? = null

    fun interval(action: () -> Unit) {
        // The previous timer is cancelled, so a new call replaces the action. With no scheduler,
        // ticks arrive on the timer's own thread.
        intervalSubscription?.unsubscribe()
        intervalSubscription = Observable.interval(interval, TimeUnit.MILLISECONDS).run {
            observerScheduler?.let {
                observeOn(it)
            } ?: this
        }.subscribe({ action.invoke() }, { /* errors are ignored */ })
    }

    fun stop() {
        intervalSubscription?.unsubscribe()
        intervalSubscription = null
    }
}
