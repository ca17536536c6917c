/*
 * Handles the operation chosen in the auto-renew management sheet, acting only on a cancel
 * operation. It dismisses the sheet and logs the click. It then runs a login check whose errors
 * are swallowed, and hands the result to AutoSeriesCancelledAction on the fragment's scheduler.
 * That action reaches the fragment through this object to navigate.
 */
package com.tencent.calvaza.membership.fragment

import com.tencent.calvaza.membership.view.MemberShipManagerAutoSeriesFragment
import com.tencent.calvaza.pay.model.MemberCardOperate
import com.tencent.calvaza.util.WRSchedulers
import com.tencent.calvaza.util.log.osslog.OsslogCollect
import com.tencent.calvaza.util.log.osslog.OsslogDefine
import com.tencent.calvaza.util.rxutilies.LoginCheck
import rx.Observable
import rx.functions.Action1

/**
 * fragment is public because AutoSeriesCancelledAction reads it through this object.
 */
internal class CancelAutoSeriesAction(val fragment: MemberCardFragment,
                                    private val autoSeriesFragment: MemberShipManagerAutoSeriesFragment
) : Action1<MemberCardOperate> {
    override fun call(memberCardOperate: MemberCardOperate) {
        if (memberCardOperate.isCancelAutoSeries) {
            autoSeriesFragment.dismiss()
             OsslogCollect.logReport(OsslogDefine.MemberShip.Infinite_Profile_Close_Clk)
             // Because AutoSeriesErrorFallback replaces failures with Unit, the cancel route opens
             // even when the login check errors.
             Observable.just(Unit)
                 .compose(LoginCheck(2))
                 .onErrorResumeNext(AutoSeriesErrorFallback)
                 .observeOn(WRSchedulers.context(fragment))
                 .subscribe(AutoSeriesCancelledAction(this))
        }
    }
}
