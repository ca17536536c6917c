/*
 * Pairs a local database observable with a sync observable that emits a Boolean, and hands them to
 * ObservableWrapper in four combinations. Each combination emits ObservableResult values.
 * refreshDB is the only one that passes the database source alone.
 */
package com.tencent.calvaza.renderkit

import com.tencent.calvaza.util.rxutilies.ObservableWrapper
import moai.rx.ObservableResult
import rx.Observable

/**
 * RenderObservable Rx 扩展
 *
 * 包括 fetch、refreshDB、refreshDBAfterNW、refreshNW 四种方式的封装
 */
class RenderObservable<T>(private val mDBObservable: Observable<out T?>,
                          private val mSyncObservable: Observable<Boolean>) {

    fun fetch(): Observable<ObservableResult<T>> {
        return ObservableWrapper.wrapSync(mDBObservable, mSyncObservable)
    }

    fun refreshDB(): Observable<ObservableResult<T>> {
        return ObservableWrapper.wrapLocalResult(mDBObservable)
    }

    fun refreshDBAfterNW(): Observable<ObservableResult<T>> {
        return ObservableWrapper.wrapRefreshDBAfterNW(mDBObservable, mSyncObservable)
    }

    fun refreshNW(): Observable<ObservableResult<T>> {
        return ObservableWrapper.wrapRefreshNW(mDBObservable, mSyncObservable)
    }
}
