/*
 * Turns a coroutine block into an RxJava 1 Observable: each subscription launches the block in the
 * receiver scope with the given context, then emits its single result and completes, or forwards
 * any thrown error.
 */
package com.tencent.calvaza.util

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import rx.Observable

fun <T> CoroutineScope.createByScope(context: CoroutineContext = EmptyCoroutineContext,
                                     block: suspend CoroutineScope.() -> T): Observable<T> {

    return Observable.unsafeCreate { subscriber ->
        try{
            launch(context) {
                try{
                    subscriber.onNext(block())
                    subscriber.onCompleted()
                } catch (e:Throwable){
                    subscriber.onError(e)
                }
            }
        } catch (ee:Throwable){
            // Reached only if launch itself throws synchronously, so the subscriber still gets
            // onError instead of hanging.
            subscriber.onError(ee)
        }
    }

}
