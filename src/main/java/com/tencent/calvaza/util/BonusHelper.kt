/*
 * Decides whether bonus content may be shown.
 */
package com.tencent.calvaza.util

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.feature.debug.FeatureTestVid
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.localconfig.ChannelConfig
import moai.feature.Features

class BonusHelper {
    companion object {
        fun canShowBonus(): Boolean {
            // By De Morgan this is true when the channel id is negative, when AppConfig.isWeTest
            // or the FeatureTestVid feature is on, or when an account is logged in and has a
            // bonus.
            return !(ChannelConfig.getChannelId() >= 0 &&
                !AppConfig.isWeTest && !Features.get<Boolean>(FeatureTestVid::class.java) &&
                !(AccountManager.hasLoginAccount() &&
                    AccountSettingManager.getInstance().isAccountHasBonus))
        }
    }
}
