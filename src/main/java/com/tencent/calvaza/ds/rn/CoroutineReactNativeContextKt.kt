/*
 * Looks up the React Native call context from the current coroutine context. rnContext throws
 * DataSourceException 10007 when it is absent, while rnContextNullable returns null.
 */
@file:JvmName("CoroutineReactNativeContextKt")

package com.tencent.calvaza.ds.rn

import com.tencent.calvaza.ds.error.DataSourceException

import kotlin.coroutines.CoroutineContext

val CoroutineContext.rnContext: CoroutineReactNativeContext
    get() = get(CoroutineReactNativeContext) ?: let {
        throw DataSourceException(10007, "not in rn request context")
    }

val CoroutineContext.rnContextNullable: CoroutineReactNativeContext?
    get() = get(CoroutineReactNativeContext)
