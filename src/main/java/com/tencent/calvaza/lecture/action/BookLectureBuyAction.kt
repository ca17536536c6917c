/*
 * Drives the purchase of a book's audio lectures through default methods: it opens the buy or
 * already-paid dialogs, auto-buys a review during playback, bulk-claims free and limit-free
 * reviews, marks reviews paid in place, and resumes offline downloads. Implementers hold the
 * mutable state and build the PayOperationHandler objects. Dialog and service results flow through
 * bindObservable into those handlers. refreshLectureBaseInfo copies the lecturer's auto-buy flag,
 * discount and total count from the iterator's UserLectures into the fields, and buyReview and
 * onBuyLectures call it before reading them. Paid flags are set directly on Review objects held by
 * the iterator, so later reads see them.
 */
package com.tencent.calvaza.lecture.action

import android.content.res.Resources
import android.util.Log
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction
import com.tencent.calvaza.bookshelf.model.UserLectures
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fragment.base.ContextProvider
import com.tencent.calvaza.fragment.base.FragmentActivityProvider
import com.tencent.calvaza.fragment.base.FragmentProvider
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.LectureGift
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.offline.model.OfflineDownload
import com.tencent.calvaza.offline.model.OfflineService
import com.tencent.calvaza.pay.fragment.LectureBuyDialogFragment
import com.tencent.calvaza.pay.fragment.LectureChapterBuyFragment
import com.tencent.calvaza.pay.fragment.LecturePaidDialogFragment
import com.tencent.calvaza.pay.model.PayOperationHandler
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.ReviewShareHelper
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.review.model.ReviewWithExtra
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.Observable
import rx.Subscriber

/**
 * The implementer also acts as the OnBuyLecturesListener that both dialogs register, so their
 * requests to buy more chapters arrive at onBuyLectures below.
 */
interface BookLectureBuyAction: ObservableBindAction, FragmentActivityProvider, ContextProvider, FragmentProvider, LectureBuyDialogFragment.OnBuyLecturesListener {
    /**
     * The getter has no backing field, so each read looks the service up again through
     * WRKotlinService.
     */
    val mLectureReviewService: LectureReviewService
        get() = WRKotlinService.of(LectureReviewService::class.java)

    private val mPayService: PayService
        get() = WRKotlinService.of(PayService::class.java)

    var mMyzyShareReviewId: String
    var isMyzyShare: Boolean
    var isFreeMyzy: Boolean
    var isShareToFriend: Boolean
    /**
     * This field, mLectureTotalCount and mNeedAutoBuy are overwritten by refreshLectureBaseInfo
     * from the matching lecturer's UserLectures.
     */
    var mLectureDiscount: Int
    /**
     * buyReview offers the buy-all-chapters option only when this is at least 2.
     */
    var mLectureTotalCount: Int
    /**
     * When this is null, updatePaidReviews, refreshLectureBaseInfo and autoBuyFreeReviews skip
     * their work.
     */
    var mAudioIterator: LectureAudioIterator?
    val lecturerUserVid: String
    val book: Book?
    val bookId: String
    val bookExtra: BookExtra?
    var mLectureBuyDialogFragment: LectureBuyDialogFragment?
    var mNeedAutoBuy: Boolean
    val reviewShareHelper: ReviewShareHelper
    var resourcesFetcher: Resources

    fun initPaidLectureOperationHandler(gift: LectureGift?): PayOperationHandler
    fun initBuyLecturesOperationHandler(lecturerUserVid: String, reviews: List<Review>, discountPrice: List<String>, autoBuy: Boolean): PayOperationHandler
    fun initBuyLectureOperationHandler(review: ReviewWithExtra, playAfterBuy: Boolean): PayOperationHandler
    fun initBuyLectureOperationHandlerWhilePlaying(review: ReviewWithExtra, offset: Int): PayOperationHandler
    fun isLectureCanInviteLock(review: ReviewWithExtra?): Boolean
    fun onStartListen(review: ReviewWithExtra)

    fun doAfterAutoBuyFreeReviews()

    /**
     * Sets isPaid on the iterator's reviews for the given ids inside an Rx map. An exception there
     * becomes an empty completion through onErrorResumeNext, so the success callback is never
     * reached.
     */
    fun updatePaidReviews(userVid: String?, reviewIds: List<String>) {
        bindObservable(Observable.just(true).map {
            val userLectures = mAudioIterator?.getUserLecturesByUserVid(userVid)
            val reviews = userLectures?.reviews
            if (reviews != null) {
                var count = reviewIds.size
                reviews.forEach {
                    // return@map leaves the whole map lambda, not just this iteration. With ids
                    // [a, b], the scan stops at the first review after both have matched.
                    if (count <= 0){
                        return@map true
                    }
                    if (reviewIds.contains(it.reviewId)){
                        count--
                        it.payInfo.isPaid = true
                    }
                }
            }
            true
        }.onErrorResumeNext(Observable.empty()), {
            // DO-nothing
        }, {
            WRLog.log(Log.ERROR, TAG, "updatePaidReviews failed", it)
        })
    }

