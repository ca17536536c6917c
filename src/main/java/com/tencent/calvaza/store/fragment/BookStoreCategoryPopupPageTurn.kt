/*
 * Turns a vertical delta into a page turn. A negative delta pages down, passing 0 as an extra
 * argument, a positive delta pages up, and zero does nothing.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.lazy.LazyListState

import com.tencent.calvaza.compose.FlexibleListType

import kotlinx.coroutines.CoroutineScope

internal class BookStoreCategoryPopupPageTurn(
    private val listState: LazyListState,
    private val scope: CoroutineScope,
) : (Float) -> Unit {
    override fun invoke(lastDeltaY: Float) {
        when {
            lastDeltaY < 0f -> FlexibleListType.pageDown(listState, scope, 0)
            lastDeltaY > 0f -> FlexibleListType.pageUp(listState, scope)
        }
    }
}
