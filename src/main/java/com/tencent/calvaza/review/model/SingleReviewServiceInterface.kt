/*
 * Declares the review service contract: synchronous database-style lookups that return a nullable
 * ReviewWithExtra or plain lists, RxJava Observable loaders and network calls, string-keyed draft
 * storage, and creation methods that each take an AddReviewBuilderInterface and return a Review.
 * Several operations come as overloads that take either a String review id or an Int id. The
 * Cursor helpers are member extensions, so they can only be called inside an implementing class or
 * a scope that has this interface as a receiver.
 */
package com.tencent.calvaza.review.model

import android.database.Cursor

import com.tencent.calvaza.review.model.domain.ReviewItem
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.customize.ReviewLectureExtra
import com.tencent.calvaza.model.customizeDomain.SenseExtra
import com.tencent.calvaza.model.domain.ChapterFakeReview
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.ReviewExtra
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.review.domain.Draft

import java.util.HashMap

import rx.Observable
import rx.functions.Func2

/**
 * 书评服务接口
 */
interface SingleReviewServiceInterface{

    /**
     * The result is nullable, so callers must handle a missing review; loadRepost defaults to
     * true.
     */
    fun getSimpleReview(reviewId: String, userCount: Int, commentCount: Int, isDetail: Boolean, loadRepost: Boolean = true): ReviewWithExtra?

    fun updateReviewExtra(reviewId: String?, lectureExtra: ReviewLectureExtra?, reviewRefMpInfo: RefMpInfo?, senseExtra: SenseExtra?, contextAbstract: String? = null)

    /**
     * Nullable String id here; the overload below takes an Int id instead.
     */
    fun getReviewWithoutRelated(reviewId: String?): ReviewWithExtra?

    fun getReviewWithoutRelated(id: Int): ReviewWithExtra?

    fun loadReviewWithExtraDataWithoutRelated(reviewId: String): Observable<ReviewWithExtra>

    /**
     * Emits a Boolean rather than the reviews themselves.
     */
    fun loadRelatedReviews(reviewId: String): Observable<Boolean>

    fun clearLocalReview(bookId: Int, content: String, authorId: Int)

    fun removeDraft(key: String)

    /**
     * Returns a MutableMap, so callers can change the draft collection through it.
     */
    fun getDraftMap(): MutableMap<String, Draft>

    /**
     * Nullable result; callers must handle a key with no draft.
     */
    fun getDraft(key: String): Draft?

    fun addDraft(key: String, content: String, isCommentWithRepost: Boolean)

    fun commentReview(review: Review, comment: Comment)

    fun deleteComment(comment: Comment, review: Review)

    /**
     * The only comment operation that accepts a null comment.
     */
    fun likeComment(comment: Comment?)

    fun deleteLocalReview(review: Review)

    fun getReviewAuthor(reviewId: String): User?

    fun deleteReviewRelatedFactor(sql: String)

    fun likeReview(review: Review, isUnlike: Boolean)

    fun markMPReviewAsSoldOut(reviewId: String)

    fun repostReview(review: Review)

    /**
     * Overload that adds an explicit isRepost flag to the single-argument form above.
     */
    fun repostReview(review: Review, isRepost: Boolean)

    fun likeReviewOnline(reviewId: String, isUnlike: Boolean): Observable<BooleanResult>

    /**
     * isDetail defaults to false; unlike getReview, the result is never null.
     */
    fun saveReview(reviewItem: ReviewItem, isDetail: Boolean = false): Review

    fun saveReviewAsync(review: Review)

    fun addQuoteReview(addReviewBuilder: AddReviewBuilderInterface, requestId: String): Review

    fun resendOfflineReview()

    fun loadReviewByReviewId(reviewId: String): Observable<ReviewWithExtra>

    fun getReviewExtraByReviewId(reviewId: String): ReviewExtra?

    fun addReview(reviewBuilder: AddReviewBuilderInterface, requestId: String): Review

