/*
 * Collects the fields of a ReviewWithExtra through chainable setters, each writing straight into
 * the wrapped instance. build() then fills in defaults and returns that same instance. Setters
 * turn nulls into empty strings or skip empty input. build() stamps the time, picks a type and a
 * book from bookId or book, adds attribute bits and falls back to the logged-in user as author.
 * Calling build() twice changes and returns the same object.
 */
package com.tencent.calvaza.review.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.user.model.UserService
import java.util.Date

/**
 * The passed review is written to directly rather than copied, so a caller holding it sees every
 * setter's change.
 */
class AddReviewBuilder @JvmOverloads constructor(private val mReview: ReviewWithExtra = ReviewWithExtra()) {
    /**
     * Kept outside the review; only build() reads it, to decide whether the review belongs to a
     * book and to load that book.
     */
    private var bookId: String? = null
    val attr: Int
        get() = mReview.attr
    fun setAbs(abs: String?) = apply {
        mReview.abs = abs ?: ""
    }
    fun setAtUserVids(atUserVids: List<String>?) = apply {
        // A null or empty list leaves any earlier value in place instead of clearing it.
        if (!atUserVids.isNullOrEmpty()) {
            mReview.atUserVids = atUserVids.toMutableList()
        }
    }
    fun setAttr(attr: Int) = apply {
        mReview.attr = attr
    }
    fun setAuInterval(auInterval: Int) = apply {
        mReview.auInterval = auInterval
    }
    fun setAudioArticleId(audioArticleId: String?) = apply {
        mReview.audioArticleId = audioArticleId ?: ""
    }
    fun setAudioId(audioId: String?) = apply {
        mReview.audioId = audioId ?: ""
    }
    fun setAuthor(author: User) = apply {
        mReview.author = author
    }
    fun setBook(book: Book?) = apply {
        mReview.book = book
    }
    fun setBookId(bookId: String?) = apply {
        // Null becomes an empty string, which build() treats the same as having no book id.
        this.bookId = bookId ?: ""
    }
    fun setChapterIdx(idx: Int) = apply {
        // Int.MIN_VALUE means no chapter and becomes an empty string; for example 3 becomes "3".
        mReview.chapterIdx = if (idx == Int.MIN_VALUE) "" else idx.toString()
    }
    fun setChapterTitle(chapterTitle: String?) = apply {
        mReview.chapterTitle = chapterTitle ?: ""
    }
    fun setChapterUid(uid: Int) = apply {
        // Uses the same Int.MIN_VALUE convention as setChapterIdx.
        mReview.chapterUid = if (uid == Int.MIN_VALUE) "" else uid.toString()
    }
    fun setColumnId(columnId: String?) = apply {
        mReview.columnId = columnId ?: ""
    }
    fun setComments(comments: List<Comment>) = apply {
        mReview.comments = comments.toMutableList()
    }
    fun setContent(content: String?) = apply {
        mReview.content = content ?: ""
    }
    fun setCreateTime(createTime: Date) = apply {
        mReview.createTime = createTime
    }
    fun setHtmlContent(htmlContent: String?) = apply {
        mReview.htmlContent = htmlContent ?: ""
    }
    fun setId(id: Int) = apply {
        mReview.id = id
    }
    fun setIsDraft(isDraft: Boolean) = apply {
        mReview.isDraft = isDraft
    }
    fun setIsLike(isLike: Boolean) = apply {
        mReview.isLike = isLike
    }
    fun setLikes(likes: List<User>) = apply {
        mReview.likes = likes.toMutableList()
    }
    fun setLikesCount(likesCount: Int) = apply {
        mReview.likesCount = likesCount
    }
    fun setOriginalReviewId(originalReviewId: String?) = apply {
        if (!originalReviewId.isNullOrEmpty()) {
            mReview.originalReviewId = originalReviewId
        }
    }
    fun setRange(range: String?) = apply {
        mReview.range = range ?: ""
    }
    fun setRank(rank: Int) = apply {
        mReview.rank = rank
    }
    fun setReadingTime(readingTime: Int) = apply {
        mReview.readingTime = readingTime
    }

    fun setRefMpInfo(info: RefMpInfo?) = apply {
        // Does nothing when the review has no extra object.
        mReview.extra?.reviewRefMpInfo = info
    }

    fun setRefMpReviewId(reviewId: String?) = apply {
        mReview.extra?.refMpReviewId = reviewId
    }

    fun setRefReviewId(refReviewId: String?) = apply {
        if (!refReviewId.isNullOrEmpty()) {
            mReview.refReviewId = refReviewId
        }
    }
    fun setRelatedReviewId(relatedReviewId: String?) = apply {
        mReview.relatedReviewId = relatedReviewId ?: ""
    }
    fun setRepostBy(repostBy: List<User>) = apply {
        mReview.repostBy = repostBy.toMutableList()
    }
    fun setReviewId(reviewId: String) = apply {
        mReview.reviewId = reviewId
    }
    /**
     * Flags are only ever set to true here, so any other value, such as 0, leaves earlier flags as
     * they were; calling with 2 and then 1 leaves both set.
     */
    fun setSecretType(secretType: Int) = apply {
        // 2: private, 1: visible to friends only
        when (secretType) {
            2 -> {
                mReview.isPrivate = true
            }
            1 -> {
                mReview.friendship = true
            }
        }
    }
    fun setStar(star: Int) = apply {
        // Zero or negative stars are ignored, and the prior value is kept.
        if (star > 0) {
            mReview.star = star
        }
    }
    fun setTitle(title: String?) = apply {
        mReview.title = title ?: ""
    }
    fun setTopicRanges(topicRanges: List<String>?) = apply {
        if (!topicRanges.isNullOrEmpty()) {
            mReview.topicRanges = topicRanges
        }
    }
    fun setType(type: Int) = apply {
        mReview.type = type
    }
    fun build(): ReviewWithExtra {
        // Overwrites any time given to setCreateTime, so the review is stamped when it is built.
        mReview.createTime = Date()
        // With neither a non-empty bookId nor a Book, an unset type 0 becomes 5; otherwise it
        // becomes 1.
        if ((bookId.isNullOrEmpty()) && mReview.book == null) {
            // review without a book
            if (mReview.type == 0) {
                mReview.type = 5
            }
        } else {
            if (mReview.type == 0) {
                mReview.type = 1
            }
            // Loads the book from the local database by bookId only when no Book was supplied.
            if (mReview.book == null) {
                mReview.book = bookId?.let { bookId ->
                    WRKotlinService.of(BookService::class.java).getBookInfoFromDB(bookId)
                }
            }
            // Example: attr 0 on a public book review ends as 0x100 | 2 = 0x102, which is 258.
            mReview.attr = attr or 0x100
        }
        // Falls back to the account that is currently logged in.
        if (mReview.author == null) {
            mReview.author = WRKotlinService.of(UserService::class.java).getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid)
        }
        // Public reviews, including friends-only ones, get bit 2 added.
        if (!mReview.isPrivate) {
            mReview.attr = attr or 2
        }
        return mReview
    }
}
