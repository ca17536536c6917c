/*
 * Packages chapter-to-HTML conversion as a Callable, so no work happens until call runs. The
 * constructor captures the chapter, the conversion and paragraph configs, and the storage.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.bookdownloadservice.domain.ConvertConfig
import com.tencent.calvaza.reader.convert.ReaderConvert
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.storage.setting.ChapterSetting

import java.util.concurrent.Callable

internal class ChapterConvertCallable(private val chapter: Chapter, private val convertConfig: ConvertConfig, private val storage: ReaderStorageInterface, private val paraConfig: ParagraphConfig) : Callable<ChapterSetting> {
    override fun call(): ChapterSetting {
        // Any exception thrown by the conversion propagates out of call.
        return ReaderConvert.covertChapterToHtml(chapter, convertConfig, storage, paraConfig)
    }
}
