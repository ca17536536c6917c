/*
 * Runs a paged full-text search over a book's chapters on the local device and wraps it in an
 * RxJava Observable. The singleton remembers, in mSearchState, which book was searched last and
 * the last chapter it scanned. A call with searchKey above zero for that same book continues after
 * that chapter. Chapters come from the chapter service and are scanned one at a time by a
 * KeywordScanner, and the matches are numbered on from searchKey.
 */
package com.tencent.calvaza.bookservice.model

import android.util.Log
import com.tencent.calvaza.bookservice.domain.ContentSearchResult
import com.tencent.calvaza.bookservice.domain.SearchState
import com.tencent.calvaza.chapter.model.ChapterServiceInterface
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import rx.Observable

object ContentSearchLocalService {
    private const val TAG = "SearchLocalService"

    /**
     * Shared across calls: the book id and the index of the last chapter scanned, read to resume
     * the next page.
     */
    private var mSearchState: SearchState? = null

    /**
     * 在本地做搜索
     *
     * @param searchKey 作为后续搜索时的 key
     */
    fun contentSearch(
            bookId: String,
            keyword: String,
            searchKey: Int,
            count: Int
    ): Observable<ContentSearchResultListInterface> {

        WRLog.log(Log.DEBUG, TAG, "contentSearch: $bookId, $keyword, $searchKey, $count")
        // searchKey is used twice: as the number of results already delivered, and as a flag where
        // above zero means "continue the previous search".
        val searchResultCount = searchKey

        var searchState = mSearchState
        // A search for a different book, or one with no saved state, discards the saved position
        // and starts from the first chapter.
        if (searchState?.bookId != bookId) {
            mSearchState = null
            searchState = null
        }

        val fromChapterIdx = if (searchKey > 0 && searchState != null) searchState.chapterIdx else 0
        var searchIdx = searchResultCount
        return Observable
                .fromCallable {
                    // If the book is missing, the IllegalStateException is emitted as onError and
                    // logged by doOnError below.
                    val book = WRKotlinService.of(BookService::class.java).getBook(bookId) ?: throw IllegalStateException()
                    val chapterService = ServiceHolder.chapterService.invoke() as ChapterServiceInterface
                    val chapterList = chapterService.getChapterList(bookId)

                    val keywordScanner = KeywordScanner(book)
                    val result = ArrayList<ContentSearchResult>()
                    loop@ for (chapter in chapterList) {
                        val chapterIdx = chapter.chapterIdx
                        // Example: with searchKey 20 and a saved chapterIdx of 5, chapters up to
                        // index 5 are skipped and the first new match gets searchIdx 21.
                        if (searchKey > 0 && chapterIdx <= fromChapterIdx) {
                            continue
                        }
                        val chapterResult = keywordScanner.scan(chapter, keyword)
                        chapterResult.forEach { it.searchIdx = ++searchIdx }
                        result.addAll(chapterResult)
                        // The position is recorded after every scanned chapter. If there was no
                        // state when the call began, each scanned chapter stores a fresh
                        // SearchState.
                        if (searchState == null) mSearchState = SearchState(bookId, chapterIdx) else searchState.chapterIdx = chapterIdx
                        // The limit is checked only after a whole chapter is added, so one page
                        // can hold more than count results.
                        if (result.size >= count) {
                            break@loop
                        }
                    }

                    val list = ContentSearchResultList()
                    list.data = result
                    // Paging continues while a page returns any results; an empty page ends it.
                    list.hasMore = !list.data.isNullOrEmpty()
                    list as ContentSearchResultListInterface

                }.doOnError {
                    WRLog.log(Log.ERROR, TAG, "content search error", it)
                }
    }

}
