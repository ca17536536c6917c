/*
 * Wires a CSS-cache clearing callback that takes a nullable uid into ChapterService. init assigns
 * it to ChapterService.clearCssCache, replacing any earlier callback.
 */
package com.tencent.calvaza.chapterservice

import com.tencent.calvaza.chapterservice.model.ChapterService

object ChapterServiceModule {
    fun init(clearCssCache: (uid: String?) -> Unit) {
        ChapterService.clearCssCache = clearCssCache
    }
}
