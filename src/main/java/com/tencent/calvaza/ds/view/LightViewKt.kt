/*
 * Provides DSL helpers for LightView: a builder entry point, property-delegate accessors for its
 * states, and a coroutine lookup of the current view.
 */
package com.tencent.calvaza.ds.view

import android.content.Context
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

@LightViewDsl
fun LightView(context: Context, block: LightView.Companion.LightViewBuilder.() -> Unit): LightView {
    // Runs block on a fresh builder for context, then returns what build produces.
    return LightView.Companion.LightViewBuilder(context).apply(block).build()
}

/**
 * LightViewState 的委托读取函数，方便直接获取其中的值，而不用显式访问 state
 */
inline operator fun <S> LightView.LightViewState<S>.getValue(thisRef: Any?, property: KProperty<*>): S {
    return this.state
}

/**
 * 在协程中获取当前 LightView 上下文中的视图，不在 LightView 作用域内时抛出异常
 */
val CoroutineScope.view: LightView
    get() = coroutineContext[LightViewCoroutineContext]?.view
        ?: throw IllegalStateException("not in light view scope")

/**
 * 在 LightViewInnerState<S> 委托变量被修改时，对其设置新值
 */
inline operator fun <S> LightView.LightViewInnerState<S>.setValue(thisRef: Any?,
                                                           property: KProperty<*>,
                                                           value: S) {
    // Assigning a delegated var writes straight through to the wrapped state.
    this.state = value
}
