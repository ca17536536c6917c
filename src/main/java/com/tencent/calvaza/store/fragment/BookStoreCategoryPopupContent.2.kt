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
import com.tencent.qbar.R
import com.tencent.calvaza.compose.PrevNextPager
import com.tencent.calvaza.compose.disallowScrollAndFling
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.storeservice.model.BookStoreBanner

private class BookStoreCategoryPopupContent(
    private val banners: List<BookStoreBanner>,
    private val onCategoryClick: (Category) -> Unit,
    private val dirty: Int,
) : (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(boxWithConstraintsScope: BoxWithConstraintsScope) = with(boxWithConstraintsScope) {
        // Column count follows the available width: above 480dp gives 3, above 312dp gives 2,
        // otherwise 1. A 400dp-wide popup shows 2 columns.
        val categoryColumns = when {
            maxWidth > 480.dp -> 3
            maxWidth > 312.dp -> 2
            else -> 1
        }
        // One list state is shared by the scroll guard, the position listener and both pager
        // buttons, so they all act on the same scroll position.
        val listState = remember { LazyListState() }
        val coroutineScope = rememberCoroutineScope()
        // Both flags start false, so the pager buttons stay disabled until the position listener
        // first runs after layout.
        val canScrollBackwardState = remember { mutableStateOf(false) }
        val canScrollForwardState = remember { mutableStateOf(false) }
        // Popup height is capped at 530dp; on shorter screens it leaves a 10dp gap.
        val contentModifier = Modifier
            .fillMaxWidth()
            .let {
                // A height of exactly 530dp still takes this branch: 530dp gives 520dp, while
                // 600dp gives 530dp.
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
            val view = LocalView.current
            // weight(1f) gives the list whatever height the 1dp divider and the 56dp pager bar
            // leave. With a 530dp popup the list gets 473dp.
            LazyColumn(
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .fillMaxWidth()
                    .weight(1f)
                    .disallowScrollAndFling(
                        CategoryPopupScrollGuard(
                            listState = listState,
                            coroutineScope = coroutineScope,
                        ),
                    )
                    .onGloballyPositioned(
                        CategoryPopupPositionListener(
                            canScrollBackwardState = canScrollBackwardState,
                            listState = listState,
                            canScrollForwardState = canScrollForwardState,
                            view = view,
                        ),
                    ),
                state = listState,
                content = CategoryPopupItems(
                    banners = banners,
                    categoryColumns = categoryColumns,
                    onCategoryClick = onCategoryClick,
                    dirty = dirty,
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
                    PrevNextPager(
                        canGoBack = canScrollBackwardState.value,
                        canGoForward = canScrollForwardState.value,
                        prevClick = CategoryPagerPrev(
                            listState = listState,
                            coroutineScope = coroutineScope,
                        ),
                        nextClick = CategoryPagerNext(
                            listState = listState,
                            coroutineScope = coroutineScope,
                        ),
                    )
                }
            }
        }
    }
}
