/*
 * Loads one book's data for a screen and exposes it as three state flows, each null until its load
 * finishes. init launches two independent coroutines in the view model scope: one fetches the book
 * and then its extra data, the other builds a review list from local notes and database rating
 * reviews.
 */
package com.tencent.calvaza.reader.recommend

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.toSuspend
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.noteservice.model.NoteService
import com.tencent.calvaza.serviceholder.ServiceHolder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import rx.Observable

class RecommendListViewModel : ViewModel(){
    val book = MutableStateFlow<Book?>(null)
    val bookExtra = MutableStateFlow<BookExtra?>(null)
    val reviewList =  MutableStateFlow<List<Review>?>(null)
    fun init(bookId: String){
        viewModelScope.launch {
            val bookObs = Observable.fromCallable {
                WRKotlinService.of<BookService>().getBook(bookId)
            }
            // The extra data is only requested after this line resumes, so the two fetches run one
            // after the other.
            book.value = bookObs.toSuspend()

            val bookExtraObs = Observable.fromCallable {
                WRKotlinService.of<BookService>().getBookExtra(bookId)
            }
            bookExtra.value = bookExtraObs.toSuspend()

        }
        viewModelScope.launch {

            val bookNotesObs = WRKotlinService.of<NoteService>().getLocalBookNotes(bookId)
            val bookNotes = bookNotesObs.toSuspend()
            // Keeps ReviewNote entries of type 4, casts each to Review and orders them newest
            // createTime first.
            val reviews = bookNotes.filter { it is ReviewNote && it.type == 4 }.map { it as Review }.sortedByDescending { it.createTime }.toMutableList()
            val ret = ServiceHolder.bookDetailService().getRatingReviewFilterListFromDB(bookId, 2).toSuspend()
            // Database reviews are appended after the sorted local ones as they come, with no
            // re-sort and no duplicate removal.
            reviews.addAll(ret.reviews.map{ it->it.reviewData })
            // Set once, after both sources load, so observers see null and then the full list.
            reviewList.value = reviews

        }
    }
}
