/*
 * When the recharge dialog is dismissed, reads the balance, syncs it with the pay service, and
 * reports success and calls afterRecharge if it rose.
 */
package com.tencent.calvaza.lecture

import android.content.DialogInterface
import com.tencent.calvaza.util.log.kvlog.KVLog
import rx.Observable

internal class QRRechargeDismissListener(private val presenter: BookLecturePresenter, private val afterRecharge: () -> Unit) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        val obj = Observable.fromCallable(BalanceFetchCallable).flatMap(BalanceRefreshFunc)
        // False, from an unchanged or lower balance, does nothing.
        presenter.bindObservable(obj) { success -> if (success) {
            KVLog.Reader.Reader_Buy_Recharge_Success.report("", 1.0, 0)
            afterRecharge()
        } }
    }
}
