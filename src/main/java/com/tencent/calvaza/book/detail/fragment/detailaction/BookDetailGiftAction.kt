/*
 * Handles gifting and share rewards on the book detail page through default methods over
 * BookDetailBaseData. When a WeChat share finishes, onWxShareFinish uses mShareFlag to decide
 * whether to claim a coupon packet or a red packet, reports share statistics for free or
 * limited-free books, then resets the flag. Claims run through bindObservable. A successful red
 * packet shows a money dialog, and closing it calls queryEventInfo, which may show the
 * buy-one-send-one popup. presentToFriends picks a BookGiftFrom value from the gift event and the
 * book's price status and opens the gift fragment.
 */
package com.tencent.calvaza.book.detail.fragment.detailaction

import android.util.Log
import android.view.View
import com.google.common.a.ai
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.detail.fragment.BookDetailLightReadFragment
import com.tencent.calvaza.book.detail.view.BookDetailLightReadView
import com.tencent.calvaza.book.fragment.BuyRedPacketDialogFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.gift.fragment.BookBuyGiftFragment
import com.tencent.calvaza.gift.model.BookGiftFrom
import com.tencent.calvaza.gift.model.GiftService
import com.tencent.calvaza.membership.fragment.MemberCardService
import com.tencent.calvaza.membership.fragment.MemberShipCouponSharePresenter
import com.tencent.calvaza.membership.model.CouponPacket
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.modelComponent.networkDomain.BooleanResult
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.network.WRService
import com.tencent.calvaza.pay.model.PayService
import com.tencent.calvaza.pay.model.RedPacket
import com.tencent.calvaza.pay.util.BalanceSyncer
import com.tencent.calvaza.reader.container.view.RandomGiftShareCallbackDialogBuilder
import com.tencent.calvaza.ui.BuyOneSendOnePopupWindow
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.fragment.base.ObservableBindAction
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import rx.Observable
import rx.functions.Action1
import java.math.BigDecimal

interface BookDetailGiftAction : BookDetailBaseData, ObservableBindAction {

    /**
     * Values for mShareFlag that name the kind of share in progress, so onWxShareFinish knows what
     * to claim or log afterwards; -1 matches none of them.
     */
    companion object {
        const val SHARE_PACKET = 0
        const val SHARE_FREE_BOOK = 1
        const val SHARE_LIMIT_BOOK = 2
        const val SHARE_COUPON_PACKET = 3

        private val TAG = BookDetailGiftAction::class.java!!.getSimpleName()
    }

    var mShareFlag: Int
    val memberShipCouponSharePresenter : MemberShipCouponSharePresenter
    /**
     * Packet from the last coupon share; couponPacketReceive replaces it with an empty
     * CouponPacket after every claim attempt, whether it succeeds or fails.
     */
    var mCouponPacket: CouponPacket
    /**
     * Red packet id to claim after a share; an empty id skips the claim, and it is cleared only
     * when a claim returns a positive amount.
     */
    var mPacketId: String
    var mShareTitle: String
    var mPacketType: Int
    var mShareRedPacketDialog: BuyRedPacketDialogFragment?
    var mGiftService: GiftService
    var mIsShareToFriend: Boolean
    /**
     * Gates queryEventInfo, and makes showRandomGiftShareCallbackDialog mark the gift event as
     * paid in page.
     */
    var mNeedHandleBuyWin: Boolean
    val mBookDetailView: BookDetailLightReadView

    fun onWxShareFinish(success: Boolean) {
        Log.e(TAG, "share wx :" + success)
        // A coupon share claims only when the packet has a non-empty bonus; a failed share claims
        // nothing in either branch.
        if (success && mShareFlag == SHARE_COUPON_PACKET && !ai.isNullOrEmpty(mCouponPacket.bonus)) {
            memberShipCouponSharePresenter.dismissShareDialog()
            couponPacketReceive(mCouponPacket)
        } else if (success && mShareFlag == SHARE_PACKET && mPacketId!!.length > 0) {
            // The red packet dialog is closed and released before the claim starts.
            if (mShareRedPacketDialog != null) {
                mShareRedPacketDialog!!.dismiss()
            }
            mShareRedPacketDialog = null
            packetReceive(mPacketId)
        }
        if (success) {
            if (mShareFlag == SHARE_LIMIT_BOOK) {
                if (mIsShareToFriend) {
                    OsslogCollect.logReport(OsslogDefine.FreeGift.LIMIT_FREE_BOOK_REMIND_CLICK_SHARE_FRIEND_SUCC)
                } else {
                    OsslogCollect.logReport(OsslogDefine.FreeGift.LIMIT_FREE_BOOK_REMIND_CLICK_SHARE_TIMELINE_SUCC)
                }
            } else if (mShareFlag == SHARE_FREE_BOOK) {
                if (mIsShareToFriend) {
                    OsslogCollect.logReport(OsslogDefine.FreeGift.FREE_BOOK_REMIND_CLICK_SHARE_FRIEND_SUCC)
                } else {
                    OsslogCollect.logReport(OsslogDefine.FreeGift.FREE_BOOK_REMIND_CLICK_SHARE_TIMELINE_SUCC)
                }
            }
        }
        // Resetting the flag means a later share callback that comes without a new flag neither
        // claims nor logs.
        mShareFlag = -1
    }

