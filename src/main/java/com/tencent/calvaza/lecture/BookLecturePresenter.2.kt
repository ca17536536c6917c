package com.tencent.calvaza.lecture

import android.util.Log
import com.tencent.calvaza.account.qrlogin.fragment.QRRechargeDialogFragment
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.book.ReportService
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData
import com.tencent.calvaza.bookshelf.domain.ComplexAudioData.Type
import com.tencent.calvaza.model.customizeDomain.ProgressInfo
import com.tencent.calvaza.model.domain.LectureVidRank
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.util.BalanceSyncer
import com.tencent.calvaza.reader.storage.ReaderSQLiteStorage
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import rx.Observable

// This file shows part 2 of 9 of the BookLecturePresenter class. It covers lecturer and chapter
// rendering, restoring reading progress, the progress tips, and the QR recharge dialog.
// Members declared in other parts that this part uses:
//   private fun addDataToIterator(iterator: LectureAudioIterator, data: ComplexAudioData)
//   private fun canShowReadingEntrance(book: Book): Boolean
//   private fun findCurrentLectureVidRank(map: LinkedHashMap<String, LectureVidRank>): Observable<LectureVidRank>
//   private fun getRestoreInfo(): Boolean
//   private fun renderLectureSubscriber()
//   private fun showReadProgressTips(i: Int, z: Boolean)
//   private fun updateProgress(h1: Pair<ProgressInfo, ProgressInfo>)
//   fun getChapterObservable(bookId: String): Observable<ComplexAudioData>
//   fun updatePageView(review: ReviewWithExtra, z: Boolean)
//   fun updatePageView(chapter: Chapter, speed: Int)

class BookLecturePresenter : BaseLecturePresenter(), TTSProxy, TTSDownLoadSuccessWatcher, OfflineLecturerWatcher {
    private var hasShowCurrentReadView: Boolean = false
    private var hasShowLecturer: Boolean = false
    private var lastPlayChapter: ProgressInfo? = null
    private var lastPlayReview: ProgressInfo? = null
    private val TAG: String = BookLecturePresenter::class.java.simpleName
    private var lastChapter: Int = 0

    private fun renderLecturer(map: LinkedHashMap<String, LectureVidRank>) {
        val observable: Observable<ComplexAudioData> = findCurrentLectureVidRank(map).flatMap { vidRank ->
            getLectureObservable(vidRank)
        }
        bindObservable(observable,
                {
                    // Once a lecture page is shown, a later non-lecture (TTS) result is dropped so
                    // it cannot replace the lecture.
                    if (it.type != Type.LECTURE && hasShowLecturer) {
                        WRLog.log(Log.ERROR, TAG, "has showLecture when try to show tts")
                        return@bindObservable
                    }

                    // Set only by a lecture result, so a TTS page shown first can still be
                    // replaced when the lecture arrives.
                    hasShowLecturer = it.type == Type.LECTURE
                    showProgressTips(constructorData.shouldPlayReviewId.isNotEmpty())
                    renderPage(it)
                },
                {
                    WRLog.log(Log.ERROR, TAG, "render lecturer error, $it")
                }
        )
    }

