/*
 * Carries a LightView in a coroutine context under its companion Key, so coroutines there can look
 * the view up.
 */
package com.tencent.calvaza.ds.view

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 *  LightView 的协程上下文元素，用于在协程中访问当前的 LightView
 */
internal class LightViewCoroutineContext(val view: LightView) : AbstractCoroutineContextElement(LightViewCoroutineContext) {
    companion object Key : CoroutineContext.Key<LightViewCoroutineContext>
}