    private fun couponPacketReceive(packet: CouponPacket) {
        // Claims the coupon by packetId. On success it shows the success dialog, then bonusType 1
        // syncs the member card, and bonusType 2 suspends BalanceSyncer and syncs the account
        // balance; both syncs run in the background and turn errors into an empty result.
        bindObservable(
                WRService.of(MemberCardService::class.java).receiveBounCouponPacketShare(packet.packetId),
                { result: BooleanResult? ->
                    if (result != null && result.isSuccess) {
                        memberShipCouponSharePresenter.showGetCouponSuccessDialog(packet, MemberShipCouponSharePresenter.From.Buy_Book)
                        if(packet.bonusType == 1) {
                            WRKotlinService.of(PayService::class.java)
                                    .syncMemberCard("")
                                    .onErrorResumeNext(Observable.empty())
                                    .subscribeOn(WRSchedulers.background())
                                    .subscribe() //抢完红包后立即同步
                        } else if (packet.bonusType == 2) {
                            BalanceSyncer.setSuspendSync(true)
                            WRKotlinService.of(PayService::class.java)
                                    .syncAccountBalance()
                                   .subscribeOn(WRSchedulers.background())
                                    .onErrorResumeNext(Observable.empty())
                                    .subscribe()
                        }
                    }
                    // Reset on every result, including a failed one, so a coupon packet is never
                    // claimed twice from the same share.
                    mCouponPacket = CouponPacket()
                },
                { throwable: Throwable ->
                    WRLog.log(Log.ERROR, TAG, "Error couponPacketReceive: " + throwable)
                    mCouponPacket = CouponPacket()
                }
                )
    }

    private fun packetReceive(s: String) {
        bindObservable(mGiftService.packetReceive(s), { redPacket: RedPacket ->
            Log.e(TAG, "receive red packet success , redPacket = " + redPacket.money)
            if (redPacket.money > 0) {
                // The amount is divided by 100 and rounded half up to two decimals, for example
                // 1234 becomes 12.34. A zero amount shows no dialog and keeps mPacketId and
                // mShareTitle.
                showRandomGiftShareCallbackDialog(BigDecimal((redPacket.money.toFloat() / 100).toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toFloat())
                mPacketId = ""
                mShareTitle = ""
            }
        }, { throwable: Throwable ->
            WRLog.log(Log.ERROR, TAG, "packetReceive error ", throwable)
            Toasts.s(R.string.red_packet_receive_error)
        })
        // Reported right after subscribing, before any result arrives, so it counts each claim
        // attempt, whatever its outcome.
        OsslogCollect.logReport(OsslogDefine.RedPacket.RED_PACKET_SHARE_SUCC)
    }

    fun presentToFriends() {
        if (!BookDetailLightReadFragment.isBookInfoValidate(mBook)) {
            return
        }

        // The checks run in order: a buy-win event first, then a free or limited-free book, then a
        // buy-send event, and otherwise the more-actions source. For example, a free book during a
        // buy-win event is reported as BOOK_DETAIL_BUY_WIN.
        val from: BookGiftFrom
        if (mGiftEvent.isBuyWin()) {
            from = BookGiftFrom.BOOK_DETAIL_BUY_WIN
        } else if (BookHelper.isFree(mBook) || BookHelper.isLimitedFree(mBook)) {
            from = BookGiftFrom.BOOK_FREE_OR_LIMIT_FREE_GIFT
        } else if (mGiftEvent.isBuySendWin()) {
            from = BookGiftFrom.BOOK_DETAIL_BUY_SEND_WIN
        } else {
            WRLog.log(Log.DEBUG, TAG, "presentToFriends no special type. eventinfo loaded:" + mGiftEvent.loaded())
            from = BookGiftFrom.BOOK_DETAIL_ACTION_MORE
        }

        bookDetailFragment.startFragment(BookBuyGiftFragment.createFragmentWithBook(mBook, from))
    }

    fun queryEventInfo(book: Book?) {
        // Does nothing unless mNeedHandleBuyWin is set. It shows the tips only for a buy-win event
        // that is already paid in page; errors are only logged.
        if (mNeedHandleBuyWin) {
            mNeedHandleBuyWin = true
            mGiftEvent.queryEventInfo(bookDetailFragment, book).subscribe(
                    Action1 { bookGiftEvent ->
                        if (bookGiftEvent.isBuyWin() && bookGiftEvent.isPaidInPage()) {
                            showBuyOneSendOneTips()
                        }
                    }
                    ,
                    Action1 { throwable -> WRLog.log(Log.ERROR, TAG, "Error queryEventInfo(): " + throwable.toString()) }
            )
        }
    }

    private fun showBuyOneSendOneTips() {
        if (!BookDetailLightReadFragment.isBookInfoValidate(mBook)) {
            return
        }
        // The popup is anchored to the top bar share button. Clicking it opens the gift fragment
        // as BOOK_DETAIL_BUY_WIN and closes the popup.
        val windows = BuyOneSendOnePopupWindow(context, 1)
        windows.setOnClick(View.OnClickListener { view ->
            bookDetailFragment.startFragment(BookBuyGiftFragment.createFragmentWithBook(mBook, BookGiftFrom.BOOK_DETAIL_BUY_WIN))
            windows.dismiss()
        })
        windows.show(mBookDetailView, mBookDetailView.findViewById(R.id.topbar_share_button))
        OsslogCollect.logReport(OsslogDefine.BuyWin.BOOK_DETAIL_TIPS)
    }

    private fun showRandomGiftShareCallbackDialog(money: Float) {
        if (context != null) {
            // Marking the event as paid in page here lets the queryEventInfo call made when the
            // dialog closes pass the paid-in-page check and show the buy-one-send-one tips.
            if (mNeedHandleBuyWin) {
                mGiftEvent.setPaidInPage(true)
            }
            val dialog = RandomGiftShareCallbackDialogBuilder(context, money).create()
            dialog.setOnDismissListener {
                queryEventInfo(mBook)
            }
            dialog.show()
        }
    }
}
