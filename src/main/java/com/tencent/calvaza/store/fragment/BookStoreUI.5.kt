package com.tencent.calvaza.store.fragment

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.collectIsPressedAsStateForElink
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.domain.Book
import com.tencent.calvaza.util.WRCoverSizeCalculator

// Draws one guessed-book row: a tappable strip with the book cover beside its
// title and author text.
@Composable
fun BookStoreSectionGuessItem(book: Book, onBookClick: (itemBook: Book) -> Unit) {
    // Remembered so that the clickable and the pressed-state collector share one interaction
    // source across recompositions.
    val source = remember { MutableInteractionSource() }

    val isPressed by collectIsPressedAsStateForElink(interactionSource = source)
    val pressedColor = if (isPressed) Color.Black else Color.Transparent

    val textColor = Color.Black

    val coverBgPadding = WRCoverSizeCalculator.coverBgMargin

    val localDensity = LocalDensity.current
    // Divided by density to turn the margin into a dp amount. For example, 6 at density 3 gives 2,
    // used below as 2.dp.
    val padding = coverBgPadding / localDensity.density

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = source
            , indication = null
            ) {
                onBookClick(book)
            }
        , verticalAlignment = Alignment.CenterVertically
    ) {
        // Subtracts the frame width so that cover plus frame keeps a 9dp gap (7dp + 2dp in the
        // example). Modifier.padding rejects negative values, so the margin must not exceed 9dp.
        Box(
            modifier = Modifier.padding(
                start = 0.dp, top = 9.dp - padding.dp, end = 0.dp, bottom = 9.dp - padding.dp)
        ) {
            // The padding here forms the frame that turns black while pressed.
            Box(
                modifier = Modifier
                    .background(pressedColor)
                    .padding(padding.dp)
            ) {
                BookStoreCover(book)
            }
        }
        // The frame width is subtracted here too, so the text sits 14dp from the outer edge of the
        // frame.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(
                    start = 14.dp - padding.dp
                , top = 0.dp
                , end = 20.dp - padding.dp
                , bottom = 0.dp
                )
        , verticalArrangement = Arrangement.Top
        , horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
            , text = book.title
            , color = textColor
            , fontSize = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(18), LocalFontSize.current).sp
            , lineHeight = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(26), LocalFontSize.current).sp
            , fontWeight = FontWeight.Bold
            , maxLines = 2
            , overflow = TextOverflow.Ellipsis
            )
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
            , text = book.author
            , color = textColor
            , fontSize = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(14), LocalFontSize.current).sp
            , lineHeight = FontSizeManager.toFontSize(bookStoreFontSizeAdjust(20), LocalFontSize.current).sp
            , fontWeight = FontWeight.Bold
            , maxLines = 1
            , overflow = TextOverflow.Ellipsis
            )
        }
    }
}
