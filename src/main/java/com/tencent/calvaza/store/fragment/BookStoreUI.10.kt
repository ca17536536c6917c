package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.qbar.R
import com.tencent.calvaza.bookservice.model.BookHelper
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.compose.localFontSize
import com.tencent.calvaza.compose.localScreenSize
import com.tencent.calvaza.compose.ScreenType
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Category
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.storeservice.domain.BookIntegration
import com.tencent.calvaza.storeservice.model.BookStoreBanner

@Composable
fun BookStoreTop(
    topBanners: List<BookStoreBanner>,
    categories: List<BookStoreBanner>,
    onCategoryClick: (Category) -> Unit,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit
) {
    BoxWithConstraints {
        // Wider than 440dp shows three banners, otherwise two, and fewer if the list is shorter.
        val bannerMaxCount = if (maxWidth > 440.dp) 3 else 2
        Row(
            modifier = Modifier
                .padding(
                    start = 20.dp,
                    top = 9.dp,
                    end = 20.dp,
                    bottom = 11.dp,
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            for (i in 0 until topBanners.size.coerceAtMost(bannerMaxCount)) {
                if (i != 0) {
                    Box(
                        Modifier
                            .padding(horizontal = 15.dp)
                            .width(1.dp)
                            .height(20.dp)
                            .background(colorResource(id = R.color.divider))
                    )
                }
                BookStoreTopItem(banner = topBanners[i], onCategoryClick = onCategoryClick)
            }
            Spacer(Modifier.weight(1f))
            BookStoreAllCategoryItem(categories = categories, onAllCategoryClick = onAllCategoryClick)
        }
    }
}

@Composable
fun BookStoreTopItem(banner: BookStoreBanner, onCategoryClick: (Category) -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed = interactionSource.collectIsPressedAsStateForElink()
    val backgroundColor = if (isPressed.value) Color.Black else Color.White
    // The background comes after the padding, so the pressed colour swap covers only the content
    // and not the 8dp vertical padding.
    Row(
        modifier = Modifier
            .clickable(interactionSource = interactionSource, indication = null) {
                KVLog.EInkLauncher.Bookstore_Category_Touch.report()
                // Throws if the banner has no categories, so every top banner must carry at least
                // one; only the first is opened.
                onCategoryClick(banner.categories.first())
            }
            .padding(vertical = 8.dp)
            .background(backgroundColor),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Removes every occurrence of the character, not just a trailing one.
        val bannerCategoryName = banner.name.replace("榜", "")
        val bannerNameTextColor = if (isPressed.value) Color.White else Color.Black
        Text(
            modifier = Modifier.padding(end = 2.dp),
            text = bannerCategoryName,
            color = bannerNameTextColor,
            fontSize = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(17), localFontSize.current).sp,
            fontWeight = FontWeight.Bold,
        )
        Image(
            painter = painterResource(id = R.drawable.icon_general_arrow),
            contentDescription = bannerCategoryName,
            colorFilter = ColorFilter.tint(bannerNameTextColor)
        )
    }
}

@Composable
fun bookStoreFontSizeAdjust(size: Int): Int {
    val screenSizeType = localScreenSize.current.type
    // Shifts the base size by screen type. The 17 used for banner names becomes 20 on Large
    // screens and 15 on Small ones.
    return when (screenSizeType) {
        ScreenType.Large -> 3
        ScreenType.Small -> -2
        else -> 0
    } + size
}

private fun getRenderBookListFromBanner(banner: BookStoreBanner, maxRenderSize: Int = 6): List<BookIntegration> {
    val filterBookList = banner.bookIntegrations.filter {
        !BookHelper.isNetworkNovel(it) && !BookHelper.isSoldOut(it)
    }
    // Caps the result at maxRenderSize after filtering. With 9 remaining books and the default 6,
    // the first 6 are returned; with 4, all 4; with none, an empty list.
    return filterBookList.subList(0, filterBookList.size.coerceAtMost(maxRenderSize))
}

fun simplifyBookName(input: String): String {
    // Non-greedy, so "A(x)B(y)" becomes "AB". ASCII and full-width brackets are each matched only
    // with their own kind, and an unclosed bracket is kept.
    val replacePunctuation = Regex("\\(.*?\\)|（.*?）").replace(input, "")
    // Removing brackets can leave double spaces: "Name (Vol 1) End" becomes "Name  End", then
    // "Name End".
    val replaceMultipleSpaces = Regex("\\s+").replace(replacePunctuation, " ")
    return replaceMultipleSpaces.trim()
}
