/*
 * Searches a book's chapter files stored on the device for a keyword and returns the hits one page
 * at a time as an Observable. contentSearch loads the book and its chapter list inside the
 * callable and hands each chapter to a KeywordScanner. It numbers the hits with running searchIdx
 * values that start after maxIdx, and it stops once count hits are gathered. KeywordScanner reads
 * plain text for txt books and HTML for other books, and both paths feed text runs into onText,
 * which opens a result on a run holding the keyword and extends it with later runs. mSearchState
 * keeps the last scanned chapter index between calls, so a follow-up call with maxIdx above zero
 * skips chapters already covered.
 */
package com.tencent.calvaza.book

import android.annotation.SuppressLint
import android.util.Log

import androidx.compose.runtime.internal.StabilityInferred

import com.tencent.calvaza.bookservice.domain.ContentSearchResult
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.bookservice.model.ContentSearchResultList
import com.tencent.calvaza.bookservice.model.ContentSearchResultListInterface
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.cleaner.PathStorage
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.parser.epub.EPubParser
import com.tencent.calvaza.reader.parser.epub.HTMLTags
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.crypto.GilbertVernamDecryptInputStream

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader

import jodd.lagarto.Tag
import jodd.lagarto.dom.LagartoDOMBuilder
import jodd.lagarto.dom.LagartoDOMBuilderTagVisitor

import moai.io.BufferedDuplexReader
import moai.io.Caches

import rx.Observable

/**
 * local content search over the chapter files stored on the device
 */
object ContentSearchLocalService {

    /**
     * Limit on an abstract's length in characters: a run that would push abs past it closes the
     * current result instead of being appended.
     */
    private const val MAX_RESULT_LENGTH = 150
    private const val TAG = "SearchLocalService"

    /**
     * Shared by every contentSearch call and written from inside the returned Observable's
     * callable, so it changes only when that Observable is subscribed.
     */
    private var mSearchState: SearchState? = null

    /**
     * Records which book the last search ran on and the chapterIdx of the last chapter scanned, so
     * contentSearch can resume after that chapter.
     */
    class SearchState(
        val bookId: String,
        var chapterIdx: Int
    )

    @StabilityInferred(parameters = 0)
    class KeywordScanner(val book: Book) {
        /**
         * The result still open for extension; scan resets it to null, so a hit never spans two
         * chapters.
         */
        private var currentSearchResult: ContentSearchResult? = null

        /**
         * adds a result to resultCollector when the keyword is found in text. Following text is
         * appended to the current result as long as it stays within MAX_RESULT_LENGTH.
         */
        private fun onText(text: String, textStart: Int, textEnd: Int, keyword: String, resultCollector: MutableList<ContentSearchResult>) {
            // Worked case: if abs is 140 characters and the new run is 20, then 160 > 150, so the
            // open result is dropped and this run is checked as the start of a new one.
            var currentSearchResult = this.currentSearchResult
            if (currentSearchResult != null && (currentSearchResult.abs?.length ?: 0) + text.length > MAX_RESULT_LENGTH) {
                currentSearchResult = null
            }

            if (currentSearchResult == null) {
                // Only the first occurrence in a run is recorded; a second hit in the same run, or
                // a hit in a run appended to an open result, adds no new result.
                val keywordStart = text.indexOf(keyword)
                if (keywordStart >= 0) {
                    val result = ContentSearchResult().also {
                        it.absStart = textStart
                        it.absEnd = textEnd
                        it.abs = text
                        // The offset is absolute, the run's start plus the keyword's index within
                        // it: textStart 300 and index 12 give 312.
                        it.keywordStart = textStart + keywordStart
                        it.keyword = mutableListOf(keyword)
                    }

                    resultCollector += result

                    this.currentSearchResult = result
                }
            } else {
                currentSearchResult.apply { abs = abs + text; absEnd = textEnd }
            }
        }

