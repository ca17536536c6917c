/*
 * Wraps a review with data held in other stores (reference and original reviews, referenced
 * contents and their users, hot comments, HTML content, extra data, related reviews and books).
 * Most of it loads lazily: a property getter asks the services from ServiceHolder on first read
 * and keeps the result. The prepare methods read those getters only to force loading ahead of
 * time. The companion's list methods instead build one SQL IN clause per kind of data and let the
 * list service fill a whole list of reviews at once.
 */
package com.tencent.calvaza.review.model

import com.google.common.collect.Range
import com.tencent.calvaza.model.customize.ReviewLectureExtra
import com.tencent.calvaza.model.customizeDomain.SenseExtra
import com.tencent.calvaza.model.domain.AudioColumn
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Comment
import com.tencent.calvaza.model.domain.RefContent
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.model.domain.ReviewExtra
import com.tencent.calvaza.model.domain.StoryFeedMeta
import com.tencent.calvaza.model.domain.User
import com.tencent.calvaza.model.storage.SqliteUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.util.WRLog

import kotlin.jvm.JvmStatic

import moai.core.utilities.Patterns
import moai.storage.Cache
import moai.storage.Domain

import rx.Observable

open class ReviewWithExtra : Review() {
    var isExpanded = false

    /**
     * Volatile so that a list loaded on one thread is seen by readers on other threads; the getter
     * loads it through the review service by reviewId.
     */
    @Volatile
    var refContents: MutableList<RefContent>? = null
        get() {
            if (field == null) {
                val srsi = ServiceHolder.singleReviewService()
                field = srsi.getRefContentsByRefReviewId(reviewId).toMutableList()
            }
            return field
        }

    var hotComments: List<Comment>? = null
        get() {
            // A null result leaves the field null, so the service is asked again on the next read;
            // prepareReviewHotCommentList sets empty lists to skip this query.
            if (field == null) {
                val srsi = ServiceHolder.singleReviewService()
                field = srsi.getHotCommentsByReviewId(this.reviewId)
            }
            return field
        }

    @Deprecated("")
    var audioColumn: AudioColumn? = null
        private set

    var htmlContent: String? = null
        get() {
            // When neither the service nor content has a value, the field stays null and the
            // lookup runs again on every read.
            if (field == null) {
                val srsi = ServiceHolder.singleReviewService()
                field = srsi.getHtmlContentByRefReviewId(reviewId)
                if (field == null) {
                    field = content
                }
            }
            return field
        }

    /**
     * -1 means not yet worked out; the getter then stores 1 when there is no reference or it is
     * marked deleted and 0 otherwise, e.g. refReviewId "delete_9" gives 1 and "9" gives 0.
     */
    var refDeletedStatus = -1
        get() {
            if (field == -1) {
                if (refReviewId.isNullOrEmpty()) {
                    field = 1
                } else if (refReviewId.startsWith(DELETE_REVIEW_PREFIX)) {
                    field = 1
                } else {
                    field = 0
                }
            }
            return field
        }

    var refReview: ReviewWithExtra? = null
        get() {
            // A missing or deleted-prefixed id returns null without caching anything. Otherwise
            // the local copy is tried first; when that is null a load is subscribed and its result
            // is written into the field when emitted, so this call returns whatever the field
            // holds once subscribe returns.
            if (field == null) {
                if (refReviewId.isNullOrEmpty()
                        || refReviewId.startsWith(DELETE_REVIEW_PREFIX)) {
                    return null
                }
                val holder = ServiceHolder
                field = holder.singleReviewService().getReviewWithoutRelated(refReviewId)
                if (field == null) {
                    val srsi = holder.singleReviewService()
                    srsi.loadReviewByReviewId(refReviewId).subscribe({ field = it }) { throwable -> WRLog.assertLog(TAG, throwable) }
                }
            }
            return field
        }

