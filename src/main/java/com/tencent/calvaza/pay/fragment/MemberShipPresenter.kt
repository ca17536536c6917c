/*
 * Decides which member card offer a book or a set of lectures gets, and runs the network actions
 * behind those offers. The top-level extensions test whether a book's short-time read is still
 * open and register or drop its expiry timer with TimeChangeReceiver. Each instance action shows a
 * loading state on the view, starts a PayService or MemberCardService request and hands it to the
 * view's bindObservable, which delivers the result and error callbacks; with a null view the
 * action only logs. The companion holds the rules, built on AccountManager's member card summary
 * and BookHelper, and two getEntranceType overloads that check them in priority order.
 */
package com.tencent.calvaza.pay.fragment

import com.tencent.calvaza.model.customize.ShortTimeRead
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.receiver.TimeChangeReceiver
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.account.isPayingBenefit
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.accountservice.domain.payingMemberCardValid
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.chapterservice.model.ChapterService
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.membership.FeatureMemberShipShowBuy
import com.tencent.calvaza.membercardservice.model.MemberCardService
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.model.domain.Chapter
import com.tencent.calvaza.model.domain.Review
import com.tencent.calvaza.review.ReviewHelper
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.util.WRLog
import moai.feature.Features
import rx.Observable
import rx.Subscription

// expireTime is in seconds; it is cut to the minute and given 30 more minutes
fun ShortTimeRead?.canShortTimeRead(): Boolean =
        this != null
                && active == 1
                && expireTime != 0L &&
                (expireTime / 60 + 30) * 60 > System.currentTimeMillis() / 1000

/**
 * Registers only while canShortTimeRead holds; an expired or inactive short-time read registers
 * nothing.
 */
fun Book.registerExpireTimer() {
    if (shortTimeRead.canShortTimeRead()) {
        TimeChangeReceiver.registerShortTimeExpired(this)
    }
}

/**
 * Runs without checking canShortTimeRead, unlike registerExpireTimer.
 */
fun Book.unregisterExpireTimer() {
    TimeChangeReceiver.unregisterShortTimeExpired(this)
}

/**
 * Holds only the view; each action reads it once into a local, so a null view ends the call with
 * an error log before any request starts.
 */
public class MemberShipPresenter(private val memberShipView: MemberShipViewInf?) {

    enum class EntranceType {
        Receive,
        FreeObtainBook,
        FreeReadingBook,
        FreeListening,
        BuyToGetDiscount,
        Buy,
        // The entrances of the lecture (listening) buy dialog: listen inside the valid member
        // card, receive the free card while holding none, or buy one (Recommend after a card ran
        // out, RecommendNone when there never was one).
        InfiniteNone,
        Listen,
        Recommend,
        RecommendNone;

        // Money saved with the member card discount, set for BuyToGetDiscount
        var data: Float = 0.toFloat()
    }

    /**
     * Callbacks the presenter drives: toggleMemberShipLoading gets true with a tip before each
     * request and false with 0 first thing in both result paths, and bindObservable must subscribe
     * and route items to onNext and failures to onError. Callbacks with bodies default to doing
     * nothing.
     */
    interface MemberShipViewInf {
        fun onFreeObtainSuccess() {}

        fun <T> bindObservable(observable: Observable<T>, onNext: (T) -> Unit, onError: (Throwable) -> Unit): Subscription

        fun onReceiveSuccess() {}

        fun onUseCouponBuyDone(payOperation: PayOperation?) {}

        fun toggleMemberShipLoading(toShow: Boolean, tipsResId: Int)
    }

