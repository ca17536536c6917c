package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.NetworkImage
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.util.WRCoverSizeCalculator

// 榜单中的一项：封面、排名、书名、作者和推荐值。
@Composable
fun BookStoreSectionRankItem(i: Int, book: Book, onBookClick: (Book) -> Unit) {
    // The row's clickable and the cover background share this source, so pressing anywhere on the
    // row darkens the cover.
    val source = remember { MutableInteractionSource() }
    val background = if (collectIsPressedAsStateForElink(interactionSource = source).value) { // 按下时封面背景变黑
        Color.Black
    } else {
        Color.Transparent
    }
    val black = Color.Black

    // 封面背景边距，由像素换算为 dp 数值
    val coverBgMargin = WRCoverSizeCalculator.getCoverBgMargin() / LocalDensity.current.density

    Row(modifier = Modifier.fillMaxWidth()
        .clickable(interactionSource = source,
            indication = null) {
            onBookClick(book)
        },
        verticalAlignment = Alignment.CenterVertically) {
        // Subtracting the background margin keeps the cover itself 9dp from the row edges, since
        // the background box adds that margin on each side.
        Box(modifier = Modifier.padding(vertical = 9.dp - coverBgMargin.dp)) {
            // 封面点击背景，加padding仅为背景框距封面大小至指定像素
            Box(modifier = Modifier.background(background)
                .padding(coverBgMargin.dp)) {
                BookStoreCover(book = book)
            }
        }
        Column(modifier = Modifier.weight(1f)) {
            val xPadding1 = 18.dp // 榜单排名宽度
            // The background box already extends past the cover by the margin, so the margin is
            // subtracted to keep the visible gap at 14dp.
            val xPadding3 = 14.dp - coverBgMargin.dp // 左侧间距
            // Author and rating start past the rank column so they line up with the title.
            val xPadding4 = xPadding1 + xPadding3
            val xPadding2 = 20.dp // padding
            Row(modifier = Modifier.fillMaxWidth()
                .padding(start = xPadding3, end = xPadding2 - coverBgMargin.dp),
                verticalAlignment = Alignment.Top) {
                // If the font is not loaded yet, this is null and the default family is used.
                val ranknumFontFace =
                    FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf")?.let {
                        FontFamily(it)
                    }
                // i is zero-based, so the first item shows "1". The 8dp end padding leaves 10dp of
                // the 18dp column for the right-aligned digits.
                Text((i + 1).toString(),
                    modifier = Modifier.width(xPadding1)
                       .padding(end = 8.dp),
                    color = black,
                    fontSize =
                        FontSizeManager.toFontSize(bookStoreFontSizeAdjust(18),
                            LocalFontSize.current.toInt()).sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = ranknumFontFace,
                    textAlign = TextAlign.Right,
                    lineHeight =
                        FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20),
                            LocalFontSize.current.toInt()).sp)
                // A null title shows as an empty name.
                val curBookName = book.title ?: ""
                Text(simplifyBookName(curBookName),
                    modifier = Modifier.weight(1f),
                    color = black,
                    fontSize =
                        FontSizeManager.toFontSize(bookStoreFontSizeAdjust(18),
                            LocalFontSize.current.toInt()).sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight =
                        FontSizeManager.toFontSize(bookStoreFontSizeAdjust(26),
                            LocalFontSize.current.toInt()).sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2)
            }

            Text(book.author,
                modifier = Modifier.fillMaxWidth()
                   .padding(start = xPadding4,
                       top = 4.dp,
                       end = xPadding2 - coverBgMargin.dp),
                color = black,
                fontSize =
                    FontSizeManager.toFontSize(bookStoreFontSizeAdjust(14),
                        LocalFontSize.current.toInt()).sp,
                fontWeight = FontWeight.Bold,
                lineHeight =
                    FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20),
                        LocalFontSize.current.toInt()).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1)
            // newRating is in tenths of a percent: 853 shows as "85.3%". A value of zero or less
            // hides the whole rating row.
            if (book.newRating > 0) {
                Row(modifier = Modifier.fillMaxWidth()
                    .padding(start = xPadding4,
                        top = 4.dp,
                        end = 6.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // 推荐值
                    Text("推荐值",
                        modifier = Modifier.padding(end = 2.dp),
                        color = black,
                        fontSize =
                            FontSizeManager.toFontSize(bookStoreFontSizeAdjust(12),
                                LocalFontSize.current.toInt()).sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight =
                            FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20),
                                LocalFontSize.current.toInt()).sp)
                    // 推荐指数
                    val rating = String.format("%.1f%%",
                        book.newRating / 10.0f)
                    val interBoldFontFace =
                        FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf")?.let {
                            FontFamily(it)
                        }
                    Text(rating,
                        modifier = Modifier.padding(end = 2.dp),
                        color = black,
                        fontFamily = interBoldFontFace,
                        fontSize =
                            FontSizeManager.toFontSize(bookStoreFontSizeAdjust(12),
                                LocalFontSize.current.toInt()).sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight =
                            FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20),
                                LocalFontSize.current.toInt()).sp,
                        overflow = TextOverflow.Visible,
                        maxLines = 1)
                    // 推荐标识
                    val ratingStyle = AccountSettingManager.getInstance().rateStyle
                    val ratingCount = book.newRatingCount
                    // This return leaves the whole BookStoreSectionRankItem, because Row is
                    // inline; with no rate style, only the badge after it is skipped.
                    if (ratingStyle == null) return
                    // Only a BookIntegration carries rating detail; other books pass null.
                    val ratingDetail =
                        if (book is BookIntegration) {
                            (book as BookIntegration).bookExtra?.ratingDetail
                        }
                        else {
                            null
                        }
                    // The count must be strictly greater than the minimum; a potential rating
                    // shows the badge whatever the count.
                    if (ratingStyle.isNewRatingPotential(ratingDetail) ||
                        ratingCount > ratingStyle.minRatingCount)
                    {
                        val cover =
                            ratingStyle.ratingCover(book.newRating, ratingDetail)
                        // An empty cover URL means no badge image.
                        if (cover.isNotEmpty()) {
                            NetworkImage(cover,
                                modifier = Modifier.height(FontSizeManager.toFontSize(bookStoreFontSizeAdjust(16),
                                    LocalFontSize.current.toInt()).dp).weight(1f),
                                alignment = Alignment.CenterStart,
                                contentScale = ContentScale.Fit)
                        }
                    }
                }
            }
        }
    }
}
