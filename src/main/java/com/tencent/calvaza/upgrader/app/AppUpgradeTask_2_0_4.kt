/*
 * Per-account migration that only sets needResetTranslateSynckey to true in the account settings,
 * swallowing any exception so this step never fails the upgrade.
 */
package com.tencent.calvaza.upgrader.app

import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.upgrader.UpgradeTask

class AppUpgradeTask_2_0_4 : UpgradeTask() {
    companion object {
        const val TAG = "AppUpgradeTask_2_0_4"
        const val VERSION = 2040000
    }

    override fun getVersion(): Int {
        return AppUpgradeTask_2_0_4.VERSION
    }

    override fun accountUpgrade(user: Account) {
        try {
            AccountSettingManager.getInstance().needResetTranslateSynckey = true
        }catch (th: Throwable){
        }
    }
}
