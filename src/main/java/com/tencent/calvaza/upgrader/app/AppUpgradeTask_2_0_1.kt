/*
 * Per-account migration with two independent steps that swallow their errors. On e-ink launcher
 * devices, an account still on the system default font is switched to TsangerYunHei-W04.ttf when
 * the CalvaZaLS-Regular.otf typeface is ready. It then starts a background config sync and turns
 * any error into an empty completion.
 */
package com.tencent.calvaza.upgrader.app

import com.tencent.calvaza.font.FontRepo
import com.tencent.calvaza.model.domain.Account
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.scheduler.WRSchedulers
import com.tencent.calvaza.serviceholder.ServiceHolder
import com.tencent.calvaza.storage.ReaderSQLiteStorage
import com.tencent.calvaza.upgrader.UpgradeTask
import rx.Observable

class AppUpgradeTask_2_0_1: UpgradeTask() {
    companion object {
        const val VERSION = 2000000
    }
    override fun getVersion(): Int = VERSION
    override fun accountUpgrade(user: Account) {
        // 墨水屏设备上，若使用系统默认字体且WeReadLS字体可用，则改用TsangerYunHei字体
        try {
            val sharedInstance = ReaderSQLiteStorage.sharedInstance()
            sharedInstance?.setting?.let { set ->
                if (ModuleContext.isEinkLauncher() && set.fontName == "system_default"
                        && FontRepo.getTypefaceIfReady("CalvaZaLS-Regular.otf")!=null) {
                    set.fontName = "TsangerYunHei-W04.ttf"
                }
            }
        } catch (e: Throwable) {}
        // subscribe() returns at once; the sync runs on the background scheduler, and
        // accountUpgrade does not wait for it or see its result.
        try {
            // 同步云端配置，在后台线程异步执行，忽略错误
            ServiceHolder.accountService.invoke().syncConfig().subscribeOn(WRSchedulers.background())
                    .onErrorResumeNext { Observable.empty() }.subscribe()
        } catch (e: Throwable) { }
    }

}
