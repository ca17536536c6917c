/*
 * Implements SystemHelper for this device family with fixed values. The nickname constant is the
 * one non-default answer. System info is a default SystemInfo, numbers are 0, the MAC string is
 * empty, every flag is false and the update intent is null. All setters and event hooks return
 * without effect.
 */
package com.tencent.calvaza.eink.sfb.onyxThirdGeneration

import android.content.Intent
import com.tencent.calvaza.eink.sfb.system.SystemHelper
import com.tencent.calvaza.eink.sfbd.system.SystemInfo
import com.tencent.calvaza.eink.sfbd.system.SystemUpdateListener

class OnyxThirdGenerationSystemHelper : SystemHelper() {
    companion object {
        /**
         * Returned by getCurrentSystemNickName. MODEL_NAME is not read anywhere in this class.
         */
        const val NICK_NAME = "onyxThirdGeneration"
        const val MODEL_NAME = "poke6"
    }

    override fun init() {

    }

    override fun getCurrentSystemInfo(): SystemInfo {
        return SystemInfo()
    }

    override fun buildSystemUpdateIntent(path: String?, listener: SystemUpdateListener?): Intent? {
        return null
    }

    override fun getCurrentSystemVersion(): Int {
        return 0
    }

    override fun getCurrentSystemNickName(): String {
        return NICK_NAME
    }

    override fun getSystemMacAddress(): String {
        return ""
    }

    override fun getBatteryTimeRemaining(): Int {
        return 0
    }

    override fun enableSaveLogToLocal(enable: Boolean) {

    }

    override fun sendFeedback(desc: String) {

    }

    override fun onDreamingStarted() {

    }

    override fun isSafeToFactoryReset(): Boolean {
        // Together with doFactoryReset returning false without acting, a reset here is always
        // reported as not safe and is never performed.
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

    override fun isPadCaseEnable(): Boolean {
        return false
    }

    override fun setPadCaseEnable(enable: Boolean) {

    }

    override fun setSwipeFromLeftEnable(enable: Boolean) {

    }

    override fun setScreenOffTimeout(time: Long) {

    }

    override fun setPowerOffTimeout(time: Long) {

    }

    override fun setNetworkOffTimeout(time: Long) {

    }
}
