/*
 * Applies a server-pushed configuration in two steps inside one try block: first it may start a
 * log upload, then it copies the account's reading settings into the shared settings storage and
 * saves them. Any exception in either step is logged at level 4 under ModuleInitializer.loggerTag,
 * so a failure stops the rest but never reaches the caller.
 */
package com.tencent.calvaza

import com.tencent.calvaza.accountservice.domain.Configure
import com.tencent.calvaza.feedback.model.FeedbackManager
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.util.WRLog

object AccountServiceConfigureHandler : (Configure) -> Unit {
    override fun invoke(configs: Configure) {
        try {
            val id = configs.uplogId
            if (id != null && id.isNotEmpty()) {
                // uplogExpires is compared in whole seconds, so the upload runs only while the
                // expiry lies in the future, e.g. expires 1700000100 against now 1700000000.
                val currentTimeSeconds = System.currentTimeMillis() / 1000
                if (configs.uplogExpires > currentTimeSeconds) {
                    // The upload gets a callback that forwards each string it receives to
                    // RdmCrashReporter.
                    FeedbackManager.uploadLogToQCloudCos { RdmCrashReporter(it) }
                }
            }

            // When no account settings are present, the handler returns after the upload check.
            val accountSettings = configs.accountsets ?: return
            // The !! throws when no shared instance exists; the catch below logs it and the
            // settings stay unsaved.
            val storage = ReaderSQLiteStorage.sharedInstance()!!
            val settings = storage.setting
            settings.isIndentFirstLine = accountSettings.indentFirstLine
            settings.paragraphSpaceEnabled = accountSettings.paragraphSpaceEnabled
            val storage2 = ReaderSQLiteStorage.sharedInstance()!!
            storage2.saveSetting(settings)
        } catch (e: Exception) {
            WRLog.log(4, ModuleInitializer.loggerTag, "uploadLogToCos failed", e)
        }
    }
}
