package com.tencent.weread.store.fragment

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.weread.compose.FontSizeProvider
import com.tencent.weread.compose.collectIsPressedAsStateForElink
import com.tencent.weread.compose.localFontSize
import com.tencent.weread.font.FontRepo
import com.tencent.weread.fontsize.FontSizeManager
import com.tencent.weread.model.domain.Category
import com.tencent.weread.qr.R
import com.tencent.weread.storeservice.model.BookStoreBanner
import com.tencent.weread.util.WRCoverSizeCalculator

@Composable
fun BookStoreCategoryItem(
    banner: Category,
    onBannerClick: (Category) -> Unit
) {
    // The same source feeds the row's click and the cover's pressed background. The ripple is
    // turned off, so that background is the only press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressedState = interactionSource.collectIsPressedAsStateForElink()
    // Cover background margin is given in pixels; convert it to dp
    val coverMargin = (WRCoverSizeCalculator.getCoverBgMargin() / LocalDensity.current.density).dp
    // The cover's margin is taken back out of the row's start padding and given to the Box, so the
    // cover still sits 16dp in from the border. With a 4dp margin, 12dp of row padding plus 4dp of
    // Box padding gives 16dp.
    Row(modifier = Modifier
        .fillMaxWidth()
        .clickable(
            interactionSource = interactionSource,
            indication = null
        ) {
            onBannerClick(banner)
        }
        .border(
            1.dp,
            colorResource(id = R.color.config_color_25_pure_black),
            RoundedCornerShape(12.dp)
        )
        .background(
            Color.Transparent, RoundedCornerShape(12.dp)
        )
       .padding(16.dp - coverMargin, 16.dp, 16.dp, 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // When pressed, the Box paints black behind the cover, margin included.
        Box(
            Modifier
                .background(
                    if (isPressedState.value) Color.Black else Color.Transparent
                )
                .padding(coverMargin),
            contentAlignment = Alignment.TopStart,
        ) {
            // A null or empty cover list falls back to an empty URL instead of failing.
            BookStoreCoverForCategory(url = banner.covers?.getOrNull(0) ?: "")
        }
        // The Box already adds coverMargin on its right, so this leaves a 12dp gap between cover
        // and text. With a 4dp margin, 4dp plus 8dp gives 12dp.
        Column(
            modifier = Modifier
                .padding(start = 12.dp - coverMargin),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Sizes go through bookStoreFontSizeAdjust and then the user's font size level. Titles
            // wrap to at most two lines.
            Text(
                text = banner.title,
                modifier = Modifier.fillMaxWidth(),
                color = Color.Black,
                fontSize = FontSizeManager.toFontSize(
                    bookStoreFontSizeAdjust(18),
                    localFontSize.current
                ).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = FontSizeManager.toFontSize(
                    bookStoreFontSizeAdjust(26),
                    localFontSize.current
                ).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            val text = buildAnnotatedString {
                // If the typeface is not ready yet, fontFamily is null and the count uses the
                // text's default font.
                withStyle(style = SpanStyle(fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf")?.let {
                    FontFamily(
                        it
                    )
                })) {
                    append(
                        banner.totalCount.toString()
                    )
                }
                append(" 本书籍")
            }
            Text(
                text = text,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                color = Color.Black,
                fontSize = FontSizeManager.toFontSize(
                    bookStoreFontSizeAdjust(14),
                    localFontSize.current
                ).sp,
                fontWeight = FontWeight.Bold,
                lineHeight = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20)
                    , localFontSize.current).sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Composable
fun BookStoreCategoryPopup(banners: List<BookStoreBanner>, onCategoryClick: (Category) -> Unit) {
    FontSizeProvider {
        BoxWithConstraints {
            BookStoreCategoryPopupContent(banners, onCategoryClick)
        }
    }
}
