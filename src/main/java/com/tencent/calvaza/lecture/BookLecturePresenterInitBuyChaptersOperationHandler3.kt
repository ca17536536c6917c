/*
 * Stateless purchase-failure handler held as a singleton object. It shows a network-error toast
 * when offline and a purchase-failed toast otherwise, and never reads the PayOperation.
 */
package com.tencent.calvaza.lecture

import com.tencent.calvaza.eink.R
import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.pay.model.PayOperation
import com.tencent.calvaza.util.Toasts

private object BookLecturePresenterInitBuyChaptersOperationHandler3 : (PayOperation) -> Unit {
    override fun invoke(it: PayOperation) {
        Toasts.s(if (!NetworkUtil.isNetworkConnected()) R.string.network_err_tips else R.string.pay_buy_fail)
    }

}
