package com.tencent.calvaza.store.fragment

import android.graphics.Color
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.tencent.qbar.R
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.SiYuanSongTiHeavyText
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.storeservice.model.BookStoreBanner

// Category section: a heading above the category banners, laid out two per row.
@Composable
fun BookStoreSectionCategory(
    topBanners: List<BookStoreBanner>,
    categories: List<BookStoreBanner>,
    isLast: Boolean,
    onCategoryClick: (category: Category) -> Unit,
    onAllCategoryClick: (categories: List<BookStoreBanner>, wrapLayoutCoordinates: LayoutCoordinates) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val layoutCoordinatesHolder = remember {
        AllCategoryItemLayoutCoordinatesHolder(null)
    }
    // Keyed on onCategoryClick, so a new callback gets a new wrapper. The touch is reported before
    // the click is forwarded.
    val _onCategoryClick = remember(onCategoryClick) {
        {
            category: Category ->
            KVLog.EInkLauncher.Bookstore_Category_Touch.report()
            onCategoryClick(category)
        }
    }
    // Uses the first banner whose list ends up non-empty and ignores the banners after it. If no
    // banner has any category, the section gets an empty list and draws only the heading.
    val category = categories.map { item ->
        item.categories.let {
            // Expands only a banner holding exactly one category, of type 40 or 41, with a
            // non-empty sublist. Every other list is kept as it is.
            if (it.size == 1) {
                // A single category with children of a grid/category section shows its children instead
                if (!it.first().sublist.isNullOrEmpty() &&
                    (item.type == 41 ||
                    item.type == 40)) {
                    return@let it.first().sublist!!
                }
            }
            it
        }
    }.firstOrNull { it.isNotEmpty() } ?: emptyList()
    // Categories without covers are dropped before pairing, so row indices count only the
    // categories that have covers.
    val categoryFilter = category.filter { !it.covers.isNullOrEmpty() }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = dimensionResource(R.dimen.home_tab_horizontal_padding),
                end = dimensionResource(R.dimen.home_tab_horizontal_padding),
                bottom = if (isLast) 24.dp else 0.dp,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            SiYuanSongTiHeavyText(
                text = "\u5206\u7c7b",
                modifier = Modifier.weight(1f),
                fontSize = FontSizeManager.toFontSize(24, LocalFontSize.current),
                color = Color.BLACK,
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 22.dp),
        ) {
            // Only complete pairs are drawn. The row count rounds up, but a row without a second
            // item returns early, so 5 covered categories give 3 rows and only 4 items appear.
            repeat((categoryFilter.size + 1) / 2) { row ->
                if (row * 2 + 1 >= categoryFilter.size) {
                    return@repeat
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = if (row == (categoryFilter.size + 1) / 2 - 1) 0.dp else 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(modifier = Modifier
                        .weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        BookStoreCategoryItem(
                            banner = categoryFilter[row * 2],
                            onBannerClick = _onCategoryClick,
                        )
                    }
                    Box(modifier = Modifier
                        .width(20.dp))
                    Box(modifier = Modifier
                        .weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        BookStoreCategoryItem(
                            banner = categoryFilter[row * 2 + 1],
                            onBannerClick = _onCategoryClick,
                        )
                    }
                }
            }
        }
    }
}
