/*
 * Shows a system settings page with two rows, date and time and system font size, each opening its
 * own settings fragment and logging a touch event. Row subtitles come from two state flows that
 * the page collects; render fills both, and refreshTime reruns render so the time subtitle follows
 * the clock.
 */
package com.tencent.calvaza.systemsetting.system

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import com.tencent.calvaza.compose.ComposeFragment
import com.tencent.calvaza.compose.LazyColumnWithBottomBar
import com.tencent.calvaza.fontsize.FontSizeManager
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.system.time.TimeSettingFragment
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow
import com.tencent.calvaza.topstatusbar.watch.TimeRefreshWatcher
import com.tencent.calvaza.util.DateUtil
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow

class SystemSettingFragment: ComposeFragment(), TimeRefreshWatcher {

    /**
     * Both flows start empty, so the subtitles stay blank until render first runs.
     */
    private val time = MutableStateFlow("")
    private val fontSize = MutableStateFlow("")

    @Composable
    override fun PageContent(){
        // Collecting as state makes the rows recompose whenever render assigns a new value.
        val timeFlow = time.collectAsState()
        val fontSizeFlow = fontSize.collectAsState()
        LazyColumnWithBottomBar(
            title = "系统",
            onBack = {
                popBackStack()
            }
        ) {
            item {
                SystemItemWithRightArrow(
                    mainText = "日期与时间",
                    subTitle = timeFlow.value,
                ) {
                    startFragment(TimeSettingFragment())
                    KVLog.EInkLauncher.Me_Preference_Date_and_Time_Touch.report()
                }
            }
            item {
                SystemItemWithRightArrow(
                    mainText = "系统字体大小",
                    subTitle = fontSizeFlow.value,
                    false,
                ) {
                    startFragment(FontSizeSettingFragment())
                    KVLog.EInkLauncher.Me_Preference_Font_Size_Touch.report()
                }
            }
        }
    }

    override fun refreshTime() {
        // render never reads its code argument, so any value gives the same result.
        render(0)
    }

    override fun render(code: Int) {
        // Maps font size indexes 0 to 4 to labels; any other value leaves the subtitle empty.
        this.fontSize.value = when(FontSizeManager.getCurrentFontSize()){
            0 -> "小"
            1 -> "默认"
            2 -> "较大"
            3 -> "大"
            4 -> "最大"
            else -> ""
        }
        // Joins the slash-separated date and the hours-minutes time with one space.
        this.time.value = "${DateUtil.getFormat_yyyyMd_slash(Date())} ${DateUtil.getFormat_HHmm(Date())}"
    }
}
