package com.tencent.calvaza.eink.sfbd.system

import android.content.Intent

/**
 * The three timeout setters take a Long with no unit given here, so callers and implementations
 * must agree on one. doFactoryReset reports its own outcome as a Boolean, separate from the
 * isSafeToFactoryReset check. buildSystemUpdateIntent accepts a null path and listener and may
 * return null.
 */
interface BaseSystemHelper {
    fun init()
    /**
     * reset system to factory setting
     */
    fun doFactoryReset(): Boolean
    /**
     * check if current system is safe to factory reset,
     * true for available, otherwise false;
     */
    fun isSafeToFactoryReset(): Boolean
    /**
     * set screen off timeout
     */
    fun setScreenOffTimeout(time: Long)
    /**
     * set power off timeout
     */
    fun setPowerOffTimeout(time: Long)
    /**
     * set network off timeout
     */
    fun setNetworkOffTimeout(time: Long)
    /**
     * state of pad case
     */
    fun isPadCaseEnable(): Boolean
    fun setPadCaseEnable(enable: Boolean)
    /**
     * set state of swipe from left event
     */
    fun setSwipeFromLeftEnable(enable: Boolean)
    /**
     * state of adb
     */
    fun isADBEnable(): Boolean
    fun setADBEnable(enable: Boolean)
    /**
     * get system information:
     * sn -> [SystemInfo#getSn()]
     * vcom -> [SystemInfo#getVcom()]
     * waveform -> [SystemInfo#getWaveform()]
     */
    fun getCurrentSystemInfo(): SystemInfo
    /**
     * get current system version
     */
    fun getCurrentSystemVersion(): Int
    /**
     * get current system nick name
     */
    fun getCurrentSystemNickName(): String
    /**
     * get current system wifi's mac address
     */
    fun getSystemMacAddress(): String
    /**
     * build a intent to install system update
     */
    fun buildSystemUpdateIntent(path: String?, listener: SystemUpdateListener?): Intent?

    /**
     * @return battery time remaining
     */
    fun getBatteryTimeRemaining(): Int

    fun onDreamingStarted()

    fun enableSaveLogToLocal(enable: Boolean)

    fun sendFeedback(desc: String)
}