        /**
         * Parses one HTML file and reports the text runs inside body, then returns a length that
         * scan adds to the offset for the next file.
         */
        private fun scanHtml(inputStream: InputStream, keyword: String, htmlStart: Int, resultCollector: MutableList<ContentSearchResult>): Int {
            val cs = Caches.toSharedCharArray(inputStream)
            val parser = EPubParser(cs)
            val builder = LagartoDOMBuilder().apply { enableXhtmlMode() }
            parser.setConfig(builder.config)
            val showTranslateMode = BookHelper.isShowTranslateMode(book)
            // True only when the book's translate mode is known and switched off; null leaves
            // translated text searchable.
            val isCloseTranslateBook = if (showTranslateMode != null && !showTranslateMode) true else false

            parser.parse(object : LagartoDOMBuilderTagVisitor(builder) {
                var inTranslate = false
                var bodyStart = false
                // Holds the name of the element that opened a translation block and how deeply
                // that same name is nested, so only its matching closing tag ends the block.
                var translateTagStack: Pair<String, Int> = "" to 1

                override fun tag(tag: Tag) {
                    super.tag(tag)
                    // Text before body opens or after it closes is ignored.
                    if(!bodyStart && tag.type.isStartingTag && HTMLTags.body.tagName() == tag.name){
                        bodyStart = true
                    }

                    if(bodyStart && tag.type.isEndingTag && HTMLTags.body.tagName() == tag.name){
                        bodyStart = false
                    }
                    if(bodyStart && isCloseTranslateBook){
                        if(tag.type.isStartingTag && !tag.type.isEndingTag){
                            if (!inTranslate) {
                                // Any attribute value containing wr-translation marks the start of
                                // a translation block.
                                for (i in 0 until tag.attributeCount) {
                                    val attributeValue = tag.getAttributeValue(i)
                                    if (attributeValue?.contains("wr-translation") == true){
                                        inTranslate = true
                                        translateTagStack = tag.name.toString() to 1
                                        break
                                    }
                                }
                            }else if (tag.name == translateTagStack.first){
                                // A nested element with the same name raises the depth. For
                                // example, a div inside a translation div gives (div, 2), and one
                                // closing div brings it back to 1.
                                translateTagStack = translateTagStack.first to translateTagStack.second + 1
                            }
                        } else if (tag.type.isEndingTag && tag.name.toString() == translateTagStack.first){
                            if (translateTagStack.second > 1) {
                                translateTagStack = translateTagStack.first to translateTagStack.second - 1
                            } else {
                                inTranslate = false
                                translateTagStack = "" to 1
                            }
                        }
                    }
                }

                // parser.index() is just past the text, so subtracting scanTextLength gives its
                // start, and htmlStart shifts that past the earlier files.
                // The served lagarto hands the text over without its length in the html (as in
                // EPubIndexer): it emits the text when the next tag starts, so the scanner stands
                // at its end and its length is the offset back to its start.
                override fun text(text: CharSequence) {
                    text(text, text.length)
                }

                fun text(text: CharSequence, scanTextLength: Int) {
                    super.text(text)
                    if(bodyStart){
                        if(isCloseTranslateBook && inTranslate)
                            return
                        onText(
                            text.toString(), htmlStart + parser.index() - scanTextLength, parser.index(),
                            keyword, resultCollector
                        )
                    }
                }
            })
            // Used by scan as this file's length in the running offset.
            return cs.size
        }

        private fun scanPlainText(inputStream: InputStream, keyword: String, resultCollector: MutableList<ContentSearchResult>) {
            // i adds up the lengths of the lines read so far and serves as each line's start
            // offset.
            val reader = BufferedDuplexReader(InputStreamReader(inputStream))
            var line = reader.readLineWithCRLF()

            var i = 0
            while (line != null) {
                onText(line, i, line.length, keyword, resultCollector)
                i += line.length
                line = reader.readLineWithCRLF()
            }
        }

