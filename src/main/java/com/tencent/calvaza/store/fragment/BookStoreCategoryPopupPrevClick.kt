/*
 * Handles the prev button: it pages the shared list up through FlexibleListType.pageUp, using the
 * popup's coroutine scope.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.lazy.LazyListState

import com.tencent.calvaza.compose.FlexibleListType

import kotlinx.coroutines.CoroutineScope

internal class BookStoreCategoryPopupPrevClick(
    private val listState: LazyListState,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        FlexibleListType.pageUp(listState, scope)
    }
}
