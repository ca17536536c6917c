/*
 * Base class for font sources that wrap one FontInfo. load, cancel and clearCache do nothing
 * unless overridden, while subclasses must supply isReady and a Typeface, which may be null.
 */
package com.tencent.calvaza.font

import android.graphics.Typeface

/**
 * 一套字体资源的提供者，可能是 [download]，也可能是 [assets]
 */
abstract class FontProvider(
    val fontInfo: FontInfo
) {

    open fun load(update: Boolean = false) {}

    open fun cancel(afterAbortAction: Runnable?) {}

    open fun clearCache() {}

    abstract fun isReady(): Boolean

    abstract fun typeface(): Typeface?

}
