/*
 * Opens the screen a notification's review leads to, chosen from the item's reviewType and book.
 * Type 24 opens the book's listening list. Type 3 with an MP article book opens the reading list.
 * Type 15 with a book and a non-empty comment id opens the book lecture. Every other case opens
 * the review rich detail built from reviewId and reviewType. Each call starts at most one fragment
 * on the owning notification fragment.
 */
package com.tencent.calvaza.notification.fragment

import com.google.common.base.Strings
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.reading.fragment.BaseReadingListFragment
import com.tencent.calvaza.book.reading.fragment.ReadingListScrollToUser
import com.tencent.calvaza.book.reading.fragment.SimpleListeningListFragment
import com.tencent.calvaza.book.reading.fragment.SimpleReadingListFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFragment
import com.tencent.calvaza.lecture.fragment.BookLectureFrom
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.model.domain.NotificationUIList.NotificationItem
import com.tencent.calvaza.review.detail.ReviewFragmentEntrance
import com.tencent.calvaza.review.detail.fragment.BaseReviewRichDetailFragment
import com.tencent.calvaza.review.detail.fragment.ReviewDetailConstructorData
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class NotificationItemReviewFunc constructor(
        private val fragment: NotificationFragment,
        private val commentId: String,
        private val reviewId: String)
    : (NotificationItem?) -> Unit
{

    override fun invoke(notificationItem: NotificationItem?) {
        var reviewType = 0
        // A null item counts as reviewType 0, which falls through every check to the review detail
        // branch.
        reviewType = notificationItem?.reviewType ?: 0
        if (reviewType == 24) {
            val bookId = notificationItem!!.book!!.bookId
            // A null or empty book id means no fragment is started for this tap.
            if (null != bookId && bookId.length > 0) {
                // This local name shadows the fragment property, so the call below uses
                // this.fragment.
                val fragment = SimpleListeningListFragment.create(
                        bookId,
                        BaseReadingListFragment.PageType.friendsPage,
                        ReadingListScrollToUser.scrollToNone)
                this.fragment.startFragment(fragment)
            }
        } else if ((reviewType == 3) &&
                BookHelper.isMPArticleBook(notificationItem!!.book)) {
            val bookId = notificationItem.book!!.bookId
            if (null != bookId && bookId.length > 0) {
                val fragment = SimpleReadingListFragment.create(
                        bookId,
                        BaseReadingListFragment.PageType.friendsPage,
                        SimpleReadingListFragment.From.OTHER,
                        ReadingListScrollToUser.scrollToNone)
                this.fragment.startFragment(fragment)
            }
        } else if (reviewType == 15 &&
                notificationItem!!.book != null &&
                commentId.length > 0)
        {
            // This branch runs only when the item is non-null with a book and commentId is
            // non-empty, so the lecture gets both the comment id and the review id to play.
            val launchData = LectureConstructorData(
                    notificationItem!!.book!!.bookId,
                    BookLectureFrom.Notification)
            launchData.commentId = commentId
            launchData.shouldPlayReviewId = reviewId
            val bookLectureFragment = BookLectureFragment(launchData)
            fragment.startFragment(bookLectureFragment)
        } else {
            // This is the fallback for all other types, including type 15 without a book or
            // comment id, and type 3 when the book is not an MP article book.
            val constructorData = ReviewDetailConstructorData(
                    reviewId,
                    reviewType)
            // Only a non-empty commentId sets scrollToComment; null or empty leaves it unset.
            if (!Strings.isNullOrEmpty(commentId)) {
                constructorData.scrollToComment = commentId
            }
            val fragment = ReviewFragmentEntrance.getReviewRichDetailFragment(constructorData)
            // Type 9 items also report an OSS log event before the detail opens.
            if (notificationItem != null && 9 == notificationItem.reviewType) {
                OsslogCollect.logReport(OsslogDefine.DetailArticle.FROM_NOTIFICATION)
            }
            // A deleted review sets alreadyDeleted on the detail fragment, but only if the
            // entrance returned a BaseReviewRichDetailFragment; other fragment types open
            // unmarked.
            if (null != notificationItem && notificationItem!!.isReviewDelete &&
                    fragment is BaseReviewRichDetailFragment
            ) {
                val baseReviewDetailFragment = fragment as BaseReviewRichDetailFragment
                baseReviewDetailFragment.alreadyDeleted = true
            }
            this.fragment.startFragment(fragment)
        }
    }
}
