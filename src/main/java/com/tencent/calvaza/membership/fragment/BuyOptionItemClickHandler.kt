/*
 * Routes a tap on a buy-option row to the matching action on the member card fragment and logs it.
 * A row carrying a card either opens the group-buy screen or starts a purchase, and the purchase
 * goes through a coupon confirmation when a coupon is selected for the product. A row carrying
 * only a promotion opens that promotion. The invite flag only matters for a card already in a
 * group buy.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.membership.utils.MemberCardCouponHelper
import com.tencent.calvaza.membership.view.MemberShipBuyOptionListView
import com.tencent.calvaza.pay.order.MemberCardOrder
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine

internal class BuyOptionItemClickHandler(private val fragment: MemberCardFragment): (MemberShipBuyOptionListView.MemberShipBuyOptionItemData, Boolean) -> Unit {
    override fun invoke(item: MemberShipBuyOptionListView.MemberShipBuyOptionItemData, invite: Boolean) {
        val card = item.memberShipCard
        // A card takes precedence over a promotion when an item carries both.
        if (card != null) {
            when {
                card.canBuyCollage() -> {
                    // 点击去拼团，或参加拼团
                    when {
                        // For a card already in a group buy, an invite tap is only logged, while a
                        // plain tap opens the group-buy screen without logging.
                        card.isCollageing -> when {
                            invite -> {
                                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Group_Invite_Clk)
                            }
                            else -> fragment.startFragment(MemberShipCollageFragment(card.productId, card.collageId, false))
                        }
                        else -> {
                            fragment.startFragment(MemberShipCollageFragment(card.productId, card.collageId, false))
                            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Group_Build_Clk)
                        }
                    }
                }
                else -> {
                    // 购买会员卡
                    when {
                        // 使用会员卡代金券购买
                        MemberCardCouponHelper.helper.hasMemberCardCoupons(card.productId) -> {
                            // If no coupon is selected, the card is bought directly, as in the
                            // branch without coupons.
                            when (val selectedCoupon = fragment.getBestCouponByProduct(card.productId)) {
                                null -> fragment.buyMemberShipCard(MemberCardOrder.create(card))
                                else -> fragment.showBuyMemberCardWithCouponConfirm(card, selectedCoupon, true)
                            }
                        }
                        else -> fragment.buyMemberShipCard(MemberCardOrder.create(card))
                    }

                    when {
                        // At most one click event is logged: auto-renew wins over the month count,
                        // and cards of any other length, such as 6 months, log nothing here.
                        card.isAutoSeriesCard ->
                            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Cont_Mon_Clk)
                        card.months == 1 ->
                            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Mon_Clk)
                        card.months == 3 ->
                            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Qua_Clk)
                        card.months == 12 ->
                            OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Year_Clk)
                    }
                }
            }

        } else if (item.memberCardPromotion != null) {
            val promotion = item.memberCardPromotion!!
            // A promotion with an empty url is ignored entirely, with no purchase and no log.
            if (promotion.url.isNotEmpty()) {
                fragment.buyPromotion(promotion)
                OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Promo_Clk)
            }
        }
    }
}
