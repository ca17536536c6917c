/*
 * Shows a Compose settings page for factory reset: a bold heading with a divider line drawn under
 * it, then one clickable row. Tapping the row calls clickReset, which asks SFB.systemHelper
 * whether a reset is allowed. If it is, a cancelable action sheet asks for confirmation and opens
 * WaitResetFragment; if not, only a toast appears. This class starts no reset itself.
 */
package com.tencent.calvaza.systemsetting.equipment

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.tencent.qbar.R
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.compose.LocalFontSize
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow
import com.tencent.calvaza.toastutil.Toasts
import com.tencent.calvaza.ui.bottomsheet.cancelAbleActionSheet
import com.tencent.calvaza.ui.bottomsheet.dismissForEPaper
import com.tencent.calvaza.ui.bottomsheet.showForEPaper

class ResetFragment : ComposeFragment() {
    fun clickReset() {
        // The check runs on every tap, before any sheet is built, so a refused reset never shows
        // the confirmation.
        if (SFB.systemHelper.isSafeToFactoryReset()) {
            context.cancelAbleActionSheet()
                .setTitle("确定要恢复出厂设置？\n恢复后，你仍然可以登录微信读书账号以恢复你的账号数据")
                .addItem("恢复出厂设置")
                .setOnSheetItemClickListener { dialog, view, position, tag ->
                    dialog.dismissForEPaper()
                    startFragment(WaitResetFragment())
                }
                .build().showForEPaper()
        } else {
            Toasts.s("电量过低，无法恢复出厂设置。")
        }
    }

    @Composable
    override fun PageContent() {
        // Colour and dimension are read here because the drawBehind lambda is a draw scope, not a
        // composable, and cannot call colorResource or dimensionResource.
        val divider = colorResource(id = R.color.divider)
        val dividerHeight = dimensionResource(id = R.dimen.list_divider_height)
        LazyColumnWithBottomBar(
            title = "恢复出厂设置",
            onBack = { popBackStack() },
        ) {
            item {
                // Modifier order matters: padding before drawBehind keeps the line inside the 20dp
                // side inset, and padding after it adds space within the drawn area, so the text
                // sits above the line.
                Text(
                    text = "此操作会清除设备中的以下数据，并将设备还原到初始状态",
                    modifier = Modifier
                        .padding(horizontal = 20.dp)
                        .fillMaxWidth()
                        .drawBehind {
                            // The stroke is centred half its width above the bottom edge so it
                            // ends exactly there; with a 2px height, y is height minus 1 and the
                            // stroke covers height minus 2 to height.
                            drawLine(
                                color = divider,
                                start = Offset(0f, size.height - dividerHeight.toPx() / 2),
                                end = Offset(
                                    size.width,
                                    size.height - dividerHeight.toPx() / 2
                                ),
                                strokeWidth = dividerHeight.toPx()
                            )
                        }
                        .padding(top = 21.dp, bottom = 29.dp),
                    color = colorResource(id = R.color.black),
                    fontSize = FontSizeManager.toFontSize(14, LocalFontSize.current).sp,
                    fontWeight = FontWeight.Bold
                )
            }

            item {
            }
            item {
            }
            item {
            }

            item {
                SystemItemWithRightArrow(
                    "我已了解，恢复出厂设置",
                    "",
                    false,
                    padding = { it.padding(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 21.dp) }
                ) {
                    clickReset()
                }
            }
        }
    }
}
