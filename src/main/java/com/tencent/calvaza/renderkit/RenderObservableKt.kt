/*
 * Treats a result type as successful when it is local or network success, and as unsuccessful
 * otherwise.
 */
@file:JvmName("RenderObservableKt")

package com.tencent.calvaza.renderkit

import moai.rx.ObservableResult

val ObservableResult.ResultType.success: Boolean
    get() = (this == ObservableResult.ResultType.LOCAL_SUCCESS || this == ObservableResult.ResultType.NETWORK_SUCCESS)