        @SuppressLint("DefaultLocale")
        fun scan(chapter: Chapter, keyword: String): List<ContentSearchResult> {
            val result = ArrayList<ContentSearchResult>()
            currentSearchResult = null

            // A txt book stores a whole chapter as one file, found by book and chapter uid and
            // read through the decrypting stream with that chapter's key. Other books list their
            // HTML files in chapter.files under the book path's 0 directory.
            if (BookHelper.isTxt(book)) {
                // read full file
                val chapterFile = File(PathStorage.getStoragePath(book.bookId, chapter.chapterUid))
                // A missing file or a directory gives no results rather than an error.
                if (chapterFile.exists() && !chapterFile.isDirectory) {
                    FileInputStream(chapterFile).use {
                        scanPlainText(
                            GilbertVernamDecryptInputStream(it, ServiceHolder.bookStorage.getKey(book.bookId, chapter.chapterUid)),
                            keyword, result)
                    }
                }

                val htmlFile = File(PathStorage.getStoragePath(book.bookId, chapter.chapterUid))
            } else {
                // Running character offset across the chapter's files, so offsets from later files
                // continue after those of earlier ones.
                var i = 0
                chapter.files?.asSequence()
                    ?.map { File(PathStorage.getBookPath(book.bookId) + "/0", it) }
                    ?.filter { it.exists() && !it.isDirectory }
                    ?.forEach { file ->
                        FileInputStream(file).use {
                            i += scanHtml(it, keyword, i, result)
                        }
                    }
            }

            // Tags each result with the chapter it came from.
            result.forEach { it.chapterUid = chapter.chapterUid }

            return result
        }
    }

    /**
     * maxIdx is the highest searchIdx the caller already has, and 0 starts over. count is the hit
     * total at which scanning stops, but a chapter is always scanned whole, so one page can exceed
     * count.
     */
    fun contentSearch(bookId: String, keyword: String, maxIdx: Int, count: Int): Observable<ContentSearchResultListInterface> {
        WRLog.log(Log.DEBUG, TAG, "contentSearch: $bookId, $keyword, $maxIdx, $count")

        // expire search state on old book
        var searchState = mSearchState
        // State left from another book is discarded, so its chapter index cannot cause chapters of
        // this book to be skipped.
        if (searchState != null && searchState.bookId != bookId) {
            searchState = null
            mSearchState = null
        }

        // restart search and return upon: no state, searchIdx == 0
        // tell client about end of search with hasMore = false
        var currentSearchIdx = maxIdx
        // Read when contentSearch is called, not when the Observable is subscribed; with maxIdx 0
        // no chapter is skipped.
        val lastChapterIdx = if (maxIdx > 0) searchState?.chapterIdx ?: 0 else 0

        return Observable.fromCallable<ContentSearchResultListInterface> {
            // A book that BookService does not return fails the Observable with
            // IllegalStateException, which doOnError logs.
            val book = (WRKotlinService.of(BookService::class.java).getBook(bookId) ?: throw IllegalStateException())
            val chapters = WRKotlinService.of(ChapterService::class.java).getChapterList(bookId)
            val keywordScanner = KeywordScanner(book)
            val result = ArrayList<ContentSearchResult>()

            for (chapter in chapters) {
                val chapterUid = chapter.chapterIdx
                // Chapters are compared by chapterIdx. For example, after a page that ended at
                // chapter 5, a call with maxIdx 20 resumes at the first chapter above 5.
                if (maxIdx > 0 && chapterUid <= lastChapterIdx) {
                    continue
                }

                val chapterResult = keywordScanner.scan(chapter, keyword)
                for (r in chapterResult) {
                    // Numbering continues from maxIdx: with maxIdx 20 the next hits get 21, 22 and
                    // so on.
                    r.searchIdx = ++currentSearchIdx
                }
                result += chapterResult

                // save scan
                val state = searchState
                // Progress is saved after every chapter, including one with no hits, so the next
                // page starts after the last chapter scanned.
                if (state == null) {
                    mSearchState = SearchState(bookId, chapterUid)
                } else {
                    state.chapterIdx = chapterUid
                }

                if (result.size >= count) {
                    break
                }
            }

            val r = ContentSearchResultList()
            r.data = result
            // True whenever this page found any hit, so the caller learns the search has ended
            // only from an empty page.
            r.hasMore = result.isNotEmpty()
            r
        }.doOnError { WRLog.log(Log.ERROR, TAG, "content search error", it) }
    }

}
