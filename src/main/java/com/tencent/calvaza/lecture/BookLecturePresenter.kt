package com.tencent.calvaza.lecture

import android.util.Log
import android.view.View
import com.tencent.calvaza.article.SimpleRenderSubscriber
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.bookshelf.model.ShelfService
import com.tencent.calvaza.bookshelf.model.UserLectures
import com.tencent.calvaza.fragment.base.BaseFragmentPresenter
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.lecture.fragment.LectureConstructorData
import com.tencent.calvaza.lecture.model.BookLectureViewModel
import com.tencent.calvaza.membership.model.MemberCardInfo
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.reader.storage.BookStorage
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.ui.renderkit.RenderObservable
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import moai.rx.ObservableResult
import rx.Observable
import rx.Subscriber
import rx.Subscription

class BookLecturePresenter constructor(lectureView: BookLectureContract.View, fragmentPresenter: BaseFragmentPresenter, reviewViewModel: BookLectureViewModel, shareOperaton: (ReviewWithExtra, View, String) -> Unit, constructorData: LectureConstructorData) : BaseLecturePresenter(lectureView, fragmentPresenter, reviewViewModel, shareOperaton, constructorData), TTSProxy, TTSDownLoadSuccessWatcher, OfflineLecturerWatcher {

    internal val TAG: String = BookLecturePresenter::class.java.simpleName

    private val mLectureLockWatcher: LectureLockWatcher

    private val mBookChapterGetWatcher: BookChapterGetWatcher

    private var mAudioIteratorSubscription: Subscription? = null

    private var lastReadProgress: ProgressInfo? = null

    private var lastPlayReview: ProgressInfo? = null

    private var lastPlayChapter: ProgressInfo? = null

    private var hasShowCurrentReadView = false

    private var shareFrag = -1

    private val startTime: Long

    internal val TIME = "time-consuming"

    internal val mPlayedUserVids = HashSet<String>()

    private var elapsed = 0

    private var hasShowLecturer = false

    private var lastLectureReview: ReviewWithExtra? = null

    private var lastChapter = -1

    private var audioProgressInfo: ProgressInfo? = null

    private var restoreFromHistory = false

    private var toolbarSwitchToLecturer = ""

    private var recommendListLoaded: Boolean = false

    init {
        refreshMemberCardInfo()
        startTime = System.currentTimeMillis()
        // A failure to update shelf read time is swallowed, so it never reaches the presenter.
        WRKotlinService.of(ShelfService::class.java).updateShelfBookReadTime(bookId, true)
                .subscribeOn(WRSchedulers.background())
                .onErrorResumeNext {
                    Observable.empty()
                }
                .subscribe()

        mLectureLockWatcher = LectureLockWatcher(this, constructorData, lectureView)
        mBookChapterGetWatcher = BookChapterGetWatcher(this, constructorData, lectureView)
    }

    internal fun initAudioIterator(book: Book) {
        val audioIterator = AudioPlayService.getCurAudioIter()
        // Reuses the global iterator when it already plays a related book, so that playback
        // continues. Its book is replaced with the freshly loaded one.
        if (audioIterator is LectureAudioIterator &&
                BookHelper.isRelatedBook(book, audioIterator.book.bookId)) {
            mAudioIterator = audioIterator
            mAudioIterator?.book = book
            refreshLectureBaseInfo()
        } else {
            mAudioIterator = LectureAudioIterator(book)
            refreshLectureBaseInfo()
        }
    }