    /**
     * Asks PayService to obtain [bookId] at no cost. The success toast is left out when
     * [isAutoObtainAfterReceive] is true, so an obtain that follows receiving the card shows no
     * extra message.
     */
    fun freeObtainBook(bookId: String, isAutoObtainAfterReceive: Boolean = false) {
        WRLog.log(4, TAG, "call freeObtainBook($bookId, $isAutoObtainAfterReceive)")
        val memberShipView = this.memberShipView
        if (memberShipView == null) {
            WRLog.log(6, TAG, "call freeObtainBook() but view == null")
            return
        }
        memberShipView.toggleMemberShipLoading(true, R.string.membership_freeObtain_loading)
        // doOnNext toasts and logs as each result passes, before the view's onNext runs; a false
        // result shows an error toast but is still delivered as a normal item.
        val observable = WRKotlinService.of(PayService::class.java).noCostObtainBook(bookId).doOnNext { aBoolean ->
            if (aBoolean) {
                WRLog.log(6, TAG, "freeObtainBook() success")
                if (!isAutoObtainAfterReceive) {
                    Toasts.s(R.string.membership_freeObtain_success)
                }
            } else {
                WRLog.log(6, TAG, "freeObtainBook() unknown fail")
                Toasts.s(R.string.membership_freeObtain_error)
            }
        }
        memberShipView.bindObservable(observable, { aBoolean ->
            memberShipView.toggleMemberShipLoading(false, 0)
            // Only a true result reaches onFreeObtainSuccess; false only clears the loading state.
            if (aBoolean) {
                memberShipView.onFreeObtainSuccess()
            }
        }, {
            memberShipView.toggleMemberShipLoading(false, 0)
            // In every error path of this class, the toast tells a lost connection apart from a
            // failed request.
            if (!NetworkUtil.isNetworkConnected()) {
                Toasts.s(com.tencent.calvaza.qr.R.string.network_invalid)
            } else {
                Toasts.s(R.string.membership_freeObtain_error)
            }
            WRLog.log(6, TAG, "freeObtainBook() onError: " + it.message)
        })
    }

    fun receiveMemberShip() {
        WRLog.log(4, TAG, "call receiveMemberShip()")
        val memberShipView = this.memberShipView
        if (memberShipView == null) {
            WRLog.log(6, TAG, "call receiveMemberShip() but view == null")
            return
        }
        memberShipView.toggleMemberShipLoading(true, R.string.membership_receiving)
        // Receives the free card, then reloads the member card info; a failing reload becomes an
        // empty stream instead of an error, so the error path is taken only when obtainLimitFree
        // itself fails, and doOnNext and onNext run once for each item the reload emits.
        val observable = WRKotlinService.of(PayService::class.java).obtainLimitFree().flatMap {
            WRKotlinService.of(MemberCardService::class.java).loadMemberInfoAndSummary().onErrorResumeNext(Observable.empty())
        }.doOnNext {
            WRLog.log(4, TAG, "receiveMemberShip() success")
            // Sets the companion flag isNeedReceiveSuccessDialog; nothing in this class sets it
            // back to false.
            isNeedReceiveSuccessDialog = true
            if (AccountSettingManager.getInstance().personalMemberShipHasNew) {
                AccountSettingManager.getInstance().personalMemberShipHasNew = false
            }
        }
        memberShipView.bindObservable(observable, {
            memberShipView.toggleMemberShipLoading(false, 0)
            memberShipView.onReceiveSuccess()
        }, {
            memberShipView.toggleMemberShipLoading(false, 0)
            if (!NetworkUtil.isNetworkConnected()) {
                Toasts.s(com.tencent.calvaza.qr.R.string.network_invalid)
            } else {
                Toasts.s(R.string.membership_receive_error)
            }
            WRLog.log(6, TAG, "receiveMemberShip() onError: " + it.message)
        })
    }

    /**
     * Buys [chapterIds], passed on as one string, with the member card's coupons.
     * onUseCouponBuyDone is called in both paths: with the PayOperation, whether it succeeded or
     * not, or with null after a stream error.
     */
    fun useCouponBuyChapter(bookId: String, chapterIds: String) {
        WRLog.log(4, TAG, "call useCouponBuyChapter($bookId, $chapterIds)")
        val memberShipView = this.memberShipView
        if (memberShipView == null) {
            WRLog.log(6, TAG, "call couponBuyChapter() but view == null")
            return
        }
        memberShipView.toggleMemberShipLoading(true, R.string.membership_useCoupon_loading)
        memberShipView.bindObservable(WRKotlinService.of(PayService::class.java).buyChapterByCoupon(bookId, chapterIds), { payOperation: PayOperation ->
            memberShipView.toggleMemberShipLoading(false, 0)
            if (payOperation.isSuccess) {
                WRLog.log(4, TAG, "couponBuyChapter() success")
                Toasts.s(R.string.membership_useCoupon_success)
            } else {
                WRLog.log(6, TAG, "couponBuyChapter() error: $payOperation")
                Toasts.s(R.string.membership_useCoupon_error)
            }
            memberShipView.onUseCouponBuyDone(payOperation)
        }, {
            memberShipView.toggleMemberShipLoading(false, 0)
            if (!NetworkUtil.isNetworkConnected()) {
                Toasts.s(com.tencent.calvaza.qr.R.string.network_invalid)
            } else {
                Toasts.s(R.string.membership_useCoupon_error)
            }
            WRLog.log(6, TAG, "couponBuyChapter() onError: " + it.message)
            memberShipView.onUseCouponBuyDone(null)
        })
    }

