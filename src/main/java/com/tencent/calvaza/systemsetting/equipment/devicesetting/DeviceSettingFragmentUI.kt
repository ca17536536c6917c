/*
 * Builds the device settings screen as a scrolling list with a bottom bar that handles back, where
 * each row only reports a ClickType to the caller's callback. The view model's state flows are
 * collected during composition, so subtitles recompose when their values change. A private
 * composable formats used versus total storage into a single row.
 */
package com.tencent.calvaza.systemsetting.equipment.devicesetting

import android.text.format.Formatter
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow

@Composable
fun DeviceSettingFragmentScreen(
    viewModel: DeviceSettingViewModel,
    onItemClick: (ClickType) -> Unit = { },
    onBackClick: () -> Unit = {},
) {
    LazyColumnWithBottomBar(
        title = "设备",
        onBack = onBackClick
    ) {
        item {
            SystemItemWithRightArrow(
                mainText = "关于本机",
                subTitle = "",
                onClick = {
                    onItemClick(ClickType.about)
                }
            )
        }
        // The protective-case row is added only when SFB.isOnyx holds; its subtitle tracks
        // isPadCaseEnable.
        if (SFB.isOnyx) {
            item {
                SystemItemWithRightArrow(
                    mainText = "保护套模式",
                    subTitle = if (viewModel.isPadCaseEnable.collectAsState().value) "开启" else "关闭"
                ) {
                    onItemClick(ClickType.leather)
                }
            }
        }

        item {
            SystemItemWithRightArrow(
                mainText = "恢复出厂设置",
                subTitle = "",
                false
            ) {
                onItemClick(ClickType.reset)
            }
        }
    }
}

@Composable
private fun storage(
    model: DeviceSettingViewModel,
    view: View,
    onClick: (ClickType) -> Unit
) {
    val storage = model.usableSpace.collectAsState().value
    val total = model.totalSpace.collectAsState().value
    // Used space is total minus usable, so 64 GB total with 20 GB usable shows 44 GB.
    val usedSize = total - storage
    // Spaces are stripped from the formatted size, so "44 GB" becomes "44GB".
    val formatUseSize =
        Formatter.formatFileSize(view.context, usedSize).replace(" ", "")
    val totalSize = Formatter.formatShortFileSize(view.context, total).replace(" ", "")
    SystemItemWithRightArrow(
        mainText = "存储空间",
        subTitle = "已用 $formatUseSize / $totalSize"
    ) {
        onClick(ClickType.storage)
    }
}
