/*
 * Renders the device settings row for the given fragment. The summary lists storage only when
 * SFB.isOnyx() holds, and a tap opens DeviceSettingFragment and reports a touch event.
 */
package com.tencent.calvaza.me.eink

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tencent.qbar.R
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.osslog.kvLog.KVLog
import com.tencent.calvaza.systemsetting.equipment.devicesetting.DeviceSettingFragment
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow
import com.tencent.calvaza.util.UIUtil

class PageContentItem (private val fragment: EinkSettingFragment) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // With isOnyx the summary names three entries, otherwise two, and the storage entry is the
        // one left out.
        val contentText = if (SFB.isOnyx()) "关于本机  |  存储空间  |  恢复出厂设置" else "关于本机  |  恢复出厂设置"
        val contentHighlightText = UIUtil.highlight(fragment.context, R.color.black_4, contentText, listOf("|")).toString()
        SystemItemWithRightArrow("设备", contentHighlightText) {
            fragment.startFragment(DeviceSettingFragment())
            KVLog.EInkLauncher.Me_Preference_About_Device_Touch.report()
        }
    }
}
