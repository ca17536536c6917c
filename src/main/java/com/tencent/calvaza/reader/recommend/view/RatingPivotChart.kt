/*
 * Renders a rating summary card in Compose: a header row with a fixed title label and, when a
 * title is available, the score as a percentage, then a row whose left column shows either a
 * placeholder label or a rating view plus a reviewer count, and whose right side shows the rating
 * breakdown. The score text is derived once from star and reused in the header and the rating
 * view. Text sizes follow fontSizeFollowReader when given, otherwise the global font-size setting.
 */
package com.tencent.calvaza.reader.recommend.view

import android.text.TextUtils
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.model.customize.RatingDetail
import com.tencent.calvaza.reader.container.pageview.coverpage.RatingTextProperties
import com.tencent.calvaza.reader.recommend.dpToSp
import com.tencent.calvaza.util.WRUIUtil

@Composable
fun ratingPivotChart(star: Int, ratingCount: Long, ratingDetail: RatingDetail?,fontSizeFollowReader:Float?){
    // properties may be null, so title and image are read with safe calls below.
    val properties = RatingTextProperties.of(star,ratingCount,ratingDetail)
    val title = properties?.title
    // star is stored in tenths, so 853 becomes "85.3".
    val rating = String.format("%.1f",(star/10f))
    Column(modifier = Modifier.padding(start = 20.dp,top = 20.dp,end = 20.dp)){
        Row {
            Text(
                text = "微信读书推荐值",
                modifier = Modifier.alignByBaseline(),
                fontSize = fontSizeFollowReader?.plus(1)?.dp?.dpToSp() ?: FontSizeManager.toFontSize(18f, LocalFontSize.current.toInt()).sp,
                fontWeight = FontWeight.Bold
            )
            // The header score appears only when title is non-empty; otherwise isDigitText below
            // is true.
            if (!title.isNullOrEmpty()){
                Text(
                    text = rating,
                    modifier = Modifier.padding(start = 4.dp).alignByBaseline(),
                    fontSize = fontSizeFollowReader?.plus(3)?.dp?.dpToSp() ?: FontSizeManager.toFontSize(18f, LocalFontSize.current.toInt()).sp,
                    fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let { FontFamily(it) },
                )
                Text(
                    text = "%",
                    modifier = Modifier.alignByBaseline(),
                    fontSize =fontSizeFollowReader?.minus(3)?.dp?.dpToSp() ?: FontSizeManager.toFontSize(14f, LocalFontSize.current.toInt()).sp,
                    fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let { FontFamily(it) },
                    )
            }
        }
        Row (modifier = Modifier.padding(top = 12.dp)){
            Column {
                // A zero or negative star means no score, so a placeholder label is shown, chosen
                // by whether any ratings exist.
                if (star<=0){
                    val content = if (ratingCount>0){
                        "评分不足"
                    }else{
                        "待评分"
                    }
                    Text(
                        text = content,
                        modifier = Modifier.padding(top = 24.dp),
                        fontFamily = FontRepo.getTypefaceIfReady("CalvaZaLS-Medium.otf")?.let { FontFamily(it) }
                    )
                }else {
                    ratingTextView(title = rating, isDigitText = title.isNullOrEmpty(), url = properties?.image ?: "", fontSizeFollowReader = fontSizeFollowReader)
                }
                // The count line is hidden at zero; the number is formatted by WRUIUtil before the
                // suffix is appended.
                if (ratingCount>0){
                    Text(
                        text = TextUtils.concat(
                            WRUIUtil.formatNumberToTenThousandWithDinMedium(ratingCount, true),
                            "人点评"
                        ).toString(),
                        modifier = Modifier.padding(top = 2.dp),
                        fontSize = 12.sp,
                    )
                }
            }
            // ratingDetail may be null here.
            ratingColumnView(detail = ratingDetail)
        }
    }
}