    var refUsers: MutableList<User>? = null
        get() {
            // A null field builds a fresh list each time. The users are looked up with a single IN
            // query over the vids of refContents, so this read also loads refContents.
            var users: MutableList<User>? = null
            if (field == null) {
                users = arrayListOf()
                if (this@ReviewWithExtra.refContents?.isNotEmpty() == true) {
                    val vids = arrayListOf<String>()
                    this@ReviewWithExtra.refContents?.forEach {
                        vids.add(it.userVid)
                    }
                    val inClause = SqliteUtil.getInClause(vids)
                    users = ServiceHolder.userService().getUsersByVids(inClause).toMutableList()
                    // Sizes that differ mean some vids had no local user, e.g. three contents but
                    // two local users leaves one vid to fetch. Errors are swallowed, and the
                    // fetched users are not added to this list.
                    if (users?.size != refContents?.size) {
                        // Users not found locally are loaded in the background
                        val missingVids = HashSet<String>()
                        this@ReviewWithExtra.refContents?.forEach {
                            missingVids.add(it.userVid)
                        }
                        users?.forEach { user ->
                            user?.let { missingVids.remove(it.userVid) }
                        }
                        missingVids.forEach {
                            val observable = ServiceHolder.userService().loadUser(it).subscribeOn(WRSchedulers.background())
                            observable.onErrorResumeNext {
                                Observable.empty<User>()
                            }.subscribe()
                        }
                    }
                }
                field = users
            }
            return field
        }

    var storyFeedMeta: StoryFeedMeta? = null
        get() {
            if (field == null) {
                val sfsi = ServiceHolder.storyFeedService()
                field = sfsi.loadStoryFeedMetaByReviewId(reviewId)
            }
            return field
        }

    /**
     * These overrides replace a null list in the parent with an empty one so callers can add to it
     * without null checks.
     */
    override fun getAtUserVids(): MutableList<String> {
        if (super.getAtUserVids() == null) {
            super.setAtUserVids(arrayListOf())
        }
        return super.getAtUserVids()
    }

    override fun getComments(): MutableList<Comment> {
        if (super.getComments() == null) {
            super.setComments(arrayListOf())
        }
        return super.getComments()
    }

    override fun getLikes(): MutableList<User> {
        if (super.getLikes() == null) {
            super.setLikes(arrayListOf())
        }
        return super.getLikes() ?: arrayListOf()
    }

    override fun getRepostBy(): MutableList<User> {
        if (super.getRepostBy() == null) {
            super.setRepostBy(arrayListOf())
        }
        return super.getRepostBy()
    }

    var foldList: MutableList<ReviewWithExtra> = arrayListOf()

    var topic: List<Range<Int>>? = null
        get() {
            // Keeps the ranges of content matched by the pattern, a '#', then 1 to 50 characters
            // other than '#', then a closing '#'; "#ab# x" matches the "#ab#" part.
            if (field == null) {
                field = Patterns.ranges("#[^#]{1,50}#", content)
            }
            return field
        }
        private set

    var lastPlayReviewTitle: String? = null
        private set

    var extra: ReviewExtra? = null
        get() {
            // The getter never returns null: when reviewId is null or the service has nothing, it
            // makes an empty ReviewExtra for this reviewId with an empty ReviewLectureExtra. So
            // the '?.' calls on extra elsewhere always reach it.
            if (field == null) {
                if (reviewId != null) {
                    val srsi = ServiceHolder.singleReviewService()
                    field = srsi.getReviewExtraByReviewId(reviewId)
                }
                if (field == null) {
                    field = ReviewExtra()
                    field?.reviewId = reviewId
                    field?.reviewLectureExtra = ReviewLectureExtra()

                }
            }
            return field
        }

    var originalReview: ReviewWithExtra? = null
        get() {
            if (field == null) {
                if (originalReviewId.isNullOrEmpty()
                        || originalReviewId.startsWith(DELETE_REVIEW_PREFIX)) {
                    return null
                }
                val holder = ServiceHolder
                field = holder.singleReviewService().getReviewWithoutRelated(originalReviewId)
                if (field == null) {
                    val srsi = holder.singleReviewService()
                    srsi.loadReviewByReviewId(originalReviewId).subscribe({ field = it }) { throwable -> WRLog.assertLog(TAG, throwable)
                    }
                }
            }
            return field
        }

    var relatedReviews: MutableList<ReviewWithExtra> = arrayListOf()
        get() {
            // An empty list triggers a rebuild from extra.relatedReview on each read. Items that
            // are not ReviewWithExtra are copied into a new one, and then the HTML content of the
            // whole list is filled in one batch.
            if (field.isEmpty()) {
                extra?.relatedReview?.forEach {
                    if (it is ReviewWithExtra) {
                        field.add(it)
                    } else {
                        field.add(ReviewWithExtra().apply {
                            cloneFrom(it)
                        })
                    }
                }
                prepareReviewHtmlContentList(field)
            }
            return field
        }
        private set

    val relatedBooks: List<Book>
        get() {
            return extra?.relatedBook ?: arrayListOf()
        }

    val reviewLectureExtra: ReviewLectureExtra
        get() {
            return extra?.reviewLectureExtra ?: ReviewLectureExtra()
        }

