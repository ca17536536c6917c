/*
 * Chooses which membership button a pay page should show for a book by running MemberShipPresenter
 * checks in a fixed order, where the first match wins. The three auto-receive checks come first,
 * and the other buttons are considered only when the book cannot be read free. The two member-card
 * buttons also need the reader tips from actionHandler to have readAfterPay equal to 1.
 */
package com.tencent.calvaza.reader.container.pageview.paypage

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.domain.memberCardValid
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.BookExtra
import com.tencent.calvaza.pay.fragment.MemberShipPresenter
import com.tencent.calvaza.reader.container.pageview.PageViewActionDelegate

class PayPageMemberShipButtonPresenter{

    enum class ButtonType {
        None,  // 不显示按钮
        AutoReceive, // 自动领取
        FreeObtain, // 免费领取
        BuyWithCoupon, // 券购买整章
        ShareToGet, // 分享领取
        BuyMemberCard, // 购买月卡
        FreeUserBuyMemberCard // 月卡有效但未自动续费时购买月卡
    }

    fun getButtonType(book : Book?, bookExtra : BookExtra?, actionHandler : PageViewActionDelegate?) : ButtonType {
        // A null book returns before any MemberShipPresenter call, so bookExtra and actionHandler
        // are ignored.
        if (book == null) {
            return ButtonType.None
        }

        if(MemberShipPresenter.canReceiveForFreeReading(book)){
            // 自动领取
            return ButtonType.AutoReceive
        }

        if(MemberShipPresenter.canReceiveForFreeObtain(book)){
            // 自动领取
            return ButtonType.AutoReceive
        }

        if(MemberShipPresenter.canReceiveForSpecialBookFreeRead(bookExtra)){
            // 自动领取（特殊书籍）
            return ButtonType.AutoReceive
        }

        // 书籍不支持免费阅读时
        if(!MemberShipPresenter.canBookFreeReading(book)){
            if(MemberShipPresenter.canBookFreeObtain(book)){
                return ButtonType.FreeObtain
            }
            if(MemberShipPresenter.canUseCouponBuyChapters(book)){
                return ButtonType.BuyWithCoupon
            }
            if(MemberShipPresenter.canShowBuyEntrance()){
                // If actionHandler or its tips is null, this compares null with 1, which is false,
                // so no member-card button is returned.
                if (actionHandler?.getReaderTips()?.readAfterPay == 1) {
                    return ButtonType.BuyMemberCard
                }
            }
            // This check is reached when the buy entrance is hidden or readAfterPay isn't 1. For
            // example, a valid card with isPaying 0 and readAfterPay 1 but no buy entrance gives
            // FreeUserBuyMemberCard.
            if (memberCardValid(AccountManager.instance.memberCardSummary)
                    && AccountManager.instance.memberCardSummary.isPaying == 0){
                // 月卡有效但未自动续费
                if (actionHandler?.getReaderTips()?.readAfterPay == 1) {
                    return ButtonType.FreeUserBuyMemberCard
                }
            }

        }
        return ButtonType.None
    }

}
