/*
 * Defines the gift-sending contract a host implements: the host supplies the book, gift id, entry
 * point, message, life detection and share callbacks, and the default methods decide which gift
 * applies and carry out the share. The checks on mSendGiftFrom pick the gift type and the share
 * path. getShareObservable emits a gift id, asking GiftService for a new gift when none is set.
 * sharePresent then sends the gift to WeChat through WXEntryActivity or, for a win-win timeline
 * share with the link feature off, renders a URL to an image.
 */
package com.tencent.calvaza.gift

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.ViewGroup

import com.google.common.base.Strings
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.fragment.ShareURLToImgHelper
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.feature.winwin.FeatureWinWinShareLink
import com.tencent.calvaza.gift.model.BookGiftFrom
import com.tencent.calvaza.gift.model.GiftService
import com.tencent.calvaza.gift.model.GiftType
import com.tencent.calvaza.gift.model.ShareTo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Promote
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.wxapi.WXEntryActivity

import moai.feature.Features
import moai.fragment.base.LifeDetection

import rx.Observable

interface GiftPresenter {
    companion object {
        /**
         * Tag for every log written by the default methods below.
         */
        var TAG = "GiftPresenter"
    }

    /**
     * The message the user wrote, or the default message shown as its hint.
     */
    fun getGiftMsg(): String


    /**
     * 是否可以赠送免费赠书
     */
    fun canSendFreeGift(): Boolean = BookHelper.isFreeGift(mBook) && mSendGiftFrom == BookGiftFrom.BOOK_DETAIL_FREE_GIFT

    fun canSendBuyWinGift(): Boolean = mSendGiftFrom == BookGiftFrom.BOOK_DETAIL_BUY_WIN
            || mSendGiftFrom == BookGiftFrom.READING_BUY_WIN
    /**
     * 是否是免费或限免的书
     */
    fun canSendFreeOrLimitFree() : Boolean {
        // A sold-out book is excluded even when it is free or limited free.
        return !BookHelper.isSoldOut(mBook)
                && (BookHelper.isFree(mBook) || BookHelper.isLimitedFree(mBook))
                && mSendGiftFrom == BookGiftFrom.BOOK_FREE_OR_LIMIT_FREE_GIFT
    }

    /**
     * 是否从可赠送共读的入口进入
     */
    fun canSendWinWinGift(): Boolean = mSendGiftFrom == BookGiftFrom.BOOK_PAY_DETAIL_DIALOG ||
            mSendGiftFrom == BookGiftFrom.BOOK_READING_VIEW ||
            mSendGiftFrom == BookGiftFrom.BOOK_DETAIL_WIN_WIN

    /**
     * 是否是免费推广
     */
    fun isFreePromotion(): Boolean {
        val promote: Promote? = BookHelper.getPromote(mBookId)
        // A missing promote gives false; only a promote whose type is 0 counts.
        return promote != null && promote.type == 0
    }

    /**
     * The host's context (the fragment's own getContext(); null once detached).
     */
    fun getContext(): Context?

    var getShareBitmap: (Boolean) -> Bitmap?

    var priceChangeHandler: (Float) -> Unit

    /**
     * Used here only for the promote lookup and in log messages.
     */
    var mBookId: String?
    var mBook: Book?
    var mGiftId: String?
    var mSendGiftFrom: BookGiftFrom
    /**
     * Replaces the user's message at share time when getGiftMsg returns null or empty.
     */
    var mDefaultMsg: String
    var mLifeDetection: LifeDetection

    /**
     * Read only by the URL-to-image timeline path in sharePresent.
     */
    var mWebViewContainerForShare : ViewGroup

    /**
     * Needs the feature flag on and a non-win-win entry, so a win-win gift never takes the
     * mini-program path.
     */
    fun isShareToMiniProgram() = (Features.get(FeatureShareGiftToMiniProgram::class.java) as Boolean) && !canSendWinWinGift()

    /**
     * 赠送礼品
     */
    fun sharePresent(shareTo: ShareTo, audioId: String) {
        val giftMsg = getGiftMsg()
        // For example, an empty message is shared as mDefaultMsg.
        val confirmMsg = if (Strings.isNullOrEmpty(giftMsg)) mDefaultMsg else giftMsg
        if(canSendWinWinGift() && (shareTo == ShareTo.TIMELINE)) {
            if (Features.get(FeatureWinWinShareLink::class.java)) {
                WXEntryActivity.sharePresent(getContext(), mGiftId, shareTo === ShareTo.FRIENDS, confirmMsg, audioId, 0, mBook, mSendGiftFrom.shareUrl(mGiftId, confirmMsg), getShareBitmap.invoke(false), false)
            } else {
                val shareURLToImgHelper = ShareURLToImgHelper()
                // A null gift id becomes an empty string here.
                val shareUrl = ShareURLToImgHelper.urlWithWinWin(mGiftId ?: "")
                shareURLToImgHelper.shareToWXTimeline(getContext(), shareUrl, mWebViewContainerForShare)
            }
        } else {
            // One flag decides both which bitmap getShareBitmap returns and whether
            // WXEntryActivity shares as a mini program.
            val shareMpByInviterReview = isShareToMiniProgram()
            WXEntryActivity.sharePresent(getContext(), mGiftId, shareTo === ShareTo.FRIENDS, confirmMsg, audioId, 0, mBook, mSendGiftFrom.shareUrl(mGiftId, confirmMsg), getShareBitmap.invoke(shareMpByInviterReview), shareMpByInviterReview)
        }
    }

    fun getShareObservable(shareTo: ShareTo): Observable<String> {
        // With no gift id, a gift is created first; otherwise the existing id is emitted as is.
        val observable = if (mGiftId.isNullOrEmpty()) {
            // BOOK_FREE_OR_LIMIT_FREE_GIFT matches no branch and falls to NORMAL. A free-gift
            // entry whose book is not a free gift also gets NORMAL.
            val type = when {
                canSendWinWinGift() -> GiftType.WIN_WIN_GIFT_TYPE
                canSendFreeGift() -> GiftType.FREE_GIFT_TYPE
                canSendBuyWinGift() -> GiftType.BUY_WIN
                else -> GiftType.NORMAL
            }


            WRLog.log(Log.INFO, TAG, "gift type is $type bookId $mBookId with null giftId")
            // With a null book, no request is made and an empty string is emitted.
            mBook?.run {
                val observable = WRKotlinService.of(GiftService::class.java).present(this, getGiftMsg(), "", 0, type)
                        .subscribeOn(WRSchedulers.background())
                        .doOnError {
                            Toasts.s(R.string.gift_buy_fail)
                            WRLog.log(Log.DEBUG, TAG, "present fail", it)
                            WRKotlinService.of(GiftService::class.java).handleSendFreeGiftError(this, it, priceChangeHandler)
                        }
                        .onErrorResumeNext(Observable.empty())
                        .observeOn(WRSchedulers.context(mLifeDetection))

                return@run observable
            } ?: Observable.just("")
        } else {
            WRLog.log(Log.INFO, TAG, "giftId is $mGiftId")
            Observable.just<String>(mGiftId)
        }
        // 此链的结果未被使用，返回的是原始的 observable
        observable.doOnNext{
            mGiftId = it
        }.flatMap {
            return@flatMap Observable.just("")
        }
        return observable
    }
}
