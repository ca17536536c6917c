package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.reader.Reader
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.storage.setting.ChapterSetting

import rx.Observable
import rx.functions.Func1

internal class ChapterTypeSettingFunc(private val chapter: Chapter, private val storage: ReaderStorageInterface, private val paraConfig: ParagraphConfig) : Func1<ChapterSetting, Observable<Int>> {
    override fun call(t: ChapterSetting?): Observable<Int> {
        // Runs chapter typesetting on the setting produced by conversion. A null setting is passed
        // through unchanged.
        // Typeset in the book's language (English books use the English fonts and sizes).
        val language = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(chapter.bookId ?: "")?.language
        return Reader.chapterTypeSetting(chapter, t, storage, paraConfig, language)
    }
}
