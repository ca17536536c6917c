/*
 * Hosts WRQQFaceView inside Compose: the factory builds the view once, and update reapplies text,
 * line limit, size, end ellipsis and an underlined black "more" action whenever the inputs change.
 * Taps on the more text are forwarded to the onMoreTextClick lambda.
 */
package com.tencent.calvaza.reader.recommend.view

import android.text.TextUtils
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.qmuiteam.qmui.kotlin.sp
import com.qmuiteam.qmui.qqface.QMUIQQFaceView
import com.tencent.calvaza.eink.R
import com.tencent.calvaza.ui.qqface.WRQQFaceView

@Composable
fun WRQQFaceView(
    text: String,
    textSize: Float,
    modifier: Modifier = Modifier,
    maxLine: Int = Int.MAX_VALUE,
    onMoreTextClick: () -> Unit = {}
) {
    AndroidView(
        factory = { WRQQFaceView(it) },
        modifier = modifier,
        update = {
            it.text = text
            it.setMaxLine(maxLine)
            it.setTextSize(it.sp(textSize))
            it.ellipsize = TextUtils.TruncateAt.END
            it.setMoreActionColor(ContextCompat.getColor(it.context, com.tencent.qbar.R.color.black))
            it.setMoreActionText(it.context.getString(R.string.more))
            it.setNeedUnderlineForMoreText(true)
            it.setListener(object : QMUIQQFaceView.QQFaceViewListener {
                override fun onMoreTextClick() {
                    onMoreTextClick.invoke()
                }

                override fun onCalculateLinesChange(lineCount: Int) {
                }
            })
        }
    )
}
