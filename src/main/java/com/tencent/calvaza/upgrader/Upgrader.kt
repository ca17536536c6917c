/*
 * Compares the stored version code with the current one. A first install or a downgrade only
 * stores the current code, and an equal code does nothing. A higher current code makes TaskBuilder
 * build tasks, which the subclass's upgrade runs before the new code is stored. Subclasses decide
 * where the old code is read from and saved.
 */
package com.tencent.calvaza.upgrader

import android.util.Log
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.util.WRLog
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.debug

abstract class Upgrader: AnkoLogger {
    protected open val currentVersion: Int
        get() = VERSION_CODE_2_0_4

    abstract val oldVersion: Int

    abstract fun upgrade(tasks: List<UpgradeTask>)

    abstract fun saveVersionConfig(newVersion: Int)

    private fun downGrade(oldVersion: Int, version: Int): Boolean {
        debug { String.format("Version downgrade from %d to %d", oldVersion, version)}
        return false
    }

    fun check() {
        val oldVersion = oldVersion
        val newVersion = currentVersion
        // A stored value equal to the default of the appVersionCode preference counts as no
        // version ever saved.
        if (oldVersion == DeviceInfoDeviceStorage.appVersionCode.defaultValue) {
            // 第一次安装应用
            debug { "First install version $newVersion" }
            saveVersionConfig(newVersion)
        } else if (newVersion == oldVersion) {
            debug { "Skip upgrade" }
        } else if (newVersion < oldVersion) {
            // 系统回滚
            downGrade(oldVersion, newVersion)
            saveVersionConfig(newVersion)
        } else {
            WRLog.log(Log.INFO, loggerTag, "Upgrade version from $oldVersion to $newVersion")
            val upgradeTasks = TaskBuilder(oldVersion, newVersion).build()
            upgrade(upgradeTasks)
            // Stored only after upgrade returns, so if a task throws, the old code stays and the
            // next check builds and runs those tasks again.
            saveVersionConfig(newVersion)
        }
    }

    companion object {
        const val VERSION_CODE_1_0_0 = 1000000
        const val VERSION_CODE_1_8_9 = 1890000
        const val VERSION_CODE_1_9_7 = 1970000
        const val VERSION_CODE_2_0_0 = 1888888
        const val VERSION_CODE_2_0_1 = 2000000
        const val VERSION_CODE_2_0_2 = 2021000
        const val VERSION_CODE_2_0_4 = 2040000
    }
}