    /** Buys the lectures [reviews] of [bookId] with the member card's coupons, as useCouponBuyChapter does for chapters. */
    fun useCouponBuyReviews(bookId: String, reviews: List<Review>) {
        WRLog.log(4, TAG, "call useCouponBuyReviews($bookId, ${reviews.size})")
        val memberShipView = this.memberShipView
        if (memberShipView == null) {
            WRLog.log(6, TAG, "call useCouponBuyReviews() but view == null")
            return
        }
        memberShipView.toggleMemberShipLoading(true, R.string.membership_useCoupon_loading)
        // Fully qualified because the imported PayService is a different class from another
        // package.
        memberShipView.bindObservable(WRKotlinService.of(com.tencent.calvaza.pay.model.PayService::class.java).buyLectureByCoupon(bookId, reviews), { payOperation: PayOperation ->
            memberShipView.toggleMemberShipLoading(false, 0)
            if (payOperation.isSuccess) {
                WRLog.log(4, TAG, "useCouponBuyReviews() success")
                Toasts.s(R.string.membership_useCoupon_success)
            } else {
                WRLog.log(6, TAG, "useCouponBuyReviews() error: $payOperation")
                Toasts.s(R.string.membership_useCoupon_error)
            }
            memberShipView.onUseCouponBuyDone(payOperation)
        }, {
            memberShipView.toggleMemberShipLoading(false, 0)
            if (!NetworkUtil.isNetworkConnected()) {
                Toasts.s(com.tencent.calvaza.qr.R.string.network_invalid)
            } else {
                Toasts.s(R.string.membership_useCoupon_error)
            }
            WRLog.log(6, TAG, "useCouponBuyReviews() onError: " + it.message)
            memberShipView.onUseCouponBuyDone(null)
        })
    }

