/*
 * Bridges coroutines and RxJava 1 observables in both directions. createByLoginScope runs a
 * suspend block in loginStatusScope and emits its result as one item followed by completion.
 * waitingForLastValue suspends until an observable finishes and returns the last item it emitted.
 * Failures become onError calls going one way and thrown exceptions going the other, with HTTP
 * failures wrapped in DataSourceException.
 */
package com.tencent.calvaza.ds.utils

import com.tencent.calvaza.ds.error.DataSourceException
import com.tencent.calvaza.ds.collections.Singleton
import com.tencent.calvaza.ds.loginStatusScope
import com.tencent.calvaza.ds.logger
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.HttpException
import rx.Observable
import rx.Subscriber

internal fun <T> createByLoginScope(block: suspend CoroutineScope.() -> T): Observable<T> {
    return Observable.unsafeCreate<T> { subscriber ->
        try {
            // The handler logs anything that escapes the inner catch, such as an exception thrown
            // by onError itself.
            loginStatusScope.launch(catchAllErrorHandle) {
                try {
                    subscriber.onNext(block())
                    subscriber.onCompleted()
                } catch (err: Throwable) {
                    subscriber.onError(err)
                }
            }
        } catch (err: Throwable) {
            // Reached only if launching fails, in which case the block never ran.
            subscriber.onError(err)
        }
    }
}

suspend fun <T> Observable<T>.waitingForLastValue(): T = suspendCoroutine { cont ->
    val ref: AtomicRef<Singleton<T>?> = atomic(null)
    // Each onNext overwrites the previous item, so only the last one survives. The Singleton
    // wrapper lets a null item still count as received.
    subscribe({
        ref.value = Singleton(it)
    }, {
        // Both lookups go through safeCall, so a failure while reading the URL or body yields null
        // instead of hiding the original HTTP error.
        if (it is HttpException) {
            // 尝试提取 HTTP 请求的 URL，需要注意的是并不包含请求的 Body
            val httpUrl = safeCall { it.response()?.raw()?.request()?.url()?.toString() }
            val body = safeCall { it.response()?.body()?.toString() }
            logger.warn("RxUtils", "waitingForLastValue: http failed ${it.errorCode} $httpUrl $body", it)
            // 例如包含 errCode 的错误信息在这里提取
            cont.resumeWithException(DataSourceException(it.errorCode, "url: $httpUrl, body: $body", it))
        } else {
            logger.warn("RxUtils", "waitingForLastValue: failed", it)
            cont.resumeWithException(it)
        }
    }, {
        // For example, items 1, 2, 3 followed by completion resume with 3. Completion without any
        // item resumes with a DataSourceException instead.
        ref.value?.let {
            cont.resume(it.element)
        } ?: run {
            cont.resumeWithException(DataSourceException(10007, "no collect value from observable"))
        }
    })
}
