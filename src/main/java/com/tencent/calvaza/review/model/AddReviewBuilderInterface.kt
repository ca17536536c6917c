/*
 * Declares a fluent builder for a ReviewWithExtra. Every setter returns the builder itself, so a
 * caller chains only the setters it needs and ends the chain with build(). Nullable String, Book
 * and RefMpInfo parameters let an absent value be passed straight through, while counts, indexes
 * and flags take plain Int or Boolean values. attr is the only value the builder exposes for
 * reading.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import java.util.Date

interface AddReviewBuilderInterface {
    /**
     * attr is read-only here, so the only way to change it through this interface is setAttr.
     */
    val attr: Int

    /**
     * Takes an Int id, which is separate from the String review id passed to setReviewId.
     */
    fun setId(id: Int): AddReviewBuilderInterface

    fun setReviewId(reviewId: String): AddReviewBuilderInterface

    fun setAuthor(author: User): AddReviewBuilderInterface

    fun setType(type: Int): AddReviewBuilderInterface

    fun setStar(star: Int): AddReviewBuilderInterface

    fun setContent(content: String?): AddReviewBuilderInterface

    fun setHtmlContent(htmlContent: String?): AddReviewBuilderInterface

    fun setTitle(title: String?): AddReviewBuilderInterface

    fun setCreateTime(createTime: Date): AddReviewBuilderInterface

    fun setBook(book: Book?): AddReviewBuilderInterface

    fun setChapterUid(chapterUid: Int): AddReviewBuilderInterface

    fun setChapterIdx(chapterIdx: Int): AddReviewBuilderInterface

    fun setChapterTitle(chapterTitle: String?): AddReviewBuilderInterface

    fun setRange(range: String?): AddReviewBuilderInterface

    fun setLikesCount(likesCount: Int): AddReviewBuilderInterface

    fun setIsLike(isLike: Boolean): AddReviewBuilderInterface

    fun setSecretType(secretType: Int): AddReviewBuilderInterface

    fun setIsDraft(isDraft: Boolean): AddReviewBuilderInterface

    fun setAbs(abs: String?): AddReviewBuilderInterface

    fun setContextAbstract(contextAbstract: String?): AddReviewBuilderInterface

    fun setRefReviewId(refReviewId: String?): AddReviewBuilderInterface

    fun setRefMpReviewId(refReviewId: String?): AddReviewBuilderInterface

    fun setRefMpInfo(refMpInfo: RefMpInfo?): AddReviewBuilderInterface

    fun setOriginalReviewId(originalReviewId: String?): AddReviewBuilderInterface

    fun setRelatedReviewId(relatedReviewId: String?): AddReviewBuilderInterface

    fun setRank(rank: Int): AddReviewBuilderInterface

    fun setAttr(attr: Int): AddReviewBuilderInterface

    fun setReadingTime(readingTime: Int): AddReviewBuilderInterface

    fun setAudioId(audioId: String?): AddReviewBuilderInterface

    fun setColumnId(columnId: String?): AddReviewBuilderInterface

    fun setAudioArticleId(audioArticleId: String?): AddReviewBuilderInterface

    fun setPencilNote(pencilNote: String?): AddReviewBuilderInterface

    fun setTranslate(translate: String?): AddReviewBuilderInterface

    fun setAuInterval(auInterval: Int): AddReviewBuilderInterface

    /**
     * The list setters that follow build() take non-null lists, unlike the nullable String setters
     * above.
     */
    fun build(): ReviewWithExtra

    fun setBookId(bookId: String?): AddReviewBuilderInterface

    fun setLikes(likes: List<User>): AddReviewBuilderInterface

    fun setComments(comments: List<Comment>): AddReviewBuilderInterface

    fun setRepostBy(repostBy: List<User>): AddReviewBuilderInterface

}
