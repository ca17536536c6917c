/*
 * Defines four composable lambdas, each drawing one SystemInfoItem row in a lazy list: a fixed
 * device name, the app version from AppConfig, and the serial number and MAC address read from
 * SFB.systemHelper.
 */
package com.tencent.calvaza.systemsetting.equipment.about

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tencent.calvaza.eink.sfb.SFB
import com.tencent.calvaza.localconfig.AppConfig

internal object ComposableSingletonsAboutEquipmentUIKt {
    internal var lambda_1: @Composable LazyItemScope.() -> Unit = {
        SystemInfoItem("设备名称", "微信读书阅读器")
    }

    internal var lambda_2: @Composable LazyItemScope.() -> Unit = {
        SystemInfoItem("软件版本", AppConfig.getAppVersion())
    }

    /**
     * The serial number is read again on each composition, and toString() turns a null into the
     * text "null" instead of failing.
     */
    internal var lambda_3: @Composable LazyItemScope.() -> Unit = {
        SystemInfoItem(
            "序列号",
            SFB.systemHelper.currentSystemInfo.sn.toString()
        )
    }

    internal var lambda_4: @Composable LazyItemScope.() -> Unit = {
        SystemInfoItem(
            "MAC地址",
            SFB.systemHelper.systemMacAddress.toString()
        )
    }
}
