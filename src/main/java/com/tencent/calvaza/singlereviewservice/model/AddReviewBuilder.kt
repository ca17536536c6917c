/*
 * Collects review fields through chained setters that write straight into one wrapped
 * ReviewWithExtra and return the builder; build then fills in derived values and returns that same
 * object. Most string setters turn null into an empty string, while a few ignore empty,
 * non-positive or unknown input and keep the earlier value. build reads what the setters leave
 * behind (the pending bookId, type, any Book or author, and the isPrivate flag setSecretType can
 * raise), so setters should come before build.
 */
package com.tencent.calvaza.singlereviewservice.model

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.review.model.AddReviewBuilderInterface
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.serviceholder.ServiceHolder
import java.util.Date

@Suppress("unused")
class AddReviewBuilder(private val mReview: ReviewWithExtra) : AddReviewBuilderInterface {

    /**
     * Secret-type codes read by setSecretType; any other code is ignored there.
     */
    companion object {
        const val PUBLIC = 0
        const val FOLLOW = 1
        const val SECRET = 2
        const val BLOCK_FRIEND = 3
    }

    /**
     * Starts from a fresh default ReviewWithExtra instead of one supplied by the caller.
     */
    constructor() : this(ReviewWithExtra())

    /**
     * Held on the builder rather than the review, and read only by build to decide whether the
     * review is tied to a book and, if no Book was given, to load one.
     */
    private var bookId: String? = null

    /**
     * Stamps createTime with the current time, replacing any value given through setCreateTime.
     */
    override fun build(): ReviewWithExtra {
        mReview.createTime = Date()

        // With neither a non-empty bookId nor a Book, an unset type 0 becomes 5. Otherwise type 0
        // becomes 1, a missing Book is fetched by id, and the 0x100 bit is added. Example:
        // setBookId("") with no Book takes the first branch, while a Book from setBook alone takes
        // the second without any lookup.
        if (bookId.isNullOrEmpty() && mReview.book == null) {
            if (mReview.type == 0) {
                mReview.type = 5
            }
        } else {
            if (mReview.type == 0) {
                mReview.type = 1
            }

            if (mReview.book == null) {
                bookId?.let {
                    mReview.book = ServiceHolder.bookService().getBookInfoFromDB(it)
                }
            }

            // review is attached to a book
            mReview.attr = mReview.attr or 0x100
        }

        // Falls back to the user with the currently logged-in account vid when no author was set.
        if (mReview.author == null) {
            mReview.author = ServiceHolder.userService()
                    .getUserByUserVid(AccountManager.getInstance().currentLoginAccountVid)
        }

        // Bit 2 is added only while isPrivate is false; setSecretType(SECRET) is the shown way to
        // raise isPrivate and so keep this bit off.
        if (!mReview.isPrivate) {
            mReview.attr = mReview.attr or 2
        }

        // Returns the same mutable object the setters wrote to, so later setter calls still change
        // it.
        return mReview
    }

    /**
     * Reads the review's current attr, which includes the bits build ORs in once build has run.
     */
    override val attr: Int
        get() = mReview.attr

    override fun setAbs(abs: String?): AddReviewBuilderInterface {
        mReview.abs = abs ?: ""
        return this
    }

    override fun setAttr(attr: Int): AddReviewBuilderInterface {
        mReview.attr = attr
        return this
    }

    override fun setAuInterval(auInterval: Int): AddReviewBuilderInterface {
        mReview.auInterval = auInterval
        return this
    }

    override fun setAudioArticleId(audioArticleId: String?): AddReviewBuilderInterface {
        mReview.audioArticleId = audioArticleId ?: ""
        return this
    }

    override fun setAudioId(audioId: String?): AddReviewBuilderInterface {
        mReview.audioId = audioId ?: ""
        return this
    }

    override fun setAuthor(author: User): AddReviewBuilderInterface {
        mReview.author = author
        return this
    }

    override fun setBook(book: Book?): AddReviewBuilderInterface {
        mReview.book = book
        return this
    }

    override fun setBookId(bookId: String?): AddReviewBuilderInterface {
        // Null is stored as an empty string, which build treats the same as no book id.
        this.bookId = bookId ?: ""
        return this
    }

    override fun setChapterIdx(chapterIdx: Int): AddReviewBuilderInterface {
        // Int.MIN_VALUE means no chapter and becomes an empty string; any other value is stored as
        // its decimal text, for example 12 becomes "12".
        if (chapterIdx == Int.MIN_VALUE) {
            mReview.chapterIdx = ""
        } else {
            mReview.chapterIdx = chapterIdx.toString()
        }
        return this
    }

    override fun setChapterTitle(chapterTitle: String?): AddReviewBuilderInterface {
        mReview.chapterTitle = chapterTitle ?: ""
        return this
    }

    override fun setChapterUid(chapterUid: Int): AddReviewBuilderInterface {
        // Uses the same Int.MIN_VALUE rule as setChapterIdx.
        if (chapterUid == Int.MIN_VALUE) {
            mReview.chapterUid = ""
        } else {
            mReview.chapterUid = chapterUid.toString()
        }
        return this
    }

