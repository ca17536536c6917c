/*
 * Shows a fixed list of books and returns the tapped book's id to whoever opened it. A tap looks
 * the book up in the local database, sets result -1 with a "book_id" entry and pops the stack.
 * Results from request 100 are passed on upward.
 */
package com.tencent.calvaza.review.write.fragment

import com.tencent.calvaza.bookservice.model.BookService
import com.tencent.calvaza.home.fragment.MutiPopBackData
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.ui.booklist.ArrayBookListFragment
import com.tencent.calvaza.ui.booklist.ListBookOnClickListener

class WriteReviewArrayBookListFragment(books: List<Book>,
                                       private val mMutiPopBackData: MutiPopBackData?)
    : ArrayBookListFragment(books) {

    init {
        bookOnClickListener = object: ListBookOnClickListener {
            override fun onBookClick(bookId: String, position: Int) {
                val book = WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
                // A book missing from the local database makes the tap do nothing.
                if (book != null) {
                    val data = HashMap<String, Any?>()
                    data["book_id"] = book.bookId
                    setFragmentResult(-1, data)
                    // also returns its receiver, so the plain popBackStack after ?: runs only when
                    // mMutiPopBackData is null.
                    mMutiPopBackData?.also {
                        popBackStack(it.fromFragment)
                    } ?: popBackStack()
                }
            }
        }
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: HashMap<String, Any?>?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // A selection made in a screen opened with request 100 is re-emitted as this fragment's
        // own result, so it reaches this screen's opener.
        if (requestCode == 100) {
            setFragmentResult(resultCode, data)
        }
    }
}
