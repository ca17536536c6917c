/*
 * Exposes a book's TTS chapters and lecturers' recorded lecture reviews as one navigable audio
 * queue for the shared audio player. It also reacts to that player's state callbacks by saving
 * listening records, starting auto-purchase or membership-claim requests, preloading upcoming
 * audio and publishing UI events. Navigation reads the `audioDatas` list: TTS entries carry
 * chapter lists and LECTURE entries carry per-lecturer review lists, which grow at either end by
 * paged loads. `createPlayer` picks the player, sets `playingReview`/`playingChapter` and records
 * `playingPlayer`; later `onPlayStateChange` calls from other players are ignored. Events go out
 * through a `BehaviorSubject` that presenters read via `subscribeLectureOperation`.
 */
package com.tencent.calvaza.lecture.audio

import android.util.Log
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.AudioGlobalButtonData
import com.tencent.calvaza.audio.AudioFileType
import com.tencent.calvaza.audio.WRAudioManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.itor.AudioItem
import com.tencent.calvaza.audio.itor.AudioIterable
import com.tencent.calvaza.audio.player.AudioPlayState
import com.tencent.calvaza.audio.player.AudioPlayUi
import com.tencent.calvaza.audio.player.AudioPlayer
import com.tencent.calvaza.audio.player.PlayStateListener
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.BookService
import com.tencent.calvaza.book.ChapterService
import com.tencent.calvaza.book.PreloadManager
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.bookshelf.model.UserLectures
import com.tencent.calvaza.comic.action.ConsumeReportAction
import com.tencent.calvaza.lecture.FeatureLectureReportInterval
import com.tencent.calvaza.lecture.LectureAndTTSTimeOffDeploy
import com.tencent.calvaza.lecture.LectureListenReport
import com.tencent.calvaza.lecture.fragment.TransformerExitTenSecond
import com.tencent.calvaza.lecture.model.LectureOperation
import com.tencent.calvaza.lecture.report.LectureProgressReport
import com.tencent.calvaza.model.customizeDomain.TTSProgress
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.OfflineLecture
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.reader.domain.ReaderTips
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.lecture.LectureHelper
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.tts.TTSBookPlayer
import com.tencent.calvaza.tts.TTSPlayer
import com.tencent.calvaza.tts.TTSSetting
import com.tencent.calvaza.tts.TTSSingleParagraphPlayer
import com.tencent.calvaza.tts.model.TTSBag
import com.tencent.calvaza.tts.model.worldToTime
import com.tencent.calvaza.tts.report.TTSProgressReportNotify
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

import moai.feature.Features

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject

/**
 * The player calls the `AudioIterable` overrides here (`next`, `previous`, `hasNext`,
 * `createPlayer`, `onPlayStateChange`). `ConsumeReportAction` supplies the `consumeReport` calls
 * and the `mConsumeReported` set.
 */
class LectureAudioIterator(book: Book) : AudioIterable(), ConsumeReportAction {

    /**
     * Assigned in `init`. Its bookId and title are used for audio items, purchase checks, record
     * saving and the player scheme.
     */
    var book: Book
    // Presenters add and replace entries in place. Renamed accessors: getAudioDatas() and
    // setAudioDatas() below are the function forms other callers use.
    @get:JvmName("audioDataList")
    @set:JvmName("audioDataList")
    var audioDatas: MutableList<ComplexAudioData> = ArrayList()
    /**
     * Spoken before the real item: `createPlayer` uses the single-paragraph player only when an
     * item's `lectureTips` is non-empty. It is cleared and persisted once a tips play finishes, so
     * it plays only once.
     */
    private var bookExtraLectureTips: String = ""
    // Renamed accessors: getPlayingChapter()/setPlayingChapter() and getPlayingReview()/
    // setPlayingReview() below are the function forms other callers use.
    @get:JvmName("playingChapterField")
    @set:JvmName("playingChapterField")
    var playingChapter: Chapter? = null
    /**
     * The navigation paths set one of `playingReview` and `playingChapter` and null the other.
     * `next()` and `previous()` start searching from whichever is set.
     */
    @get:JvmName("playingReviewField")
    @set:JvmName("playingReviewField")
    var playingReview: ReviewWithExtra? = null
    /**
     * The player most recently returned by `createPlayer`. `onPlayStateChange` drops callbacks
     * from any other player, and several methods branch on whether it is a
     * `TTSSingleParagraphPlayer`.
     */
    var playingPlayer: AudioPlayer? = null
    /**
     * Listening-time reports, started on the status 1 and 3 callbacks and stopped on status 2, 4
     * and 5 and in `release`.
     */
    private val mLectureReport: LectureProgressReport = LectureProgressReport(book.bookId)
    private val mLectureListenReport: LectureListenReport = LectureListenReport()
    /**
     * The three TTS players are lazy, so each iterator builds one instance of each on first use
     * and reuses it for every later item.
     */
    private val ttsBookPlayer: TTSBookPlayer by lazy { TtsBookPlayerFactory() }
    private val ttsProgressNotify: TTSProgressReportNotify by lazy { TtsProgressNotifyFactory() }
    private val ttsSingleParagraphPlayer: TTSSingleParagraphPlayer by lazy { TtsSingleParagraphPlayerFactory() }
    /**
     * Set when a trial review ends, which makes `hasNext` false. It is reset at the top of every
     * state callback.
     */
    private var mIsAuditionEnd = false
    /**
     * Wrapped with `Collections.synchronizedSet`, so each single call on the set is synchronized.
     */
    override var mConsumeReported: MutableSet<String> = Collections.synchronizedSet(HashSet<String>())
    /**
     * Set when the timed stop's finishing audio ends, which makes `hasNext` false. Like
     * `mIsAuditionEnd`, it lasts only until the next state callback.
     */
    private var mIsStopAutoPlay = false
    /**
     * The id and wall-clock end time of the last fully played review. The status 1 branch uses
     * them to measure the gap before the next review starts.
     */
    private var mReviewPlayEndTime: Long = 0
    private var mReviewPlayEnd: String = ""

    /**
     * A `BehaviorSubject` keeps the latest operation. `needShowGlobalButtonOnStop` reads that
     * value, and new subscribers receive it first.
     */
    private val mLectureSubject = BehaviorSubject.create<LectureOperation>()

    /**
     * Paging margin: a neighbour lookup within 4 reviews of either end of a lecturer's loaded list
     * starts a paged load in that direction.
     */
    private val triggerLoadMoreCount = 4
    /**
     * Per-lecturer "load in flight" flags keyed by userVid. `loadNextMore`/`loadPreviousMore`
     * start only when the flag is exactly false, so an absent key blocks loading.
     */
    private var mNextLoaded = ConcurrentHashMap<String, Boolean>()
    private var mPreviousLoaded = ConcurrentHashMap<String, Boolean>()
    /**
     * Guards against concurrent membership claims. It is also read in the status 5 branch to skip
     * the buy prompt while a claim runs.
     */
    private var mIsInGetMemberShip = false

    /**
     * Resolved from `WRKotlinService` on every access, not cached.
     */
    private val mLectureReviewService: LectureReviewService
        get() = WRKotlinService.of(LectureReviewService::class.java)

    init {
        this.book = book
    }

