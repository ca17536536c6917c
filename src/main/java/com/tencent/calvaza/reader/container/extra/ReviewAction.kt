/*
 * Sets out the review operations a reader container can offer. These cover creating and editing
 * reviews, caching and syncing underline reviews, and chapter-level review lists and counts. Every
 * member has a default body that does nothing or returns null or 0. An implementer can therefore
 * override only the calls it supports.
 */
package com.tencent.calvaza.reader.container.extra

import androidx.lifecycle.LiveData
import com.tencent.calvaza.model.customize.PencilNote
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.reader.container.viewmodel.PageUnitUnderLine
import com.tencent.calvaza.reader.container.viewmodel.UIUnderLine
import com.tencent.calvaza.reader.parser.css.CSS
import com.tencent.calvaza.review.domain.RangedReview
import com.tencent.calvaza.review.model.ReviewWithExtra
import rx.Observable

interface ReviewAction {
    /**
     * The default returns null, so callers must handle having no created Review.
     */
    fun newReview(chapterUid: Int,
                  chapterIdx: Int,
                  chapterTitle: String,
                  range: String,
                  content: String,
                  contextAbstract: String,
                  abs: String,
                  secretType: Int,
                  atUserVids: List<String>?,
                  topicRanges: List<String>?,
                  star: Int,
                  htmlContent: String,
                  requestId: String,
                  translate: CSS.WrTranslate?,
                  shareToGroup: Boolean,
                  pencilNode: PencilNote?): Review? = null
    fun preloadUnderLineReview(chapterUid: Int, pageUnderLine: PageUnitUnderLine) {}
    /**
     * Emits UnderLineReview results through an rx Observable. The default returns null instead of
     * an Observable.
     */
    fun syncUnderLineReview(syncNew: Boolean, chapterUid: Int, range: String): Observable<UnderLineReview>? = null
    /**
     * Looked up by the same chapterUid and range string that syncUnderLineReview uses.
     */
    fun getUnderLineReview(chapterUid: Int, range: String): UnderLineReview? = null
    fun invalidateUnderLineReview() {}
    fun getPageChapterReview(chapterUid: Int, pageNum: Int): LiveData<List<UIUnderLine>>? = null
    fun getChapterReviews(chapterUid: Int): LiveData<List<RangedReview>>? = null
    fun getChapterReview(chapterUid: Int): ChapterFakeReview? = null
    /**
     * Returns a comment count, which is 0 when the method is not overridden.
     */
    fun getChapterComment(chapterUid: Int): Int = 0
  fun refreshChapterCommentCount(chapterUid: Int){}
    fun syncChapterReview(chapterUid: Int){}
    fun refreshReview(chapterUid: Int){}
    fun notifyPageChanged(){}
    fun setDirty(){}
    fun syncFriendReviewList(){}

    /**
     * Follows a callback style: editAction receives the ReviewWithExtra to change, and succAction
     * or failAction reports the outcome. The default calls none of the three, so a caller waiting
     * for a callback gets no reply.
     */
    fun editReview(reviewId: String, canOffline: Boolean, editAction: (ReviewWithExtra) -> Unit, succAction: () -> Unit, failAction: (Throwable) -> Unit){}

    fun syncChapterReviewList(chapterUid: Int) {

    }
}