    /**
     * Takes the values from the lecturer currently playing. With no iterator or no current
     * UserLectures, the fields keep their old values and only the log line runs.
     */
    fun refreshLectureBaseInfo() {
        mAudioIterator?.currentPlayUserLectures?.let {
            mNeedAutoBuy = it.autoBuy
            mLectureDiscount = it.discount
            mLectureTotalCount = it.totalCount
        }
        WRLog.log(Log.DEBUG, TAG, "refreshLectureBaseInfo: $mNeedAutoBuy###$mLectureDiscount###$mLectureTotalCount")
    }

    /**
     * Looks the lecturer up by the review's author. A null review leaves the fields unchanged and
     * skips the log.
     */
    fun refreshLectureBaseInfo(review: Review?){
        if(review == null){
            return
        }
        val userLectures = mAudioIterator?.getUserLecturesByUserVid(review.author.userVid)
        userLectures?.run {
            mNeedAutoBuy = autoBuy
            mLectureDiscount = discount
            mLectureTotalCount = totalCount
        }
        WRLog.log(Log.DEBUG, TAG, "refreshLectureBaseInfo(review): $mNeedAutoBuy###$mLectureDiscount###$mLectureTotalCount")
    }

    /**
     * 课程购买成功后的分享提示
     */
    fun showLectureShareTips(review: ReviewWithExtra?, chapterBuy: Boolean, paidLecture: LectureGift?, isAutoPayed: Boolean, isSucScene: Boolean)

    /**
     * 课程购买成功后弹出分享的弹窗
     */
    fun showLectureShareDialog(review: ReviewWithExtra?, chapterBuy: Boolean, paidLecture: LectureGift?, isAutoPayed: Boolean, isSucScene: Boolean = false) {}

    fun gotoDeposit(review: ReviewWithExtra?, offset: Int) {}

    /**
     * Cancel only dismisses the dialog. Confirm passes the review and elapsed position to
     * gotoDeposit, which does nothing unless the implementer overrides it.
     */
    fun showGotoDepositDialog(review: ReviewWithExtra?, elapsed: Int){
        val buyFailDialog = QMUIDialog.MessageDialogBuilder(context)
        buyFailDialog.setTitle(R.string.remind)
        buyFailDialog.setMessage(R.string.pay_no_enough_balance_message)
        buyFailDialog.addAction(com.tencent.calvaza.aidl.R.string.cancel,QMUIDialogAction.ActionListener { dialog, _ -> dialog.dismiss() })
        buyFailDialog.addAction(R.string.sure,QMUIDialogAction.ActionListener { dialog, _ ->
            gotoDeposit(review, elapsed)
            dialog.dismiss()
        })
        buyFailDialog.show()
    }

    /**
     * 播放时自动购买课程
     */
    fun autoBuyLectureWhilePlaying(review: ReviewWithExtra, elapsed: Int, needGift: Boolean){
        // Only a successful result marks the review paid through LectureReviewService. That
        // happens inside the stream, before the handler receives the result.
        val obb = mPayService.autoBuyLecture(review, 1, needGift)
                .map {
                    //update paid flag
                    if (it.isSuccess) {
                        mLectureReviewService.updateReviewPaid(review)
                    }
                    it
                }
        bindObservable(obb, {
            // A handler is built for each result with the playback offset, so the implementer can
            // act on the position where playback stopped.
            val handler = initBuyLectureOperationHandlerWhilePlaying(review, elapsed)
            handler.handle(it)
            // For a limit-free review this runs after any handled result: it shows a toast and
            // then sweeps every lecturer's free reviews.
            if (ReviewHelper.isLimitFreeReview(review)){
                Toasts.s("已成功获取限免音频")
                autoBuyFreeReviews()
            }
        }, {
            // Any failure in the purchase stream ends here with a toast. updateReviewPaid is not
            // called on this path.
            WRLog.log(Log.ERROR, TAG, "Error while autoBuyLectureWhilePlaying()", it)
            Toasts.s("自动购买失败,请检查您的网络!")
        })
    }

