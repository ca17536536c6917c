/*
 * Stacks three caller-supplied composable slots into one full-width, top-aligned column that
 * serves as a lazy list's header item.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

private class BookStoreListHeaderContent(
    private val topSearch: @Composable () -> Unit,
    private val userInfo: @Composable () -> Unit,
    private val recentBook: @Composable () -> Unit,
) {
    // The header item's content, called with the list item's scope.
    @Composable
    operator fun invoke(lazyListItemScope: LazyItemScope) = with(lazyListItemScope) {
        // A slot narrower than the full width sits at the start edge.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // These calls set the on-screen order, top to bottom: search, then user info, then
            // recent book.
            topSearch()
            userInfo()
            recentBook()
        }
    }
}
