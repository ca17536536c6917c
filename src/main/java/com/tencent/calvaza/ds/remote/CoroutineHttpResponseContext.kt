/*
 * Coroutine context element that carries one HTTP status and body. The value is held in an atomic
 * reference, so coroutines running on different threads can read and replace it.
 */
package com.tencent.calvaza.ds.remote

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.atomicfu.AtomicRef
import kotlinx.atomicfu.atomic

class CoroutineHttpResponseContext : AbstractCoroutineContextElement(Key) {
  companion object Key : CoroutineContext.Key<CoroutineHttpResponseContext>

  private val responseDataRef: AtomicRef<HttpResponseData?> = atomic(null)

  var responseData: HttpResponseData?
    get() = responseDataRef.value
    set(data) {
      responseDataRef.value = data
    }

  data class HttpResponseData(val status: Int, val body: String)
}
