/*
 * Drives the reader's red-packet sharing flow: it shows a share dialog, turns the user's choice
 * into an Observable, and shares a packet to WeChat. When no packet id is cached, the id and title
 * come from GiftService; otherwise the cached ones are reused. showRandomGiftBalanceShareTips
 * builds the dialog once and routes clicks through a PublishSubject. A true value is flat-mapped
 * into getRandomPacketId, which ends in sharePacketToWX. On success, sharePacketToWX stores the
 * packet id, title and type, so later calls skip the network request. A one-shot flag decides
 * whether dismissing the dialog emits false for the buy-win gift tips.
 */
package com.tencent.calvaza.reader.container.extra

import android.util.Log
import android.view.View

import com.google.common.a.ai
import com.tencent.calvaza.account.model.AccountManager
import com.tencent.calvaza.book.BookHelper
import com.tencent.calvaza.book.fragment.BookRemindDialogFragment
import com.tencent.calvaza.book.fragment.BuyRedPacketDialogFragment
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.gift.model.GiftService
import com.tencent.calvaza.membership.fragment.MemberShipCouponSharePresenter
import com.tencent.calvaza.membership.model.CouponPacket
import com.tencent.calvaza.network.Networks
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.pay.model.RedPacket
import com.tencent.calvaza.reader.container.readerLayout.BaseReaderLayout
import com.tencent.calvaza.reader.cursor.WRBookReaderCursor
import com.tencent.calvaza.reader.cursor.WRReaderCursor
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.WRLog
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.wxapi.WXEntryActivity

import moai.fragment.base.BaseFragment

import rx.Observable
import rx.subjects.PublishSubject

class RedPacketImpl(private val mBookId: String, private val mReaderCursor: WRReaderCursor, private val mContext: BaseFragment, private val readerLayout: BaseReaderLayout) {
    private var mCouponPacket: CouponPacket? = null

    /**
     * One-shot switch set from outside; canShowBuyWinGiftTips clears it the first time it returns
     * true.
     */
    var mNeedHandleBuyWinGiftTipsShow: Boolean = false

    /**
     * Filled only by sharePacketToWX after a successful network check; getRandomPacketId then
     * shares these values instead of requesting a new id.
     */
    var mPacketId = ""
    var mPacketType = 1
    var mShareTitle = ""
    /**
     * Created on the first showRandomGiftBalanceShareTips call and reused afterwards, so its click
     * and dismiss handlers stay bound to that first call's subject.
     */
    private var mShareRedPacketDialog: BuyRedPacketDialogFragment? = null
    private val memberShipCouponSharePresenter: MemberShipCouponSharePresenter = MemberShipCouponSharePresenter(mContext)

    /**
     * Returns true at most once per time the flag is set, and only for a WRBookReaderCursor whose
     * book supports buy-win. When either check fails, the flag stays set.
     */
    fun canShowBuyWinGiftTips(): Boolean {
        if (mNeedHandleBuyWinGiftTipsShow && mReaderCursor is WRBookReaderCursor) {
            val book = mReaderCursor.book
            if (BookHelper.isBookSupportBuyWin(book)) {
                mNeedHandleBuyWinGiftTipsShow = false
                return true
            }
        }
        return false
    }

    /**
     * The returned Observable emits true-driven share results, or false on a plain dismiss. It
     * completes when the dialog is dismissed. The leaveAmount and name values are used only when
     * the dialog is first built.
     */
    fun showRandomGiftBalanceShareTips(leaveAmount: Int, packetType: Int, type: Int, name: String?): Observable<Boolean> {
        val dialogIsClickPublishSubject = PublishSubject.create<Boolean>()
        if (mShareRedPacketDialog == null) {
            mShareRedPacketDialog = BuyRedPacketDialogFragment(mReaderCursor.book, arrayOf("分享并领取书币"), leaveAmount,
                    name, false, object : BookRemindDialogFragment.OnDialogActionButtonClick {
                override fun onClick(fragment: BookRemindDialogFragment?, view: View?, buttonText: CharSequence?) {
                    // A click emits only when WeChat is installed and the network is connected;
                    // otherwise a toast is shown and nothing is emitted.
                    if (WXEntryActivity.isWXInstalled()) {
                        if (Networks.isNetworkConnected(mContext.context)) {
                            OsslogCollect.logReport(OsslogDefine.RedPacket.RED_PACKET_CLICK_SHARE)
                            dialogIsClickPublishSubject.onNext(true)
                        } else {
                            Toasts.s(R.string.network_invalid)
                        }
                    } else {
                        Toasts.l("请先安装微信客户端后重试!")
                    }
                }
            })
            mShareRedPacketDialog!!.setOnDismissListener {
                // The null-safe comparison skips this branch both when the dismiss came from a
                // button click and when the dialog reference is null.
                if (mShareRedPacketDialog?.isDismissInClick == false) {
                    if (canShowBuyWinGiftTips()) {
                        dialogIsClickPublishSubject.onNext(false)
                    }
                }
                dialogIsClickPublishSubject.onCompleted()
            }
        }
        mShareRedPacketDialog!!.show(mContext.baseFragmentActivity.supportFragmentManager, "ShareBalancePacket")

        // Only types 1 and 2 are logged; any other value shows the dialog without a report.
        when (type) {
            1 -> OsslogCollect.logReport(OsslogDefine.RedPacket.RED_PACKET_BUY_WHOLE_BOOK)
            2 -> OsslogCollect.logReport(OsslogDefine.RedPacket.RED_PACKET_BUY_CHAPTER)
        }

        // A click (true) is replaced by the share chain's result, while a dismiss (false) passes
        // through unchanged as false.
        return dialogIsClickPublishSubject.flatMap { if (it) getRandomPacketId(mBookId, packetType, type) else Observable.just(it) }
    }

