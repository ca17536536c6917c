/*
 * Renders the logout row with the current account's display name as its subtitle. A click runs
 * LogoutAction, which opens the confirmation sheet.
 */
package com.tencent.calvaza.me.eink

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.systemsetting.view.SystemItemWithRightArrow

internal class LogoutItem(
    private val fragment: EinkSettingFragment
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The subtitle text comes from userHelper for fragment.currentUser. The bare false is
        // passed by position as the third argument.
        SystemItemWithRightArrow(
            mainText = "退出登录",
            subTitle = "当前账号：" + ServiceHolder.userHelper.getUserNameShowForMySelf(fragment.currentUser),
            false,
            onClick = LogoutAction(fragment)
        )
    }
}
