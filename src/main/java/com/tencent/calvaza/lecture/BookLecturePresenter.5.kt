package com.tencent.calvaza.lecture

import android.util.Log
import com.tencent.calvaza.audio.WRAudioManager
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.LectureGift
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.offline.model.OfflineLecturerWatcher
import com.tencent.calvaza.pay.model.LectureBalance
import com.tencent.calvaza.pay.model.PayOperationHandler
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.tts.TTSProxy
import com.tencent.calvaza.tts.watcher.TTSDownLoadSuccessWatcher
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.kvlog.KVLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

import rx.Observable

/**
 * Handlers that run after purchases of chapters and lectures, and the invite lock checks.
 */
class BookLecturePresenter : BaseLecturePresenter(), TTSProxy, TTSDownLoadSuccessWatcher, OfflineLecturerWatcher {

    private final val TAG: String = BookLecturePresenter::class.java.simpleName

    override fun initBuyChaptersOperationHandler(book: Book, chapters: IntArray): PayOperationHandler {
        return addBookMemberShipHandleFun(addChapterCommonHandleFun(PayOperationHandler()
                .addHandleFun(0) {
                    KVLog.AudioBook.Audio_Book_Purchase_Done.report()
                    // autoBuyType is stored on the book as 1 or 0.
                    book.isAutoPay = if (it.autoBuyType) 1 else 0
                    mAudioIterator?.successBuyChapters(chapters)
                    val currentChapter = mAudioIterator?.getPlayingChapter()
                    val chapterId = currentChapter?.getChapterUid()

                    chapters.forEach {
                        // currentChapter is only non-null when mAudioIterator was non-null at the
                        // read above, which the !! below relies on.
                        if (currentChapter != null && chapterId != null && chapterId == it) {
                            lectureView.renderBuyInfoButton(currentChapter, book)
                            // Playback starts only if nothing is playing, so an ongoing play is
                            // not restarted.
                            if (!mAudioIterator!!.isPlaying()) {
                                playChapter(currentChapter)
                            }
                        }
                    }
                }.addHandleFun(14) {
                    // Same as code 0, except there is no purchase report and book.isAutoPay is
                    // left unchanged.
                    mAudioIterator?.successBuyChapters(chapters)
                    val currentChapter = mAudioIterator?.getPlayingChapter()
                    val chapterId = currentChapter?.getChapterUid()

                    chapters.forEach {
                        if (currentChapter != null && chapterId != null && chapterId == it) {
                            lectureView.renderBuyInfoButton(currentChapter, book)
                            if (!mAudioIterator!!.isPlaying()) {
                                playChapter(currentChapter)
                            }
                        }
                    }
                }, book))
                .addDefaultFun { }
    }

    override fun initBuyLectureOperationHandler(review: ReviewWithExtra, playAfterBuy: Boolean): PayOperationHandler {
        return addBookLectureMemberShipHandleFun(PayOperationHandler()
                .addHandleFun(arrayOf(0, 14)) {
                    // 开始加载试听
                    WRLog.log(Log.DEBUG, TAG, "payLectureFragment onBuySuccess:" + it.price)
                    // Preload errors are swallowed into an empty stream, because RxJava's
                    // subscribe() without an error callback would otherwise throw on failure.
                    WRAudioManager.preload(review.audioId, review.reviewId, false, false, true)
                            .onErrorResumeNext { Observable.empty() }
                            .subscribe()

                    updatePaidReviews(constructorData.userVid, arrayListOf(review.reviewId))

                    // Free reviews leave the lecture auto-buy type untouched.
                    if (!ReviewHelper.isFreeReview(review)) {
                        mAudioIterator?.refreshLectureAutoBuyType(constructorData.userVid, it.autoBuyType)
                    }

                    autoBuyFreeReviews()

                    if (playAfterBuy) {
                        // If global playback exists but is paused, this lecture restarts only when
                        // it isn't the one already loaded; otherwise it plays from its saved
                        // elapsed position.
                        if (AudioPlayService.isGlobalPlaying() && AudioPlayService.isGlobalPaused()) {
                            if (!(mAudioIterator?.isLecturePlaying(review.reviewId) == true)) {
                                playAudio(mAudioPlayContext.getAudioElapsed(review.audioId))
                            }
                        } else {
                            playAudio(mAudioPlayContext.getAudioElapsed(review.audioId))
                        }
                    }

                    lectureView.renderBuyInfoButton(review)

                    isBookInMyShelf = true
                    lectureView.renderShelfButton(isBookInMyShelf)
                    // Free lectures always get the share dialog; paid ones get it only when the
                    // LECTURE_MYZY balance is positive.
                    if (ReviewHelper.isFreeReview(review)) {//免费lecture分享
                        showLectureShareDialog(review, false, null, false, playAfterBuy)
                    } else {
                        if (it.map["LECTURE_MYZY"] != null) {
                            // The cast is checked only for null, so the entry must hold a
                            // LectureBalance here.
                            val myzy = it.map["LECTURE_MYZY"] as LectureBalance
                            if (myzy.myzy > 0) {
                                OsslogCollect.logReport(OsslogDefine.BuyWin.LECTURE_BUY_WIN_TIPS)
                                showLectureShareDialog(review, false, null, true, playAfterBuy)
                            }
                        }
                    }

                    offlineLecture(review)
                }
                .addHandleFun(3) {
                    showGotoDepositDialog(review, -1)
                }.addHandleFun(5) {
                    lectureView.renderBuyInfoButton(review)
                })
                .addDefaultFun { WRLog.log(Log.DEBUG, TAG, "payLectureFragment error:" + it.errorCode) }
    }

