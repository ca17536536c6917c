/*
 * Keeps an in-memory list of review notes attached to one article review and serves it to the
 * article page: highlights inside a range, the user's own notes, and notes to mark in the page
 * script. mpReviews fills the list lazily from the service and removes duplicates by reviewId.
 * Every access to the list is synchronized on this instance. Reviews created through newReview
 * carry TAG as their request id, so the watcher callbacks update the list only for those reviews.
 * Callers should call release() to unbind the watcher.
 */
package com.tencent.calvaza.mp

import com.google.common.collect.Lists
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.commonwatcher.ReviewAddWatcher
import com.tencent.calvaza.model.customizeDomain.RefMpInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.mplistservice.model.MPListService
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.noteservice.domain.RangeNote
import com.tencent.calvaza.noteservice.domain.ReviewNote
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.review.mp.model.MpJsNote
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.singlereviewservice.model.AddReviewBuilder
import com.tencent.calvaza.singlereviewservice.model.SingleReviewService
import moai.core.watcher.Watchers
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import java.util.concurrent.Callable

class MpReviewActionImpl(private val mReview: ReviewWithExtra) : ReviewAddWatcher {
    /**
     * Copied from the article review in init and attached to every review built in newReview via
     * setRefMpInfo.
     */
    private val mpInfo: RefMpInfo = RefMpInfo()
    /**
     * Passed as-is to the add-review builder and may stay null.
     */
    var mpBook: Book? = null
    /**
     * Shared cache behind mpReviews, always read or changed inside synchronized(this); an empty
     * list means it is not loaded yet.
     */
    private val mpReview: MutableList<ReviewNote>

    init {
        mpReview = ArrayList()
        mpInfo.reviewId = mReview.reviewId
        mpInfo.cover = mReview.mpInfo.cover
        mpInfo.title = mReview.mpInfo.title
        mpInfo.createTime = mReview.mpInfo.createTime
        // Registers this instance as a review watcher with the main-thread scheduler; release()
        // undoes this.
        Watchers.bind(this, AndroidSchedulers.mainThread())
    }

    /**
     * Fetches the saved review on the background scheduler. With add set, the review is cloned
     * into a note, parseRange fills its range, and the note is appended; otherwise the list is
     * cleared and rebuilt.
     */
    private fun addMyNewReview(add: Boolean, reviewID: String) {
        Observable.fromCallable<ReviewWithExtra>(Callable<ReviewWithExtra> { WRKotlinService.of(SingleReviewService::class.java).getReview(reviewID) }).subscribeOn(WRSchedulers.background()).subscribe(Action1 { reviewWithExtra ->
            if (reviewWithExtra == null) {
                return@Action1
            }
            synchronized(this@MpReviewActionImpl) {
                if (add) {
                    val note = ReviewNote()
                    note.cloneFrom(reviewWithExtra)
                    note.parseRange()
                    mpReview.add(note)
                } else {
                    mpReview.clear()
                    // Reading the property triggers a full reload, because the list was just
                    // emptied.
                    mpReviews
                }
            }
        })
    }

    // Loaded once: the article's reviews, followed by the user's own reviews not already among them.
    private val mpReviews: List<ReviewNote>
        get() {
            synchronized(this@MpReviewActionImpl) {
                // Loads only while empty, so a list emptied by removals is loaded again on the
                // next access.
                if (mpReview.size == 0) {
                    val service = WRKotlinService.of(MPListService::class.java)
                    val rose = service.getReviewInArticle(mReview.belongBookId, mReview.reviewId)
                    val myReview = service.getMyReviewInMp(mReview.belongBookId)
                    // Example: article reviews a,b and own reviews b,c give a,b,c, with b kept
                    // once in article order.
                    val copy = HashSet<String>()
                    val list = ArrayList<ReviewNote>(rose.size + mpReview.size)
                    list.addAll(rose)
                    for (note in rose) {
                        copy.add(note.reviewId)
                    }
                    for (note in myReview) {
                        if (!copy.contains(note.reviewId)) {
                            list.add(note)
                        }
                    }
                    mpReview.addAll(list)
                }
                return mpReview
            }
        }

    /**
     * The caller passes an int, so each note's string reviewId is converted with Review.generateId
     * before comparing; the first match wins.
     */
    fun findReview(reviewId: Int): ReviewNote? {
        synchronized(this@MpReviewActionImpl) {
            for (note in mpReview) {
                if (Review.generateId(note.reviewId) == reviewId) {
                    return note
                }
            }
            return null
        }
    }

    /**
     * Keeps notes lying wholly inside [start, end], both ends inclusive, and skips type 7; e.g.
     * start 10, end 50 keeps a note at 12-30 but not one at 5-30. Reads only the cached list and
     * never loads it.
     */
    fun getHighLightReview(start: Int, end: Int): List<ReviewWithExtra>? {
        val rangeNotes = ArrayList<ReviewWithExtra>()
        synchronized(this@MpReviewActionImpl) {
            for (note in mpReview) {
                if (note.rangeStart >= start && note.rangeEnd <= end && note.type != 7) {
                    rangeNotes.add(note)
                }
            }
        }
        return rangeNotes
    }

    fun getMyReviewInCatalog(): Observable<List<RangeNote>> {
        // No scheduler is set, so mpReviews loads on the subscribing thread; notes are then kept
        // when their author vid matches the logged-in account.
        return Observable.fromCallable(Callable<List<ReviewNote>> { this@MpReviewActionImpl.mpReviews }).map(Func1<List<ReviewNote>, List<RangeNote>> { reviews ->
            val list = ArrayList<RangeNote>()
            synchronized(this@MpReviewActionImpl) {
                for (note in reviews) {
                    if (note.author.userVid == AccountManager.getInstance().currentLoginAccountVid) {
                        list.add(note)
                    }
                }
            }
            list
        })
    }

