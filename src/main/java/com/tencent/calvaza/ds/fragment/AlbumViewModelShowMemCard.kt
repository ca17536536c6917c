/*
 * Refreshes the account balance in the background, then shows the member-card dialog on the main
 * thread over the current activity. Nothing runs unless the app context's current activity is a
 * FragmentActivity. Sync errors are replaced by an empty stream, which still completes, so the
 * dialog appears whether the sync succeeded or failed.
 */
package com.tencent.calvaza.ds.fragment

import androidx.fragment.app.FragmentActivity
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.qr.fragment.QRMemCardDialogFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

internal fun showBalanceAndMemCard() {
    val context = WRApplicationContext.sharedInstance()
    (context?.currentActivity as? FragmentActivity)?.let { fragmentActivity ->
        WRKotlinService.of(PayService::class.java)
            .syncAccountBalance(1)
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(Observable.empty())
            .doOnCompleted {
                // doOnCompleted runs after the sync finishes, which ties the dialog to the end of
                // the balance request.
                showMemCardDialog(fragmentActivity)
            }.subscribe()
    }
}

private fun showMemCardDialog(fragmentActivity: FragmentActivity) {
    QRMemCardDialogFragment().show(fragmentActivity)
}