    fun getRandomPacketId(bookId: String, packetType: Int, type: Int): Observable<Boolean> {
        Log.e(TAG, "get redPacket id start, bookId = $bookId ,type = $type")
        return if (ai.isNullOrEmpty(mPacketId)) WRKotlinService.of<GiftService>(GiftService::class.java)
                .getPacketSendId(bookId, type)
                .subscribeOn(WRSchedulers.background())
                .observeOn(WRSchedulers.context(mContext))
                .doOnError { throwable ->
                    WRLog.log(6, TAG, "Error while getRandomPacketId() : " + throwable.toString())
                    // Errors are classified by message text; doOnError only shows the toast, and
                    // the error still reaches the subscriber.
                    if ("check network fail" == throwable?.message) {
                        Toasts.s(R.string.network_invalid)
                    } else {
                        Toasts.s(R.string.reader_share_error)
                    }
                }
                .flatMap { packetDetail ->
                    Log.e(TAG, "random redPacket id :" + packetDetail.packetId)
                    sharePacketToWX(packetDetail.packetId, packetDetail.title, packetType)
                }
        else {
            sharePacketToWX(mPacketId, mShareTitle, mPacketType)
        }
    }

    private fun sharePacketToWX(packetId: String, title: String, packetType: Int): Observable<Boolean> {
        // For a fragment not attached to an activity, the share completes without emitting
        // anything, so a click yields no value.
        return if (mContext.isAttachedToActivity) {
            Networks.checkNetWork(mContext.context, Observable.just(true))
                    .subscribeOn(WRSchedulers.background())
                    .observeOn(WRSchedulers.context(mContext))
                    .doOnNext {
                        val shareType = RedPacket.SHARE_WX_FRIEND
                        var realTitle = title
                        // A fallback title is built from the current account's userName, which
                        // requires a logged-in account because of the non-null assertion.
                        if (ai.isNullOrEmpty(title)) {
                            realTitle = AccountManager.getInstance().currentLoginAccount!!.userName + "送了一个购书红包给你"
                        }
                        // The values are cached here, inside doOnNext, so they are stored only
                        // after the network check emits.
                        mShareTitle = realTitle
                        mPacketId = packetId
                        mPacketType = packetType
                    }
                    .doOnError { throwable ->
                        WRLog.log(6, "sharePacketToWX error : ", throwable.toString())
                        // Unlike getRandomPacketId, only the network failure gets a toast here;
                        // other errors are only logged.
                        if ("check network fail" == throwable?.message) {
                            Toasts.s(R.string.network_invalid)
                        }
                    }
        } else Observable.empty()
    }

    fun exitReader() {
        // Called when leaving the reader so the cached dialog does not outlive it.
        mShareRedPacketDialog?.dismiss()
    }

    fun showShareCouponPacketDialog(couponPacket: CouponPacket, type: Int) {
        // Type 1 maps to the presenter's boolean flag; the emitted packet replaces mCouponPacket.
        memberShipCouponSharePresenter.showShareDialog(couponPacket, MemberShipCouponSharePresenter.From.Buy_Book, type == 1).subscribe {
            mCouponPacket = it
        }
    }

    companion object {
        private val TAG = RedPacketImpl::class.java.simpleName
    }
}
