/*
 * Draws a left-padded column of three rating rows, GOOD, FAIR and POOR in that order. Each row
 * pairs a bold level title with a RectProgressBar that receives that level's count as max and the
 * summed count over all levels as totalMax.
 */
package com.tencent.calvaza.reader.recommend.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.qbar.R
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.compose.RectProgressBar
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.customize.RatingDetail

/**
 * A null detail is accepted; both counts then fall back to 0, so all three rows still render.
 */
@Composable
fun ratingColumnView(
    detail: RatingDetail?
) {
    // The order of this list sets the row order from top to bottom.
    val showLevels = listOf(
        RatingDetail.Level.GOOD,
        RatingDetail.Level.FAIR,
        RatingDetail.Level.POOR
    )
    Column(
        modifier = Modifier.padding(start = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Computed once, outside the loop, so every row's bar is measured against the same total.
        val totalCount = detail?.allLevelRatingCount() ?: 0L
        showLevels.forEachIndexed { index, it ->
            Row(
                modifier = Modifier.padding(top = if (index == 0) 1.dp else 5.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    modifier = Modifier.padding(end = 10.dp),
                    text = RatingDetail.getLevelTitle(it),
                    fontSize = FontSizeManager.toFontSize(10f, LocalFontSize.current).sp,
                    fontWeight = FontWeight.Bold
                )
                // Counts are Longs and are narrowed to Int here and for totalCount, because those
                // are the values RectProgressBar takes.
                val count = (detail?.ratingCount(it) ?: 0L).toInt()
                RectProgressBar(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 5.dp, bottom = 5.dp)
                        .height(5.dp),
                    progressHeight = 2.5f.dp,
                    min = 0.dp,
                    max = count,
                    totalMax = totalCount.toInt(),
                    progressColor = colorResource(id = R.color.black_4),
                    backgroundColor = colorResource(id = R.color.black_4)
                )
            }
        }
    }
}
