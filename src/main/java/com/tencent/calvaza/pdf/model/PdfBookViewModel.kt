/*
 * Keeps one PDF book and its extra data as LiveData for observers. loadBookInfo can first post the
 * locally stored records, then always requests network info and posts the records re-read after
 * it. bookId must be assigned before loadBookInfo or bookOrNew reads it. Failures are logged and
 * swallowed, so observers keep their last values.
 */
package com.tencent.calvaza.pdf.model

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.viewModel.BaseViewModel
import rx.Observable

class PdfBookViewModel(application: Application) : BaseViewModel(application) {
    val TAG = "PdfBookViewModel"

    /**
     * Written with postValue because loadBookInfo runs off the main thread.
     */
    private val _book = MutableLiveData<Book>()
    private val _bookExtra = MutableLiveData<BookExtra>()
    val book: LiveData<Book> get() = _book
    val bookExtra: LiveData<BookExtra> get() = _bookExtra

    // Falls back to a bare PDF book carrying only the id until the real one is loaded
    val bookOrNew: Book
        get() = _book.value ?: run {
            Book().apply {
                bookId = this@PdfBookViewModel.bookId
                type = BookHelper.BOOK_TYPE_PDF
            }
        }
    val bookExtraOrNull: BookExtra?
        get() = _bookExtra.value

    /**
     * Reading this before assignment throws; bookOrNew reads it only while no book has been
     * posted.
     */
    lateinit var bookId: String

    fun loadBookInfo(loadLocal: Boolean) {
        Observable.fromCallable {
            if (loadLocal) {
                val book = WRKotlinService.of<BookService>().getBook(bookId)
                val bookExtra = WRKotlinService.of<BookService>().getBookExtra(bookId)
                return@fromCallable book to bookExtra
            }
            // A null result still reaches flatMap, so the network request runs whether or not
            // loadLocal is set.
            return@fromCallable null
        }.flatMap {
            // Null parts are skipped, so a missing local record leaves the previous value in
            // place.
            it?.first?.let { book ->
                _book.postValue(book)
            }
            it?.second?.let { bookExtra ->
                _bookExtra.postValue(bookExtra)
            }
            // Fetch from network, then re-read the locally stored book and extra
            WRKotlinService.of<BookService>().getNetworkBookInfo(bookId).map {
                WRKotlinService.of<BookService>().getBook(bookId) to WRKotlinService.of<BookService>().getBookExtra(bookId)
            }
        }.doOnNext {
            it?.first?.let { book ->
                _book.postValue(book)
            }
            it?.second?.let { bookExtra ->
                _bookExtra.postValue(bookExtra)
            }
        }.doOnError {
            WRLog.log(6, TAG, "loadBookInfo loadLocal error", it)
        }.subscribeOn(WRSchedulers.background()).onErrorResumeNext {
            Observable.empty()
        }.subscribe()
    }

}
