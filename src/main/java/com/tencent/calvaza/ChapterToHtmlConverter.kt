/*
 * Turns one chapter into HTML by delegating to ReaderConvert with the given convert config,
 * storage and paragraph config, and returns the resulting ChapterSetting.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookdownloadservice.domain.ConvertConfig
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.reader.convert.ReaderConvert
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.storage.setting.ChapterSetting
import kotlin.jvm.functions.Function4

object ChapterToHtmlConverter : Function4<Chapter, ConvertConfig, ReaderStorageInterface, ParagraphConfig,
        ChapterSetting> {
    override fun invoke(
            chapter: Chapter,
            convertConfig: ConvertConfig,
            storage: ReaderStorageInterface,
            paraConfig: ParagraphConfig
    ): ChapterSetting {
        // Storage comes from the caller rather than being fixed to BookStorage as in
        // BookDownloadConvertAction, so the same conversion can write to any
        // ReaderStorageInterface.
        return ReaderConvert.covertChapterToHtml(chapter, convertConfig, storage, paraConfig)
    }
}
