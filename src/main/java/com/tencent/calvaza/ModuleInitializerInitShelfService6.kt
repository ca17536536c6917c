/*
 * Exposes PluginLifecycle.readingBookId as a no-argument function, read afresh on each call.
 */
package com.tencent.calvaza

import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.network.WRKotlinService

object ModuleInitializerInitShelfService6 : (String, Int) -> Boolean {
    override fun invoke(bookId: String, chapterIdx: Int): Boolean = WRKotlinService.of(ChapterService::class.java).isChapterExist(bookId, chapterIdx)
}
