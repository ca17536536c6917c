/*
 * Renders one underline entry: the marked text, optionally tinted, followed by a line naming up to
 * two users and the formatted total count. A divider is drawn under the entry only when dataNext
 * is non-null, so an entry with no successor gets none. Both text sizes are scaled through
 * FontSizeManager with the current LocalFontSize.
 */
package com.tencent.calvaza.reader.underline.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.tencent.qbar.R
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.reader.container.extra.RangedBestMarkContent
import com.tencent.calvaza.userservice.UserHelper
import com.tencent.calvaza.util.WRUIUtil

@Composable
fun underlineItem(
    data: RangedBestMarkContent,
    dataNext: RangedBestMarkContent?,
    modifier: Modifier = Modifier,
    highLight: Boolean = false
) {
    // Color and thickness are resolved here in composable scope because the drawBehind lambda
    // cannot call composable functions; the thickness is turned into pixels inside the draw scope.
    val lineColor = colorResource(id = R.color.divider)
    val lineThick = dimensionResource(id = R.dimen.list_divider_height)
    Column(
        modifier = modifier
            .padding(start = 20.dp, end = 20.dp, top = 12.dp)
            .fillMaxWidth()
            .drawBehind {
                // Divider at the bottom, only when another item follows
                if (dataNext != null) {
                    // The line's y is the height minus half the stroke, so the whole stroke sits
                    // inside the item's bounds rather than half of it spilling below.
                    drawLine(
                        color = lineColor,
                        start = Offset(0f, this.size.height - lineThick.toPx() / 2),
                        end = Offset(this.size.width, this.size.height - lineThick.toPx() / 2),
                        strokeWidth = lineThick.toPx()
                    )
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = data.getMarkText(),
            modifier = run {
                // Starts from a plain Modifier, and the background tint is chained on only when
                // highLight is true.
                var modifier = Modifier.then(Modifier)
                if (highLight) {
                    modifier = modifier.then(
                        Modifier.background(colorResource(id = R.color.black_4))
                    )
                }
                modifier
            },
            fontSize = FontSizeManager.toFontSize(17f, LocalFontSize.current).sp
        )
        // Only the first two users are named, joined with 、, and any others are covered by the
        // count; with no users the string is empty.
        val userString = data.users.take(2).joinToString("、") { user -> UserHelper.getUserNameShowForMySelf(user) }

        // Empty parts are dropped before joining with 等, so names A and B with count N give
        // A、B等N人划线, while with no names only N人划线 remains.
        Text(
            text = listOf(
                userString,
                "${WRUIUtil.formatNumberToTenThousand(data.totalCount)}人划线"
            ).filter { it.isNotEmpty() }.joinToString("等"),
            modifier = Modifier.padding(top = 8.dp, bottom = 14.dp),
            fontSize = FontSizeManager.toFontSize(14f, LocalFontSize.current).sp
        )
    }
}