    fun buyLectures(authorVid: String, reviews: List<Review>, reviewIds: List<String>, price: Int, autoBuy: Boolean, discount: Int) {
        if (mAudioIterator != null && mAudioIterator!!.getUserLecturesByUserVid(authorVid) != null) {
            mAudioIterator!!.getUserLecturesByUserVid(authorVid)!!.autoBuy
        }
    }

    /**
     * 购买音频课
     */
    fun buyReview(review: ReviewWithExtra, playAfterBuy: Boolean, freshPayInfo: Boolean = false) {
        // mLectureBuyDialogFragment holds either the buy dialog or the paid dialog, so while
        // either is attached a second call does nothing.
        if (mLectureBuyDialogFragment?.isAdded == true){
            return
        }
        // This must run before the dialog is built so that mLectureTotalCount and mNeedAutoBuy
        // belong to this review's author.
        refreshLectureBaseInfo(review)
        if (ReviewHelper.isPaid(review)) {
            // A sold-out paid review skips the gift request. A failed gift request also falls back
            // to a dialog without a gift.
            if (ReviewHelper.isSoldOut(review)){
                showPaidLectureFragment(review, null)
            }else{
                val reviewId = review.reviewId
                bindObservable(mLectureReviewService.getLectureGiftByReviewId(reviewId), {
                    showPaidLectureFragment(review, it)
                }, {
                    showPaidLectureFragment(review, null)
                })
            }
        } else {
            // With a total count of 3 and a priced review this is true. A count of 1, or a free or
            // limit-free review, gives false. The same value fills two constructor flags.
            val needShowBuyAllChapters = mLectureTotalCount >= 2 && !ReviewHelper.isFreeReview(review) && !ReviewHelper.isLimitFreeReview(review)
            val buyListener = LectureBuyDialogFragment(review, freshPayInfo, needShowBuyAllChapters, needShowBuyAllChapters, mNeedAutoBuy)
            mLectureBuyDialogFragment = buyListener
            // 设置是否展示邀请解锁按钮
            buyListener.setCanInviteUnlock(isLectureCanInviteLock(review))
            // If there is no activity, no dialog is shown and no listener is set, but the field
            // above already points at the new fragment.
            activity?.run {
                bindObservable(buyListener.show(this), {
                    val handler = initBuyLectureOperationHandler(review, playAfterBuy)
                    handler.handle(it)
                }, {
                    WRLog.log(Log.ERROR, TAG, "Error while buyReview", it)
                })
                // The listener is registered after the subscription, so "buy more" taps in this
                // dialog reach onBuyLectures.
                buyListener.setOnBuyLecturesListener(this@BookLectureBuyAction)
            }
        }
    }

    /**
     * The refresh runs before the blank checks, so mLectureDiscount comes from the tapped review's
     * author. The chapter screen is opened for a result with request code 101.
     */
    override fun onBuyLectures(review: Review?, discountPrice: List<String>?) {
        refreshLectureBaseInfo(review)
        if(bookId.isBlank() || lecturerUserVid.isEmpty()){
            return
        }
        OsslogCollect.logReport(OsslogDefine.LectureList.LECTURE_CLICK_MORE)
        val fragment = LectureChapterBuyFragment(book, lecturerUserVid, mLectureDiscount, discountPrice)
        this.fragment.startFragmentForResult(fragment, 101)
    }

    /**
     * Acts only when this lecturer already has an offline record. Reviews that were never
     * downloaded are listed with a "not_" prefix.
     */
    fun offlineLecture(review: ReviewWithExtra) {
        val offlineLecture = WRKotlinService.of(OfflineService::class.java).getOfflineLecture(bookId, review.author.userVid)
        if (offlineLecture != null) {
            bindObservable(WRKotlinService.of(LectureReviewService::class.java).getBookLectureRankMap2(bookId), { lectureUserRankMap ->
                val lecturer = lectureUserRankMap[review.author.userVid]
                if (lecturer != null) {
                    // 未下载的课程以 "not_" 前缀记录
                    val notDownloadId = "not_${review.reviewId}"
                    // The marker is always removed. A download of this review starts only when the
                    // lecturer's offlineStatus equals 3, and on success the offline queue moves
                    // on.
                    if (offlineLecture.downloadReviewIds?.contains(notDownloadId) == true) {
                        offlineLecture.downloadReviewIds?.remove(notDownloadId)
                        if (lecturer.offlineStatus == 3) {
                            bindObservable(WRKotlinService.of(OfflineService::class.java).offlineLecture(bookId, false, lecturer, review.reviewId), {
                                OfflineDownload.downloadNextOfflineBook()
                            }, {
                                WRLog.log(Log.ERROR, TAG, "offline lecture error $it")
                            })
                        }
                    }
                }
            }, {
                WRLog.log(Log.ERROR, TAG, "offline book error $it")
            })
        }
    }