    val senseExtra: SenseExtra?
        get() {
            return extra?.senseExtra
        }

    /**
     * Reading the other review's lazy properties here can make that review load them first. Lists
     * are copied with toMutableList, so the two reviews do not share list objects.
     */
    override fun <T : Domain> cloneFrom(other: T) {
        super.cloneFrom(other)
        if (other is ReviewWithExtra) {
            likes = other.likes.toMutableList()
            comments = other.comments.toMutableList()
            repostBy  = other.repostBy.toMutableList()

            atUserVids = other.atUserVids.toMutableList()
            hotComments = other.hotComments?.toMutableList()
            topic = other.topic?.toMutableList()

            refReview = other.refReview
            refDeletedStatus = other.refDeletedStatus
            refContents = other.refContents?.toMutableList()
            refUsers = other.refUsers?.toMutableList()
            htmlContent = other.htmlContent
            audioColumn = other.audioColumn
            foldList = other.foldList.toMutableList()
            isExpanded = other.isExpanded
            // The getter on this side first loads or creates this review's own extra, and the
            // other extra's fields are copied into it.
            other.extra?.let {
                extra?.cloneFrom(it)
            }
            originalReview = other.originalReview
            lastPlayReviewTitle = other.lastPlayReviewTitle
            storyFeedMeta = other.storyFeedMeta
            // Clears the list and reads it again, so it is rebuilt from the extra just copied.
            relatedReviews = arrayListOf()
            relatedReviews
        }
    }

    fun isRefDeleted(): Boolean {
        return refDeletedStatus == 1
    }

    /**
     * The prepare methods read a lazy property only for its side effect of loading it now, for
     * example on a background thread before the review is shown.
     */
    fun prepareExtra() {
        extra
    }

    fun prepareRefReview() {
        refReview
    }


    fun prepareOriginalReview() {
        originalReview
    }

    fun prepareRefContents() {
        refContents
    }

    fun prepareRefUsers() {
        // refUsers needs the vids held in refContents, so those are loaded first.
        prepareRefContents()
        refUsers
    }

    fun prepareTopic() {
        topic
    }

    fun prepareIsRefDeleted() {
        refDeletedStatus
    }

    fun prepareColumn() {

    }

    fun prepareLastPlayReviewTitle() {

    }

    fun prepareHotComments() {
        hotComments
    }

    fun prepareHtmlContent() {
        htmlContent
    }

    /**
     * Runs only when extra has no related reviews yet. The stored id string is split on commas,
     * blanks are dropped, non-numbers become -1 and are then removed, e.g. "12, ,abc,7" gives 12
     * and 7. Each id is looked up locally, and ids with no local review are left out.
     */
    fun prepareRelatedReviews() {
        extra?.relatedReview ?: run {
            val srsi = ServiceHolder.singleReviewService()
            val relatedIdsStr = srsi.getRelatedReviewIds(reviewId)
            if (relatedIdsStr != null && relatedIdsStr.isNotEmpty()) {
                extra?.let {
                    val relatedReviewIds = relatedIdsStr.split(",")
                            .filter { it.isNotBlank() }
                            .mapNotNull { it.toIntOrNull() ?: -1 }
                            .filter { it > 0 }
                    it.relatedReview = relatedReviewIds.mapNotNull {
                        ServiceHolder
                                .singleReviewService()
                                .getReviewWithoutRelated(it)
                    }.toMutableList()
                }
            }
        }
    }

    fun prepareRelatedBooks() {
        // Same parsing as prepareRelatedReviews; the books come from the Book cache as one list
        // call for all parsed ids.
        extra?.relatedBook ?: run {
            val srsi = ServiceHolder.singleReviewService()
            val relatedBookIdsStr = srsi.getRelatedBookIds(reviewId)
            if (relatedBookIdsStr != null && relatedBookIdsStr.isNotEmpty()) {
                extra?.let {
                    val bookCache = Cache.of(Book::class.java)
                    val relatedBookIds = relatedBookIdsStr.split(",")
                            .filter { it.isNotBlank() }
                            .mapNotNull { it.toIntOrNull() ?: -1 }
                            .filter { it > 0 }
                    it.relatedBook = bookCache.list(relatedBookIds, arrayListOf<Book>())
                }
            }
        }
    }

    /**
     * Fuller preparation for a single review; prepareExtraData below does only the cheap, local
     * steps of topic parsing and the deleted flag.
     */
    fun singleReviewPrepareExtraData() {
        prepareTopic()
        prepareIsRefDeleted()
        prepareRefReview()
        prepareOriginalReview()
        prepareRefContents()
        prepareRefUsers()
        prepareColumn()
        prepareExtra()
        prepareLastPlayReviewTitle()
        prepareHtmlContent()
    }

