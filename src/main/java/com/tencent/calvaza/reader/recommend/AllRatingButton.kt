/*
 * Renders one rating-filter label in a lazy list item, with the total count formatted by the
 * fragment's ratingCountText.
 */
package com.tencent.calvaza.reader.recommend

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

@Composable
internal fun LazyItemScope.AllRatingButton(
    fragment: RecommendListFragment,
    selected: Boolean,
    totalCount: Long,
    isChooseAll: Boolean,
    ratingButtonSize: TextUnit
) {
    // The LazyItemScope receiver is what allows fillParentMaxWidth; one line with ellipsis
    // truncates long counts instead of wrapping.
    Text(
        text = fragment.ratingCountText(totalCount, "全部"),
        color = if (!selected && !isChooseAll) Color.Black else Color.White,
        fontSize = ratingButtonSize,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.fillParentMaxWidth()
    )
}
