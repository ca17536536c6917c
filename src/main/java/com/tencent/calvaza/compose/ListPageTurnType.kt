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

    /**
     * At the bottom when the last item ends within the viewport, bottomInset pixels of it allowed
     * to stay hidden (see LazyListState.isBottom).
     */
    protected fun isBottom(listState: LazyListState, bottomInset: Int): Boolean =
        listState.isBottom(bottomInset)

    protected fun isTop(listState: LazyListState): Boolean = listState.isTop()
}
