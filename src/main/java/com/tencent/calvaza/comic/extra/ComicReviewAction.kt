/*
 * Declares the review operations a comic reader can ask of a book's chapter reviews: loading,
 * adding, deleting, refreshing and syncing them. Every method has a default body that does nothing
 * or returns null, so implementers override only what they support.
 */
package com.tencent.calvaza.comic.extra

import com.tencent.calvaza.comic.domain.ReaderPage
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.extra.BaseUIDataAdapter
import com.tencent.calvaza.review.model.ReviewWithExtra

interface ComicReviewAction {
    fun delete(review: ReviewWithExtra) {

    }

    /**
     * The default returns null; callers must handle a null adapter when the implementation does
     * not override this.
     */
    fun getChapterReviews(chapterUid: Int): BaseUIDataAdapter<out ReaderPage.ReviewPage, out ReaderPage.ReviewPage>? = null

    fun newReview(chapterUid: Int, chapterIdx: Int, chapterTitle: String, content: String, secretType: Int, requestId: String): Review? = null

    fun notifyChanged() {

    }

    fun refreshChapterReview(chapterUid: Int) {

    }

    fun refreshChapterTotalCount(chapterUid: Int, isDelete: Boolean) {

    }

    fun setDirty() {

    }

    fun syncChapterReviewList(chapterUid: Int) {

    }
}
