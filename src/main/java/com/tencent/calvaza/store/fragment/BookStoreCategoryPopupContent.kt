/*
 * Builds the book store's category popup, which shows the categories of one banner as a grid in a
 * paged list with a pager footer. CategoryPopupItems picks the category list and the column count,
 * which is chosen from the popup's width. The list's scroll state and coroutine scope are created
 * once and shared by the swipe handler and both pager clicks, so swipes and buttons move the same
 * list. After each layout, the enabled updater reads that state and writes two flags, and the
 * pager reads those flags to enable or disable its buttons.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.compose.PrevNextPager
import com.tencent.calvaza.compose.disallowScrollAndFling
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import com.tencent.qbar.R

/**
 * The popup list's items: the categories of the first banner that has any, as one grid item.
 */
private class CategoryPopupItems(
    private val banners: List<BookStoreBanner>,
    private val columnCount: Int,
    private val onCategoryClick: (Category) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Every banner is mapped to a list first, and then the first non-empty list wins. For
        // example, with banners [A with no categories, B of type 40 whose one category has 3
        // sublist entries], A gives an empty list and B gives those 3 entries.
        val categories =
            banners.map {
                // A banner of type 40/41 holding a single category shows that category's sublist
                val categories =
                    if (it.categories.size == 1 &&
                        (it.categories.first().sublist?.size ?: 0) > 0 &&
                        (it.type == 41 || it.type == 40)
                    ) {
                        // The condition above has already required this sublist to be non-null and
                        // non-empty.
                        it.categories.first().sublist!!
                    } else {
                        it.categories
                    }
                categories
            }.firstOrNull { !it.isEmpty() } ?: emptyList()

        // When no banner has categories, no item is added and the list stays empty.
        if (categories.isNotEmpty()) {
            lazyColumn.item {
                // The whole grid is a single lazy item, so the list holds at most one item.
                BookStoreCategoryPopupItem(categories, columnCount, onCategoryClick).apply { Content() }
            }
        }
    }
}

/**
 * The category popup of the book store: a paged list of categories (swipes and the prev/next
 * buttons turn pages) sized to the space the popup gets.
 */
@Composable
fun BoxWithConstraintsScope.BookStoreCategoryPopupContent(
    banners: List<BookStoreBanner>,
    onCategoryClick: (Category) -> Unit,
) {
    // The bounds are strict. A width of 400dp gives 2 columns, exactly 480dp gives 2, and exactly
    // 312dp gives 1.
    val categoryColumns = when {
        maxWidth > 480.dp -> 3
        maxWidth > 312.dp -> 2
        else -> 1
    }
    // This state is remembered across recompositions, so the page-turn handler, the enabled
    // updater and the pager clicks all act on the same list position.
    val listState = remember { LazyListState() }
    val coroutineScope = rememberCoroutineScope()
    // Both flags start false, so both pager buttons stay disabled until the first layout pass sets
    // them.
    val canScrollBackwardState = remember { mutableStateOf(false) }
    val canScrollForwardState = remember { mutableStateOf(false) }
    // Popup height is capped at 530dp; on shorter screens it leaves a 10dp gap.
    val contentModifier = Modifier
        .fillMaxWidth()
        .let {
            // A maxHeight of 500dp gives 490dp, 530dp gives 520dp, and 600dp gives 530dp.
            if (maxHeight <= 530.dp) {
                it.height(maxHeight - 10.dp)
            } else {
                it.height(530.dp)
            }
        }
    
    Column(
        modifier = contentModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The view is passed to the enabled updater, which uses it to convert its 20dp bottom
        // threshold to pixels.
        val view = LocalView.current
        // weight(1f) gives the list whatever height is left after the 1dp divider and the 56dp
        // footer. For example, 530 - 1 - 56 = 473dp.
        LazyColumn(
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .fillMaxWidth()
                .weight(1f)
                .disallowScrollAndFling(
                    BookStoreCategoryPopupPageTurn(
                        listState = listState,
                        scope = coroutineScope,
                    ),
                )
                .onGloballyPositioned(
                    BookStoreCategoryPopupEnabledUpdater(
                        isPrevEnabled = canScrollBackwardState,
                        listState = listState,
                        isNextEnabled = canScrollForwardState,
                        view = view,
                    ),
                ),
            state = listState,
            content = CategoryPopupItems(
                banners = banners,
                columnCount = categoryColumns,
                onCategoryClick = onCategoryClick,
            ),
        )
        
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(colorResource(id = R.color.divider)),
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 8.dp),
        ) {
            Box(modifier = Modifier.align(Alignment.CenterEnd)) {
                // The flag values are read here during composition, so when the updater writes to
                // them after layout, the pager recomposes with the new enabled states.
                PrevNextPager(
                    isPrevEnabled = canScrollBackwardState.value,
                    isNextEnabled = canScrollForwardState.value,
                    onPrevClick = BookStoreCategoryPopupPrevClick(
                        listState = listState,
                        scope = coroutineScope,
                    ),
                    onNextClick = BookStoreCategoryPopupNextClick(
                        listState = listState,
                        scope = coroutineScope,
                    ),
                )
            }
        }
    }
}
