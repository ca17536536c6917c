/*
 * Routes a request to open a book to one of four handlers, chosen by the kind of book, and starts
 * the resulting fragment from the caller. ReadBook first drops null books, books without an id,
 * shelf books of shelfType 1 and lecture integrations. It then checks isMpFloating, isMpCollect,
 * normal or self books, and MP articles in that order. Callers must supply readNormalBook; the
 * other three handlers have defaults that open list fragments or a review detail page. Every
 * default goes through startFragmentWithRequestCode, so a single requestCode decides between a
 * plain start and a start for result.
 */
package com.tencent.calvaza.util

import androidx.compose.runtime.internal.StabilityInferred
import com.tencent.calvaza.book.isMPArticle
import com.tencent.calvaza.book.isMpCollect
import com.tencent.calvaza.book.isMpFloating
import com.tencent.calvaza.book.isNormalBook
import com.tencent.calvaza.book.isSelfBook
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.crashreport.WRCrashReport
import com.tencent.calvaza.fragment.base.BaseFragment
import com.tencent.calvaza.fragment.wereadfragment.CalvaZaFragment
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.officialarticle.fragment.MpCollectListFragment
import com.tencent.calvaza.officialarticle.fragment.MpFloatingListFragment
import com.tencent.calvaza.officialarticleservice.model.OfficialArticleService
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.review.detail.fragment.SchemeFragment
import com.tencent.calvaza.shelfservice.model.ShelfBook
import com.tencent.calvaza.storeservice.domain.BookIntegration

@StabilityInferred(parameters = 0)
object WRReadBookHelper {

    /**
     * Shared by all default handlers: a non-null requestCode goes to startFragmentForResult, and a
     * null one falls through the elvis to startFragment.
     */
    private fun CalvaZaFragment.startFragmentWithRequestCode(fragment: BaseFragment, requestCode: Int?) {
        requestCode?.run {
            startFragmentForResult(fragment, requestCode)
        } ?: startFragment(fragment)
    }

    /**
     * The default lambdas below read fragment, from and requestCode, which works because a Kotlin
     * default may only use parameters declared before it; moving those parameters after the
     * lambdas would not compile.
     */
    fun ReadBook (
            fragment: CalvaZaFragment,
            book: Book?,
            readNormalBook: (book: Book) -> Unit,
            requestCode: Int? = null,
            from: BaseReviewRichDetailFragment.RichDetailFrom = BaseReviewRichDetailFragment.RichDetailFrom.Default,
            readMPBook: (book: Book) -> Unit = {
                val mpReviewId = WRKotlinService.of<OfficialArticleService>().getMPReviewIdByBookId(it.bookId)
                if (mpReviewId.isEmpty()) {
                    /**
                     * 没有拉取到公众号缓存，则拉取最新的
                     */
                    val observable = WRKotlinService.of<OfficialArticleService>().getMpOrVideoCover(it.bookId, BookHelper.isPenguinVideo(it)).map { it ?: throw RuntimeException() }
                    // With no cached review id, the cover is fetched through SchemeFragment, and
                    // the map turns a null result into a RuntimeException so the observable fails
                    // rather than emitting null. Inside the callback, it still means the book
                    // because the callback names its own parameters.
                    fragment.startFragmentWithRequestCode(SchemeFragment(observable, { schemeFragment, result ->
                        val review = Review().apply {
                            reviewId = result.reviewId
                            type = 16
                            belongBookId = it.bookId
                        }
                        // The detail page is started from schemeFragment, not the original
                        // fragment, and it reuses the same requestCode and from.
                        schemeFragment.startFragmentWithRequestCode(ReviewFragmentEntrance.getReviewRichDetailFragment(ReviewDetailConstructorData(review).apply {
                            this.from = from
                        }), requestCode)
                    }, ""), requestCode)
                } else {
                    /*打开公众号第一篇文章*/
                    val review = Review().apply {
                        reviewId = mpReviewId
                        type = 16
                        belongBookId = it.bookId
                    }
                    fragment.startFragmentWithRequestCode(ReviewFragmentEntrance.getReviewRichDetailFragment(ReviewDetailConstructorData(review).apply {
                        this.from = from
                    }), requestCode)
                }
            },
            readMPRecord: () -> Unit = {
                fragment.startFragmentWithRequestCode(MpCollectListFragment(), requestCode)
            },
            readMPFloating: () -> Unit = {
                fragment.startFragmentWithRequestCode(MpFloatingListFragment(), requestCode)
            },
    ) {
        // A null book is ignored without a report, unlike a book whose id is null or empty.
        if (book == null) {
            return
        } else if (book.bookId.isNullOrEmpty()) {
            // Falls back to a fixed text when the title is also missing, so the report never
            // carries an empty title.
            val msg = if (book.title.isNullOrEmpty()) {
                "book is null"
            } else {
                "book ${book.title} id is null"
            }
            WRCrashReport.reportToRDM(msg)
            return
        }

        // Shelf books with shelfType 1 and lecture integrations return quietly before the kind
        // checks, so no handler runs for them.
        if (book is ShelfBook && book.shelfType == 1) {
            return
        } else if (book is BookIntegration && book.isLectureBook) {
            return
        }
        when {
            // Order matters: a book flagged as more than one kind runs only the first matching
            // branch, and a book matching none is silently ignored.
            book.isMpFloating -> {
                readMPFloating()
            }
            book.isMpCollect -> {
                readMPRecord()
            }
            book.isNormalBook || book.isSelfBook -> {
                readNormalBook(book)
            }
            book.isMPArticle -> {
                readMPBook(book)
            }
        }
    }
}
