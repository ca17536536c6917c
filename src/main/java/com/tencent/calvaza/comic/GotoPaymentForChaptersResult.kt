/*
 * Routes the PayOperation result of a chapter purchase in the comic reader. A result that is
 * neither a success nor a coupon success goes to the handler of its first set flag: price refresh,
 * deposit, chapter selection, one of the membership paths, or a failure toast. Any other result
 * reports the paid chapters and then marks the book bought.
 */
package com.tencent.calvaza.comic

import com.tencent.calvaza.CalvaZaFragmentActivity
import com.tencent.calvaza.comic.ComicFragment.ReaderActionHandler
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.util.Toasts
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import rx.functions.Action1

internal class GotoPaymentForChaptersResult<T>(private val handler: ReaderActionHandler, private val chapters: IntArray) : Action1<PayOperation> {

    override fun call(result: PayOperation) {
        // Either success flag counts as paid, so a result where only the coupon succeeded skips
        // every failure branch.
        if ((!result.isSuccess && !result.isUseCouponSuccess)) {
            when {
                // when takes the first true flag, so a result with both isNeedRefresh and
                // isNeedDeposit set only refreshes prices.
                result.isNeedRefresh -> {
                    handler.refreshChapterPrice()
                }
                result.isNeedDeposit -> {
                    handler.fragment.gotoDeposit()
                }
                result.isToChapters -> {
                    // Runs on the main thread with 100 as the delay argument; the map must hold an
                    // IntArray under "chapterUids" and a Float under "mTotalPrice", or the casts
                    // throw.
                    handler.fragment.runOnMainThread({
                        OsslogCollect.logPurchaseSerial("Serial_Purchase_Click_More")
                        val chaptersBuy: IntArray = result.map["chapterUids"] as IntArray
                        val price = result.map["mTotalPrice"] as Float

                        val intent = CalvaZaFragmentActivity.createIntentForSelectChapterPayFragment(handler.fragment.activity, handler.fragment.mBookId, chaptersBuy, price, handler.fragment.mBook.type)
                        handler.fragment.startActivityForResult(intent, 2)
                    }, 100)
                }
                result.isMemberShipReceiveSuccess -> {
                    handler.fragment.onMemberShipReceiveSuccess()
                }
                result.isMemberShipFreeObtainSuccess -> {
                    handler.fragment.onMemberShipFreeObtainBookSuccess()
                }
                result.isMemberShipBuy -> {
                    handler.gotoBuyMemberShip()
                }
                result.isMemberShipFreeReading -> {
                    // nothing to show for free membership reading
                }
                else -> {
                    Toasts.s(if (!NetworkUtil.isNetworkConnected()) R.string.network_err_tips else R.string.pay_buy_fail)
                }
            }
        } else {
            handler.fragment.onChaptersPaidSuccess(chapters, result.map)
            handler.fragment.onBuyBookSuccess()
        }
    }
}
