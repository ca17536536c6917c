/*
 * Supplies the chapter service through a no-argument function, looking it up by class with
 * WRKotlinService.of.
 */
package com.tencent.calvaza

import com.tencent.calvaza.chapter.model.ChapterServiceInterface
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.network.WRKotlinService
import kotlin.jvm.internal.Lambda

internal object ModuleInitializerInitServiceHolder5 : Lambda<ChapterServiceInterface>(0), Function0<ChapterServiceInterface> {
    override fun invoke(): ChapterServiceInterface {
        // The result is cast to ChapterService and returned as ChapterServiceInterface.
        return WRKotlinService.of<ChapterService>(ChapterService::class.java) as ChapterService
    }
}
