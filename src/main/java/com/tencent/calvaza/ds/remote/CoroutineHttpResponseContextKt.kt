/*
 * Gets the response context element from a coroutine context, giving null when no element was
 * added.
 */
@file:JvmName("CoroutineHttpResponseContextKt")

package com.tencent.calvaza.ds.remote

import kotlin.coroutines.CoroutineContext

val CoroutineContext.responseContext: CoroutineHttpResponseContext?
  get() {
    return get(CoroutineHttpResponseContext.Key)
  }
