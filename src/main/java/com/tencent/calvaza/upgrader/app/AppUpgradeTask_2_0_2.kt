/*
 * Per-account migration that deletes cc.db and ec.db from the dictionary download directory. It
 * then sets the reader's paragraphSpaceEnabled setting to the inverse of indentFirstLine. Each
 * step has its own try, so a failed delete does not stop the setting migration, and every failure
 * is logged at error level under TAG.
 */
package com.tencent.calvaza.upgrader.app

import android.util.Log
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.dictionary.DictionaryLoader
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.upgrader.UpgradeTask
import com.tencent.calvaza.util.WRLog
import java.io.File

class AppUpgradeTask_2_0_2 : UpgradeTask() {
    companion object {
        const val VERSION = 2021000
        const val TAG = "AppUpgradeTask_2_0_2"
    }

    override fun getVersion(): Int {
        return AppUpgradeTask_2_0_2.VERSION
    }

    override fun accountUpgrade(user: Account) {
        try {
            // 删除本地缓存中的cc.db、ec.db文件
            val dictDownloadDir = File(DictionaryLoader.DICT_DOWNLOAD_PATH)
            val ccDBPath = dictDownloadDir.path + File.separator + "cc.db"
            val ecDBPath = dictDownloadDir.path + File.separator + "ec.db"

            val ccFile = File(ccDBPath)
            val ecFile = File(ecDBPath)
            try {
                // File.delete signals failure by returning false, which is ignored; the catch only
                // sees thrown exceptions such as a security error.
                if(ccFile.exists()) ccFile.delete()
            }catch (th: Throwable){
                WRLog.log(Log.ERROR, TAG, "ccFile.delete() fail", th)
            }
            try {
                if(ecFile.exists()) ecFile.delete()
            }catch (th: Throwable){
                WRLog.log(Log.ERROR, TAG, "ecFile.delete() fail", th)
            }
            // 根据indentFirstLine初始化paragraphSpaceEnabled，两者的值逻辑相反
            try {
                val indentFirstLine = AccountSettingManager.getInstance().indentFirstLine
                // With indentFirstLine true, paragraphSpaceEnabled becomes false; with false, it
                // becomes true.
                val paragraphSpaceEnabled = indentFirstLine.not()
                ReaderSQLiteStorage.sharedInstance()?.let {
                    val readerSetting = it.setting
                    readerSetting?.let { _readerSetting ->
                        _readerSetting.paragraphSpaceEnabled = paragraphSpaceEnabled
                        // The value goes both to the persisted reader setting and to the account
                        // settings, so the two stay equal. If the storage or its setting is null,
                        // neither is written.
                        ReaderSQLiteStorage.sharedInstance()?.saveSetting(_readerSetting)
                        AccountSettingManager.getInstance().paragraphSpaceEnabled = paragraphSpaceEnabled
                    }
                }

            }catch (th: Throwable){
                WRLog.log(Log.ERROR, TAG, "init paragraphSpaceEnabled fail", th)
            }
        }catch (th: Throwable){
            WRLog.log(Log.ERROR, TAG, "AppUpgradeTask_2_0_2 fail", th)
        }
    }
}
