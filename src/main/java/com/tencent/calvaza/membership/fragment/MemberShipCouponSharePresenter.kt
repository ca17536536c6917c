/*
 * Shows the share-to-get-coupon dialog and the coupon success dialog on behalf of a host fragment,
 * first reporting an Osslog event chosen by the From value. showShareDialog builds and shows the
 * share dialog, keeps a reference to it for dismissShareDialog, and returns the presenter's one
 * PublishSubject, so every call hands back the same stream. showGetCouponSuccessDialog reports an
 * event only for book purchases, then builds the success dialog from the fragment's context.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.membership.model.CouponPacket
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import moai.fragment.base.BaseFragment
import rx.Observable
import rx.subjects.PublishSubject

class MemberShipCouponSharePresenter(private val fragment: BaseFragment) {
    private val mSubject: PublishSubject<CouponPacket> = PublishSubject.create()
    private var mMemberShipShareToGetCouponDialog: MemberShipShareToGetCouponDialogFragment? = null

    fun showShareDialog(couponPacket: CouponPacket, from: From,
                        isBuyAllChapter: Boolean = false): Observable<CouponPacket> {
        when (from) {
            From.Buy_Book -> {
                // Whole-book and single-chapter purchases are reported under different red-packet
                // events.
                if (isBuyAllChapter) {
                    OsslogCollect.logReport(OsslogDefine.RedPacket.RED_PACKET_COUPON_BUY_WHOLE_BOOK)
                } else {
                    OsslogCollect.logReport(OsslogDefine.RedPacket.RED_PACKET_COUPON_BUY_CHAPTER)
                }
            }
            From.Buy_MemberCard -> {
                OsslogCollect.logReport(OsslogDefine.MemberShip.Coupon_Share_Exp)
            }
        }
        val dialogFragment = MemberShipShareToGetCouponDialogFragment(couponPacket)
        dialogFragment
                .show(fragment.baseFragmentActivity)
                .observeOn(WRSchedulers.context(fragment))
                .subscribe { }
        // Overwrites any earlier reference, so dismissShareDialog reaches only the most recent
        // dialog, and it does nothing if no dialog has been shown yet.
        mMemberShipShareToGetCouponDialog = dialogFragment
        return mSubject
    }

    fun dismissShareDialog(){
        mMemberShipShareToGetCouponDialog?.dismiss()
    }

    fun showGetCouponSuccessDialog(couponPacket: CouponPacket, from: From) {
        when (from) {
            From.Buy_Book -> {
                OsslogCollect.logReport(OsslogDefine.RedPacket.RED_PACKET_COUPON_SHARE_SUCC)
            }
            From.Buy_MemberCard -> {}
        }
        // The !! throws if the fragment has no context, for example after it has been detached.
        MemberShipShareToGetCouponSuccessDialogBuilder(fragment.context!!,
                couponPacket).create().show()
    }

    enum class From {
        Buy_Book,
        Buy_MemberCard
    }
}
