/*
 * Holds shared composable slot lambdas that take a BoxScope receiver and a selected flag; the
 * first draws an arrow icon whose tint follows that flag, while the other two emit nothing.
 */
package com.tencent.calvaza.systemsetting.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import com.tencent.calvaza.systemsetting.R

object ComposableSingletonsSystemSettingUIKt {
    /**
     * The tint flips with the flag: true gives white and false gives black.
     */
    internal val lambda_1: @Composable() (BoxScope.(Boolean) -> Unit) = { isSelected ->
        Image(
            painterResource(R.drawable.icon_me_arrow),
            contentDescription = "",
            colorFilter = ColorFilter.tint(if (isSelected) Color.White else Color.Black),
        )
    }
    internal val lambda_2: @Composable() (BoxScope.(Boolean) -> Unit) = { isSelected -> }
    internal val lambda_3: @Composable() (BoxScope.(Boolean) -> Unit) = { isSelected -> }
}
