/*
 * Loads a book and its popular underlines by id and exposes them as state flows for a list screen.
 * init starts two independent coroutines. One fetches the book into book. The other reads best
 * marks from the local database, parses their ranges, sorts them and flattens them into header and
 * mark rows for bestMarkContentList.
 */
package com.tencent.calvaza.reader.underline

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.tencent.calvaza.bestmarkcontentservice.model.BestMarkContentService
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.reader.underline.model.HotUnderlineItem
import com.tencent.calvaza.util.toSuspend

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import rx.Observable

class HotUnderlineListViewModel : ViewModel() {
    val book = MutableStateFlow<Book?>(null)
    val bestMarkContentList = MutableStateFlow<List<HotUnderlineItem>>(ArrayList())

    fun init(
        bookId: String
    ) {
        viewModelScope.launch {
            // Runs on its own coroutine, so the mark list may be set before or after book.
            book.value = Observable.fromCallable {
                WRKotlinService.of<BookService>().getBook(bookId)
            }.toSuspend()
        }
        viewModelScope.launch {
            WRKotlinService.of<BestMarkContentService>().getBestBookMarksFromDB(
                bookId
            ).toSuspend().map {
                // Each stored mark is copied into a RangedBestMarkContent and its range parsed
                // before the list is sorted by that class's natural order.
                RangedBestMarkContent().also { m ->
                    m.cloneFrom(it)
                    m.parseRange()
                }
            }.toMutableList().apply { sort() }.run {
                // A header item is inserted before the first mark of each chapter
                var chapter: RangedBestMarkContent? = null
                val list = ArrayList<HotUnderlineItem>()
                for (item in this) {
                    // A header is added only when chapterIdx differs from the previous header's
                    // mark. Marks in chapters 3, 3, 5 give header 3, mark, mark, header 5, mark,
                    // and an empty result gives an empty list. Marks of one chapter that the sort
                    // does not keep together get a header for each run.
                    if (chapter == null || chapter?.chapterIdx != item.chapterIdx) {
                        chapter = item
                        list.add(HotUnderlineItem().also {
                            it.header = item
                        })
                    }
                    list.add(HotUnderlineItem().also {
                        it.item = item
                    })
                }
                // Published once, after the whole list is built.
                bestMarkContentList.value = list
            }
        }
    }
}