    private fun addDataToIterator(iterator: LectureAudioIterator?, data: ComplexAudioData?) {
        if (iterator === null || data === null) {
            return
        }
        // Once the list is non-empty, only TTS and LECTURE data are merged. Any other type is not
        // added.
        if (iterator.audioDatas.size > 0) /* 只对tts和lecture进行处理 */ {
            //前面有tts新生成的数据 覆盖
            if (data.type === ComplexAudioData.Type.TTS) {
                // There is at most one TTS entry. A new one replaces the old entry and moves to
                // the end of the list.
                val isTTSData = iterator.audioDatas.find {
                    it.type == ComplexAudioData.Type.TTS
                }
                if (isTTSData !== null) {
                    iterator.audioDatas.remove(isTTSData)
                    iterator.audioDatas.add(data)
                } else {
                    iterator.audioDatas.add(data)
                }
            }
            //同一讲书人的lecture数据 覆盖
            if (data.type === ComplexAudioData.Type.LECTURE) {
                val userVid = data.userLectures?.user?.userVid
                // There is one LECTURE entry per lecturer, keyed by userVid. A null userVid
                // matches an existing entry whose userVid is also null.
                val isLectureData = iterator.audioDatas.find {
                    it.type === ComplexAudioData.Type.LECTURE && it.userLectures?.user?.userVid == userVid
                }
                if (isLectureData !== null) {
                    iterator.audioDatas.remove(isLectureData)
                    iterator.audioDatas.add(data)
                } else {
                    iterator.audioDatas.add(data)
                }
            }
        } else {
            iterator.audioDatas.add(data)
        }
    }

    /**
     * 获取是否展示正在阅读入口
     * @param book 书籍信息
     */
    private fun canShowReadingEntrance(book: Book): Boolean {
        //1 不是下架的书
        //2 已购买
        return book.soldout != 1 || BookHelper.isPaid(book)
    }

    private fun figureOutUserVid(): Observable<Boolean> = WRKotlinService.of(LectureReviewService::class.java).getBookLectureReviewListFromDB(constructorData.bookId, constructorData.shouldPlayReviewId, false)
            .flatMap(FigureOutUserVid(this))
            .map {
                // If no review matches shouldPlayReviewId, userVid becomes "" rather than staying
                // unset. The stream always emits true.
                val userVid = it.filter {
                    it.reviewId == constructorData.shouldPlayReviewId
                }.firstOrNull()?.author?.userVid ?: ""
                constructorData.userVid = userVid
                true
            }

    private fun findCurrentLectureVidRank(map: LinkedHashMap<String, LectureVidRank>): Observable<LectureVidRank?> {
        // The map is stored before the lookup, because getCurrentLecturer reads vidRankMap after
        // the userVid may have been resolved.
        vidRankMap = map
        // The userVid is resolved from the database only when a review id is known but its author
        // is not.
        if (constructorData.userVid.isBlank() && !constructorData.shouldPlayReviewId.isBlank()) {
            return figureOutUserVid().map {
                getCurrentLecturer(vidRankMap)
            }
        }
        return Observable.just(getCurrentLecturer(vidRankMap))
    }

    private fun generateAudioDatas(userId: String, reviews: List<ReviewWithExtra>): ComplexAudioData? {
        val parcelMap = LinkedHashMap<String, LectureVidRank>()
        // Keeps only the rank of the given user, so convertFromReview builds lectures for that
        // single lecturer.
        vidRankMap.forEach {
            if (it.key == userId) {
                parcelMap[it.key] = it.value
            }
        }
        val userLectures: List<UserLectures>? = UserLectures.convertFromReview(reviews, parcelMap)
        // Only the first lecturer's lectures are used. An empty or null result yields null, which
        // addDataToIterator ignores.
        return if (userLectures != null && userLectures.size > 0) {
            ComplexAudioData(ComplexAudioData.Type.LECTURE, userLectures.first())
        } else {
            null
        }
    }