    companion object {
        var isNeedAutoReceiveSuccessDialog: Boolean = false
        /**
         * Process-wide flag set by receiveMemberShip once a receive succeeds.
         */
        var isNeedReceiveSuccessDialog: Boolean = false
        const val TAG: String = "MemberShipPresenter"

        /**
         * Called when the member card screen offers the free card. What it counts down shows nowhere
         * in the code (no deadline or count of the offer exists), so it only logs the offer.
         */
        @JvmStatic
        fun countDownFreeReceive() {
            WRLog.log(4, TAG, "call countDownFreeReceive()")
        }

        /**
         * [seconds] as hours, minutes and seconds, each at least two digits: 3725 gives
         * ("01", "02", "05"); hours go past 24 ("100" after 100 hours). A negative span counts as 0.
         */
        @JvmStatic
        fun formatHourMinuteSecond(seconds: Long): Triple<String, String, String> {
            val left = if (seconds > 0) seconds else 0L
            return Triple(String.format("%02d", left / 3600),
                    String.format("%02d", left % 3600 / 60),
                    String.format("%02d", left % 60))
        }

        /**
         * Checked in order: an open short-time read allows it; otherwise a valid member card is
         * required, and a book that supports the member card is allowed. For other books, a valid
         * paying benefit allows books that support only the paying card; failing that, payingType
         * 1 needs the valid paying benefit, while any other type, or no bookExtra, needs
         * bookExtra.canFreeRead.
         */
        @JvmStatic
        fun canBookFreeReading(book: Book?, bookExtra: BookExtra? = null): Boolean {
            if (book?.shortTimeRead.canShortTimeRead()) {
                return true
            }
            if (!memberCardValid(AccountManager.getInstance().memberCardSummary)) {
                return false
            }
            if (!BookHelper.isSupportMemberShip(book)) {
                if (isPayingBenefit(AccountManager.getInstance().memberCardSummary)) {
                    if (payingMemberCardValid(AccountManager.getInstance().memberCardSummary)) {
                        if (BookHelper.isSupportOnlyPayingMemberShip(book)) {
                            return true
                        }
                    }
                }
                if (bookExtra == null || bookExtra.payingType != 1) {
                    if (bookExtra == null || !bookExtra.canFreeRead) {
                        return false
                    }
                } else {
                    var specialVaild = false
                    if (isPayingBenefit(AccountManager.getInstance().memberCardSummary) && payingMemberCardValid(AccountManager.getInstance().memberCardSummary)) {
                        specialVaild = true
                    }
                    if (!specialVaild) {
                        return false
                    }
                }
            }
            return true
        }

        @JvmStatic
        fun canChapterFreeReading(chapter: Chapter): Boolean {
            // Needs both the chapter's readAhead flag and the paying benefit on the member card
            // summary.
            return chapter.readAhead && isPayingBenefit(AccountManager.getInstance().memberCardSummary)
        }

        fun canBookFreeObtain(book: Book): Boolean {
            val helper = BookHelper
            // Needs a book sold by chapter, not a comic, and at least one free obtain left in
            // remainCount.
            return helper.isBuyUnitChapters(book) && !helper.isComicBook(book) && AccountManager.getInstance().remainCount > 0
        }

        fun canReceiveForFreeObtain(book: Book): Boolean {
            // Same book test as canBookFreeObtain, asked only when there is a free card to
            // receive.
            if (!hasReceiveFreeMemberShip()) {
                return false
            }
            val helper = BookHelper
            return helper.isBuyUnitChapters(book) && !helper.isComicBook(book) && AccountManager.getInstance().remainCount > 0
        }

        fun canReceiveForFreeReading(book: Book): Boolean {
            if (!hasReceiveFreeMemberShip()) {
                return false
            }
            val helper = BookHelper
            // True for a book that is neither free nor limited-free and supports the member card.
            return !(helper.isFree(book) || helper.isLimitedFree(book) || !helper.isSupportMemberShip(book))
        }

        fun canReceiveForSpecialBookFreeRead(bookExtra: BookExtra?): Boolean {
            // A null bookExtra counts as not free to read.
            return hasReceiveFreeMemberShip() && (bookExtra?.canFreeRead ?: false)
        }

        fun canUseCouponBuyChapters(book: Book): Boolean {
            return BookHelper.isSupportUseCoupon(book) && AccountManager.getInstance().remainCoupon > 0
        }

        fun canShowBuyEntrance(): Boolean {
            // True only with no valid member card and FeatureMemberShipShowBuy on, so a valid card
            // holder never gets a buy entrance from here.
            if (!memberCardValid(AccountManager.getInstance().memberCardSummary)) {
                var showBuy = false
                if (Features.get(FeatureMemberShipShowBuy::class.java)) {
                    showBuy = true
                }
                if (showBuy) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun isMemberShipAndCanFreeRead(bookExtra: BookExtra?): Boolean {
            // True only with a valid card and bookExtra.canFreeRead true; a null bookExtra gives
            // false.
            var memberCardValidResult = memberCardValid(AccountManager.getInstance().memberCardSummary)
            if (memberCardValidResult) {
                if (bookExtra?.canFreeRead == true) {
                    return true
                }
            }
            return false
        }

        fun hasReceiveFreeMemberShip(): Boolean {
            // There is a card to receive when mcardInfo offers a positive day count; missing info
            // counts as 0 days.
            val info = AccountSettingManager.getInstance().mcardInfo
            return (info?.day ?: 0) > 0
        }

        @JvmStatic
        fun isMemberCardVaild(): Boolean {
            return memberCardValid(AccountManager.getInstance().memberCardSummary)
        }

        fun isBookHasMemberCardDiscount(book: Book): Boolean {
            // Needs a valid card, canUseDiscount equal to 1 on the summary and a positive
            // mcardDiscount on the book.
            return memberCardValid(AccountManager.getInstance().memberCardSummary) &&
                    AccountManager.getInstance().memberCardSummary.canUseDiscount == 1 &&
                    book.mcardDiscount > 0
        }

        // Turns a discount percentage into the Chinese "折" wording, e.g. 20 -> "八折"
        fun discountToChinese(discount: Int): String {
            var discountStr = ""
            val numCh = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")
            // What is left to pay in percent: 20 off leaves 80.
            val curDiscountVal = 100 - discount
            // 100 or more off leaves nothing and gives the empty string; 0 or a negative discount
            // leaves 100 or more and falls to the last return, also empty.
            if (curDiscountVal <= 0) {
                return discountStr
            }
            // A single digit gets 零 in front: 95 off leaves 5 and gives 零五折.
            if (curDiscountVal < 10) {
                return numCh[0] + numCh[curDiscountVal] + "折"
            }
            if (curDiscountVal < 100) {
                val lowValveDigit = curDiscountVal % 10
                // A trailing zero is dropped: 80 gives 八折, while 85 gives 八五折.
                if (lowValveDigit == 0) {
                    return numCh[curDiscountVal / 10] + "折"
                }
                return numCh[curDiscountVal / 10] + numCh[lowValveDigit] + "折"
            }
            return discountStr
        }

        /**
         * Money saved at the book's mcardDiscount percent: a book sold whole uses its price,
         * otherwise the unpaid chapters' total from ChapterService. Price 30 and discount 20 give
         * 6.0; a discount of 0 or less saves 0.
         */
        private fun saveMoney(book: Book): Float {
            if (book.mcardDiscount > 0) {
                val total: Float = if (BookHelper.isBuyUnitBook(book)) book.price else WRKotlinService.of(ChapterService::class.java).getUnpaidChapterTotalPrice(book.bookId).toFloat()
                return (total * book.mcardDiscount) / 100.0f
            }
            return 0.0f
        }

        /**
         * The member card entrance of the lecture buy dialog for [reviews], or none when a lecture
         * of them is not offered with the member card.
         */
        fun getEntranceType(reviews: List<Review>): EntranceType? {
            // An empty list gives no entrance as well.
            if (reviews.isEmpty() || !reviews.all { ReviewHelper.isSupportMemberShip(it) }) {
                return null
            }
            // Checked in order: a valid card gives Listen, a card to receive gives InfiniteNone,
            // and an allowed buy entrance gives Recommend when the summary has a positive expiry
            // time, else RecommendNone.
            val summary = AccountManager.getInstance().memberCardSummary
            if (memberCardValid(summary)) {
                return EntranceType.Listen
            }
            if (hasReceiveFreeMemberShip()) {
                return EntranceType.InfiniteNone
            }
            if (canShowBuyEntrance()) {
                return if (summary.expiredTime > 0) EntranceType.Recommend else EntranceType.RecommendNone
            }
            return null
        }

        /**
         * Priority: a card to receive that would unlock obtaining or reading the book gives
         * Receive, then FreeObtainBook, then FreeReadingBook; otherwise Buy, or BuyToGetDiscount
         * when a buy entrance is allowed and the book has a card discount. It never returns null.
         */
        fun getEntranceType(book: Book): EntranceType? {
            if (canReceiveForFreeObtain(book) || canReceiveForFreeReading(book)) {
                return EntranceType.Receive
            }
            if (canBookFreeObtain(book)) {
                return EntranceType.FreeObtainBook
            }
            if (canBookFreeReading(book)) {
                return EntranceType.FreeReadingBook
            }
            if (canShowBuyEntrance()) {
                if (book.mcardDiscount > 0) {
                    // Each enum constant is a single shared instance, so data keeps the amount
                    // from the latest call that set it and should be read right after this
                    // returns.
                    val entranceType = EntranceType.BuyToGetDiscount
                    entranceType.data = saveMoney(book)
                    return entranceType
                }
                return EntranceType.Buy
            }
            // Without a buy entrance the result is still Buy, but data is not set.
            return EntranceType.Buy
        }
    }
}
