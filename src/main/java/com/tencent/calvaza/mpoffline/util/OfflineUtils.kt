/*
 * Caches an article and its sub-resources for offline use through one queue, which is drained one
 * item per 200 ms tick on a background scheduler until it is empty. Caching an HTML page parses it
 * and enqueues every resource it finds, restarting the drain if it had stopped.
 */
package com.tencent.calvaza.mpoffline.util

import com.tencent.calvaza.easylog.ELog
import com.tencent.calvaza.scheduler.WRSchedulers
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription

object OfflineUtils {

	private val TAG = OfflineUtils.javaClass.simpleName

	internal val taskQueue = LinkedBlockingQueue<HTMLUtils.Resource>()

	private var isRunning = false;
	private var subscription: Subscription? = null

	fun offlineArticle(url: String) {
		taskQueue.offer(HTMLUtils.Resource(url, HTMLUtils.ResType.HTML))
		start()
	}

	/**
	 * An HTML page that is already cached is skipped entirely, so its sub-resources are not queued
	 * again.
	 */
	private fun runTask(res: HTMLUtils.Resource) {
		if (res.type == HTMLUtils.ResType.HTML) {
			if (CacheUtils.isCached(res.url)) {
				return
			}
			CacheUtils.cacheResource(res.url) {
				val result = HTMLUtils.parserHTML(it.readText(), res.url)
				result?.forEach { r ->
					taskQueue.offer(r)
					start()
				}
			}
		} else {
			CacheUtils.cacheResource(res.url)
		}
	}

	@Synchronized
	private fun start() {
		// Together with the synchronized stop, this flag keeps only one interval subscription
		// alive, so calls made while draining do nothing.
		if (isRunning) {
			return
		}
		isRunning = true
		ELog.i(TAG, "start offline resource")
		subscription = Observable.interval(200, TimeUnit.MILLISECONDS).onBackpressureDrop()
				.subscribeOn(WRSchedulers.background())
				.subscribe({
					val t = taskQueue.poll()
					if (t != null) {
						runTask(t)
					} else {
						stop()
					}
				}, {
					ELog.report("offline run task error", it)
					stop()
				})
	}

	@Synchronized
	private fun stop() {
		ELog.i(TAG, "stop offline resource")
		isRunning = false
		subscription?.unsubscribe()
		subscription = null
	}

}