    // 恢复上次播放书评 or 阅读进度
    // return false表示已恢复阅读进度或当前为TTS
    private fun getRestoreInfo(): Boolean {

        // Prefers the saved read position over the last played chapter and ignores its argument.
        // When the chapter is not in local storage, posInChar falls back to -1.
        val lastRecentRead = { info: ProgressInfo? ->
            val chapterOffset = if (lastReadProgress != null) lastReadProgress!!.chapterOffset else lastPlayChapter!!.chapterOffset
            val chapterUid = if (lastReadProgress != null) lastReadProgress!!.chapterUid else lastPlayChapter!!.chapterUid

            constructorData.chapterUid = chapterUid

            val chapter = BookStorage.sharedInstance().getChapter(constructorData.bookId, constructorData.chapterUid)
            constructorData.posInChar = chapter?.html2txt(chapterOffset) ?: -1

            WRLog.log(Log.DEBUG, TAG, "shouldPlayReview: has read progress: ${constructorData.chapterUid}，" +
                    " posInChar: ${constructorData.posInChar}")
        }
        when {
            // A previously played review takes priority over any chapter progress, except in TTS
            // mode. userVid is cleared so it is worked out again from that review.
            lastPlayReview != null && !constructorData.isTTS -> {
                constructorData.shouldPlayReviewId = lastPlayReview!!.reviewId
                constructorData.userVid = ""
                WRLog.log(Log.DEBUG, TAG, "shouldPlayReview: has lastPlayReview reviewId: ${constructorData.shouldPlayReviewId} userVid: ${constructorData.userVid}")
            }

            (lastPlayChapter != null || lastReadProgress != null) && BookHelper.isOnMarket(mBook!!) -> {
                // The chapter currently playing for this book wins over the stored progress, but
                // only while playback is active and not paused.
                if (AudioPlayService.isGlobalPlaying() && !AudioPlayService.isGlobalPaused() &&
                        AudioPlayService.getCurrentAudioItem()?.bookId == constructorData.bookId && AudioPlayService.getCurrentAudioItem()?.chapter != null) { //有阅读进度，如果正在播放阅读的章节，播放指定章节
                    constructorData.chapterUid = AudioPlayService.getCurrentAudioItem()!!.chapter!!.chapterUid
                    WRLog.log(Log.DEBUG, TAG, "shouldPlayReview: has read progress and current is play chapterUid: ${constructorData.chapterUid}")
                } else lastRecentRead.invoke(null)
                // Returning false tells the caller that a chapter position was restored, so no
                // lecture review needs to be picked.
                return false
            }
            else -> {
                WRLog.log(Log.DEBUG, TAG, "try to show lecture")
                // With no history in TTS mode, there is nothing to restore and no lecture to show.
                if (constructorData.isTTS) return false
            }
        }
        // True means a lecture or review should be chosen, either from the restored review id or
        // from the default.
        return true
    }

    private fun getVidRankMapsObservable(): Observable<LinkedHashMap<String, LectureVidRank>> {
        // An empty cached map counts as not loaded and is fetched again.
        return if (vidRankMap.isNotEmpty()) {
            Observable.just(vidRankMap)
        } else WRKotlinService.of(LectureReviewService::class.java).getBookLectureRankMap2(constructorData.bookId, true)
                .map {
                    vidRankMap = it
                    vidRankMap
                }
    }

    internal fun hasShowShareDialog(userVid: String): Boolean {
        return mPlayedUserVids.contains(userVid)
    }

    private fun refreshMemberCardInfo() {
        bindObservable(WRKotlinService.of(PayService::class.java).syncMemberCardSummary("", 0), object : Subscriber<MemberCardInfo>() {
            override fun onError(e: Throwable) {
                WRLog.log(Log.ERROR, TAG, "Error refreshMemberCardInfo():$e")
            }

            // The list is refreshed only on completion, not on error. The emitted card info itself
            // is not used here.
            override fun onCompleted() {
                lectureView.refreshList()
            }

            override fun onNext(memberCardInfo: MemberCardInfo) {
            }
        })
    }

    private fun renderLectureSubscriber() {
        bindObservable(RenderObservable(
                WRKotlinService.of(LectureReviewService::class.java).getBookLectureUserRankMap(constructorData.bookId),
                WRKotlinService.of(LectureReviewService::class.java).syncBookLectureReviews(constructorData.bookId)
        ).fetch(), object : SimpleRenderSubscriber<LinkedHashMap<String, LectureVidRank>?>() {
            override fun onErrorReceive(error: Throwable) {
                WRLog.log(Log.ERROR, TAG, "init Recommend failed", error)
            }

            override fun render(data: LinkedHashMap<String, LectureVidRank>?, type: ObservableResult.ResultType) {
                // A null result is reported through the same path as a load error.
                if (data != null) {
                    renderLecturer(data)
                } else onErrorReceive(Throwable("data is empty"))
            }

        })
    }

    companion object {
        val SHARE_INFINITE = 1
    }
}