    fun getNeedHighlightReviewForJs(reviewId: String?): Observable<List<MpJsNote>> {
        // Syncs first only when the id is non-blank and the service reports it unsynced. It then
        // reads mpReviews and keeps notes that reference this article review and are not type 7,
        // flagging mySelf for the user's own.
        return Observable.fromCallable { reviewId != null && reviewId.isNotBlank() && !WRKotlinService.of(MPListService::class.java).isMpReviewSynced(reviewId) }.flatMap { aBoolean -> if (aBoolean) syncAllMpReview() else Observable.just(aBoolean) }.map { aBoolean -> this@MpReviewActionImpl.mpReviews }.map { reviewNotes ->
            val list = Lists.newArrayList<MpJsNote>()
            synchronized(this@MpReviewActionImpl) {
                for (note in reviewNotes) {
                    if (note.extra?.refMpReviewId == mReview.reviewId && note.type != 7) {
                        val mpJsNote = MpJsNote()
                        mpJsNote.start = note.rangeStart
                        mpJsNote.end = note.rangeEnd
                        mpJsNote.type = "review"
                        mpJsNote.id = note.reviewId
                        mpJsNote.mySelf = java.lang.Boolean.valueOf(note.author?.userVid == AccountManager.getInstance().currentLoginAccountVid)
                        list.add(mpJsNote)
                    }
                }
            }
            list
        }
    }

    override fun localReviewAdd(review: Review, requestId: String?) {
        // Handles only requests tagged by newReview; a null or different requestId is ignored.
        if (TAG.equals(requestId, ignoreCase = false)) {
            addMyNewReview(true, review.reviewId)
        }
    }

    override fun networkReviewAdd(oldReviewId: String, review: Review, requestId: String?) {
        if (TAG.equals(requestId, ignoreCase = false)) {
            // Rebuilds the whole list instead of appending the review.
            addMyNewReview(false, review.reviewId)
        }
    }

    override fun networkReviewAddFailed(oldReviewId: String, requestId: String?) {
        super.networkReviewAddFailed(oldReviewId, requestId)
    }

    fun newReview(start: Int, end: Int, content: String, abs: String?, secretType: Int) {
        // The range is stored as "start-end", e.g. 12 and 30 give "12-30".
        val range = "$start-$end"
        val builder = AddReviewBuilder()
        builder.setContent(content).setRange(range).setSecretType(secretType).setAbs(abs).setBookId(mReview.belongBookId).setBook(mpBook).setAttr(2).setRefMpInfo(mpInfo).setRefMpReviewId(mReview.reviewId)
        // Loads the list before the add. Otherwise localReviewAdd would append to an empty list,
        // the list would become non-empty, and mpReviews would then skip its lazy load.
        mpReviews
        // Runs on the background scheduler and drops errors, so a failed add goes unreported here.
        Observable.fromCallable<Review?>(Callable<Review?> {
            WRKotlinService.of(SingleReviewService::class.java).addMpReview(builder, TAG)
        }).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty<Review>()).subscribe()
    }

    /**
     * Shares a passage of the article to the timeline: a public review with no text of its own,
     * quoting the passage as its abstract (as the book reader's share-to-review does).
     */
    fun newBookDigitReview(start: Int, end: Int, abs: String) {
        newReview(start, end, "", abs, 0)
    }

    fun release() {
        // Stops watcher callbacks; after this, tagged adds no longer reach the list.
        Watchers.unbind(this)
    }

    /**
     * Removes only the first note with this numeric id, from memory only; nothing is sent to the
     * server.
     */
    fun removeLocalReview(id: Int) {
        synchronized(this@MpReviewActionImpl) {
            val iterator = mpReview.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().id == id) {
                    iterator.remove()
                    break
                }
            }
        }
    }

    fun removeReview(reviewNote: ReviewNote) {
        var deleteReview: ReviewNote? = null
        synchronized(this@MpReviewActionImpl) {
            val iterator = mpReview.iterator()
            while (iterator.hasNext()) {
                val note = iterator.next()
                if (note.reviewId == reviewNote.reviewId) {
                    iterator.remove()
                    deleteReview = note
                    break
                }
            }
        }
        // Deletes on the server only when the note was found in the list, outside the lock, with
        // errors dropped.
        deleteReview?.let {
            WRKotlinService.of(SingleReviewService::class.java).deleteReviewObservable(it).subscribeOn(WRSchedulers.background()).onErrorResumeNext(Observable.empty()).subscribe()
        }
    }

    /**
     * Set on the first syncAllMpReview call and never cleared.
     */
    private var mSyncReview: Observable<Boolean>? = null

    // The first sync observable is cached so later callers share its result.
    fun syncAllMpReview(): Observable<Boolean> {
        val service = WRKotlinService.of(MPListService::class.java)
        val review = service.loadMyReviewInMp(mReview.belongBookId)
        val hotReview = service.loadMpTopReview(mReview.reviewId, mReview.belongBookId)
        val latestReview = service.loadMyFriendMpReview(mReview.reviewId, mReview.belongBookId)
        // mergeDelayError plus toList wait for all three loads, and any failure becomes false
        // instead of an error.
        return Observable.mergeDelayError(review, hotReview, latestReview)
                .toList()
                .map { _ -> true }.onErrorResumeNext(Observable.just(false)).compose { source ->
                    if (mSyncReview == null) {
                        mSyncReview = source.cache()
                    }
                    mSyncReview!!
                }
    }

    companion object {
        /**
         * Passed as requestId in newReview and matched in the watcher callbacks.
         */
        val TAG: String = "MpReviewActionImpl"
    }
}
