/*
 * When invoked, syncs the account balance in the background and then shows the membership card
 * dialog on the main thread.
 */
package com.tencent.calvaza.audio

import androidx.fragment.app.FragmentActivity
import com.tencent.calvaza.network.WRKotlinService
import com.tencent.calvaza.payservice.model.PayService
import com.tencent.calvaza.qr.fragment.QRMemCardDialogFragment
import com.tencent.calvaza.scheduler.WRSchedulers
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

internal class ShowUploadTtsPayDialogAction(private val activity: FragmentActivity): () -> Unit {
    override fun invoke() {
        val paymentsObservable =  WRKotlinService.of(PayService::class.java).syncAccountBalance(1)
            .subscribeOn(WRSchedulers.background())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext(Observable.empty())
        // doOnCompleted runs on the main thread because of observeOn above.
        paymentsObservable.doOnCompleted { QRMemCardDialogFragment().show(activity) }.subscribe()
    }
}
