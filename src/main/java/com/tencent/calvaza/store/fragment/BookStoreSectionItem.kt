/*
 * Creates the lazy-list item lambda for one store section: it picks the banner at index from
 * sectionList and shows it through BookStoreSection inside a full-width, top-aligned column.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.storeservice.model.BookStoreBanner

fun bookStoreSectionItem(
    sectionList: List<BookStoreBanner>,
    index: Int,
    onBookClick: (Book) -> Unit,
    onRightActionClick: (BookStoreBanner) -> Unit
): @Composable LazyItemScope.()->Unit{
    return {
        // Indexing happens when the item composes, not when the lambda is built, so index must
        // still be within sectionList at that point or this throws IndexOutOfBoundsException.
        val section = sectionList[index]
        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // isLast is true only for the final entry; with five sections, index 4 gives 4 == 5 -
            // 1.
            BookStoreSection(
                banner = section,
                isLast = index == sectionList.size - 1,
                onBookClick = onBookClick,
                onRightActionClick = onRightActionClick
            )
        }
    }

}