    /**
     * Returns the live list, not a copy, so callers see later in-place changes and paged
     * additions.
     */
    fun getAudioDatas(): List<ComplexAudioData> {
        return audioDatas
    }

    fun getBookExtraLectureTips(): String {
        return bookExtraLectureTips
    }

    /**
     * Steps forward from the chapter that `getPlayingChapter` resolves, not from the raw field.
     */
    fun getNextChapter(): Chapter? {
        return findNextChapter(getPlayingChapter())
    }

    /**
     * Scans the TTS entries and returns the chapter after the one with the same chapterUid,
     * matched in the first entry that contains it. For example, with chapters [uid 5, uid 7], uid
     * 5 yields uid 7; uid 7 yields `getOrNull(2)`, which is null. The return inside `forEach`
     * leaves the whole function.
     */
    fun findNextChapter(chapter: Chapter?): Chapter? {
        if (audioDatas.isNotEmpty() && chapter != null) {
            audioDatas.filter {
                it.type == ComplexAudioData.Type.TTS && it.bookChapters != null
            }.forEach {
                it.bookChapters?.chapters?.forEachIndexed { index, chapter1 ->
                    if (chapter.chapterUid == chapter1.chapterUid) {
                        return it.bookChapters?.chapters?.getOrNull(index + 1)
                    }
                }
            }
        }
        return null
    }

    fun getPreChapter(): Chapter? {
        return findPreChapter(getPlayingChapter())
    }

    /**
     * Mirror of `findNextChapter` using index - 1. The first chapter in a list therefore yields
     * `getOrNull(-1)`, which is null.
     */
    fun findPreChapter(chapter: Chapter?): Chapter? {
        if (chapter != null && audioDatas.isNotEmpty()) {
            audioDatas.filter {
                it.type == ComplexAudioData.Type.TTS && it.bookChapters != null
            }.forEach {
                it.bookChapters?.chapters?.forEachIndexed { index, chapter1 ->
                    if (chapter.chapterUid == chapter1.chapterUid) {
                        return it.bookChapters?.chapters?.getOrNull(index - 1)
                    }
                }
            }
        }
        return null
    }

    /**
     * Re-resolves the stored chapter by chapterUid in the last TTS entry. This returns that list's
     * instance, with its current paid flag, or null if the uid is no longer listed.
     */
    fun getPlayingChapter(): Chapter? {
        return playingChapter?.let {
            findChapter(it.chapterUid)
        }
    }

    fun setPlayingChapter(playingChapter: Chapter?) {
        this.playingChapter = playingChapter
    }

    /**
     * Looks only at the last TTS entry that has chapters; chapters of earlier TTS entries are not
     * found here.
     */
    private fun findChapter(chapterUid: Int): Chapter? {
        return audioDatas.findLast {
            it.type == ComplexAudioData.Type.TTS && it.bookChapters != null
        }?.bookChapters?.chapters?.find {
            it.chapterUid == chapterUid
        }
    }