    /**
     * The optional Func2 receives an Int and a ReviewWithExtra and returns an Observable<Review>;
     * passing null is allowed.
     */
    fun addReview(builder: AddReviewBuilderInterface, func: Func2<Int, ReviewWithExtra, Observable<Review>>?, requestId: String): Review

    fun addDigest(addReviewBuilder: AddReviewBuilderInterface, requestId: String): Review

    fun addMpReview(reviewBuilder: AddReviewBuilderInterface, requestId: String): Review

    fun addRecommend(addReviewBuilder: AddReviewBuilderInterface, requestId: String): Review

    fun sendOuterBookReview(builder: AddReviewBuilderInterface): Observable<Review>

    /**
     * loadNetWorkIfNeeded defaults to false here but to true in loadMoreReviewComments below.
     */
    fun loadMoreReviewLikes(review: ReviewWithExtra, fromOldToNew: Boolean, loadNetWorkIfNeeded: Boolean = false): Observable<ReviewWithExtra>

    fun loadMoreReviewComments(review: ReviewWithExtra, loadNetWorkIfNeeded: Boolean = true): Observable<ReviewWithExtra>


    fun deleteReviewObservable(review: ReviewWithExtra?): Observable<Boolean>

    /**
     * Member extensions on Cursor that take plain lambdas, or lambdas given the index or the
     * cursor.
     */
    fun Cursor.moveToFirst(block: () -> Unit)

    fun Cursor.loop(block: () -> Unit)

    fun Cursor.loopIndex(block: (Int) -> Unit)

    fun Cursor.moveAndLoop(block: (Cursor) -> Unit)

    fun getUnderLineReviews(reviewIds: List<String>): List<Review>

    fun getHtmlContentByRefReviewId(reviewId: String): String?

    fun getReviewType(reviewId: String): Int

    fun getReviewsWithoutRelated(reviewIds: List<String>): List<ReviewWithExtra>

    fun getRefContentsByRefReviewId(reviewId: String): List<RefContent>

    /**
     * The defaults idx 0 and count Int.MAX_VALUE ask for every comment from the start.
     */
    fun getCommentsByReviewId(reviewId: Int, idx: Int = 0, count: Int = Int.MAX_VALUE, isDetail: Boolean = false): List<Comment>

    fun getHotCommentsByReviewId(reviewId: String): List<Comment>

    fun isOfflineComment(commentId: String): Boolean

    fun getRepostByReviewId(reviewId: Int): List<User>

    /**
     * The argument order is count, then fromIndex, the reverse of getCommentsByReviewId, so named
     * arguments avoid swapped values.
     */
    fun getLikesByReviewId(reviewId: Int, count: Int = Int.MAX_VALUE, fromIndex: Int = 0): List<User>

    fun getLikesForListByFactorId(factorId: Int): List<User>

    /**
     * Returns a single String, not a list of ids.
     */
    fun getRelatedReviewIds(reviewId: String): String

    fun getRelatedBookIds(reviewId: String): String

    fun hasReview(reviewId: String): Boolean

    /**
     * Accepts a null reviewId and returns a nullable result.
     */
    fun getReview(reviewId: String?, isDetail: Boolean = false): ReviewWithExtra?

    fun getLocalIdMap(): HashMap<String, String>

    fun deleteHotComment(reviewId: String)

    fun getUserLastRateByBookId(bookId: String): Int

    fun syncReviewByReviewId(reviewId: String): Observable<Boolean>

    /**
     * Overload that adds the praise ordering flag.
     */
    fun syncReviewByReviewId(reviewId: String, praiseFromOldToNew: Boolean): Observable<Boolean>

    fun getStoryReview(reviewId: String): ReviewWithExtra?

    fun setReviewListAttr(reviewIds: List<String>, attr: Int)

    fun likeChapterReview(chapterFakeReview: ChapterFakeReview, isUnlike: Boolean)

    /**
     * Takes Int ids, unlike setReviewListAttr, which takes String ids.
     */
    fun deleteReviews(reviewIds: List<Int>, reviewListType: Int)
}
