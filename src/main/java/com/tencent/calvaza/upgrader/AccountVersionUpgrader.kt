/*
 * Applies upgrade tasks to the currently logged-in account and keeps that account's last upgraded
 * version code in the account settings.
 */
package com.tencent.calvaza.upgrader

import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.model.domain.Account

object AccountVersionUpgrader : Upgrader() {
    /**
     * Resolved once, on first use, and throws if no account is logged in at that moment.
     */
    private val account: Account by lazy {
        AccountManager.getInstance().getCurrentLoginAccount()!!
    }

    override val oldVersion: Int
        get() = AccountSettingManager.getInstance().versioncode

    override fun saveVersionConfig(newVersion: Int) {
        AccountSettingManager.getInstance().versioncode = newVersion
    }

    override fun upgrade(tasks: List<UpgradeTask>) {
        tasks.forEach { upgradeTask ->
            upgradeTask.accountUpgrade(account)
        }
    }
}
