/*
 * Exposes three boolean LiveData values: whether the account has both a WeChat MP grant and an MP
 * book grant, and whether a load or a load-more failed. Subclasses raise the two error flags
 * through the protected mutable fields. The reset methods post false to clear those flags.
 */
package com.tencent.calvaza.mpList.fragment

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.loginservice.model.LoginService
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import org.jetbrains.anko.AnkoLogger
import rx.Observable

@StabilityInferred(parameters = 0)
open class MpListViewModel : ViewModel(), AnkoLogger {

    /**
     * Holds true only when both grant checks pass. It has no value until loadMpGranted or
     * resetMpGranted posts one.
     */
    private val _mpGrantedLiveData : MutableLiveData<Boolean> = MutableLiveData()
    protected val _loadErrorLiveData : MutableLiveData<Boolean> = MutableLiveData()
    protected val _loadMoreErrorLiveData : MutableLiveData<Boolean> = MutableLiveData()

    val loadErrorLiveData: LiveData<Boolean>
        get() = _loadErrorLiveData

    val loadMoreErrorLiveData: LiveData<Boolean>
        get() = _loadMoreErrorLiveData

    val mpGrantedLiveData: LiveData<Boolean>
        get() = _mpGrantedLiveData

    /**
     * postValue hands the value to the main thread later, so reading the value right after this
     * call can still return true.
     */
    fun resetLoadError() {
        _loadErrorLiveData.postValue(false)
    }

    fun resetLoadMoreError() {
        _loadMoreErrorLiveData.postValue(false)
    }

    /**
     * Forces a WeChat authorization sync on the background scheduler, then posts the combined
     * grant.
     */
    fun loadMpGranted() {
        LoginService.forceSyncWeChatAuth(true)
            .onErrorResumeNext(Observable.just(null))
            .map {
                _mpGrantedLiveData.postValue(
                    AccountSettingManager.getInstance().isWeChatMpGranted &&
                            ServiceHolder.accountService().accountSet.mpBookGranted
                )
            }
            .subscribeOn(WRSchedulers.background())
            .onErrorResumeNext {
                Observable.empty()
            }.subscribe()
    }

    fun resetMpGranted() {
        // Reads the same two settings without syncing first. The callable runs only once
        // subscribe() schedules it on the background scheduler.
        Observable.fromCallable {
            _mpGrantedLiveData.postValue(
                AccountSettingManager.getInstance().isWeChatMpGranted &&
                ServiceHolder.accountService().accountSet.mpBookGranted)
        }
        .subscribeOn(WRSchedulers.background())
        .onErrorResumeNext {
            Observable.empty()
        }.subscribe()
    }
}
