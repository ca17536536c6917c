/*
 * Callbacks a review list uses to reach its host: editor, keyboard and emoji control, navigation
 * to books, profiles, topics and review details, and item clicks. Every method has an empty
 * default, so implementers override only what they need.
 */
package com.tencent.calvaza.review.callback

import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.ReviewWithExtra

interface ReviewListCallBack {
    fun hideEditor() {}
    fun showEditor() {}
    fun refreshAdapter(loadNewData: Boolean) {}
    fun reviewListLoadBefore() {}
    fun reviewListLoadAfter() {}
    fun goToBookChapterListFragment(review: ReviewWithExtra) {}
    fun gotoOfficialBookDetail(review: ReviewWithExtra) {}
    fun gotoLectureList(review: ReviewWithExtra) {}
    fun gotoComicFragment(review: ReviewWithExtra) {}
    fun goToBookDetailFragment(book: Book) {}
    fun goToFriendProfileFragment(user: User) {}
    fun gotoTopicReviewFragment(topic: String) {}
    fun goToReviewDetail(review: ReviewWithExtra, scrollToComment: String) {}
    fun hideEmojiPallet() {}
    /**
     * Defaults to false, so no bottom padding is added unless this is overridden.
     */
    fun shouldShowBottomPadding(): Boolean { return false }
    fun hideKeyBoard() {}

    fun showEmojiPallet() {}
    fun onListItemClick(position: Int, review: ReviewWithExtra) {}
    /**
     * Returns false unless overridden.
     */
    fun onListItemLongClick(position: Int, review: ReviewWithExtra): Boolean { return false }
    fun onDeleteReview(review: ReviewWithExtra) {}
    fun quoteForwardReview(review: ReviewWithExtra) { }
}
