package com.tencent.calvaza.crashreport

/**
 * What is kept (as JSON, by CrashInfoUtil under "CrashInfo") about crashes in a row: whether the
 * last run ended in a crash, how many runs in a row did, and when the last one happened. A clean
 * start clears [appStopByCrash]; many crashes in a row make the app clean up before starting.
 */
class CrashInfo {
    var appStopByCrash: Boolean = false
    var crashCount: Int = 0
    var crashTime: Long = 0
}
