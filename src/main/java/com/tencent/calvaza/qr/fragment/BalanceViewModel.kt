/*
 * Fetches the account balance from the pay service on a background scheduler and publishes it
 * through a read-only LiveData. Each refreshBalance call starts one fetch, and a failure posts
 * nothing, so observers keep the last balance.
 */
package com.tencent.calvaza.qr.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.calvaza.payservice.domain.AccountBalance
import com.tencent.calvaza.payservice.model.PayServiceInterface
import moai.rx.ObservableResult
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import rx.Observable

class BalanceViewModel: ViewModel() {

    /**
     * Written with postValue because results arrive on the background thread, not the main thread.
     */
    private val _balanceLiveData = MutableLiveData<AccountBalance>()
    val balanceLiveData: LiveData<AccountBalance>
        get() = _balanceLiveData

    fun refreshBalance() {
        val payService: PayServiceInterface = ServiceHolder.payService.invoke()
        val observable: Observable<ObservableResult<AccountBalance>> = payService.getAccountBalance()
        observable
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext {
                Observable.empty()
            }.subscribe({
                _balanceLiveData.postValue(it.result)
            }, {})
    }
}