    override fun setColumnId(columnId: String?): AddReviewBuilderInterface {
        mReview.columnId = columnId ?: ""
        return this
    }

    override fun setComments(comments: List<Comment>): AddReviewBuilderInterface {
        // toMutableList copies, so later changes to the caller's list do not reach the review.
        mReview.comments = comments.toMutableList()
        return this
    }

    override fun setContent(content: String?): AddReviewBuilderInterface {
        mReview.content = content ?: ""
        return this
    }

    override fun setCreateTime(createTime: Date): AddReviewBuilderInterface {
        mReview.createTime = createTime
        return this
    }

    override fun setHtmlContent(htmlContent: String?): AddReviewBuilderInterface {
        mReview.htmlContent = htmlContent ?: ""
        return this
    }

    override fun setId(id: Int): AddReviewBuilderInterface {
        mReview.id = id
        return this
    }

    override fun setIsDraft(isDraft: Boolean): AddReviewBuilderInterface {
        mReview.isDraft = isDraft
        return this
    }

    override fun setIsLike(isLike: Boolean): AddReviewBuilderInterface {
        mReview.isLike = isLike
        return this
    }

    override fun setLikes(likes: List<User>): AddReviewBuilderInterface {
        mReview.likes = likes.toMutableList()
        return this
    }

    override fun setLikesCount(likesCount: Int): AddReviewBuilderInterface {
        mReview.likesCount = likesCount
        return this
    }

    override fun setOriginalReviewId(originalReviewId: String?): AddReviewBuilderInterface {
        // Null or empty input is ignored and the earlier value is kept.
        if (!originalReviewId.isNullOrEmpty()) {
            mReview.originalReviewId = originalReviewId
        }
        return this
    }

    override fun setPencilNote(pencilNote: String?): AddReviewBuilderInterface {
        mReview.pencilNote = pencilNote
        return this
    }

    override fun setRange(range: String?): AddReviewBuilderInterface {
        mReview.range = range ?: ""
        return this
    }

    override fun setRank(rank: Int): AddReviewBuilderInterface {
        mReview.rank = rank
        return this
    }

    override fun setReadingTime(readingTime: Int): AddReviewBuilderInterface {
        mReview.readingTime = readingTime
        return this
    }

    override fun setRefMpInfo(refMpInfo: RefMpInfo?): AddReviewBuilderInterface {
        // Safe call: nothing is stored when the review has no extra object.
        mReview.extra?.reviewRefMpInfo = refMpInfo
        return this
    }

    override fun setRefMpReviewId(refReviewId: String?): AddReviewBuilderInterface {
        mReview.extra?.refMpReviewId = refReviewId
        return this
    }

    override fun setRefReviewId(refReviewId: String?): AddReviewBuilderInterface {
        // Same rule as setOriginalReviewId: null or empty keeps the earlier value.
        if (!refReviewId.isNullOrEmpty()) {
            mReview.refReviewId = refReviewId
        }
        return this
    }

    override fun setRelatedReviewId(relatedReviewId: String?): AddReviewBuilderInterface {
        mReview.relatedReviewId = relatedReviewId ?: ""
        return this
    }

    override fun setRepostBy(repostBy: List<User>): AddReviewBuilderInterface {
        mReview.repostBy = repostBy.toMutableList()
        return this
    }

    override fun setReviewId(reviewId: String): AddReviewBuilderInterface {
        mReview.reviewId = reviewId
        return this
    }

    override fun setSecretType(secretType: Int): AddReviewBuilderInterface {
        // Each case only raises a flag to true and never clears the others, so PUBLIC and unknown
        // codes leave the review unchanged, and repeated calls with different codes accumulate
        // flags.
        when (secretType) {
            PUBLIC -> {
            }
            FOLLOW -> mReview.friendship = true
            SECRET -> mReview.isPrivate = true
            BLOCK_FRIEND -> mReview.notVisibleToFriends = true
        }
        return this
    }

    override fun setStar(star: Int): AddReviewBuilderInterface {
        // Zero or negative stars are ignored, keeping the earlier value.
        if (star > 0) {
            mReview.star = star
        }
        return this
    }

    override fun setTitle(title: String?): AddReviewBuilderInterface {
        mReview.title = title ?: ""
        return this
    }

    override fun setTranslate(translate: String?): AddReviewBuilderInterface {
        mReview.translateMode = translate
        return this
    }

    override fun setType(type: Int): AddReviewBuilderInterface {
        mReview.type = type
        return this
    }

    /**
     * Returns the concrete AddReviewBuilder type rather than the interface; like the other extra
     * setters it does nothing when extra is null.
     */
    override fun setContextAbstract(contextAbstract: String?): AddReviewBuilder {
        mReview.extra?.contextAbstract = contextAbstract ?: ""
        return this
    }
}
