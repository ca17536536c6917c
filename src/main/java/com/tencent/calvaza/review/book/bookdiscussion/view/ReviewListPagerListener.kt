/*
 * Callbacks that a review list pager uses to reach its host: navigation to chapter lists, book
 * details, quoted reviews, review details, writing and lectures, plus scroll reports and control
 * of the editor, keyboard and emoji panel. onBindAdapter takes an observable together with its
 * subscriber, so the host owns the subscription. runAfterAnimation lets the pager defer UI work,
 * as FriendsReviewListPagerView does for its adapter updates.
 */
package com.tencent.calvaza.review.book.bookdiscussion.view

import android.widget.AbsListView

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.model.ReviewWithExtra

import rx.Observable
import rx.Subscriber

interface ReviewListPagerListener {
    fun goToBookChapterListFragment(reviewWithExtra: ReviewWithExtra)

    fun goToBookDetailFragment(book: Book)

    fun goToQuoteReview(reviewWithExtra: ReviewWithExtra)

    fun gotoWriteReview()

    fun goToReviewDetailFragment(reviewWithExtra: ReviewWithExtra, showKeyBoard: Boolean)

    fun onListViewScroll(listView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int, lastItemTop: Int, scrollTimes: Boolean)

    fun <T> onBindAdapter(observable: Observable<T>, subscriber: Subscriber<T>)

    fun runAfterAnimation(runnable: Runnable)

    fun gotoLectureList(review: Review)

    fun toastSoldOut()

    fun setDoNotCloseEditorWhenSizeChange(doNotClose: Boolean)

    fun isDoNotCloseEditorWhenSizeChange(): Boolean

    fun showEmojiPallet()

    fun hideEmojiPallet()

    fun hideKeyBoard()
}
