/*
 * Sets up Bugly crash reporting and tracks crashes for recovery. initCrash tags reports with a
 * user id built from the account vid, channel and device id, then sets the version and channel and
 * initializes the reporter with an app id chosen by launcher type. It then registers a crash
 * listener that, only in the main process, updates a CrashInfo record saved under one key. Once
 * ten or more crashes have been counted while appStopByCrash is set, the listener clears all app
 * data.
 */
package com.tencent.calvaza.util

import android.content.Context
import android.util.Log
import com.tencent.feedback.eup.CrashReport
import com.tencent.calvaza.account.AccountManager
import com.tencent.calvaza.crashreport.CrashInfo
import com.tencent.calvaza.crashreport.CrashInfoUtil
import com.tencent.calvaza.crashreport.WRCrashDelegate
import com.tencent.calvaza.deviceutil.DeviceId
import com.tencent.calvaza.localconfig.AppConfig
import com.tencent.calvaza.localconfig.ChannelConfig
import com.tencent.calvaza.modulecontext.ModuleContext
import com.tencent.calvaza.modulecontext.ProcessManager
import com.tencent.calvaza.upgrader.app.AppVersionUpgrader
import com.tencent.calvaza.util.log.RDMCrashReportHelper
import java.util.Date

/**
 * 初始化 bugly crash 上报
 * 记录 crash 次数，连续 crash 过多时清理所有数据
 */
object BuglyPerformance {

    const val TAG = "BuglyPerformance"

    fun initCrash(context: Context) {
        WRLog.log(Log.INFO, TAG, "initBuglyCrash begin")
        val account = AccountManager.getInstance().currentLoginAccount
        WRLog.log(Log.INFO, TAG, "after get account")
        val channelId = ChannelConfig.getChannelId()

        // The device id is added only when an account is logged in. With no account on channel 5
        // the user id becomes "0_5_".
        val deviceId = if (AccountManager.hasLoginAccount()) {
            DeviceId.get()
        } else {
            ""
        }
        CrashReport.setUserId(
            context,
            if (account == null) "0_${channelId}_$deviceId" else "${account.vid}_${channelId}_$deviceId"
        )
        CrashReport.setAllThreadStackEnable(context, true, true)
        CrashReport.setDeviceModel(context, "SECRET")
        CrashReport.setProductVersion(context, "${AppConfig.getAppVersion()}.${ModuleContext.getConfig().VERSION_CODE}")
        CrashReport.setAppChannel(context, "$channelId")
        val appID = if (ModuleContext.isEinkLauncher()) {
            "YOUR_BUGLY_EINK_APP_ID"
        } else {
            "YOUR_BUGLY_APP_ID"
        }

        CrashReport.initCrashReport(context, appID, false, RDMCrashReportHelper.getCrashStrategyBean())

        WRCrashDelegate.setOnCrashListener(object : WRCrashDelegate.OnCrashListener {
            override fun onCrash() {
                // Crashes in other processes neither change the shared record nor trigger the
                // wipe.
                if (!ProcessManager.isMainProcess()) {
                    return
                }
                val key = "CrashInfo"
                var crashInfo = CrashInfoUtil.getInfo(key, CrashInfo::class.java)
                if (crashInfo == null) {
                    crashInfo = CrashInfo()
                }
                // 连续 crash 次数不少于 10 次时，删除所有数据
                if (crashInfo.appStopByCrash && crashInfo.crashCount >= 10) {
                    // With appStopByCrash set and crashCount at 10, data is cleared instead of
                    // counting again, and any failure is only printed.
                    try {
                        AppVersionUpgrader.clearAllDataAndExitApp()
                        Thread.sleep(100)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                } else {
                    // The count grows only when the flag is already set. The first crash after the
                    // flag was cleared just sets it.
                    if (crashInfo.appStopByCrash) {
                        crashInfo.crashCount++
                    }
                    crashInfo.crashTime = Date().time
                    crashInfo.appStopByCrash = true
                    // The record is saved on every counted crash, so the next crash reads the
                    // updated count.
                    CrashInfoUtil.setInfo(key, crashInfo)
                }
                WRLog.log(Log.INFO, TAG, "Crash happen")
            }
        })
        WRLog.log(Log.INFO, TAG, "initBuglyCrash end")
    }
}
