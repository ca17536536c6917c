package com.tencent.calvaza.systemsetting.equipment

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.tencent.calvaza.systemsetting.view.BaseSystemItem

/**
 * Each val is created once with the object, so every use passes the same lambda instance.
 * The zeros and nulls of the compiled calls were the defaulted arguments (text sizes, red dot,
 * minimum height), so only the arguments the rows set are passed.
 */
object ComposableSingletonsResetFragmentKt {

    /**
     * Only the first row uses top padding 30; the rows after it use 16.
     */
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
        BaseSystemItem(
            mainText = "微信读书账号数据",
            subTitle = "",
            showDivider = false,
            padding = { it.padding(start = 20.dp, top = 30.dp, end = 20.dp, bottom = 17.dp) }
        )
    }

    internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
        BaseSystemItem(
            mainText = "已下载的电子书",
            subTitle = "",
            showDivider = false,
            padding = { it.padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 17.dp) }
        )
    }

    /**
     * Only the last row passes true as the sixth argument, and its bottom padding of 28 instead of
     * 17 closes the list.
     */
    internal val lambda_3: @Composable LazyItemScope.() -> Unit = {
        BaseSystemItem(
            mainText = "其他缓存数据",
            subTitle = "",
            showDivider = true,
            padding = { it.padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 28.dp) }
        )
    }
}
