package com.tencent.calvaza.compose

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

sealed class ListPageTurnType {

    /**
     * Defaults: indexAdapter is identity and bottomInset is zero, so callers may omit both.
     */
    abstract fun pageUp(
        listState: LazyListState,
        scope: CoroutineScope,
        indexAdapter: ((Int) -> (Int)) = { it }
    )

    abstract fun pageDown(
        listState: LazyListState,
        scope: CoroutineScope,
        bottomInset: Int = 0
    )

    /** Receiver form of [pageUp], for callers inside `with(type) { }`. */
    @JvmName("pageUpFrom")
    fun LazyListState.pageUp(scope: CoroutineScope) = this@ListPageTurnType.pageUp(this, scope)

    /** Receiver form of [pageDown], for callers inside `with(type) { }`. */
    @JvmName("pageDownFrom")
    fun LazyListState.pageDown(scope: CoroutineScope, bottomInset: Int = 0) = this@ListPageTurnType.pageDown(this, scope, bottomInset)

    /**
     * At the bottom when the last item ends within the viewport, bottomInset pixels of it allowed
     * to stay hidden (see LazyListState.isBottom).
     */
    protected fun isBottom(listState: LazyListState, bottomInset: Int): Boolean =
        listState.isBottom(bottomInset)

    protected fun isTop(listState: LazyListState): Boolean = listState.isTop()
}