    /**
     * 自动购买所有免费及限免的课程
     */
    fun autoBuyFreeReviews() {
        // Each audio entry with a non-empty lecturer vid sends its own request. So onNext, and
        // with it doAfterAutoBuyFreeReviews, can run once per lecturer.
        if(mAudioIterator == null){
            return
        }
        mAudioIterator?.audioDatas?.forEach { audioData ->
            audioData.userLectures?.user?.userVid?.run {
                // An empty vid becomes null, so that entry sends no request.
                val userVid = if (isNotEmpty()) this else null
                if (userVid != null) {
                    bindObservable(mPayService.load2BuyAllFreeLectures(bookId, userVid), object : Subscriber<Boolean>() {
                        override fun onCompleted() {

                        }
                        override fun onNext(aBoolean: Boolean?) {
                            audioData.userLectures?.reviews?.forEach { review ->
                                if (ReviewHelper.isFreeReview(review) || ReviewHelper.isLimitFreeReview(review)) {
                                    review.payInfo.isPaid = true
                                }
                            }
                            doAfterAutoBuyFreeReviews()
                        }

                        // If the server-side claim fails, the lecturer's reviews are bought
                        // directly, and success still marks them paid locally.
                        override fun onError(e: Throwable) {
                            // 直接购买
                            autoBuyLocalFreeReviews(audioData.userLectures)
                            WRLog.log(Log.ERROR, TAG, "Error while autoBuyFreeReviews()", e)
                        }
                    })
                }
            }
        }
    }

    /**
     * 自动购买该讲师的免费及限免课程，成功后在本地标记为已购买
     */
    private fun autoBuyLocalFreeReviews(userLectures: UserLectures?) {
        // Sends the lecturer's full review list. On success only free and limit-free reviews get
        // isPaid. Errors are ignored, and doAfterAutoBuyFreeReviews is not called on this path.
        userLectures?.run {
            if (reviews.isNotEmpty()) {
                bindObservable(mPayService.autoBuyFreeLectures(bookId, user.userVid, reviews), object : Subscriber<Boolean>() {
                    override fun onCompleted() {

                    }

                    override fun onNext(aBoolean: Boolean?) {
                        userLectures.reviews.forEach { review ->
                            if (ReviewHelper.isFreeReview(review) || ReviewHelper.isLimitFreeReview(review)) {
                                review.payInfo.isPaid = true
                            }
                        }
                    }

                    override fun onError(e: Throwable) {

                    }
                })
            }
        }
    }

    /**
     * Records the share target for later reads and logs the click event that matches friends or
     * timeline.
     */
    private fun shareMyzyLecture(review: ReviewWithExtra, toFriend: Boolean, scene: String) {
        isShareToFriend = toFriend
        if (toFriend) {
            OsslogCollect.logReport(OsslogDefine.BuyWin.LECTURE_BUY_WIN_CLICK_FRIENDS)
        } else {
            OsslogCollect.logReport(OsslogDefine.BuyWin.LECTURE_BUY_WIN_CLICK_TIMELINE)
        }
    }

    /**
     * 展示已购买课程的弹窗
     */
    private fun showPaidLectureFragment(review: ReviewWithExtra, paidLecture: LectureGift?) {
        val buyListener = LecturePaidDialogFragment(review, object : LecturePaidDialogFragment.ActionListener {
            override fun startListen() {
                // A tap on "start listening" for the review that is already playing is ignored.
                // Any other review is handed to onStartListen.
                if (review == mAudioIterator!!.playingReview && mAudioIterator!!.isPlaying()) {
                    return
                }
                onStartListen(review)
            }
        })
        // Stored in the same field as the buy dialog, so buyReview's isAdded guard also blocks
        // while this dialog is open.
        mLectureBuyDialogFragment = buyListener
        activity?.run {
            bindObservable(buyListener.show(this), {
                // The gift may be null, either for sold-out reviews or after a failed lookup, and
                // is passed as it is into the implementer's handler.
                initPaidLectureOperationHandler(paidLecture).handle(it)
            }, {
                WRLog.log(Log.ERROR, TAG, "Error while buyReview(Free)", it)
            })
            buyListener.setOnBuyLecturesListener(this@BookLectureBuyAction)
        }
    }

    companion object {
        /**
         * The tag for every log call made by the default methods in this interface.
         */
        private val TAG = BookLectureBuyAction::class.java.simpleName
    }
}