    override fun initBuyLectureOperationHandlerWhilePlaying(review: ReviewWithExtra, elapsed: Int): PayOperationHandler {
        // Codes 0, 5 and 14 all resume playback at the elapsed position the purchase began from.
        return addBookLectureMemberShipHandleFun(PayOperationHandler().addHandleFun(arrayOf(0, 5, 14)) {
            lectureView.renderBuyInfoButton(review)
            playAudio(elapsed)
            offlineLecture(review)
        }.addHandleFun(2) {
            lectureView.renderBuyInfoButton(review)
        }.addHandleFun(3) {
            // Only acts when the bought review is still the current one, so a late result for
            // another lecture is dropped.
            if (review.reviewId == currentReviewWithExtra?.reviewId) {
                // A balance failure only opens the deposit dialog once elapsed has reached 262900;
                // below that this code is ignored.
                if (elapsed >= 262900) {
                    if (mAudioIterator?.isPlaying() == true) {
                        AudioPlayService.getCurrentAudioItem()?.let {
                            // Stops whatever other audio is playing, but never the current
                            // lecture's own audio, before the deposit dialog opens.
                            if (it.audioId != currentReviewWithExtra?.audioId) {
                                mAudioPlayContext.stop(it.audioId)
                            }
                        }
                    }
                    showGotoDepositDialog(review, elapsed)
                }
            }
        }).addDefaultFun {
            lectureView.renderBuyInfoButton(review)
        }
    }

    override fun initBuyLecturesOperationHandler(authorVid: String, reviews: List<Review>, reviewIds: List<String>, lecturePlay: Boolean): PayOperationHandler {
        return addBookLectureMemberShipHandleFun(PayOperationHandler().addHandleFun(3) {
            showGotoDepositDialog(null, -1)
        }.addHandleFun(arrayOf(0, 14)) {
            // Only the toast depends on isSuccess; the auto-buy refresh and result handling below
            // run either way.
            if (it.isSuccess()) {
                if (it.autoBuyType) {
                    Toasts.s("已开启自动购买，可在 我 - 账户 中关闭")
                } else {
                    Toasts.s(resourcesFetcher.getString(R.string.pay_buy_success) + "，消费" + WRUIUtil.regularizePrice(it.price) + "元")
                }
            }

            mAudioIterator?.refreshLectureAutoBuyTypeBuyAuthor(authorVid, it.autoBuyType)
            // Stays -1 when LECTURE_MYZY is missing, is not an Int, or is zero or negative.
            var myzy = -1
            (it.map["LECTURE_MYZY"] as? Int)?.let {
                if (it > 0) {
                    myzy = it
                }
            }

            dealBuyLecturesResult(reviews.map { it.reviewId }, authorVid, myzy)
        })
    }

    override fun initPaidLectureOperationHandler(gift: LectureGift?): PayOperationHandler {
        return addBookLectureMemberShipHandleFun(PayOperationHandler().addHandleFun(9) {
            showLectureShareDialog(it.review as ReviewWithExtra, false, gift, true)
        })
    }

    override fun isBookCanInviteLock(): Boolean {
        return mInviteLockEvent.isBookCanInviteLock(bookId)
    }
    override fun isLectureCanInviteLock(reviewWithExtra: ReviewWithExtra?): Boolean {
        return mInviteLockEvent.isLectureCanInviteLock(bookId,reviewWithExtra)
    }

}
