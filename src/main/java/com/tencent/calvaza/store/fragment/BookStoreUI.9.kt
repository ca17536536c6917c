package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.qbar.R
import com.tencent.calvaza.bookservice.model.BookHelper
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.NetworkImage
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.storeservice.model.BookStoreBanner

// Top-200 store section: a header with the chart cover or the banner name and a
// see-all action, a divider, and the ranked book list.
@Composable
fun BookStoreSectionTop200(
    banner: BookStoreBanner,
    category: Category,
    isLast: Boolean,
    onBookClick: (book: Book) -> Unit,
    onRightActionClick: (banner: BookStoreBanner) -> Unit,
) {
    // Keyed on banner only, so the filtered list is rebuilt when banner changes but reused while
    // only category changes.
    val books: List<Book> = remember(banner) {
        // Network novels and sold-out books are dropped before take(6), so the section shows at
        // most six remaining books, fewer or none if the filter leaves fewer.
        category.books
            // 去掉网络小说和已下架的书
            .filter { !BookHelper.isNetworkNovel(it) && !BookHelper.isSoldOut(it) }
            .take(6)
    }
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = dimensionResource(R.dimen.home_tab_horizontal_padding)).height(60.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the title all width left after the see-all button, so the button
            // keeps its natural size at the end.
            Box(modifier = Modifier.weight(1f)) {
                val chartTitle: String? = category.ranklistCover?.chartTitle
                // A null or empty chart title falls back to the banner name as bold text.
                if (!chartTitle.isNullOrEmpty()) {
                    NetworkImage(
                        chartTitle,
                        modifier = Modifier.fillMaxWidth().height(FontSizeManager.toFontSize(32).dp),
                        scale = ContentScale.Fit,
                        alignment = Alignment.CenterStart,
                    )
                } else {
                    Text(
                        banner.name,
                        fontSize = FontSizeManager.toFontSize(24, LocalFontSize.current.toInt()).sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            BookStoreSeeAll(onClick = {
                onRightActionClick(banner)
            })
        }

        // The divider uses the same horizontal inset as the header row, so both line up.
        Box(
            modifier = Modifier.fillMaxWidth().padding(horizontal = dimensionResource(R.dimen.home_tab_horizontal_padding)).height(1.dp)
                .background(colorResource(R.color.divider))
        )
        // Each item gets its position in the filtered list along with the book.
        BookStoreSectionList(books = books) { i: Int, book: Book ->
            BookStoreSectionRankItem(i, book, onBookClick)
        }
    }
}

@Composable
fun BookStoreSeeAll(onClick: () -> Unit) {
    BookStoreRightButton(onClick = onClick) {
        Text("查看全部")
    }
}
