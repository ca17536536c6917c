/*
 * Runs a per-account migration that clears the time-line home tab's new-content flag and drops
 * cached copies of five bundled fonts, keeping whichever one the reader setting currently names.
 * The account database is opened before the reader storage is read, so the font that is kept is
 * the given user's. Any failure is logged at info level and swallowed, so this step never throws.
 */
package com.tencent.calvaza.upgrader.app

import android.util.Log
import com.tencent.calvaza.WRApplicationContext
import com.tencent.calvaza.accountservice.model.AccountSettingManager
import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.model.storage.WRBaseSqliteHelper
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.upgrader.UpgradeTask
import com.tencent.calvaza.util.WRLog

class AppUpgradeTask_1_8_9: UpgradeTask() {
    companion object {
        const val VERSION = 1890000
    }
    override fun getVersion(): Int = VERSION
    override fun accountUpgrade(user: Account) {
        try {
            // 重置时间线首页 tab 的新内容标记为false
            AccountSettingManager.getInstance().setTimeLineHomeTabHasNew(false)
            // 清除内置字体的缓存，保留正在使用的字体
            val accountDBPath = WRBaseSqliteHelper.getAccountDBPath(user.vid)
            // createInstance must run before sharedInstance so the shared storage points at this
            // user's database; if sharedInstance still returns null, the font cleanup is skipped
            // entirely.
            ReaderSQLiteStorage.createInstance(WRApplicationContext.sharedContext(), accountDBPath)
            ReaderSQLiteStorage.sharedInstance()?.let {
                val fontName = it.setting.fontName
                for(name in listOf("CEJK03-W04.ttf", "FZYouSJJW_509R_1.ttf",
                        "fang_zheng_song_san_jian_ti.ttf", "FZJuZhenXinFang.ttf", "FZLanTingYuan.ttf")) {
                    // The comparison is an exact match on the file name: with fontName
                    // "FZLanTingYuan.ttf", the other four caches are cleared and that one is kept.
                    if (name != fontName) {
                        FontRepo.clearCache(name)
                    }
                }
            }
        } catch (th: Throwable) {
            WRLog.log(Log.INFO, loggerTag, "upgrade Task", th)
        }
    }
}
