package com.tencent.calvaza.eink.sfb.system

import com.tencent.calvaza.eink.sfbd.system.BaseSystemHelper
import com.tencent.calvaza.eink.sfbd.system.SystemInfo

/**
 * Declares no abstract members, so subclasses must implement all of BaseSystemHelper. Its getters
 * (and getter/setter pairs) are also readable here as properties.
 */
abstract class SystemHelper : BaseSystemHelper {
    var isPadCaseEnable: Boolean
        @JvmName("isPadCaseEnableValue") get() = isPadCaseEnable()
        @JvmName("isPadCaseEnableValue") set(value) = setPadCaseEnable(value)

    var isADBEnable: Boolean
        @JvmName("isADBEnableValue") get() = isADBEnable()
        @JvmName("isADBEnableValue") set(value) = setADBEnable(value)

    val currentSystemInfo: SystemInfo
        @JvmName("currentSystemInfoValue") get() = getCurrentSystemInfo()

    val currentSystemVersion: Int
        @JvmName("currentSystemVersionValue") get() = getCurrentSystemVersion()

    val currentSystemNickName: String
        @JvmName("currentSystemNickNameValue") get() = getCurrentSystemNickName()

    val systemMacAddress: String
        @JvmName("systemMacAddressValue") get() = getSystemMacAddress()
}
