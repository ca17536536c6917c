/*
 * Base class for one versioned upgrade step, with no-op hooks for app-wide and per-account work.
 * Tasks order themselves by getVersion, so a list of them sorts in ascending order.
 */
package com.tencent.calvaza.upgrader

import com.tencent.calvaza.model.domain.Account
import org.jetbrains.anko.AnkoLogger

abstract class UpgradeTask: Comparable<UpgradeTask>, AnkoLogger {

    override fun compareTo(another: UpgradeTask): Int {
        val versionA = getVersion()
        val versionB = another.getVersion()

        if (versionA < versionB) {
            return -1
        }
        if (versionA == versionB) {
            return 0
        }
        return 1
    }

    abstract fun getVersion(): Int

    open fun appUpgrade() {}

    open fun accountUpgrade(user: Account) {}
}
