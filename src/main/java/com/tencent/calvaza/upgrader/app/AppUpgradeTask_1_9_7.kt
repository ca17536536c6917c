/*
 * Per-account migration that copies the account's current downloaded font file to the directory
 * and name the font repository now expects. It reads the font name from the shared reader storage
 * and looks up its provider. It acts only for a downloaded-font provider whose file exists and
 * whose old name maps to a non-empty new name. The old file is left in place, and copy failures
 * are ignored.
 */
package com.tencent.calvaza.upgrader.app

import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.font.ReaderDownloadFontProvider
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.upgrader.UpgradeTask
import java.io.File

class AppUpgradeTask_1_9_7: UpgradeTask() {
    companion object {
        const val VERSION = 1970000
    }
    override fun getVersion(): Int = AppUpgradeTask_1_9_7.VERSION
    override fun accountUpgrade(user: Account) {
        // 1.9.7配置迁移：下载字体名称更新
        val fontName = ReaderSQLiteStorage.sharedInstance()?.setting?.fontName ?: ""
        FontRepo.getFontProvider(fontName)?.let { provider ->
            if (provider is ReaderDownloadFontProvider) {
                val storagePath = provider.storagePath
                val file = File(storagePath)
                if(file.exists()) {
                    val newName = FontRepo.mapOldNameToNewName(provider.fontInfo.name)
                    if (newName.isNotEmpty()) {
                        // The target is the available-fonts directory, the mapped name and a .ttf
                        // suffix: a mapped name X gives <fontsPath>/X.ttf.
                        val newFileActualPath = "${FontRepo.getReaderAvailableFontsPath()}${File.separator}$newName.ttf"
                        val newFile = File(newFileActualPath)
                        try {
                            // copyTo without overwrite throws if newFile already exists, so a
                            // repeated run lands in the empty catch and leaves the earlier copy as
                            // it was.
                            file.copyTo(newFile)
                        } catch (e: Exception) {
                            // 迁移异常的情况下，不做任何处理
                        }
                    }
                }
            }
        }
    }
}
