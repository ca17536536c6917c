/*
 * Wraps a message, and an optional error, in a RuntimeException and passes it with a new Thread to
 * WRCrashDelegate.handleCatchException. The once variants first record a key in a shared
 * concurrent map and skip any key already recorded.
 */
package com.tencent.calvaza.crashreport

import java.util.concurrent.ConcurrentHashMap

import moai.io.Hashes

object WRCrashReport {
    /**
     * Hashes of messages and caller-chosen int keys share this one map, so a key from either
     * overload can block the other; entries are never removed.
     */
    private val reportMsg: ConcurrentHashMap<Int, Boolean> = ConcurrentHashMap()

    @JvmOverloads
    fun reportToRDM(msg: String?, error: Throwable? = null) {
        WRCrashDelegate.handleCatchException(Thread(),
                error?.let {
                    RuntimeException("CatchedException", it)
                } ?: RuntimeException("CatchedException", ReportLog(msg)), msg)
    }

    @JvmOverloads
    fun reportToRDMOnce(msg: String?, error: Throwable? = null): Boolean {
        // A null or empty message returns false without recording or reporting.
        if (msg.isNullOrEmpty()) {
            return false
        }
        val msgHash = Hashes.BKDRHashInt(msg)
        if (reportMsg.containsKey(msgHash)) {
            return false
        }
        // The key is recorded before reporting, so if the report throws, the key still counts as
        // sent.
        reportMsg[msgHash] = true

        reportToRDM(msg, error)

        return true
    }

    fun reportToRDMOnce(key: Int, msg: String?): Boolean {
        if (msg.isNullOrEmpty()) {
            return false
        }
        if (reportMsg.containsKey(key)) {
            return false
        }
        reportMsg[key] = true

        reportToRDM(msg)

        return true
    }
}
