/*
 * Manages app-level version upgrades. oldVersion reads the stored version code from device
 * storage. upgrade runs each task's app step, then its account step when someone is logged in.
 * saveVersionConfig writes the new code to device storage, and also to the account-level store
 * when an account exists. The login account is looked up once per instance and shared by both
 * methods. The companion object supplies the factory and two data-wiping helpers: one runs a
 * package-clear shell command, the other deletes the database files and directories of each
 * account.
 */
package com.tencent.calvaza.upgrader.app

import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.preferences.DeviceInfoDeviceStorage
import com.tencent.calvaza.upgrader.AccountVersionUpgrader
import com.tencent.calvaza.upgrader.UpgradeTask
import com.tencent.calvaza.upgrader.Upgrader
import com.tencent.calvaza.util.WRLog
import moai.core.utilities.Patterns
import moai.io.Files
import java.io.File
import java.io.IOException

class AppVersionUpgrader private constructor() : Upgrader() {
    /**
     * The lookup runs on first access and the result is cached for the life of this instance, so a
     * login or logout after that point is not seen here.
     */
    private val account: Account? by lazy {
        if (AccountManager.hasLoginAccount()) AccountManager.getInstance().currentLoginAccount else null
    }

    override val oldVersion: Int
        get() {
            // On an e-ink launcher the stored code is returned as is, even when it still equals
            // the default.
            val versionCode = DeviceInfoDeviceStorage.appVersionCode.get(Int::class.java)
            // 非墨水屏启动器且版本号仍为默认值时，按 1000000 处理
            return if (ModuleContext.isEinkLauncher || versionCode != DeviceInfoDeviceStorage.appVersionCode.defaultValue) versionCode else 1000000
        }

    override fun saveVersionConfig(newVersion: Int) {
        DeviceInfoDeviceStorage.appVersionCode.set(newVersion)
        // The account-level version is written only when a login account was found, matching the
        // account steps that upgrade runs.
        account?.let {
            AccountVersionUpgrader.saveVersionConfig(newVersion)
        }
    }

    override fun upgrade(tasks: List<UpgradeTask>) {
        // Tasks run in list order, and within each task appUpgrade always runs before
        // accountUpgrade.
        tasks.forEach{
            it.appUpgrade()
            account?.let { acc ->
                it.accountUpgrade(acc)
            }
        }
    }

    companion object {
        private val TAG = "AppUpgrader"

        private val DELETE_DATA_AND_EXIT_CMD = "pm clear "

        @JvmStatic
        @Throws(IOException::class)
        fun clearAllDataAndExitApp() {
            // The command string is "pm clear " followed by this app's package name, and the log
            // line depends on whether exec returned a process.
            if (Runtime.getRuntime().exec(DELETE_DATA_AND_EXIT_CMD + WRApplicationContext.sharedContext().packageName) != null) {
                WRLog.log(4, TAG, "clear App Data Successful")
            } else {
                WRLog.log(4, TAG, "clear App Data Failed")
            }
        }

        @JvmStatic
        fun from(): Upgrader {
            return AppVersionUpgrader()
        }

        /**
         * Returns true only when the file was deleted, and logs only in that case, so a missing
         * file quietly yields false.
         */
        private fun deleteAndLog(accountDBPath: String, file: String) : Boolean {
            if (Files.deleteQuietly(File(accountDBPath + File.separator + file))) {
                WRLog.log(4, TAG, "delete db file %s success", file)
                return true
            }
            return false
        }

        @Throws(IOException::class)
        fun clearAllLocalData() {
            val databases = File(WRApplicationContext.sharedContext().applicationInfo.dataDir + File.separator + "databases")
            // Keeps only entries whose names are all digits, so "12345" is kept but "12a" and
            // "WRBook" are skipped.
            val listFiles = databases.listFiles { Patterns.match("^[0-9]+\$", it.name) }
            // File.listFiles returns null when the directory is missing or unreadable, so there is
            // nothing to delete.
            listFiles ?: return

            for (file in listFiles) {
                // Each digit-only name is turned into that account's database directory, and
                // everything below is deleted there.
                val accountDBPath = WRBaseSqliteHelper.getAccountDBPath(file.name)
                // Each SQLite database is removed together with its -wal and -shm companion files,
                // so no stale journal is left next to a missing database.
                arrayOf("WRBook", "WRReader").forEach {
                    deleteAndLog(accountDBPath, it)
                    deleteAndLog(accountDBPath, "$it-wal")
                    deleteAndLog(accountDBPath, "$it-shm")
                }

                arrayOf("books", "style").forEach {
                    Files.deleteDirectory(File(accountDBPath + File.separator + it))
                    WRLog.log(4, TAG, "delete directory %s success", it)
                }
            }
        }
    }
}
