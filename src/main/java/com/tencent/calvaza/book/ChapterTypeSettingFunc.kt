package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.reader.Reader
import com.tencent.calvaza.reader.layout.ParagraphConfig
import com.tencent.calvaza.reader.storage.ReaderStorage
import com.tencent.calvaza.storage.setting.ChapterSetting

import rx.Observable
import rx.functions.Func1

internal class ChapterTypeSettingFunc(private val chapter: Chapter, private val storage: ReaderStorage, private val paraConfig: ParagraphConfig) : Func1<ChapterSetting, Observable<Int>> {
    override fun call(t: ChapterSetting?): Observable<Int> {
        // Runs chapter typesetting on the setting produced by conversion. A null setting is passed
        // through unchanged.
        return Reader.chapterTypeSetting(chapter, t, storage, paraConfig)
    }
}
