/*
 * Default methods that fetch the shared engine from TTSSetting, or build it off the main thread.
 */
package com.tencent.calvaza.tts

import com.tencent.calvaza.networkutil.NetworkUtil
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.toastutil.Toasts
import rx.Observable
import rx.functions.Func1

interface TTSProxy {
    fun getTTSProxy(): TTSInterface? {
        // With no engine yet, this returns null after a toast. The toast says it is initialising
        // if the offline model exists, and otherwise says it is loading, first starting the model
        // download when the network is connected.
        return TTSSetting.instance.mTTSProxy ?: run {
            if (TTSLoader.currentTTSLoader().isTTSOfflineModelExist()) {
                Toasts.s("语音朗读正在初始化，请稍后重试")
            } else {
                if (NetworkUtil.isNetworkConnected()) {
                    TTSLoader.currentTTSLoader().downloadTTSModel()
                }
                Toasts.s("语音朗读引擎加载中，请稍后重试")
            }
            null
        }
    }

    fun initTTSInBackground() {
        if (TTSLoader.currentTTSLoader().isTTSOfflineModelExist()) {
            // Reads TTSSetting.instance.proxy on the background scheduler. Errors turn into an
            // empty stream, so the bare subscribe() never receives onError.
            Observable.fromCallable<TTSInterface> {
                TTSSetting.instance.proxy
            }.subscribeOn(WRSchedulers.background()).onErrorResumeNext(object : Func1<Throwable, Observable<out TTSInterface?>> {
                var doOnError: ((Throwable) -> Unit)? = null

                override fun call(t: Throwable): Observable<out TTSInterface?> {
                    doOnError?.invoke(t)
                    return Observable.empty()
                }
            }).subscribe()
        }
    }
}
