/*
 * Returns the book id that PluginLifecycle currently reports as being read, looked up again on
 * every call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.reader.plugin.PluginLifecycle
import kotlin.jvm.functions.Function0

object BookDownloadReadingBookIdProvider : Function0<String> {
    override fun invoke(): String {
        return PluginLifecycle.readingBookId
    }
}
