/*
 * Works out a background color from the vibrant swatch of a bitmap's palette off the main thread.
 * It caches the color per key in a 30-entry LRU and reports it on the main thread to every
 * registered listener, along with its key.
 */
package com.tencent.calvaza.home.storyFeed.model

import android.graphics.Bitmap
import android.util.LruCache

import com.tencent.calvaza.home.storyFeed.view.IStoryQuoteBgListener
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.reader.util.image.Palette

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

object StoryQuoteBgCalculator {

    private val listeners: MutableList<IStoryQuoteBgListener> = ArrayList()
    /**
     * Holds up to 30 key-to-color results. A hit lets calculate and addListener report right away,
     * on the caller's thread, without working the color out again.
     */
    private val caches: LruCache<String, Int> = LruCache(30)

    // calculate bg color, run on background
    fun calculate(key: String?, bitmap: Bitmap) {
        // Null or blank keys return early, so nothing is computed, cached or reported for them.
        if (key.isNullOrBlank()) {
            return
        }
        val c = caches[key]
        if (c != null) {
            notify(key, c)
            return
        }
        // Two calls with the same uncached key before the first finishes each compute, and both
        // cache and notify.
        Observable.fromCallable {
            val palette = Palette.generate(bitmap)
            val bgSwatch = palette.getVibrantSwatch()
            bgSwatch.rgb
        }.subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                caches.put(key, it)
                notify(key, it)
            }, {
                // failures are ignored, no color is reported
            })

    }

    // notify all listeners color update
    fun notify(key: String, c: Int) {
        // Each listener receives every key's color, and nothing here filters by key.
        listeners.forEach {
            it.notifyColorCalculated(key, c)
        }
    }

    // add color update listener
    fun addListener(key: String?, l: IStoryQuoteBgListener) {
        // The listener is registered even for a blank key. A cached color for a non-blank key goes
        // to all listeners, not only the new one.
        listeners.add(l)
        if (key.isNullOrBlank()) {
            return
        }
        caches[key]?.let {
            notify(key, it)
        }
    }

    // remove listener
    fun removeListener(l: IStoryQuoteBgListener) {
        listeners.remove(l)
    }
}