    private fun renderLecturerOrChapters(shouldPlayReview: Boolean) {
        val startRenderTime = System.currentTimeMillis()
        mShouldPlayReview = shouldPlayReview

        // Books that hide TTS always take the lecture path, even when chapters were requested.
        if (mBook?.shouldHideTTS == true && !mShouldPlayReview) {
            WRLog.log(Log.DEBUG, TAG, "shouldHideTTS even it try to show TTS")
            mShouldPlayReview = true
        }

        if (mShouldPlayReview) {
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Show)
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Show_Lecture)
            renderLectureSubscriber()
        } else {
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Show)
            OsslogCollect.logReport(OsslogDefine.LectureList.PlayDetail_Show_TTS)
            OsslogCollect.logReport(OsslogDefine.LectureList.Lecture_List_OnlyTTS)
            bindObservable(getChapterObservable(constructorData.bookId),
                    {
                        showProgressTips(false)
                        renderPage(it)
                    },
                    {
                        WRLog.log(Log.ERROR, TAG, "render chapter error, $it")
                    }
            )
        }
    }

    private fun renderPage(complexData: ComplexAudioData?) {
        val renderTime = System.currentTimeMillis()
        if (complexData == null) {
            WRLog.log(Log.ERROR, TAG, "loadLectureData Failed ", "complexData is Empty")
            onLoadError()
            return
        }

        if (complexData.type != Type.LECTURE) {
            // chapter
            currentChapter = chapterList.firstOrNull { it.chapterUid == constructorData.chapterUid } ?: chapterList.first()
        } else {
            // lecture
            currentReviewWithExtra = (complexData.userLectures?.reviews?.firstOrNull { it.reviewId == constructorData.shouldPlayReviewId }
                    ?: complexData.userLectures?.reviews?.firstOrNull())
        }

        // The iterator is filled before it is handed to the play context, so playback never sees
        // it empty.
        addDataToIterator(mAudioIterator, complexData)
        mAudioPlayContext.iterable = mAudioIterator

        lectureView.displaySpeedImageButton(true)
        lectureView.enableShareImageButton(true)
        lectureView.bindTimeOff()

        // Both blocks run when a chapter and a review are both set; the review's type-button
        // visibility then wins.
        currentChapter?.let {
            lastChapter = it.chapterUid
            updatePageView(it, ReaderSQLiteStorage.sharedInstance()!!.setting.baiduReadingSpeed)
            lectureView.displayTypeButton(true)
        }

        currentReviewWithExtra?.let {
            updatePageView(it)
            lectureView.displayTypeButton(canShowReadingEntrance(mBook!!))
        }
    }

    private fun restorePageProgress(shouldInfo: Boolean?) {
        val observable = WRKotlinService.of(ReportService::class.java).getAudioAndReadProgress(constructorData.bookId)
                .map {
                    // Progress is restored only when audio progress is lecture or TTS, or read
                    // progress exists; otherwise the map emits null and nothing is rendered.
                    if (it.first?.type == ProgressInfo.Type.LECTURE || it.first?.type == ProgressInfo.Type.TTS || it.second?.type == ProgressInfo.Type.READ) {
                        updateProgress(it)
                        // A null shouldInfo falls back to getRestoreInfo() to choose between
                        // lecture and chapters.
                        return@map shouldInfo ?: getRestoreInfo()
                    }
                    null
                }
        bindObservable(observable,
                {
                    it?.let {
                        renderLecturerOrChapters(it)
                    } ?: WRLog.log(Log.DEBUG, TAG, "no new sync from network")
                },
                { WRLog.log(Log.ERROR, TAG, "reStore error: $it") }
        )
    }

    private fun showLectureProgressTips(review: ReviewWithExtra, offset: Int) {
        // No tip when this review, or another one by the same author, is already playing globally.
        if (AudioPlayService.isGlobalPlaying() && AudioPlayService.getCurrentAudioItem() != null &&
                (AudioPlayService.getCurrentAudioItem()!!.reviewId == review.reviewId ||
                (AudioPlayService.getCurrentAudioItem()!!.userVid == review.author?.userVid))
        ) {
            return
        }

        // No tip when the last-played review is the one already requested.
        if (constructorData.shouldPlayReviewId != review.reviewId) {
            hasShowCurrentReadView = true
            lectureView.displayCurrentReadView(true)
            lectureView.renderCurrentRead(review, offset)
        }
    }

    private fun showProgressTips(hasActualReviewId: Boolean) {
        // Any previous tip is hidden before a new one is chosen.
        if (hasShowCurrentReadView) {
            hasShowCurrentReadView = false
            lectureView.displayCurrentReadView(false)
        }
        // Chapter progress takes precedence; review progress is ignored whenever a last chapter
        // exists, even if it matches.
        if (lastPlayChapter != null) {
            if (lastPlayChapter!!.chapterUid != constructorData.chapterUid) {
                hasShowCurrentReadView = true
                showReadProgressTips(lastPlayChapter!!.chapterUid, false)
            }
            return
        }
        if (lastPlayReview == null) {
            return
        }

        // Id and offset are read once here, so later changes to lastPlayReview do not affect this
        // lookup.
        val reviewId: String = lastPlayReview!!.reviewId
        val timeOffset = lastPlayReview!!.offset
        val observable = Observable.fromCallable {
            reviewId
        }.flatMap {
            reviewService.getReviewWithExtra(it)
        }
        bindObservable(observable,
                {
                    WRLog.log(Log.INFO, TAG, "showProgressTips: hasActualReviewId=$hasActualReviewId \n" +
                            "$constructorData \n" +
                            "review: ${it.author?.userVid} - ${it.reviewId} \n")

                    if (it.reviewId.isBlank()) {
                        return@bindObservable
                    }

                    // A review by another author only gets a tip; a review by the book's own
                    // lecturer is handled below.
                    if (it.author.userVid != constructorData.userVid) {
                        showLectureProgressTips(it, timeOffset)
                        return@bindObservable
                    }

                    // With no explicit review requested, the last-played review becomes the one to
                    // play and the lecture list is rendered again.
                    if (!hasActualReviewId && it.reviewId.isNotEmpty()) {
                        constructorData.shouldPlayReviewId = it.reviewId
                        renderLectureSubscriber()
                        return@bindObservable
                    }

                    if (hasActualReviewId) {
                        showLectureProgressTips(it, timeOffset)
                    }
                },
                {
                    WRLog.log(Log.ERROR, TAG, "reviewId=$reviewId, Error: $it")
                }
        )
    }

    private fun showQRRecharge(onDismiss: () -> Unit) {
        // Balance sync is suspended while the dialog is open and resumed in the dismiss listener.
        BalanceSyncer.setSuspendSync(true)
        // Fire-and-forget refresh; errors are swallowed so they cannot crash or block the dialog.
        mPayService.syncAccountBalance().subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()
        mPayService.loadMemberInfoAndSummary().subscribeOn(WRSchedulers.background())
                .onErrorResumeNext { Observable.empty() }
                .subscribe()

        val dialog = QRRechargeDialogFragment()
        dialog.setOnDismissListener {
            BalanceSyncer.setSuspendSync(false)
            onDismiss.invoke()
        }
        dialog.show(activity!!)
    }
}
