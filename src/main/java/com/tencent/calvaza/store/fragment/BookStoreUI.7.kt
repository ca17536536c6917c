package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import com.tencent.qbar.R
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.WRCoverSizeCalculator

// Lays out the books in two-column rows, placing an item in each cell.
@Composable
fun BookStoreSectionList(
    books: List<Book>,
    item: @Composable (index: Int, book: Book) -> Unit,
) {
    val density = LocalDensity.current.density
    // Converts the cover background margin from pixels to dp, so the start padding can be reduced
    // by that margin.
    val padding = WRCoverSizeCalculator.coverBgMargin / density
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = dimensionResource(id = R.dimen.home_tab_horizontal_padding) - padding.dp,
                end = dimensionResource(id = R.dimen.home_tab_horizontal_padding) - (20.dp - padding.dp),
                top = 10.dp,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,// 沿水平线从左对齐
    ) {
        // Rounds up so an odd count still gets a final row, e.g. 5 books give 3 rows and 0 books
        // give none.
        for (index in 0 until (books.size + 1) / 2) {
            if ((index * 2) < books.size) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f),
                        contentAlignment = Alignment.TopStart, // 尽量往前去挤
                    ) {
                        item(index * 2, books[index * 2])
                    }
                    // The second weighted cell is always placed, so a lone last book still takes
                    // only half the row width instead of stretching.
                    Box(
                        modifier = Modifier
                            .weight(1f),
                        contentAlignment = Alignment.TopStart, // 尽量往前去挤
                    ) {
                        // With an odd count, the last row's second cell stays empty.
                        if ((index * 2 + 1) < books.size) {
                            item(index * 2 + 1, books[index * 2 + 1])
                        }
                    }
                }
            }
        }
    }
}
