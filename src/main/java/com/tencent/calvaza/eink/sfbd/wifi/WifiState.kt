/*
 * Wi-Fi states defined independently of platform constants, including an UNKNOWN fallback.
 */
package com.tencent.calvaza.eink.sfbd.wifi

/**
 * 与系统无关的WifiState值
 */
enum class WifiState {
    ENABLING, ENABLED, DISABLING, DISABLED, UNKNOWN
}
