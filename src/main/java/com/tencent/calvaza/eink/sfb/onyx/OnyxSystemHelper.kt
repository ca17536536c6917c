/*
 * Connects the app's system-level settings, such as timeouts, ADB, firmware info, factory reset,
 * feedback and the cover sensor, to the Onyx SDK and device utilities. init passes the app context
 * to OnyxSdk, and the other OnyxSdk-backed calls here work through that same instance. Most
 * methods forward a single call, converting Long timeouts to Int. The few with logic of their own
 * convert battery time to a -1 sentinel, build a firmware summary string, delay a reflective call
 * while dreaming, and resend feedback that fails.
 */
package com.tencent.calvaza.eink.sfb.onyx

import android.content.Intent
import android.os.PowerManager
import android.service.dreams.DreamService
import com.onyx.android.sdk.api.utils.NetworkUtil
import com.onyx.android.sdk.common.request.WakeLockHolder
import com.onyx.android.sdk.device.Device
import com.onyx.android.sdk.utils.ReflectUtil
import com.onyx.android.sdk.utils.RxTimerUtil
import com.onyx.calvaza.api.OnyxSdk
import com.onyx.calvaza.utils.FactoryResetUtil
import com.tencent.calvaza.eink.sfb.system.SystemHelper
import com.tencent.calvaza.eink.sfbd.system.SystemInfo
import com.tencent.calvaza.eink.sfbd.system.SystemUpdateListener
import com.tencent.calvaza.modulecontext.ModuleContext
import java.util.Locale

class OnyxSystemHelper : SystemHelper() {
    override fun buildSystemUpdateIntent(path: String?, listener: SystemUpdateListener?): Intent? {
        return OnyxSdk.getInstance().buildFirmwareUpdateServiceIntent(path)
    }

    override fun doFactoryReset(): Boolean {
        return OnyxSdk.getInstance().doFactoryReset()
    }

    override fun enableSaveLogToLocal(enable: Boolean) {

    }

    override fun getBatteryTimeRemaining(): Int {
        val batteryTimeRemaining = OnyxSdk.getInstance().getBatteryTimeRemaining()
        // A positive value is divided by 1000 and truncated, so 90500 gives 90. Zero or any
        // negative value from the SDK comes back as -1.
        if (batteryTimeRemaining > 0L) {
            return (batteryTimeRemaining / 1000).toInt()
        }
        return -1
    }

    override fun getCurrentSystemInfo(): SystemInfo {
        val firmwareInfo = OnyxSdk.getInstance().getCurrentFirmware()
        // Joins seven firmware fields with ", " in a fixed order, from build number through model.
        return SystemInfo(
            "${firmwareInfo.buildNumber}, ${firmwareInfo.buildType}, ${firmwareInfo.deviceMAC}, ${firmwareInfo.fingerprint}, " +
                    "${firmwareInfo.fwType}, ${firmwareInfo.lang}, ${firmwareInfo.model}"
        )
    }

    override fun getCurrentSystemNickName(): String {
        return "onyx"
    }

    override fun getCurrentSystemVersion(): Int {
        val firmwareInfo = OnyxSdk.getInstance().getCurrentFirmware()
        return firmwareInfo.buildNumber
    }

    override fun getSystemMacAddress(): String {
        val macAddress = NetworkUtil.getMacAddress(ModuleContext.app.context)
        // A null address becomes an empty string; otherwise it is upper-cased using the default
        // locale.
        return macAddress?.uppercase(Locale.getDefault()) ?: ""
    }

    override fun init() {
        OnyxSdk.getInstance().init(ModuleContext.app.context)
    }

    override fun isADBEnable(): Boolean {
        return OnyxSdk.getInstance().isEnableADB()
    }

    override fun isPadCaseEnable(): Boolean {
        return Device.currentDevice.isHallControlEnable(ModuleContext.app.context)
    }

    override fun isSafeToFactoryReset(): Boolean {
        return FactoryResetUtil.isBatteryLevelSafeToFactoryReset(ModuleContext.app.context)
    }

    override fun onDreamingStarted() {
        val wakeLockHolder = WakeLockHolder()
        // Holds a full wake lock, given 1000 + 700 as its last argument, while a timer set to 1000
        // + 200 runs before the reflective call below.
        wakeLockHolder.acquireWakeLock(
            ModuleContext.app.context,
            PowerManager.FULL_WAKE_LOCK,
            "OnyxSystemHelper",
            1000 + 700
        )
        // The method is looked up on DreamService through ReflectUtil's safe helpers and invoked
        // when the timer emits.
        RxTimerUtil.timer(1000L + 200, object : RxTimerUtil.TimerObserver() {
            override fun onNext(aLong: Long) {
                val method =
                    ReflectUtil.getDeclaredMethodSafely(
                        DreamService::class.java,
                        "startDozing"
                    )
                ReflectUtil.invokeMethodSafely(method, this)
            }
        })
    }

    override fun sendFeedback(desc: String) {
        sendFeedback(desc, 0)
    }

    override fun setADBEnable(enable: Boolean) {
        OnyxSdk.getInstance().setADBEnabled(enable)
    }

    override fun setNetworkOffTimeout(time: Long) {
        // The Long is narrowed with toInt, so a value above Int.MAX_VALUE wraps instead of being
        // clamped. The same holds for the two setters below.
        OnyxSdk.getInstance().setWorkLowPowerWakelockTimeout(time.toInt())
    }

    override fun setPadCaseEnable(enable: Boolean) {
        Device.currentDevice.enableHallControl(ModuleContext.app.context, enable)
    }

    override fun setPowerOffTimeout(time: Long) {
        OnyxSdk.getInstance().setPowerOffTimeout(time.toInt())
    }

    override fun setScreenOffTimeout(time: Long) {
        OnyxSdk.getInstance().setScreenOffTimeout(time.toInt())
    }

    override fun setSwipeFromLeftEnable(enable: Boolean) {
        OnyxSdk.getInstance().setSwipeFromLeftEnable(enable)
    }

    // Resends the feedback on failure, up to 10 retries
    private fun sendFeedback(desc: String, retryTime: Int) {
        // The retry is started from the SDK's result callback, so each attempt begins only after
        // the previous one reports failure. Counting the first call with retryTime 0, at most
        // eleven sends are made in total.
        OnyxSdk.getInstance().sendFeedback(desc, "") { aBoolean ->
            if (!aBoolean && retryTime < 10) {
                sendFeedback(desc, retryTime + 1)
            }
        }
    }
}
