package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.compose.FontSizeProvider
import com.tencent.calvaza.compose.ScreenSizeProvider
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.store.model.StoreViewModel
import com.tencent.calvaza.storeservice.model.BookStoreBanner

@Composable
fun BookStoreRightButton(
    modifier: Modifier = Modifier,
    withIcon: Boolean = false,
    onClick: () -> Unit,
    content: @Composable (pressed: Boolean) -> Unit,
) {
    // The same remembered source is passed to clickable below, so presses it registers drive
    // isPressed. A new source per recomposition would lose that link and the pressed state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsStateForElink()
    val bgColor = if (isPressed.value) Color.Black else Color.White
    val boxModifier = modifier
        .clip(CircleShape)
        .border(1.dp, Color.Black, CircleShape)
        .background(bgColor)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = { onClick() }
        )
    Row(
        modifier = boxModifier
            .padding(
                start = if (withIcon) {
                    12.dp
                } else {
                    14.dp
                },
                end = 14.dp,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Content gets the pressed flag so it can switch its own colors against the black pressed
        // background.
        content(isPressed.value)
    }
}

@Composable
fun BookStoreScreen(
    viewModel: StoreViewModel,
    listState: LazyListState,
    onSearchClick: (placeholder: String) -> Unit,
    onCategoryClick: (category: Category) -> Unit,
    onBookClick: (book: Book) -> Unit,
    onRightActionClick: (banner: BookStoreBanner) -> Unit,
    onListGloballyPositioned: () -> Unit,
    onAllCategoryClick: (categoryList: List<BookStoreBanner>, coordinates: LayoutCoordinates?) -> Unit,
    topSearch: @Composable () -> Unit = {},
    userInfo: @Composable () -> Unit = {},
    recentBook: @Composable () -> Unit = {},
) {
    ScreenSizeProvider {
        FontSizeProvider {
            BookStoreScreenContent(
                listState = listState,
                viewModel = viewModel,
                onCategoryClick = onCategoryClick,
                onBookClick = onBookClick,
                onRightActionClick = onRightActionClick,
                onListGloballyPositioned = onListGloballyPositioned,
                onAllCategoryClick = onAllCategoryClick,
                topSearch = topSearch,
                userInfo = userInfo,
                recentBook = recentBook
            )
        }
    }
}

@Composable
fun BookStoreSection(
    banner: BookStoreBanner,
    isLast: Boolean,
    onBookClick: (book: Book) -> Unit,
    onRightActionClick: (banner: BookStoreBanner) -> Unit
) {
    // Banner types not matched here render nothing.
    when (banner.type) {
        // "Guess you like" section
        23 ->
            BookStoreSectionGuessYouLike(banner, isLast, onBookClick)
        // Ranking (top 200) sections
        in 1001 until 1100 -> {
            // If the banner has no category at index 0, the section is skipped entirely.
            banner.getCategoryItem(0)?.let { category ->
                BookStoreSectionTop200(
                    banner,
                    category,
                    isLast,
                    onBookClick,
                    onRightActionClick
                )
            }
        }
    }
}
