/*
 * Loads the member card summary from the cached account and from the server, merging both through
 * ObservableWrapper.wrapDBandNetwork, and posts each non-null result to a LiveData. Work runs on a
 * background scheduler, and errors end the stream without posting.
 */
package com.tencent.calvaza.qr.fragment

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.customize.MemberCardSummary
import com.tencent.calvaza.util.rxutilies.ObservableWrapper
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import rx.Observable

class MemberCardViewModel: ViewModel() {

    private val _memberInfoLiveData = MutableLiveData<MemberCardSummary>()
    val memberInfoLiveData: LiveData<MemberCardSummary>
        get() = _memberInfoLiveData

    fun refreshMemberInfo() {
        val memberCardService = ServiceHolder.memberCardService.invoke()
        // Deferred, so the cached summary is read at subscription time on the background scheduler
        // rather than on the caller's thread.
        val localObservable = Observable.fromCallable {
            AccountManager.getInstance().memberCardSummary
        }
        val serverObserver = memberCardService.loadMemberInfoAndSummary().map {
            return@map it as MemberCardSummary
        }
        // Results whose value is null are filtered out, so observers never receive null from this
        // path.
        ObservableWrapper.wrapDBandNetwork(localObservable, serverObserver)
            .map { it.result as MemberCardSummary?}
            .filter { it != null }
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext {
                Observable.empty()
            }.subscribe({
                // postValue hands the summary to the main thread, since this runs on the
                // background scheduler.
                _memberInfoLiveData.postValue(it)
            }, {})
    }
}
