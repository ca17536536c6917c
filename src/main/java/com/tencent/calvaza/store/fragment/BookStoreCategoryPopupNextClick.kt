/*
 * Handles the next button: it pages the shared list down through FlexibleListType.pageDown, using
 * the popup's coroutine scope.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.lazy.LazyListState

import com.tencent.calvaza.compose.FlexibleListType

import kotlinx.coroutines.CoroutineScope

internal class BookStoreCategoryPopupNextClick(
    private val listState: LazyListState,
    private val scope: CoroutineScope,
) : () -> Unit {
    override fun invoke() {
        FlexibleListType.pageDown(listState, scope)
    }
}
