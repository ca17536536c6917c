/*
 * Picks the upgrade tasks between an old and a new version code and returns them in ascending
 * order. Subclasses may override fillTaskMap to register other tasks. build keeps only the keys
 * from oldVersion+1 to newVersion.
 */
package com.tencent.calvaza.upgrader

import com.tencent.calvaza.upgrader.app.AppUpgradeTask_1_8_9
import com.tencent.calvaza.upgrader.app.AppUpgradeTask_2_0_0
import com.tencent.calvaza.upgrader.app.AppUpgradeTask_2_0_1
import com.tencent.calvaza.upgrader.app.AppUpgradeTask_2_0_2
import com.tencent.calvaza.upgrader.app.AppUpgradeTask_2_0_4
import java.util.HashMap
import java.util.LinkedList

open class TaskBuilder(private val mOldVersion: Int, private val mNewVersion: Int) {

    /**
     * Keys are version codes. A task is registered only when oldVersion is below its code, and a
     * repeated key replaces the earlier task.
     */
    protected open fun fillTaskMap(taskMap: MutableMap<Int, UpgradeTask>, oldVersion: Int) {
        if (oldVersion < Upgrader.VERSION_CODE_2_0_0) {
            taskMap[Upgrader.VERSION_CODE_2_0_0] = AppUpgradeTask_2_0_0()
        }
        if (oldVersion < Upgrader.VERSION_CODE_1_8_9) {
            taskMap[Upgrader.VERSION_CODE_1_8_9] = AppUpgradeTask_1_8_9()
        }
        if (oldVersion < Upgrader.VERSION_CODE_2_0_1) {
            taskMap[Upgrader.VERSION_CODE_2_0_1] = AppUpgradeTask_2_0_1()
        }
        if (oldVersion < Upgrader.VERSION_CODE_2_0_2) {
            taskMap[Upgrader.VERSION_CODE_2_0_2] = AppUpgradeTask_2_0_2()
        }
        if (oldVersion < Upgrader.VERSION_CODE_2_0_4) {
            taskMap[Upgrader.VERSION_CODE_2_0_4] = AppUpgradeTask_2_0_4()
        }

    }

    fun build(): List<UpgradeTask> {
        val upgradeTaskMap = HashMap<Int, UpgradeTask>()
        fillTaskMap(upgradeTaskMap, mOldVersion)

        val result = LinkedList<UpgradeTask>()
        for ((key, value) in upgradeTaskMap) {
            // For example, with old 2000000 and new 2040000, keys 2021000 and 2040000 pass, while
            // 2000000 fails old+1 <= key.
            if (key <= mNewVersion && mOldVersion + 1 <= key) {
                result.add(value)
            }
        }
        // HashMap iteration order is arbitrary, so sorting through compareTo puts the tasks in
        // getVersion order.
        result.sort()
        return result
    }
}
