/*
 * Wires host-supplied callbacks into static fields on BookService, so the book service can call
 * back into the host without depending on it. The callbacks cover content search, the
 * KOLReviewListInfo string, status logging, chapter HTML conversion and typesetting, translation
 * mode changes, edge-click page turning, EPUB transformation, forced PDF transformation and
 * free-reading checks.
 */
package com.tencent.calvaza.bookservice

import com.tencent.calvaza.bookdownloadservice.domain.ConvertConfig
import com.tencent.calvaza.bookservice.domain.ParagraphConfig
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.bookservice.model.ContentSearchResultListInterface
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.storage.ReaderStorageInterface
import com.tencent.calvaza.storage.setting.ChapterSetting

import rx.Observable

object BookServiceModule {
    /**
     * Stores each argument as is, with no checks or wrapping. A later call replaces all ten
     * callbacks, so the last init wins. BookService only reaches host behaviour through these
     * fields once this has run.
     */
    fun init(contentSearch: (bookId: String, keyword: String, flag: Int, timestamp: Int) -> Observable<ContentSearchResultListInterface>,
             KOLReviewListInfo: (bookId: String) -> String,
             logBookStatusChange: (book: Book) -> Unit,
             covertChapterToHtml: (chapter: Chapter, convertConfig: ConvertConfig, storage: ReaderStorageInterface, paragraphConfig: ParagraphConfig) -> ChapterSetting,
             chapterTypeSetting: (chapter: Chapter, convertConfig: ChapterSetting, storage: ReaderStorageInterface, paragraphConfig: ParagraphConfig, htmlContent: String?) -> Observable<Int>,
             translateModeChange: (bookId: String, fontChanged: Boolean, orientationChanged: Boolean) -> Unit,
             edgeClickTurnPage: () -> Boolean,
             transformingEpub: ((bookId: String) -> Unit),
             canForceTransformPdf: ((bookId: String) -> Boolean),
             canBookFreeReading: ((book: Book, bookInfo: BookExtra?) -> Boolean)) {
        // Each parameter goes to the BookService field of the same name; the assignments are
        // independent of each other, so their order carries no meaning.
        BookService.contentSearch = contentSearch
        BookService.KOLReviewListInfo = KOLReviewListInfo
        BookService.logBookStatusChange = logBookStatusChange
        BookService.covertChapterToHtml = covertChapterToHtml
        BookService.chapterTypeSetting = chapterTypeSetting
        BookService.translateModeChange = translateModeChange
        BookService.edgeClickTurnPage = edgeClickTurnPage
        BookService.transformingEpub = transformingEpub
        BookService.canForceTransformPdf = canForceTransformPdf
        BookService.canBookFreeReading = canBookFreeReading
    }
}
