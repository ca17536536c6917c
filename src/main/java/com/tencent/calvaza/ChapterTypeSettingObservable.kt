/*
 * Lays out a chapter by passing it, its ChapterSetting, storage, paragraph config and an optional
 * language to Reader.chapterTypeSetting, and returns that Observable of Int.
 */
package com.tencent.calvaza

import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.reader.Reader
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.storage.setting.ChapterSetting
import kotlin.jvm.functions.Function5
import rx.Observable

object ChapterTypeSettingObservable : Function5<Chapter, ChapterSetting, ReaderStorageInterface, ParagraphConfig,
        String?, Observable<Int>> {
    override fun invoke(
            chapter: Chapter,
            chapterSetting: ChapterSetting,
            storage: ReaderStorageInterface,
            paraConfig: ParagraphConfig,
            language: String?
    ): Observable<Int> {
        // The ChapterSetting taken here is the type ChapterToHtmlConverter returns, so that result
        // can be fed in directly, and a null language is passed on as is.
        return Reader.chapterTypeSetting(chapter, chapterSetting, storage, paraConfig, language)
    }
}
