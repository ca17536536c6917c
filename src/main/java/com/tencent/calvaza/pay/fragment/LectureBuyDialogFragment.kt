/*
 * Shows a purchase dialog for lecture chapters (Review objects of a Book), either one sellable
 * review or a caller-chosen batch, optionally the whole book at a percentage discount. afterBind
 * fills title, author and price, builds the buy button and the auto-buy box. A tap on the buy
 * button notifies the listener and calls doDepositOrBuy, and onBuy then routes to doBuyReview or
 * doBuyReviews. Those call PayService, push the resulting PayOperation into mOperationSubject and
 * close the dialog. Prices are integers in hundredths of the balance unit, as shouldShowDeposit
 * compares them with balance times 100. Membership and coupon flows go through
 * mMemberShipPresenter and come back through onReceiveSuccess and onUseCouponBuyDone.
 */
package com.tencent.calvaza.pay.fragment

import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.arch.h
import com.qmuiteam.qmui.util.e_2
import com.qmuiteam.qmui.util.f_2
import com.tencent.calvaza.audio.context.AudioPlayService
import com.tencent.calvaza.audio.view.AudioUIHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.lecture.FeatureLectureUseMoney
import com.tencent.calvaza.lecture.audio.LectureAudioIterator
import com.tencent.calvaza.membership.fragment.MemberShipEntranceView
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.pay.fragment.MemberShipPresenter.EntranceType
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.view.PayDialogActionButton
import com.tencent.calvaza.pay.view.PayDialogAutoPayBox
import com.tencent.calvaza.pay.view.PayDialogInformationItemView
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.review.lecture.model.LectureReviewService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.ui.GuestOnClickWrapper
import com.tencent.calvaza.ui.antitremble.AntiTrembleClickListener
import com.tencent.calvaza.ui.base.bindView
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRUIUtil
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.commonwatcher.BalanceSyncResultWatcher

import moai.core.utilities.Maths
import moai.feature.Features

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers

open class LectureBuyDialogFragment : PayDialogFragment, BalanceSyncResultWatcher {

    private var mCanInviteUnlock: Boolean = false
    /**
     * Receives onBuyLecture each time the buy button is tapped, before the deposit-or-buy step
     * runs.
     */
    private var mOnBuyLecturesListener: OnBuyLecturesListener? = null
    val mLectureTitleBox: PayDialogInformationItemView by bindView(R.id.pay_dialog_lecture_title_box)
    val mLectureAuthorBox: PayDialogInformationItemView by bindView(R.id.pay_dialog_lecture_author_box)
    val mTryListenEndTipTv: TextView by bindView(R.id.try_listen_end_tips)
    val mAutoPayBox: PayDialogAutoPayBox by bindView(R.id.pay_auto_pay_box)
    val mActionContainer: LinearLayout by bindView(R.id.pay_book_detail_button_container)

    /**
     * Hundredths of the balance unit. Set by the constructors and replaced by setPrice when the
     * server reports a new price, so shouldShowDeposit always compares against the latest value.
     */
    protected var mTotalPrice = 0
    /**
     * Sent to buyLectures as 1 or 0. Together with a positive mDiscount, it also lowers the price
     * displayed in afterBind.
     */
    private var mBuyall: Boolean = false
    /**
     * Percentage taken off the whole-book price. It is passed to the server unchanged, and
     * afterBind only uses it for display.
     */
    private var mDiscount: Int = 0
    private var mReviews: List<Review> = listOf()
    /**
     * True only when the batch constructor is used. It selects doBuyReviews over doBuyReview and
     * decides what reviewList returns.
     */
    private var mIsLecturesBuyType = false
    /**
     * Assigned only by the single-review constructor and null in batch mode, so the ReviewHelper
     * free and limit-free checks receive null there.
     */
    protected var mReview: Review? = null

    private var mUseCouponBtn: PayDialogActionButton? = null
    /**
     * Created in initPriceAndButton. It is disabled while a purchase request runs and re-enabled
     * when the request finishes or fails, and its label is switched by onRefreshBuyOrDepositState.
     */
    private var mBuyOrDepositBtn: TextView? = null

