/*
 * Renders a rating either as styled text or as a network image that falls back to text.
 * ratingTextView chooses the path: digit ratings go straight to gradientTextView, while other
 * ratings show text until NetworkImage reports success through a remembered flag, which then
 * removes the text. gradientTextView lays out the title in a Row and, for digits, adds a trailing
 * percent sign; both text size and font face depend on isDigitText.
 */
package com.tencent.calvaza.reader.recommend.view

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.compose.NetworkImage
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.font.FontRepo

@Composable
private fun gradientTextView(
    title: String,
    isDigitText: Boolean,
    fontSizeFollowReader: Float?
) {
    Row(verticalAlignment = Alignment.Top) {
        val fontSize = if (isDigitText) dimensionResource(R.dimen.reader_cover_page_rating_text_size_digital).value.sp
        else dimensionResource(R.dimen.reader_cover_page_rating_text_size).value.sp
        // getTypefaceIfReady can yield null here, and the safe let then passes a null fontFamily,
        // so Text uses its default family instead.
        val customFontFaceForCompose = FontRepo.getTypefaceIfReady(
            if (isDigitText) "CalvaZaLS-Bold.otf"
            else "SourceHanSerifCN-Heavy.otf"
        )
        Text(
            text = title,
            fontSize = fontSize,
            fontFamily = customFontFaceForCompose?.let { FontFamily(it) },
            modifier = Modifier.alignByBaseline(),
        )
        if (isDigitText) {
            val custom19FontFaceForCompose =
                FontRepo.getTypefaceIfReady("CalvaZaLS-Bold.otf")
            Text(
                text = "%",
                fontSize = 18.sp,
                fontFamily = custom19FontFaceForCompose?.let { FontFamily(it) },
                modifier = Modifier.alignByBaseline(),
            )
        }
    }
}

@Composable
fun ratingTextView(
    title:
    String,
    isDigitText: Boolean,
    url: String,
    fontSizeFollowReader: Float?,
) {
    if (isDigitText) {
        gradientTextView(title, true, fontSizeFollowReader)
    } else {
        // remember keeps the flag across recompositions; when onSuccess sets it to true,
        // recomposition removes the fallback text so only the image remains.
        val networkSuccess = remember { mutableStateOf(false) }
        // Text is shown as a fallback until the image has loaded
        if (!networkSuccess.value) {
            gradientTextView(title, true, fontSizeFollowReader)
        }

        // Height is fixed by the rating_text_height dimension and width wraps, so FillHeight
        // scales the image to that height and lets its width follow.
        NetworkImage(
            url,
            Modifier
                .height(dimensionResource(id = R.dimen.rating_text_height))
                .wrapContentWidth(),
            Int.MAX_VALUE,
            ContentScale.FillHeight,
            onSuccess = remember(networkSuccess) { { networkSuccess.value = true } }
        )
    }
}
