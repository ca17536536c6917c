/*
 * Compose pieces for a bookstore screen: a tappable category entry button, equal-width rows of
 * category tiles for a popup grid, and a book cover sized by screen type. Press feedback is drawn
 * by swapping black and white, not by a ripple, because every clickable passes a null indication.
 * Text and icon sizes go through FontSizeManager with the current LocalFontSize. The entry button
 * stores its own layout coordinates so that its click callback can receive them together with the
 * banners.
 */
package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.imgloader.Covers
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.storeservice.model.BookStoreBanner
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.withStyle
import com.tencent.calvaza.compose.BookCover
import com.tencent.calvaza.compose.LocalScreenSize
import com.tencent.calvaza.compose.ScreenType
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.model.domain.Category

/**
 * Pixel sizes for loading covers, converted from dp once when the file's top-level properties are
 * first initialized.
 */
private val SIZE72_104 = Covers.Size(
    QMUIDisplayHelper.dpToPx(72),
    QMUIDisplayHelper.dpToPx(104)
)
private val SIZE64_93 = Covers.Size(
    QMUIDisplayHelper.dpToPx(64),
    QMUIDisplayHelper.dpToPx(93)
)
private val SIZE40_58 = Covers.Size(
    QMUIDisplayHelper.dpToPx(40),
    QMUIDisplayHelper.dpToPx(58)
)

/**
 * Entry button that reports a KV log event on tap and forwards the banners plus its current
 * on-screen coordinates.
 */
@Composable
fun BookStoreAllCategoryItem(
    banners: List<BookStoreBanner>,
    onAllCategoryClick: (List<BookStoreBanner>, LayoutCoordinates) -> Unit
) {
    val interactionSource = remember { MutableInteractionSource() }
    // The pressed flag drives every color in this row, inverting background, icon tint and text
    // together.
    val isPressed by interactionSource.collectIsPressedAsStateForElink()
    val color = if (isPressed) Color.Black else Color.White
    // The holder is remembered across recompositions and starts empty, so a tap before the first
    // layout pass calls nothing.
    val coordinatesHolder = remember { AllCategoryItemLayoutCoordinatesHolder(null) }
    Row(
        modifier = Modifier
            .clickable(interactionSource = interactionSource, indication = null) {
                KVLog.EInkLauncher.Bookstore_Category_View_All_Touch.report()
                // The callback only fires once onGloballyPositioned has stored coordinates.
                coordinatesHolder.value?.let { onAllCategoryClick(banners, it) }
            }.padding(6.dp, 8.dp, 0.dp, 8.dp)
            .background(color)
            .padding(start = 2.dp)
            .onGloballyPositioned {
                coordinatesHolder.value = it
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        val painter = painterResource(id = R.drawable.icon_bookstore_category)
        val colorFilter = ColorFilter.tint(if (isPressed) Color.White else Color.Black)
        Image(
            painter = painter,
            contentDescription = "分类",
            modifier = Modifier.height(
                with(FontSizeManager) {
                    // The icon height follows the same scaled font size logic as text, so the icon
                    // grows with the user's font setting.
                    toFontSize(
                        16, LocalFontSize.current
                    )
                }.dp
            ),
            contentScale = ContentScale.FillHeight,
            colorFilter = colorFilter
        )
        val textColor = if (isPressed) Color.White else Color.Black
        Text(
            text = "分类",
            modifier = Modifier.padding(2.dp, 0.dp, 0.dp, 0.dp),
            color = textColor,
            fontSize = with(FontSizeManager) {
                // The base size 17 is first passed through bookStoreFontSizeAdjust, then scaled by
                // the current font setting.
                toFontSize(
                    bookStoreFontSizeAdjust(17), LocalFontSize.current
                )
            }.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun BookStoreCategoryPopupItem(category: Category, onCategoryClick: (Category) -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsStateForElink()
    // It is transparent when not pressed, so the popup's own background shows through.
    val backgroundColor = if (isPressed) Color.Black else Color.Transparent
    Box(modifier = Modifier.fillMaxWidth().clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = { onCategoryClick(category) }
    ).padding(start = 0.dp, top = 7.dp, end = 0.dp, bottom = 9.dp), contentAlignment = Alignment.TopStart) {
        // The background is on the Column, not the full-width Box, so only the text block turns
        // black when pressed.
        Column(modifier = Modifier.background(backgroundColor), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            Text(
                text = category.title,
                color = if (isPressed) Color.White else Color.Black,
                fontSize = FontSizeManager.toFontSize(16, LocalFontSize.current).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = FontSizeManager.toFontSize(20, LocalFontSize.current).sp
            )

            val annotatedString = buildAnnotatedString {
                withStyle(
                    SpanStyle(
                        fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf")?.let {
                            FontFamily(it)
                        }
                    )
                ) { append(category.totalCount.toString()) }
                // This suffix is appended outside the styled span, so it never uses the bold
                // typeface.
                append("本")
            }
            Text(
                text = annotatedString,
                color = if (isPressed) Color.White else Color.Black,
                fontSize = FontSizeManager.toFontSize(11, LocalFontSize.current).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = FontSizeManager.toFontSize(16, LocalFontSize.current).sp
            )
        }
    }
}

/**
 * Lays out one row of the grid by mapping row and column to a flat index into categories.
 */
@Composable
fun BookStoreCategoryPopupRow(
    rowIndex: Int,
    columnCount: Int,
    categories: List<Category>,
    onCategoryClick: (Category) -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        for (i in 0 until columnCount) {
            // For example, rowIndex 2 and columnCount 3 give indices 6, 7 and 8; with 7
            // categories, only index 6 is filled.
            val index = rowIndex * columnCount + i
            // Equal weights keep the columns aligned even when trailing cells are empty.
            val modifier = Modifier.weight(1f)
            Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                // Trailing cells of the last row stay empty
                if (index < categories.size) {
                    val category = categories[index]
                    BookStoreCategoryPopupItem(category, onCategoryClick)
                }
            }
        }
    }
}

@Composable
fun BookStoreCover(book: Book) {
    // Small screens draw at 44x64 dp with the matching predefined load size, and other screens
    // draw at 76x110 dp while loading at the 72x104 size.
    when (LocalScreenSize.current.type) {
        ScreenType.Small -> {
            BookCover(book, 44.dp, 64.dp, Covers.Size.Size44_64)
        }

        else -> {
            BookCover(book, 76.dp, 110.dp, SIZE72_104)
        }
    }
}