    /**
     * Starts as the constructor's autoBuy value and follows the checkbox through its listener.
     * Each purchase method also re-reads it from the box before sending it as 1 or 0.
     */
    private var mIsAutoBuyType: Boolean = false
    /**是否来自试听结束弹窗*/
    private var mIsFromTryListenEnd: Boolean = false
    /**是否展示选章按钮*/
    private var mShowMoreChaptersSelect = false
    /**是否需要显示“开通自动购买”*/
    private var mNeedShowAutoBuyCheckBox = true
    /**
     * Fixed at construction. It supplies the title and author in batch mode and the bookId for
     * updateLectureVidRank and the coupon purchase.
     */
    private val mBook: Book
    /**
     * In single mode this is the review author's userVid, falling back to an empty string when
     * that is null.
     */
    private val mUserVid: String

    /**
     * The price comes from ReviewHelper rather than from the caller. All fields are assigned
     * before the sellability check, which throws IllegalArgumentException for a review that cannot
     * be bought.
     */
    constructor(review: Review, isFromTryListenEnd: Boolean, showMoreChaptersSelect: Boolean,
                needShowAutoBuyCheckBox: Boolean, autoBuy: Boolean) {
        mReview = review
        mIsFromTryListenEnd = isFromTryListenEnd
        mShowMoreChaptersSelect = showMoreChaptersSelect
        mIsAutoBuyType = autoBuy
        mTotalPrice = ReviewHelper.getReviewPrice(review)
        mBook = review.book
        mUserVid = review.author.userVid ?: ""
        mNeedShowAutoBuyCheckBox = needShowAutoBuyCheckBox

        if (!ReviewHelper.isSellReview(review)) {
            throw IllegalArgumentException("this review ${review.reviewId} could not buy")
        }

        WRLog.log(Log.INFO, TAG, "single review:$mTotalPrice")
    }

    /**
     * The caller supplies the total price and discount, and chapter selection is always enabled
     * for a batch.
     */
    constructor(book: Book, userVid: String, reviews: List<Review>,
                totalPrice: Int, buyall: Boolean, discount: Int, autoBuy: Boolean) {
        mIsLecturesBuyType = true
        mBook = book
        mUserVid = userVid
        mReviews = reviews
        this.mTotalPrice = totalPrice
        mBuyall = buyall
        mDiscount = discount
        mIsAutoBuyType = autoBuy
        mShowMoreChaptersSelect = true
        WRLog.log(Log.INFO, TAG, "multi review:$mTotalPrice")
    }

    /**
     * Sets the price box before initPriceAndButton, which may then replace that price with a free
     * or limit-free label.
     */
    override fun afterBind() {
        if (mIsLecturesBuyType) {
            // Batch title example: a book with three selected reviews reads "<title> 已选3章", while
            // a whole-book purchase appends "(全书购买)".
            mLectureTitleBox.setContent(if (mBuyall) "${mBook.title}(全书购买)" else mBook.title + " 已选" + mReviews.size + "章")
            mLectureAuthorBox.setContent(mBook.author)
            var finalPrice = mTotalPrice.toFloat()
            if (mBuyall && mDiscount > 0) {
                finalPrice = (100 - mDiscount) * mTotalPrice / 100f
            }
            mPriceBox.setTitle(WRUIUtil.regularizePrice(Maths.round2((finalPrice / 100f).toDouble())))
        } else if (null != mReview) {
            // The !! operators are covered by the enclosing null check on mReview.
            mLectureTitleBox.setContent(AudioUIHelper.getLectureTitle(mReview!!))
            mLectureAuthorBox.setContent(mReview!!.author.name)
            val reviewPrice = ReviewHelper.getReviewPrice(mReview!!)
            mPriceBox.setTitle(WRUIUtil.regularizePrice(Maths.round2((reviewPrice / 100f).toDouble())))
        }

        initPriceAndButton()
        mTryListenEndTipTv.visibility = if (mIsFromTryListenEnd) View.VISIBLE else View.GONE
        initAutoPayBox(mIsAutoBuyType)
    }