    /**
     * Runs when a lecture starts: tries to auto-buy the upcoming chapter if it is unpaid, not
     * free-readable, and the book uses per-chapter purchase with auto-buy on. It returns at once
     * for a null or already paid chapter.
     */
    private fun checkTTSLectureBuyState(nextChapter: Chapter?) {
        if (nextChapter == null || nextChapter.paid) {
            return
        }
        // Requires the chapter's bookId and a TTS entry for that book in `audioDatas`; both are
        // asserted with `!!`.
        val book:Book = getCurrentTTSBook(nextChapter.bookId!!)!!
        if(MemberShipPresenter.canBookFreeReading(book)){
            return
        }
        if (BookHelper.isBuyUnitChapters(book) && BookHelper.isAutoBuy(book)) {
            val isVip = AccountManager.getInstance().isVip()
            // VIP users with a positive `mcardDiscount` pay the discounted price. For example,
            // price 100 with discount 20 gives 100 * 80 / 100 = 80.
            val price = nextChapter.price.run {
                if (isVip && book.mcardDiscount > 0) {
                    this * (100 - book.mcardDiscount) / 100
                } else {
                    this
                }
            }
            WRKotlinService.of(PayService::class.java)
                .autoBuyChapter(book.bookId, nextChapter.chapterUid.toString(), price, isVip)
                .map { it ->
                    if (it.isSuccess) {
                        // On success, the paid flag is stored and mirrored into every in-memory
                        // chapter with the same uid. `getPlayingChapter` and the navigation then
                        // see it paid without a reload.
                        WRKotlinService.of(ChapterService::class.java).updateChapterPaid(nextChapter)
                        if (audioDatas.isNotEmpty()) {
                            audioDatas.filter {
                                it.type == ComplexAudioData.Type.TTS
                            }.filter { it.bookChapters != null }.forEach {
                                it.bookChapters?.chapters?.forEach {chapter ->
                                    if (chapter.chapterUid == nextChapter.chapterUid) {
                                        chapter.paid = true
                                    }
                                }
                            }
                        }
                    }
                    // Emitted whether the purchase succeeded or not, and only if someone is
                    // subscribed. A failed request is swallowed by `onErrorResumeNext`, so nothing
                    // is emitted for it.
                    lectureSubjectCall(LectureOperation.createAutoBuyTTSOperation(it, nextChapter))
                    it
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
        }
    }

    /**
     * Auto-buys the next lecture review when it is unpaid, not already covered by a VIP
     * membership, and its author's `UserLectures` has autoBuy set.
     */
    private fun checkToAutoBuyLecture(nextReview: ReviewWithExtra?) {
        if (nextReview == null) {
            return
        }
        if (ReviewHelper.isPaid(nextReview)) {
            return
        }
        if (ReviewHelper.isSupportMemberShip(nextReview) && AccountManager.getInstance().isVip()) {
            return
        }
        // `autoBuyType` stays null when the author has no vid or no matching `UserLectures`
        // exists; `?:false` then treats null as "no auto-buy".
        var autoBuyType: Boolean?
        nextReview.author?.userVid?.let {
            autoBuyType = getUserLecturesByUserVid(it)?.autoBuy
        } ?: run { autoBuyType = null }
        if(autoBuyType?:false){
            WRKotlinService.of(PayService::class.java)
                .autoBuyLecture(nextReview, 1, true)
                .map { it ->
                    if (it.isSuccess) {
                        // After a successful purchase, the paid state is stored and every
                        // in-memory copy with that reviewId is flagged paid, across all lecturers'
                        // lists.
                        mLectureReviewService.updateReviewPaid(nextReview)
                        if (audioDatas.isNotEmpty()) {
                            audioDatas.forEach { data ->
                                data.userLectures?.reviews
                                        ?.takeIf { it.isNotEmpty() }
                                        ?.forEach {
                                            if (nextReview.reviewId == it.reviewId) {
                                                it.payInfo.isPaid = true
                                            }
                                        }
                            }
                        }
                    }
                    lectureSubjectCall(LectureOperation.createAutoBuyLectureOperation(it, nextReview))
                    it
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
        }
    }

    /**
     * Claims the free membership, then polls its status. The `mIsInGetMemberShip` flag prevents a
     * second claim while one is running.
     */
    private fun checkToAutoReceiveMemberShip() {
        if (mIsInGetMemberShip) {
            return
        }
        WRLog.log(Log.INFO, TAG, " auto receive membership")
        // Set before the request. It is cleared on a request error, and in `map` once a final
        // status arrives.
        mIsInGetMemberShip = true
        WRKotlinService.of(PayService::class.java)
                .newReceiveInfinite("get", "reader")
                .doOnError {
                    mIsInGetMemberShip = false
                }
                .flatMap {
                    // poll the receive status until it succeeds or fails
                    Observable
                            .interval(500, TimeUnit.MILLISECONDS)
                            .flatMap {
                                WRKotlinService.of(PayService::class.java)
                                        .getReceiveInfiniteStatus()
                            }
                            .filter {
                                it.status.equals("ok") || it.errCode > 0
                            }
                            .take(30)
                            .filter {
                                it.status.equals("ok") || it.errCode > 0
                            }
                }
                .map {
                    mIsInGetMemberShip = false
                    // A success event is emitted only when the result grants a positive number of
                    // days.
                    if (it.day > 0) {
                        lectureSubjectCall(LectureOperation.createMemberShipReceiveSuccessOperation(it))
                    }
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    fun getPlayingReview(): ReviewWithExtra? {
        return playingReview
    }

    fun setPlayingReview(playingReview: ReviewWithExtra?) {
        this.playingReview = playingReview
    }

    fun getPreReview(): ReviewWithExtra? {
        return findPreReview(playingReview)
    }

    /**
     * Returns the review before `extra` in its author's list and may start loading earlier
     * reviews. For example, with `extra` at index 3, index becomes 2, which is <= 4, so
     * `loadPreviousMore` runs and the review at index 2 is returned.
     */
    fun findPreReview(extra: ReviewWithExtra?): ReviewWithExtra? {
        if (extra != null && audioDatas.isNotEmpty()) {
            audioDatas.forEach {
                it.userLectures?.let { userLecture ->
                    if (extra.author == userLecture.user) {
                        // If `extra` is missing from the list, `indexOf` gives -1, so index is -2:
                        // a load is triggered and `getOrNull` returns null.
                        val index = userLecture.reviews.indexOf(extra) - 1
                        if (index <= triggerLoadMoreCount) {
                            loadPreviousMore(userLecture)
                        }
                        return userLecture.reviews.getOrNull(index)
                    }
                }
            }
        }
        return null
    }

    fun getNextReview(): ReviewWithExtra? {
        return findNextReview(playingReview)
    }

    /**
     * Returns the review after `extra` in its author's list. For example, with 10 reviews and
     * `extra` at index 5, index is 6, which is >= 10 - 4, so `loadNextMore` starts; at index 9,
     * index 10 returns null.
     */
    fun findNextReview(extra: ReviewWithExtra?): ReviewWithExtra? {
        if (extra != null && audioDatas.isNotEmpty()) {
            audioDatas.forEach {
                it.userLectures?.let { userLecture ->
                    if (extra.author == userLecture.user) {
                        val index = userLecture.reviews.indexOf(extra) + 1
                        if (index >= userLecture.reviews.size - triggerLoadMoreCount) {
                            loadNextMore(userLecture)
                        }
                        return userLecture.reviews.getOrNull(index)
                    }
                }
            }
        }
        return null
    }

    /**
     * Seeds a false flag for every lecturer vid the first time the map is read while empty. Later
     * lookups for vids not seeded stay null and block loading.
     */
    private fun getMNextLoaded(): ConcurrentHashMap<String, Boolean> {
        if (mNextLoaded.isEmpty()) {
            audioDatas.forEach {
                it.userLectures?.user?.userVid?.let { it1 -> mNextLoaded.put(it1, false) }
            }
        }
        return mNextLoaded
    }

    private fun getMPreviousLoaded(): ConcurrentHashMap<String, Boolean> {
        if (mPreviousLoaded.isEmpty()) {
            audioDatas.forEach {
                it.userLectures?.user?.userVid?.let { it1 -> mPreviousLoaded.put(it1, false) }
            }
        }
        return mPreviousLoaded
    }

    /**
     * Loads the page after the lecturer's last loaded review, at most one request per vid at a
     * time. Results arrive on the main thread.
     */
    fun loadNextMore(userLecture: UserLectures) {
        if (getMNextLoaded()[userLecture.user.userVid] == false) {
            getMNextLoaded()[userLecture.user.userVid] = true
            val mLectureReviewService = this.mLectureReviewService
            val bookId = book.bookId
            // The last review is the paging anchor. An empty list passes null, and `totalCount`
            // goes along with it.
            mLectureReviewService.bookLectureReviewsLoadMore(bookId, userLecture.reviews.lastOrNull(), userLecture.totalCount, true)
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result.isNotEmpty()) {
                            val currentLectures =
                                    audioDatas.find { it.userLectures == userLecture }?.userLectures
                            val currentReviews = currentLectures?.reviews
                            if (!currentReviews.isNullOrEmpty()) {
                                // Checks that the pages join: the first new `lectureIdx` should be
                                // the last current one + 1 (for example 20 then 21). A gap is only
                                // logged, and the lists are still joined.
                                val firstNewIdx = result.first().reviewLectureExtra.lectureIdx
                                val lastCurrentIdx = currentReviews.last().reviewLectureExtra.lectureIdx
                                if (firstNewIdx != lastCurrentIdx + 1) {
                                    WRLog.log(Log.ERROR, TAG, "[acceptNewReviews] error: first newReview.idx(" + firstNewIdx + ") should be last currentReview.idx(" + lastCurrentIdx + ") + 1")
                                }
                                // The join is applied only when the lecturer is still in
                                // `audioDatas` and already has reviews. A new list object replaces
                                // the old one rather than being appended in place.
                                currentLectures?.reviews = currentReviews + result
                            }
                        }
                        // Cleared on success and on error alike, so a later lookup near the end
                        // can retry.
                        getMNextLoaded()[userLecture.user.userVid] = false
                        afterMoreReviewLoad(userLecture.user.userVid, result, false)
                    }, { t ->
                        WRLog.log(Log.ERROR, TAG, "load next more error", t)
                        getMNextLoaded()[userLecture.user.userVid] = false
                        afterMoreReviewLoadError(userLecture.user.userVid, false)
                    })
        }
    }

    /**
     * Mirror of `loadNextMore` that loads the page before the first loaded review and prepends it.
     * The expected join is last new `lectureIdx` = first current - 1.
     */
    fun loadPreviousMore(userLecture: UserLectures) {
        if (getMPreviousLoaded()[userLecture.user.userVid] == false) {
            getMPreviousLoaded()[userLecture.user.userVid] = true
            val mLectureReviewService = this.mLectureReviewService
            val bookId = book.bookId
            mLectureReviewService.bookLectureReviewsLoadMore(bookId, userLecture.reviews.firstOrNull(), userLecture.totalCount, false)
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ result ->
                        if (result.isNotEmpty()) {
                            val currentLectures =
                                    audioDatas.find { it.userLectures == userLecture }?.userLectures
                            val currentReviews = currentLectures?.reviews
                            if (!currentReviews.isNullOrEmpty()) {
                                val lastNewIdx = result.last().reviewLectureExtra.lectureIdx
                                val firstCurrentIdx = currentReviews.first().reviewLectureExtra.lectureIdx
                                if (lastNewIdx != firstCurrentIdx - 1) {
                                    WRLog.log(Log.ERROR, TAG, "[acceptNewReviews] error: last newReview.idx(" + lastNewIdx + ") should be first currentReview.idx(" + firstCurrentIdx + ") - 1")
                                }
                                currentLectures?.reviews = result + currentReviews
                            }
                        }
                        getMPreviousLoaded()[userLecture.user.userVid] = false
                        afterMoreReviewLoad(userLecture.user.userVid, result, true)
                    }, { t ->
                        WRLog.log(Log.ERROR, TAG, "load previous more error", t)
                        getMPreviousLoaded()[userLecture.user.userVid] = false
                        afterMoreReviewLoadError(userLecture.user.userVid, true)
                    })
        }
    }

    /**
     * Both outcomes are forwarded as `LectureOperation`s carrying the vid and direction (`isHead`
     * true for a prepend). They reach subscribers only if any are present.
     */
    private fun afterMoreReviewLoad(userVid: String, result: List<ReviewWithExtra>, isHead: Boolean) {
        val operate =
                LectureOperation.createLectureChangeOperation(userVid, result, isHead)
        lectureSubjectCall(operate)
    }

    private fun afterMoreReviewLoadError(userVid: String, isHead: Boolean) {
        val operate =
                LectureOperation.createLectureLoadMoreErrorOperation(userVid, isHead)
        lectureSubjectCall(operate)
    }

    /**
     * Searches the reviews of every LECTURE entry by reviewId. A null id matches only a review
     * whose reviewId is null.
     */
    fun findReview(s: String?): ReviewWithExtra? {
        return audioDatas.filter {
            it.type == ComplexAudioData.Type.LECTURE && it.userLectures != null
        }.map { it.userLectures!! }
                .map { it.reviews }
                .flatten()
                .find { it.reviewId == s }
    }

    /**
     * Looks up the stored offline copy of the review author's lecture for this book on a
     * background thread and logs it. Errors are swallowed.
     */
    private fun offlineLecture(review: ReviewWithExtra) {
        Observable.fromCallable {
            WRKotlinService.of(OfflineService::class.java).getOfflineLecture(book.bookId, review.author.userVid)
        }
                .flatMap { offlineLecture: OfflineLecture? ->
                    if (offlineLecture != null) {
                        Observable.just(offlineLecture)
                    } else {
                        Observable.empty<OfflineLecture>()
                    }
                }
                .map { offlineLecture ->
                    WRLog.log(Log.INFO, TAG, "offline lecture of review " + review.reviewId + ": " + offlineLecture)
                }
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
    }

    /**
     * Jumps straight to a chapter uid listed in the last TTS entry, making it the playing chapter.
     * It returns null without changing state when the uid is not listed.
     */
    fun nextAudio(chapterUid: Int): AudioItem? {
        val chapter = findChapter(chapterUid) ?: return null
        playingReview = null
        playingChapter = chapter
        var item: AudioItem? = null
        book?.let {
            item = createAudioItem(chapter, it.bookId, it.title ?: "", lectureTips = getCurrentLectureTips(chapter))
        }
        return item
    }

    /**
     * After a tips play on the single-paragraph player, this returns the same review or chapter
     * again so the real audio follows. Otherwise it advances to the next review of the current
     * lecturer, else to the next chapter.
     */
    override fun next(scene: String?): AudioItem? {
        var nextReview: ReviewWithExtra? = null

        if (playingPlayer is TTSSingleParagraphPlayer) {
            nextReview = playingReview
        } else {
            nextReview = getNextReview()
        }
        nextReview?.let {
            OsslogCollect.logReport(OsslogDefine.LectureRecord.Play_At_Lecture_List)
            playingReview = it
            playingChapter = null

            val canShowTips = ReaderTips.canShowTips(it)
            val time = if (playingPlayer is TTSSingleParagraphPlayer) {
                (playingPlayer as TTSSingleParagraphPlayer).currentAudioItem.startTime
            } else {
                0
            }
            // The review item is built by `LectureHelper`, and the playing chapter is cleared.
            return LectureHelper.createAudioItem(it, false, book.bookId)
        }
        var nextChapter: Chapter? = null
        var page: Int = -1
        var posInChar = 0
        // Continuing after tips keeps the tips item's page and character position, so the book
        // player starts where that item pointed. A normal advance starts at page -1 and position
        // 0.
        if (playingPlayer is TTSSingleParagraphPlayer) {
            page = (playingPlayer as TTSSingleParagraphPlayer).currentAudioItem.page
            posInChar = (playingPlayer as TTSSingleParagraphPlayer).currentAudioItem.chapterPosInChar
            nextChapter = getPlayingChapter()
        } else {
            page = -1
            posInChar = 0
            nextChapter = getNextChapter()
        }
        nextChapter?.let {
            playingReview = null
            playingChapter = it

            val playingChapter = getPlayingChapter()
            // Tips are attached only when `ReaderTips` allows them for this book and chapter.
            // Otherwise the item gets "", so `createPlayer` goes straight to the book player.
            val tips = if (playingChapter != null) {
                if (ReaderTips.canShowTips(book, playingChapter))
                    bookExtraLectureTips
                else ""
            } else {
                ""
            }
            return createAudioItem(it, book.bookId, book.title ?: "", page, posInChar, tips)
        }
        return null
    }

    fun clearPlayingReviewTime() {
        mReviewPlayEnd = ""
        mReviewPlayEndTime = 0L
    }

    /**
     * Prefers the previous review of the current lecturer, then the previous chapter. No tips are
     * attached on this path.
     */
    override fun previous(scene: String?): AudioItem? {
        getPreReview()?.let {
            OsslogCollect.logReport(OsslogDefine.LectureRecord.Play_At_Lecture_List)
            playingReview = it
            playingChapter = null
            return LectureHelper.createAudioItem(it, false, book.bookId)
        }
        getPreChapter()?.let {
            playingReview = null
            playingChapter = it
            return createAudioItem(it, book.bookId, book.title ?: "")
        }
        return null
    }

    /**
     * Both reports start and stop together. Stopping passes the current `playingReview` so the
     * listen report can attribute the time.
     */
    private fun startRecord() {
        mLectureReport.startRecord()
        mLectureListenReport.startRecord()
    }

    private fun stopRecord() {
        mLectureReport.stopRecord()
        mLectureListenReport.stopRecord(playingReview)
    }

    /**
     * Returns null unless the current player is a `TTSPlayer`.
     */
    fun getCurTTSbag(): TTSBag? {
        return if (playingPlayer is TTSPlayer) (playingPlayer as TTSPlayer).curTTSBag else null
    }

    /**
     * Always returns a fresh object. It is left at defaults when the current player is not a
     * `TTSPlayer`, so callers may change it freely.
     */
    val progress: TTSProgress
        get() = TTSProgress().apply { if (playingPlayer is TTSPlayer) cloneFrom((playingPlayer as TTSPlayer).progress) }

    fun getCurrentLectureTips(review: ReviewWithExtra): String {
        return if (ReaderTips.canShowTips(review)) bookExtraLectureTips else ""
    }

    fun getCurrentLectureTips(chapter: Chapter): String {
        return if (ReaderTips.canShowTips(book, chapter)) bookExtraLectureTips else ""
    }


    /**
     * Builds zero to two save requests, one per book. A review and TTS progress of the same book
     * are saved together; for different books they are saved separately, each with an empty
     * counterpart.
     */
    private fun saveRecord(review: ReviewWithExtra?, progress: TTSProgress, reviewElapsed: Int, displayAsBg: Boolean, globalTag: String = "") {
        val flowables = mutableListOf<Observable<*>>()
        if (review != null && !progress.bookId.isNullOrBlank()) {
            if (progress.bookId == review.book.bookId) {
                flowables
                        .add(mLectureReviewService
                                .saveLectureReviewRecord(progress.bookId, review, reviewElapsed, progress, displayAsBg))
            } else {
                // the review and the TTS progress belong to different books, save them apart
                flowables.add(mLectureReviewService
                        .saveLectureReviewRecord(review.book.bookId, review, reviewElapsed, TTSProgress(), displayAsBg))
                flowables.add(mLectureReviewService
                        .saveLectureReviewRecord(progress.bookId, null, 0, progress, displayAsBg))
            }
        } else if (review != null && review.book != null) {
            flowables.add(mLectureReviewService
                    .saveLectureReviewRecord(review.book.bookId, review, reviewElapsed, TTSProgress(), displayAsBg)
            )
        } else if (!progress.bookId.isNullOrBlank()) {
            flowables
                    .add(mLectureReviewService
                            .saveLectureReviewRecord(progress.bookId, null, 0, progress, displayAsBg))
        }
        flowables.forEach {
            // With a tag, each request goes through `TransformerExitTenSecond` built from that
            // tag; status 8 passes the reviewId or chapterUid. Without one, it runs in the
            // background with errors swallowed.
            if (globalTag.isNullOrBlank()) {
                it.subscribeOn(WRSchedulers.background())
                        .onErrorResumeNext { Observable.empty() }
                        .subscribe()
            } else {
                it.compose(TransformerExitTenSecond(globalTag)).subscribe()
            }
        }
    }

    /**
     * Returns the book of the first TTS entry whose chapter list belongs to `chapterBookId`, or
     * null if none does.
     */
    private fun getCurrentTTSBook(chapterBookId: String): Book? {
        return if (audioDatas.isNotEmpty()) {
            audioDatas.filter { it.type == ComplexAudioData.Type.TTS }.filter {
                it.bookChapters?.book?.bookId == chapterBookId
            }.map { it.bookChapters?.book }.firstOrNull()
        } else null
    }

    /**
     * True when `review` is its lecturer's final loaded review: there is no next review, or the
     * next one has another author. A null review gives false.
     */
    private fun lastLectureInUserLecture(review: ReviewWithExtra?, nextReview: ReviewWithExtra?): Boolean {
        if (review == null) {
            return false
        }
        if (nextReview == null) {
            return true
        }
        return review.author.userVid != nextReview.author.userVid
    }


    /**
     * Main reaction to player state codes. It snapshots the current review, chapter, TTS progress
     * and review elapsed time, then branches on the status.
     */
    override fun onPlayStateChange(status: Int, curPlayer: AudioPlayer?, audioItem: AudioItem?, extra: Any?) {
        // Callbacks from a player other than `playingPlayer` are dropped. Before any player has
        // been created, every callback is accepted.
        if (curPlayer != playingPlayer && playingPlayer != null) {
            return
        }
        // Both stop-autoplay flags last only from one callback to the next, so `hasNext` reflects
        // only the latest event.
        mIsAuditionEnd = false
        mIsStopAutoPlay = false
        val progress = TTSProgress()
        val review = playingReview
        val chapter = getPlayingChapter()
        progress.cloneFrom(this.progress)
        // The progress carries a `chapterIdx` only when its chapterUid matches the playing
        // chapter.
        getPlayingChapter()?.let {
            if (it.chapterUid == progress.chapterUid) {
                progress.chapterIdx = it.chapterIdx
            }
        }
        // Elapsed time counts only for reviews that have an audioId; chapters and reviews without
        // audio record 0.
        val reviewElapsed = if (review != null && review.audioId != null) {
            curPlayer?.elapsed ?: 0
        } else 0
        // Status 8 is left out of this log line.
        if (status != 8) {
            WRLog.log(Log.INFO, TAG, "state change $status" + " playing review is " + (review?.reviewId ?: "null")
                    + " playing chapter is " + (chapter?.chapterUid ?: "null") + ", " + progress + ", reviewElapsed:" + reviewElapsed)

        }
        when (status) {
            // For a chapter: claims the free membership if the chapter costs money and the user
            // qualifies, preloads the next chapter after 5 s, and updates the timed-stop chapter
            // id.
            1 ->{
                if (chapter != null){
                    if(!BookHelper.isLimitedFree(book)
                            && BookHelper.isChapterCostMoney(book, chapter)
                            && !AccountManager.getInstance().isVip()
                            && MemberShipPresenter.hasReceiveFreeMemberShip()){
                        checkToAutoReceiveMemberShip()
                    }
                    if(getNextChapter() != null){
                        PreloadManager.preloadTTSChapter(getNextChapter()!!).delaySubscription(5000, TimeUnit.MILLISECONDS).subscribe()
                    }
                    LectureAndTTSTimeOffDeploy.getInstance().updateChapterId(chapter.chapterUid)
                }
                // Saves a record before any review-specific work.
                saveRecord(review, progress, reviewElapsed, true)
                if (review != null) {
                    LectureAndTTSTimeOffDeploy.getInstance().updateAudioId(review.audioId)
                    lectureSubjectCall(LectureOperation.createPlayStartOperation(review))
                    if (ReviewHelper.isNeedSwitchAudioReview(review)) {
                        OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Trial_Begin)
                        if (ReviewHelper.isLimitFreeReview(review)) {
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Trial_LimitFree_Begin)
                        } else {
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Trial_Normal_Begin)
                        }
                    } else {
                        if (ReviewHelper.isLimitFreeReview(review)) {
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Full_LimitFree_Begin)
                        } else if (ReviewHelper.isFreeReview(review)) {
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Full_Free_Begin)
                        } else {
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Full_Normal_Begin)
                        }
                        OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Full_Begin)
                    }
                    // Tries auto-purchase for the next review and next chapter. It preloads the
                    // next review's audio only when that review is by the same lecturer and is not
                    // a trial.
                    val nextReview = getNextReview()
                    checkToAutoBuyLecture(nextReview)
                    checkTTSLectureBuyState(getNextChapter())
                    if (nextReview != null && !ReviewHelper.isNeedSwitchAudioReview(nextReview) &&
                            nextReview.author != null &&
                            review.author != null &&
                            nextReview.author.userVid == review.author.userVid) {
                        WRAudioManager.preload(nextReview.audioId, nextReview.reviewId, true, false, true)
                                .onErrorResumeNext { Observable.empty() }
                                .subscribe()
                    }
                    startRecord()
                    mLectureReport.setListenReview(review)
                    // Reports the wait since the previous review ended only when that review is
                    // the one just before this one and the gap exceeds the feature's interval. The
                    // end marker is then cleared.
                    if (mReviewPlayEndTime > 0 && getPreReview()?.reviewId != null && getPreReview()?.reviewId!! == mReviewPlayEnd){
                        val bReportTime = System.currentTimeMillis() - mReviewPlayEndTime
                        if (bReportTime > Features.get<Int>(FeatureLectureReportInterval::class.java)){
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Auto_Play_Interval_Time_1, bReportTime.toDouble())
                        }
                    }
                    mReviewPlayEndTime = 0L
                    mReviewPlayEnd = ""
                    offlineLecture(review)
                }
            }
            // Stops reports and saves the record; the end marker is cleared so no interval is
            // reported.
            2 ->{
                stopRecord()
                saveRecord(review, progress, reviewElapsed, true)
                mReviewPlayEndTime = 0L
                mReviewPlayEnd = ""
            }
            // Restarts reports for the same review, leaving the record unchanged.
            3 ->{
                startRecord()
                mLectureReport.setListenReview(review)
                mReviewPlayEndTime = 0L
                mReviewPlayEnd = ""
            }
            4 ->{
                // The force-end event's flag is true only when `extra` is an `IOException`. The
                // record is saved unless `extra` is `AudioPlayState.Paused`.
                lectureSubjectCall(LectureOperation.createPlayForceEndOperation(extra as? IOException != null))
                mReviewPlayEnd = ""
                mReviewPlayEndTime = 0L
                stopRecord()
                if (extra != AudioPlayState.Paused) {
                    saveRecord(review, progress, reviewElapsed, true)
                }
                // Hides the global button when neither a next chapter nor a next review exists.
                if (getNextChapter() == null && getNextReview() == null) {
                    AudioPlayService.setGlobalButtonShow(false)
                }
            }
            5 ->{
                // Speaks a fixed prompt after the last loaded review of a paid, unfinished lecture
                // series.
                if(review != null && lastLectureInUserLecture(review, getNextReview()) &&
                        getCurrentPlayUserLectures()?.finishStatus == UserLectures.UNFINISHED &&
                        ReviewHelper.isPaid(review)){
                    TTSSetting.getInstance().speak("未完待续，加入书架可及时收到更新通知")
                }
                // When the timed stop's finishing audio is this review, the timer is cleared and
                // auto-play stops, so `hasNext` returns false.
                if(review != null && !LectureAndTTSTimeOffDeploy.getInstance().listenFinishAudioId.isNullOrEmpty()
                        && LectureAndTTSTimeOffDeploy.getInstance().listenFinishAudioId == review.audioId){
                    LectureAndTTSTimeOffDeploy.getInstance().clearStatus()
                    mIsStopAutoPlay = true
                    AudioPlayService.setGlobalButtonShow(false)
                }
                if (review != null) {
                    lectureSubjectCall(LectureOperation.createPlayEndOperation(review))
                    val isMemberShip = (ReviewHelper.isSupportMemberShip(review)
                            && AccountManager.getInstance().isVip())
                    // Trial and full plays are reported separately. A VIP playing a
                    // membership-eligible review counts as a full play even when the review needs
                    // switching.
                    if (ReviewHelper.isNeedSwitchAudioReview(review) && !isMemberShip) {
                        OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Trial_End)
                        if (ReviewHelper.isLimitFreeReview(review)) {
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Trial_LimitFree_End)
                        } else {
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Trial_Normal_End)
                        }
                    } else {
                        if (ReviewHelper.isLimitFreeReview(review)) {
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Full_LimitFree_End)
                        } else if (ReviewHelper.isFreeReview(review)) {
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Full_Free_End)
                        } else {
                            OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Full_Normal_End)
                        }
                        OsslogCollect.logReport(OsslogDefine.Lecture.Lecture_Full_End)
                    }
                    saveRecord(review, progress, reviewElapsed, true)
                    stopRecord()
                    // After a trial review ends, auto-play stops. The free membership is claimed
                    // when eligible; otherwise the buy guide plays and a buy event is forced.
                    // After a full play, the end id and time are kept for the next start.
                    if (!isMemberShip && !mIsInGetMemberShip) {
                        if (ReviewHelper.isNeedSwitchAudioReview(review)) {
                            mIsAuditionEnd = true
                            if (ReviewHelper.getReviewPrice(review) > 0
                                    && !ReviewHelper.isPaid(review)
                                    && ReviewHelper.isSupportMemberShip(review)
                                    && !AccountManager.getInstance().isVip()
                                    && MemberShipPresenter.hasReceiveFreeMemberShip()) {
                                checkToAutoReceiveMemberShip()
                            } else {
                                playBuyGuide()
                                lectureForceSubjectCall(LectureOperation.createBuyReviewOperation(review))
                            }
                        } else {
                            mReviewPlayEnd = review.reviewId
                            mReviewPlayEndTime = System.currentTimeMillis()
                            if (ReviewHelper.isFreeReview(review) && !review.isShowFreeLectureShare) {
                                lectureForceSubjectCall(LectureOperation.createFreeShareReviewOperation(review))
                            }
                        }
                    }
                }
            }
            // For a chapter, this either claims the free membership or plays the buy guide (unless
            // the book is sold out) and forces a buy-chapter event. It then saves progress without
            // a review.
            7 ->{
                if(chapter != null){
                    if(!BookHelper.isLimitedFree(book)
                            && BookHelper.isChapterCostMoney(book, chapter)
                            && !AccountManager.getInstance().isVip()
                            && MemberShipPresenter.hasReceiveFreeMemberShip()){
                        checkToAutoReceiveMemberShip()
                    }else{
                        if(!BookHelper.isSoldOut(book)){
                            playBuyGuide()
                        }
                        lectureForceSubjectCall(LectureOperation.createBuyChapterOperation(chapter))
                    }
                    saveRecord(null, progress, 0, true)
                }
            }
            // Saves without marking the record as background. A consume report is sent only for a
            // VIP playing an unpaid, priced, membership-eligible review past 263000 of elapsed
            // time.
            8 ->{
                if (review != null) {
                    if (ReviewHelper.getReviewPrice(review) > 0
                            && !ReviewHelper.isPaid(review)
                            && ReviewHelper.isSupportMemberShip(review)
                            && AccountManager.getInstance().isVip()) {
                        if (reviewElapsed > 263000) {
                            consumeReport(review)
                        }
                    }
                    saveRecord(review, TTSProgress(), reviewElapsed, false, review.reviewId)
                }
                if (chapter != null) {
                    // A chargeable chapter read free through membership reports its price in
                    // hundredths. For example, a price of 1.5 becomes 150; per-book purchase uses
                    // the book price instead.
                    if (!BookHelper.isLimitedFree(book) &&
                            (BookHelper.isChapterCostMoney(book, chapter.chapterIdx, chapter.price, chapter.paid))
                            && MemberShipPresenter.canBookFreeReading(book)) {
                        consumeReport(book.bookId, chapter.chapterUid,
                                ((if (BookHelper.isBuyUnitBook(book)) book.price else chapter.price) * 100).toInt(), book.payType)
                    }
                    saveRecord(null, progress, 0, false, chapter.chapterUid.toString())
                }
            }
        }
    }

    /**
     * True if a previous review or chapter exists. Calling `getPreReview` here may also start a
     * paged load.
     */
    override fun hasPrev(scene: String?): Boolean {
        return getPreReview() != null || getPreChapter() != null
    }

    /**
     * During a tips play this always returns true so the real item follows. Otherwise it returns
     * false when the next review belongs to another lecturer, after a trial end, or after a timed
     * stop.
     */
    override fun hasNext(scene: String?): Boolean {
        val currentReview = playingReview
        val nextReview = getNextReview()
        val isTTSSingle = playingPlayer is TTSSingleParagraphPlayer
        if (!isTTSSingle) {
            if (currentReview != null && nextReview != null &&
                    currentReview.author != null &&
                    nextReview.author != null &&
                    currentReview.author.userVid != nextReview.author.userVid) {
                return false
            }
            return ((getNextReview() != null || getNextChapter() != null) && !mIsAuditionEnd && !mIsStopAutoPlay)
        } else {
            return true
        }
    }

    /**
     * True only while the global player is playing, not paused, and driven by this iterator.
     */
    fun isPlaying(): Boolean {
        return AudioPlayService.isGlobalPlaying() &&
                !AudioPlayService.isGlobalPaused()
                && isCurPlayLectureAudioIterator
    }

    /**
     * Compared by identity with the service's current iterator.
     */
    val isCurPlayLectureAudioIterator: Boolean
        get() = AudioPlayService.getCurAudioIter() != null && AudioPlayService.getCurAudioIter() === this

    fun isTTSPlaying(): Boolean {
        return if (playingPlayer is TTSPlayer) (playingPlayer as TTSPlayer).isPlaying else false
    }

    fun isLecturePlaying(reviewId: String): Boolean {
        return playingReview?.reviewId == reviewId
    }

    /**
     * Picks one of three players. A non-empty tips item uses the single-paragraph player; a
     * chapter item uses the TTS book player; anything else uses the base class's player. It
     * updates the playing review or chapter and records the player.
     */
    override fun createPlayer(item: AudioItem, callback: AudioPlayUi?, oldPlayer: AudioPlayer?): AudioPlayer {
        var player: AudioPlayer? = null
        if(item.lectureTips.isNotEmpty()){
            player =  ttsSingleParagraphPlayer.apply{
                setCurrentAudioItem(item)
                // This listener does not forward to `onPlayStateChange`. On status 1 it looks up
                // the offline lecture; on a "finish" status 5 it clears and persists the one-time
                // tips.
                addStateListener(TAG + "_PreTips", object : PlayStateListener{
                    override fun stateChanged(state: Int, extra: Any?) {
                        WRLog.log(Log.DEBUG, TAG,  "play pretips: $state, extra: $extra")
                        if(state == 1){
                            item.review?.let { offlineLecture(it) }
                        }else if (state == 5 && extra == "finish" &&
                                bookExtraLectureTips.isNotEmpty()){
                            /*tips 只能使用一次*/
                            bookExtraLectureTips = ""
                            WRKotlinService.of(BookService::class.java).saveBookExtraAsync(
                                    BookExtra().also {
                                        it.bookId = book.bookId
                                    }
                            )
                        }
                    }

                    override fun onPCMRead(data: ByteArray?, length: Int, frequence: Long) {

                    }

                })
            }
            val chapter = item.chapter
            // A chapterUid of `Int.MIN_VALUE` marks an item without a real chapter, so such items
            // are treated as reviews.
            if (chapter != null && chapter.chapterUid > Int.MIN_VALUE) {
                findChapter(chapter.chapterUid)?.let {
                    playingChapter = it
                    playingReview = null
                }
            } else {
                findReview(item.reviewId)?.let {
                    playingReview = it
                }
                // Falls back to the item's own review when the id is not among the loaded
                // lectures.
                if(playingReview == null){
                    playingReview = item.review
                }
                playingChapter = null
            }
            playingPlayer = player
            return player!!
        }

        item.chapter?.let {
            // The book player reports through `onPlayStateChange`; each call adds another listener
            // under TAG. It also gets the shared progress notifier.
            if (it.chapterUid > Int.MIN_VALUE) {
                playingChapter = findChapter(it.chapterUid)
                playingReview = null
                player = ttsBookPlayer.apply {
                    setCurrentAudioItem(item)
                    addStateListener(TAG, object : PlayStateListener {
                        override fun stateChanged(state: Int, extra: Any?) {
                            onPlayStateChange(state, this@apply, item, extra)
                        }

                        override fun onPCMRead(data: ByteArray?, length: Int, frequence: Long) {
                        }
                    })
                    setMProgressNotify(ttsProgressNotify)
                }
                playingPlayer = player
                return player!!
            }
        }
        // Review items prefer the loaded instance with the same id, so paid flags and paging apply
        // to it.
        playingReview = findReview(item.reviewId) ?: item.review
        playingChapter = null
        player = super.createPlayer(item, callback, oldPlayer)
        playingPlayer = player

        return player!!
    }

    /**
     * Hides the global button while the data is built and shows it afterwards. The cover comes
     * from the stored book when it has one.
     */
    override fun getAudioGlobalButtonData(audioItem: AudioItem?): AudioGlobalButtonData {
        AudioPlayService.setGlobalButtonShow(false)
        val b = AudioGlobalButtonData().apply {
            defaultDrawableId = getGlobalDefaultDrawable()
            audioItem?.let {
                val bookId = it.bookId
                if (bookId != null && bookId.isNotBlank()) {
                    val bookInfo: com.tencent.calvaza.model.domain.Book? =
                        WRKotlinService.of(BookService::class.java).getBook(bookId)

                    if (bookInfo != (null) && bookInfo.cover != null) {
                        coverUrl = bookInfo.cover
                    }
                    this.bookId = bookId
                }
                reviewId = playingReview?.reviewId ?: ""
                scheme = getGlobalScheme(it)
            }
        }
        AudioPlayService.setGlobalButtonShow(true)
        return b
    }

    /**
     * Appends "&reviewId=" and the id only when a review with a non-empty id is playing; otherwise
     * the scheme names just the book.
     */
    override fun getGlobalScheme(audioItem: AudioItem): String {
        fun reviewIdStr(): String { return "&reviewId=" + (playingReview?.reviewId ?: "")}
        val reviewIdStr = if(null == playingReview?.reviewId || (playingReview?.reviewId?.isEmpty() == true)) "" else reviewIdStr()
        return "calvaza://player?bookId=" + book.bookId + "&tab=1" + "&from=1" + reviewIdStr
    }

    override fun release() {
        stopRecord()
    }

    /**
     * After delivering any operation whose code is not -1, this pushes an empty operation. The
     * subject's held value is then no longer that operation, and later subscribers do not receive
     * it again. Back-pressure drops excess items.
     */
    fun subscribeLectureOperation(): Observable<LectureOperation> {
        return mLectureSubject.onBackpressureDrop().doOnNext {
            if (it.operation != -1) {
                mLectureSubject.onNext(LectureOperation.createEmptyOperation())
            }
        }
    }

    /**
     * Always pushes, even with no subscribers, so the value is held for later subscribers and for
     * `needShowGlobalButtonOnStop`.
     */
    private fun lectureForceSubjectCall(operation: LectureOperation) {
        mLectureSubject.onNext(operation)
    }

    /**
     * Dropped entirely when nobody is subscribed.
     */
    private fun lectureSubjectCall(operation: LectureOperation) {
        if (mLectureSubject.hasObservers()) {
            mLectureSubject.onNext(operation)
        }
    }

    fun setBookExtraLectureTips(tips: String) {
        bookExtraLectureTips = tips
    }

    /**
     * Keeps the caller's instance when it is already a `MutableList`, otherwise copies it. It then
     * resets both paging flags to false for every lecturer vid, including vids with a load in
     * flight.
     */
    fun setAudioDatas(audioDatas: List<ComplexAudioData>) {
        this.audioDatas = audioDatas as? MutableList<ComplexAudioData> ?: ArrayList(audioDatas)
        audioDatas.forEach {
            it.userLectures?.user?.userVid?.let { it1 ->
                getMNextLoaded().put(it1, false)
                getMPreviousLoaded().put(it1, false)
            }
        }
    }

    /**
     * Updates only the in-memory autoBuy flag of the lecturer owning that review, which
     * `checkToAutoBuyLecture` reads.
     */
    fun refreshLectureAutoBuyType(reviewId: String, autoBuy: Boolean) {
        val userLectures = getUserLecturesByReviewId(reviewId)
        userLectures?.autoBuy = autoBuy
    }

    fun refreshLectureAutoBuyTypeBuyAuthor(userVid: String, autoBuy: Boolean) {
        val userLectures = getUserLecturesByUserVid(userVid)
        userLectures?.autoBuy = autoBuy
    }

    /**
     * The lectures (and their buying terms) of the lecturer whose review is playing; null while no
     * lecture review plays.
     */
    @get:JvmName("currentPlayUserLecturesByVid")
    val currentPlayUserLectures: UserLectures?
        get() = playingReview?.let { getUserLecturesByUserVid(it.author?.userVid) }

    /**
     * Returns the first entry whose lecturer vid matches. A null or empty vid returns null.
     */
    fun getUserLecturesByUserVid(userVid: String?): UserLectures? {
        if (userVid.isNullOrEmpty() || audioDatas.isEmpty()) {
            return null
        }
        audioDatas.forEach {
            val userLectures = it.userLectures
            if (userLectures != null && (userLectures.user.userVid == userVid)) {
                return userLectures
            }
        }
        return null
    }

    /**
     * Returns the `UserLectures` containing the review id, searching each lecturer's loaded
     * reviews in order.
     */
    fun getUserLecturesByReviewId(reviewId: String): UserLectures? {
        if (reviewId.isBlank() || audioDatas.isEmpty()) {
            return null
        }
        audioDatas.forEach {
            val userLectures = it.userLectures
            if (userLectures != null && !userLectures.reviews.isNullOrEmpty()) {
                userLectures.reviews.forEach { review ->
                    if (reviewId == review.reviewId) {
                        return userLectures
                    }
                }
            }
        }
        return null
    }

    // 当前听课中的 UserLectures
    fun getCurrentPlayUserLectures(): UserLectures? {
        // Unlike `currentPlayUserLectures`, this matches by the playing review's id, not by its
        // author's vid.
        if (playingReview == null || audioDatas.isEmpty()) {
            return null
        }
        return playingReview?.reviewId?.let { getUserLecturesByReviewId(it) }
    }

    /**
     * Reads only the subject's latest operation. It returns false when nothing has been emitted.
     */
    override fun needShowGlobalButtonOnStop(): Boolean {
        val operation = mLectureSubject.value ?: return false
        return operation.isNeedShowBuyReview
    }

    /**
     * Changes only the last TTS entry's in-memory chapters, the same list `findChapter` reads.
     */
    fun successBuyAllChapters() {
        audioDatas.findLast {
            it.type == ComplexAudioData.Type.TTS && it.bookChapters != null
        }?.bookChapters?.chapters?.forEach {
            it.paid = true
        }
    }

    fun successBuyBook() {
        audioDatas.findLast {
            it.type == ComplexAudioData.Type.TTS && it.bookChapters != null
        }?.bookChapters?.chapters?.forEach {
            it.paid = true
        }
    }

    /**
     * Marks the matching chapter in the last TTS entry paid; an unknown uid changes nothing.
     */
    fun successBuyChapter(chapterUid: Int) {
        audioDatas.findLast {
            it.type == ComplexAudioData.Type.TTS && it.bookChapters != null
        }?.bookChapters?.chapters?.find {
            it.chapterUid == chapterUid
        }?.paid = true
    }

    /**
     * Compares every chapter against every uid. For example, uids [3, 5] mark chapters 3 and 5
     * paid and leave chapter 4 untouched.
     */
    fun successBuyChapters(chapterUIDs: IntArray) {
        audioDatas.findLast {
            it.type == ComplexAudioData.Type.TTS && it.bookChapters != null
        }?.bookChapters?.chapters?.forEach {
            chapterUIDs.forEach { chapterUid ->
                if (chapterUid == it.chapterUid) {
                    it.paid = true
                }
            }
        }
    }

    companion object {

        /**
         * Shared by all iterators, and built on first use.
         */
        private val guidePlayer: AudioPlayer by lazy { GuidePlayerFactory() }

        /**
         * Does nothing while the guide is already playing, so repeated prompts do not restart it.
         */
        fun playBuyGuide() {
            if (!guidePlayer.isPlaying) guidePlayer.start()
        }

        @JvmOverloads
        @JvmStatic
        fun createAudioItem(chapter: Chapter, bookId: String, bookTitle: String, page: Int = -1,
                            posInChar: Int = 0, lectureTips: String = ""): AudioItem {
            val speed = TTSSetting.getInstance().speed
            // Prefers the stored chapter's word count when positive, else the chapter's own. The
            // duration is estimated from that count and the current TTS speed.
            val wordCount = BookStorage.sharedInstance().getChapter(bookId, chapter.chapterUid)
                    ?.takeIf { it.wordCount > 0 }?.wordCount ?: chapter.wordCount
            // titles without Chinese characters and digits are read as English
            val chapterTitle = chapter.title
            val isEnglishBook = !chapterTitle.isNullOrBlank() &&
                    (!chapterTitle.any { it.code in 0x4e00..0x9fa5 }) &&
                    (!chapterTitle.any { it.isDigit() })
            // The chapter's id is the item id, and Silk is the file type; no path is given.
            val item = AudioItem(
                    chapter.id.toString(), worldToTime(wordCount, speed, isEnglishBook).toLong(),
                    AudioFileType.Silk, null
            )
            item.chapter = chapter
            item.bookId = bookId
            item.page = page
            item.lectureTips = lectureTips
            item.chapterPosInChar = posInChar
            // Untitled chapters get a fallback title built from `chapterIdx`, and the subtitle
            // wraps the book title in 《》 marks.
            item.title = if (!chapter.title.isNullOrEmpty()) chapter.title ?: "" else "第${chapter.chapterIdx}章"
            item.subTitle = "《" + bookTitle + "》"
            return item
        }

        private val TAG = LectureAudioIterator::class.java.simpleName
    }
}
