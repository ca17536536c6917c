/*
 * Fallback for audio progress resends: any throwable is replaced by an empty Observable, so the
 * stream completes without emitting.
 */
package com.tencent.calvaza.book

import com.tencent.calvaza.model.domain.ReadRecord
import rx.Observable
import rx.functions.Func1

/**
 * 重传音频进度出错时返回空
 *
 */
internal object ResendAudioProgressEmptyOnError : Func1<Throwable, Observable<out ReadRecord>> {
    override fun call(throwable: Throwable): Observable<out ReadRecord> {
        return Observable.empty<ReadRecord>()
    }
}