    /**
     * With auto-buy already on, the box becomes a plain "done" label with no click listener.
     * Otherwise it shows a checkbox whose changes log a report and update mIsAutoBuyType.
     */
    private fun initAutoPayBox(autoBuyOpened: Boolean) {
        mAutoPayBox.isChecked = mIsAutoBuyType
        if (autoBuyOpened) {
            mAutoPayBox.showCheckBox(false)
            mAutoPayBox.setText(getString(R.string.pay_open_auto_buy_done))
            mAutoPayBox.setOnClickListener(null)
        } else {
            mAutoPayBox.setText(getString(R.string.pay_open_auto_buy))
            mAutoPayBox.showCheckBox(true)
            mAutoPayBox.visibility = View.VISIBLE
            mAutoPayBox.setOnCheckChanged(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    OsslogCollect.logReport(OsslogDefine.LectureList.LECTURE_AUTO_BUY)
                    mIsAutoBuyType = isChecked
                }
            })
        }
        // Overrides the earlier visibility. The box is hidden only when auto-buy is off and the
        // caller asked not to show it, so an already-enabled auto-buy stays visible even when
        // mNeedShowAutoBuyCheckBox is false.
        mAutoPayBox.visibility = if (!autoBuyOpened && !mNeedShowAutoBuyCheckBox) View.GONE else View.VISIBLE
    }

    /**
     * Returns null, meaning no secondary content, when the presenter finds no entrance type for
     * reviewList. InfiniteNone asks the presenter to grant membership, and the result arrives in
     * onReceiveSuccess. Listen and the Recommend types dismiss first and then emit their
     * operation, and Listen passes mReview, which is null in batch mode. Any other type does
     * nothing.
     */
    override fun onCreateSecondaryContent(secondaryContentContainer: FrameLayout): View? {
        val entranceType = MemberShipPresenter.getEntranceType(reviewList)
        return entranceType?.let {
            MemberShipEntranceView(secondaryContentContainer.context).apply {
                render(it)
                setOnButtonClick {
                    when (entranceType) {
                        EntranceType.InfiniteNone -> {
                            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Pay_Get_Clk)
                            mMemberShipPresenter.receiveMemberShip()
                        }
                        EntranceType.Listen -> {
                            // 听书包内听
                            dismiss()
                            mOperationSubject.onNext(PayOperation.createMemberShipFreeListeningOperation(mReview))
                        }
                        EntranceType.Recommend, EntranceType.RecommendNone -> {
                            // 跳转听书包页面
                            dismiss()
                            mOperationSubject.onNext(PayOperation.createMemberShipBuyOperation())
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Called after the presenter grants membership. The emitted operation carries the same
     * reviewList the entrance was built for.
     */
    override fun onReceiveSuccess() {
        dismiss()
        mOperationSubject.onNext(PayOperation.createMemberShipReceiveSuccessOperation(reviews = reviewList))
    }

    /**
     * Open so subclasses can change the price text and buttons. Free and limit-free reviews get a
     * small text label in place of the number. The buy button is created and appended in every
     * case, and it is kept so later code can relabel and enable it.
     */
    protected open fun initPriceAndButton() {
        if (ReviewHelper.isFreeReview(mReview)) {
            val priceInfo = resources.getString(R.string.pay_get_free)
            setFakePriceInfo(priceInfo)
        } else if (ReviewHelper.isLimitFreeReview(mReview)) {
            val priceInfo = resources.getString(R.string.pay_buy_book_detail_limitFree)
            setFakePriceInfo(priceInfo)
        }
        createBuyButton().let {
            mBuyOrDepositBtn = it
            addActionButton(it)
        }
    }

    override fun onRefreshBuyOrDepositState(isDeposit: Boolean) {
        if (mBuyOrDepositBtn != null) {
            // Branch order matters: needing a deposit wins over limit-free, and free and
            // limit-free both read as a confirm. Nothing happens before the button exists.
            mBuyOrDepositBtn!!.text = when {
                isDeposit -> WRUIUtil.depositString(activity)
                ReviewHelper.isLimitFreeReview(mReview) -> getString(R.string.pay_book_detail_confirm_when_free)
                ReviewHelper.isFreeReview(mReview) -> getString(R.string.pay_book_detail_confirm_when_free)
                else -> getString(R.string.pay_buy)
            }
        }
    }

    /**
     * Switches the price box to the smaller text size used for non-numeric labels such as the free
     * texts.
     */
    protected fun setFakePriceInfo(priceInfo: CharSequence) {
        mPriceBox.setPriceTextSize(false)
        mPriceBox.setTitle(priceInfo)
    }

    /**
     * Used when the server answers isNeedRefresh or isBookNeedRefresh with a new price. The stored
     * total changes too, so later deposit checks and batch requests use it.
     */
    protected fun setPrice(totalPrice: Int) {
        mTotalPrice = totalPrice
        mPriceBox.setPriceTextSize(true)
        mPriceBox.setTitle(WRUIUtil.regularizePrice(mTotalPrice))
        WRLog.log(Log.DEBUG, LectureBuyDialogFragment.TAG, "setprice:" + totalPrice)
    }

    /**
     * 非限免且余额不足时需要充值
     */
    override fun shouldShowDeposit(): Boolean {
        // Example: balance 10.0, gift balance 3.0, price 800. With the feature on, (10.0 - 3.0) *
        // 100 = 700 < 800, so a deposit is shown. With it off, 1000 < 800 is false. Limit-free
        // reviews never require a deposit.
        return if (Features.get(FeatureLectureUseMoney::class.java)) {
            !ReviewHelper.isLimitFreeReview(mReview) && (mBalance - mGiftBalance) * 100 < mTotalPrice
        } else {
            !ReviewHelper.isLimitFreeReview(mReview) && (mBalance * 100 < mTotalPrice)
        }
    }

    /**
     * 用户的余额: while lectures are paid with money only (FeatureLectureUseMoney), the gift
     * balance does not count, as in shouldShowDeposit.
     */
    override fun availableBalance(): Double {
        return if (Features.get(FeatureLectureUseMoney::class.java)) {
            mBalance - mGiftBalance
        } else {
            mBalance
        }
    }

    /***
     * 更新UI界面中需要显示的图标金额相关的信息
     */
    override fun updateAccountBalanceUI() {
        // Three cases, checked in order. A limit-free review shows its original price with no
        // click action. The money-only feature shows the balance minus the gift balance with an
        // icon, and a click explains both balances. Any other case shows the plain balance.
        if (ReviewHelper.isLimitFreeReview(mReview)) {
            val price = WRUIUtil.regularizePrice(ReviewHelper.getReviewPrice(mReview))
            mPriceBox.setSubTitle("原价 $price")
            mPriceBox.setSubTitleClickListener(null)
        } else if (Features.get(FeatureLectureUseMoney::class.java)) {
            val realBalance = mBalance - mGiftBalance
            val price = WRUIUtil.regularizePrice(realBalance)
            val drawable = f_2.a(activity, R.drawable.icon_exchange_detail)
            val realBalanceTxt = h.a(false, e_2.a(activity, 4), "充值币 $price", drawable)
            mPriceBox.setSubTitle(realBalanceTxt)
            mPriceBox.setSubTitleClickListener(object : AntiTrembleClickListener() {
                override fun onAntiTrembleClick(view: View): Boolean {
                    showAccountExplain(mBalance, mGiftBalance)
                    return false
                }
            })
        } else {
            val price = WRUIUtil.regularizePrice(mBalance)
            mPriceBox.setSubTitle("余额 $price")
        }
    }

    /**
     * Disabling the button blocks repeat purchases until the subscriber of the chosen buy method
     * re-enables it.
     */
    override fun onBuy() {
        showLoadingDialog(if (ReviewHelper.isLimitFreeReview(mReview)) R.string.pay_getting else R.string.pay_paying)
        mBuyOrDepositBtn?.isEnabled = false
        if (mIsLecturesBuyType) {
            doBuyReviews()
        } else {
            doBuyReview()
        }
    }

    fun setCanInviteUnlock(canInviteUnlock: Boolean) {
        mCanInviteUnlock = canInviteUnlock
    }

    protected fun setShowMoreChaptersSelect(showMoreChaptersSelect: Boolean) {
        mShowMoreChaptersSelect = showMoreChaptersSelect
    }

    protected fun setNeedShowAutoBuyCheckBox(needShowAutoBuyCheckBox: Boolean) {
        mNeedShowAutoBuyCheckBox = needShowAutoBuyCheckBox
    }

    override fun balanceChanged(balance: Double, giftBalance: Double) {
    }

    /**
     * Does nothing when mReview is null. Operations that need neither a deposit nor a refresh are
     * stamped with the auto-buy flag and emitted in doOnNext, before the switch to the main
     * thread. The main-thread subscriber then opens the deposit dialog, closes on an
     * already-bought result, reloads the price, or finishes a successful purchase.
     */
    private fun doBuyReview() {
        mReview?.let { review ->
            mIsAutoBuyType = mAutoPayBox.isChecked
            WRKotlinService.of(PayService::class.java).buyLecture(review, if (mIsAutoBuyType) 1 else 0)
                    .doOnNext { operation ->
                        if (!operation.isNeedDeposit && !operation.isNeedRefresh) {
                            operation.autoBuyType = mIsAutoBuyType
                            mOperationSubject.onNext(operation)
                        }
                    }
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.isNeedDeposit) {
                            showGotoDepositDialog()
                        } else if (it.isAlreadyBuy) {
                            dismiss()
                            mOperationSubject.onNext(it)
                        } else if (it.isNeedRefresh) {
                            setPrice(it.price)
                        } else if (it.isSuccess) {
                            WRKotlinService.of(PayService::class.java).updateLectureVidRank(mBook.bookId, mUserVid, mIsAutoBuyType).subscribe()
                            /* 重复开关处理会采取最新的设定 */
                            if (!ReviewHelper.isFreeReview(review)) {
                                refreshAudioIteratorAutoBuyState(review.reviewId, mIsAutoBuyType)
                            }
                            // Example: a limit-free review gets the "get success" text. Auto-buy
                            // with the checkbox shown means the user turned it on here, so
                            // "已开启自动购买" is shown. Auto-buy with the box hidden means it was
                            // already on, so plain "购买成功" is shown.
                            val tips = when {
                                ReviewHelper.isLimitFreeReview(review) -> {
                                    getString(R.string.pay_get_success)
                                }
                                mIsAutoBuyType -> {
                                    if (mAutoPayBox.isCheckBoxShown) {
                                        "已开启自动购买"
                                    } else {
                                        "购买成功"
                                    }
                                }
                                else -> {
                                    getString(R.string.pay_buy_success)
                                }
                            }
                            dismiss()
                            Toasts.s(tips)
                        }

                        // Runs after every branch of a successful response, including the ones
                        // that dismiss.
                        hideLoadingDialog()
                        mBuyOrDepositBtn?.isEnabled = true
                    }, { e ->
                        WRLog.log(Log.ERROR, LectureBuyDialogFragment.TAG, "Error while doBuyReview() :", e)
                        // The toast depends on connectivity: with no network it says so, otherwise
                        // it reports a generic purchase failure.
                        Toasts.s(if (!NetworkUtil.isNetworkConnected()) R.string.network_err_tips else R.string.pay_buy_fail)
                        hideLoadingDialog()
                        mBuyOrDepositBtn?.isEnabled = true
                    })
        }
    }

    /**
     * Sends all selected review ids with the total, the whole-book flag, the discount and the
     * auto-buy flag. The map step runs after subscribeOn and before observeOn, and on success it
     * marks those reviews paid through LectureReviewService. onNext emits every operation,
     * successful or not. onCompleted and onError both close the dialog. This batch path does not
     * check isNeedDeposit, isNeedRefresh or isAlreadyBuy as the single-review path does.
     */
    private fun doBuyReviews() {
        mIsAutoBuyType = mAutoPayBox.isChecked
        val reviewIds = mReviews.map { it.reviewId }
        WRKotlinService.of(PayService::class.java).buyLectures(mBook.bookId, mUserVid, reviewIds,
                mTotalPrice, if (mBuyall) 1 else 0, mDiscount, if (mIsAutoBuyType) 1 else 0)
                .subscribeOn(WRSchedulers.background())
                .map { operation ->
                    if (operation.isSuccess) {
                        WRKotlinService.of(LectureReviewService::class.java).updateReviewPaidByReviewIds(reviewIds)
                        operation.apply { autoBuyType = mIsAutoBuyType }
                    }
                    operation
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<PayOperation>() {
                    override fun onCompleted() {
                        hideLoadingDialog()
                        mBuyOrDepositBtn?.isEnabled = true
                        dismiss()
                    }

                    override fun onError(e: Throwable) {
                        WRLog.log(Log.ERROR, LectureBuyDialogFragment.TAG, "Error while doBuyReviews() :", e)
                        Toasts.s(if (!NetworkUtil.isNetworkConnected()) R.string.network_err_tips else R.string.pay_buy_fail)
                        hideLoadingDialog()
                        mBuyOrDepositBtn?.isEnabled = true
                        dismiss()
                    }

                    override fun onNext(payOperation: PayOperation) {
                        if (mBook != null) {
                            WRKotlinService.of(PayService::class.java).updateLectureVidRank(mBook.bookId, mUserVid, mIsAutoBuyType).subscribe()
                        }
                        payOperation.autoBuyType = mIsAutoBuyType
                        mOperationSubject.onNext(payOperation)
                    }
                })
    }

    // 使用优惠券购买当前章节
    private fun doUseCouponForChapters() {
        val reviewList = reviewList
        if (reviewList.isNotEmpty()) {
            enableUseCouponButton(false)
            mMemberShipPresenter.useCouponBuyReviews(mBook.bookId, reviewList)
        }
    }

    /**
     * Calls the superclass first and re-enables the coupon button even when operation is null. A
     * successful coupon purchase emits its operation before dismissing. isBookNeedRefresh reloads
     * the price, and any other outcome leaves the dialog as it is.
     */
    override fun onUseCouponBuyDone(operation: PayOperation?) {
        super.onUseCouponBuyDone(operation)
        enableUseCouponButton(true)
        if (null == operation) {
            return
        }

        when {
            operation.isSuccess -> {
                // 券购买成功
                mOperationSubject.onNext(PayOperation.createMemberShipCouponSuccessOperation())
                dismiss()
            }
            operation.isBookNeedRefresh -> {
                setPrice(operation.price)
            }
            else -> {
            }
        }
    }

    // 当前待购买的章节
    private val reviewList: List<Review>
        get() = when {
            mIsLecturesBuyType -> mReviews
            mReview != null -> listOf(mReview!!)
            else -> emptyList()
        }

    protected fun addActionButton(button: View) {
        // A width of 0 with weight 1 makes every added button take an equal share of the
        // container's width.
        val params = LinearLayout.LayoutParams(0,
                resources.getDimensionPixelSize(R.dimen.pay_detail_btn_height))
        params.weight = 1f
        mActionContainer.addView(button, params)
    }

    override fun getLayout(): Int {
        return R.layout.pay_review_detail_fragment
    }

    /**
     * The click handler first tells the listener the current auto-buy state, then calls
     * doDepositOrBuy.
     */
    private fun createBuyButton(): TextView {
        val btn = QMUIAlphaTextView(ContextThemeWrapper(activity, R.style.wr_dialog_pay_btn), null, 0)
        btn.setText(R.string.pay_buy)
        WRUIUtil.TextTools.setTextStyle(4, btn)
        btn.setOnClickListener(GuestOnClickWrapper.wrap(object : AntiTrembleClickListener() {
            override fun onAntiTrembleClick(view: View): Boolean {
                mOnBuyLecturesListener?.onBuyLecture(mIsAutoBuyType)
                doDepositOrBuy()

                return false
            }
        }))

        return btn
    }

    /**
     * 刷新当前播放列表中对应章节的自动购买状态
     */
    private fun refreshAudioIteratorAutoBuyState(reviewId: String, isAutoBuy: Boolean) {
        AudioPlayService.getCurAudioIter()?.let {
            if (it is LectureAudioIterator) {
                it.refreshLectureAutoBuyType(reviewId, isAutoBuy)
            }
        }
    }

    private fun enableUseCouponButton(enable: Boolean) {
        mUseCouponBtn?.isEnabled = enable
    }

    fun setOnBuyLecturesListener(listener: OnBuyLecturesListener) {
        mOnBuyLecturesListener = listener
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the callbacks it
     * needs. In this class, only onBuyLecture is called.
     */
    interface OnBuyLecturesListener {

        fun onLectureBuyDismiss() { }

        fun onBuyLectures(review: Review?, reviews: List<String>?) { }

        /**
         * 点击购买按钮时调用
         */
        fun onBuyLecture(isAutoBuy: Boolean) { }
    }

    companion object {
        /**
         * Log tag passed to every WRLog call in this class.
         */
        private var TAG = "LectureBuyDialogFragment"
    }
}
