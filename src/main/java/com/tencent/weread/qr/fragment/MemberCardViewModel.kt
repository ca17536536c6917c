package com.tencent.weread.qr.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.weread.account.AccountManager
import com.tencent.weread.model.customize.MemberCardSummary
import com.tencent.weread.renderkit.ObservableWrapper
import com.tencent.weread.scheduler.WRSchedulers
import com.tencent.weread.serviceholder.ServiceHolder
import rx.Observable

class MemberCardViewModel: ViewModel() {

    private val _memberInfoLiveData = MutableLiveData<MemberCardSummary>()
    val memberInfoLiveData: LiveData<MemberCardSummary>
        get() = _memberInfoLiveData

    fun refreshMemberInfo() {
        val memberCardService = ServiceHolder.memberCardService.invoke()
        // fromCallable defers the cached read until subscription, so it runs on the background
        // scheduler too.
        val localObservable = Observable.fromCallable {
            AccountManager.getInstance().memberCardSummary
        }
        val serverObserver = memberCardService.loadMemberInfoAndSummary().map {
            return@map it as MemberCardSummary
        }
        // Nulls are filtered out, so the LiveData only ever receives non-null summaries.
        ObservableWrapper.wrapDBandNetwork(localObservable, serverObserver)
            .map { it.result as MemberCardSummary?}
            .filter { it != null }
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext {
                // Any error, including a failed cast, ends the stream quietly and leaves the last
                // posted value in place.
                Observable.empty()
            }.subscribe({
                _memberInfoLiveData.postValue(it)
            }, {})
    }
}