    fun prepareExtraData() {
        prepareTopic()
        prepareIsRefDeleted()
        prepareColumn()
    }

    /**
     * A book with a null or empty bookId is removed, so later code only sees a book with an id.
     */
    fun filterIllegalBook() {
        book?.let {
            if (it.bookId.isNullOrEmpty()) {
                book = null
            }
        }
    }

    companion object {
        /**
         * Tag used when logging failed background review loads.
         */
        private val TAG = "ReviewWithExtra"
        const val DELETE_ARTICLE_PREFIX = "delete_art_"
        const val DELETE_REVIEW_PREFIX = "delete_"

        @JvmStatic
        fun prepareListExtra(reviewWithExtras: List<ReviewWithExtra>) {
            prepareRefReviewList(reviewWithExtras)
            prepareOriginalReviewList(reviewWithExtras)
            prepareRefContentList(reviewWithExtras)
            prepareRefUserList(reviewWithExtras)
            prepareReviewExtraList(reviewWithExtras)
            prepareReviewHtmlContentList(reviewWithExtras)
            prepareReviewHotCommentList(reviewWithExtras)
        }

        @JvmStatic
        fun prepareOriginalReviewList(reviewWithExtras: List<ReviewWithExtra>) {
            // The null check goes through the lazy originalReview getter, so reviews it manages to
            // resolve, and those with no or a deleted id, drop out of the batch.
            val refReviews = reviewWithExtras.filter {
                it.originalReview == null && !it.originalReviewId.isNullOrEmpty() && !it.originalReviewId.startsWith(DELETE_REVIEW_PREFIX)
            }.toMutableList()
            val originalReviewIds = refReviews.map {
                it.originalReviewId
            }
            val inClause = SqliteUtil.getInClause(originalReviewIds)
            ServiceHolder.reviewListService().fillingOriginalReviewData(refReviews, inClause)

        }

        @JvmStatic
        fun prepareRefReviewList(reviewWithExtras: List<ReviewWithExtra>) {
            // As in prepareOriginalReviewList, the check calls the refReview getter, so only
            // reviews still unresolved after it are filled here.
            val refReviews = reviewWithExtras.filter {
                it.refReview == null && !it.refReviewId.isNullOrEmpty() && !it.refReviewId.startsWith(DELETE_REVIEW_PREFIX)
            }.toMutableList()
            val refReviewIds = refReviews.map {
                it.refReviewId
            }
            val inClause = SqliteUtil.getInClause(refReviewIds)
            ServiceHolder.reviewListService().fillingRefReviewData(refReviews, inClause)
        }

        @JvmStatic
        fun prepareRefContentList(reviewWithExtras: List<ReviewWithExtra>) {
            val reviewIds = reviewWithExtras.map {
                it.reviewId
            }
            val inClause = SqliteUtil.getInClause(reviewIds)
            ServiceHolder.reviewListService().fillingRefContentData(reviewWithExtras, inClause)
        }

        @JvmStatic
        fun prepareRefUserList(reviewWithExtras: List<ReviewWithExtra>) {
            val reviewIds = reviewWithExtras.map {
                it.reviewId
            }
            val inClause = SqliteUtil.getInClause(reviewIds)
            ServiceHolder.reviewListService().fillingRefUserData(reviewWithExtras, inClause)
        }

        @JvmStatic
        fun prepareReviewExtraList(reviewWithExtras: List<ReviewWithExtra>) {
            val reviewIds = reviewWithExtras.map {
                it.reviewId
            }
            val inClause = SqliteUtil.getInClause(reviewIds)
            ServiceHolder.reviewListService().fillingReviewExtraData(reviewWithExtras, inClause)
        }

        @JvmStatic
        fun prepareReviewHotCommentList(reviewWithExtras: List<ReviewWithExtra>) {
            // Presetting empty lists keeps the hotComments getter from querying the service for
            // each review in a list.
            reviewWithExtras.forEach {
                it.hotComments = arrayListOf()
            }
        }

        @JvmStatic
        fun prepareReviewHtmlContentList(reviewWithExtras: List<ReviewWithExtra>) {
            val reviewIds = reviewWithExtras.map {
                it.reviewId
            }
            val inClause = SqliteUtil.getInClause(reviewIds)
            ServiceHolder.reviewListService().fillingReviewHtmlContentData(reviewWithExtras, inClause)
        }
    }
}
