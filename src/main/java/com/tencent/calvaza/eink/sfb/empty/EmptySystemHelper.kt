/*
 * Gives SystemHelper a do-nothing implementation. Setters, timeouts, feedback and the dreaming
 * callback are ignored. Text getters return empty strings, numeric ones return zero, flags read
 * false, and no update intent is built.
 */
package com.tencent.calvaza.eink.sfb.empty

import android.content.Intent
import com.tencent.calvaza.eink.sfb.system.SystemHelper
import com.tencent.calvaza.eink.sfbd.system.SystemInfo
import com.tencent.calvaza.eink.sfbd.system.SystemUpdateListener

/**
 * 系统相关接口
 */
class EmptySystemHelper : SystemHelper() {

    override fun init() {

    }

    override fun getCurrentSystemNickName(): String {
        return ""
    }

    override fun getSystemMacAddress(): String {
        return ""
    }

    override fun getBatteryTimeRemaining(): Int {
        return 0
    }

    override fun getCurrentSystemVersion(): Int {
        return 0
    }

    override fun getCurrentSystemInfo(): SystemInfo {
        // Builds a new default SystemInfo on every call instead of sharing one instance.
        return SystemInfo()
    }

    /**
     * Callers must handle the null intent; the path and listener are ignored.
     */
    override fun buildSystemUpdateIntent(path: String?, listener: SystemUpdateListener?): Intent? {
        return null
    }

    override fun sendFeedback(desc: String) {

    }

    /**
     * Reporting a reset as unsafe, together with doFactoryReset returning false, tells callers
     * that no reset took place.
     */
    override fun isSafeToFactoryReset(): Boolean {
        return false
    }

    override fun doFactoryReset(): Boolean {
        return false
    }

    override fun isADBEnable(): Boolean {
        return false
    }

    override fun setADBEnable(enable: Boolean) {

    }

    override fun enableSaveLogToLocal(enable: Boolean) {

    }

    override fun setScreenOffTimeout(time: Long) {

    }

    override fun setPowerOffTimeout(time: Long) {

    }

    override fun setNetworkOffTimeout(time: Long) {

    }

    override fun setSwipeFromLeftEnable(enable: Boolean) {

    }

    override fun isPadCaseEnable(): Boolean {
        return false
    }

    override fun setPadCaseEnable(enable: Boolean) {

    }

    override fun onDreamingStarted() {

    }

}
