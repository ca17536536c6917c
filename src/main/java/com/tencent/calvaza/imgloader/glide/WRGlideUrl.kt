/*
 * A GlideUrl that also holds an Options set and an optional replacement key. A non-blank realKey
 * is returned as the cache key in place of the one derived from the URL, so different URLs can
 * share one cache entry. `set` and `get` let code that loads the URL read options attached to it.
 */
package com.tencent.calvaza.imgloader.glide

import com.bumptech.glide.load.Option
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import java.net.URL

open class WRGlideUrl: GlideUrl {
    private val options: Options
    private val realKey: String

    @JvmOverloads
    constructor(url: String, options: Options, realKey: String = "") : super(url) {
        this.options = options
        this.realKey = realKey
    }

    fun <T : Any> set(option: Option<T>, value: T): WRGlideUrl {
        // This changes the Options object given to the constructor, so any other holder of that
        // object sees the change.
        this.options.set(option, value)
        return this
    }

    override fun getCacheKey(): String {
        return if (realKey.isNotBlank()) {
            realKey
        } else {
            super.getCacheKey()
        }
    }

    @JvmOverloads
    constructor(url: URL, options: Options, realKey: String = "") : super(url) {
        this.options = options
        this.realKey = realKey
    }

    operator fun <T> get(option: Option<T>): T? {
        return options[option]
    }
}
