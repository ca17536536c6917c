/*
 * Process-wide logging facade: each call forwards unchanged to whatever ELogger is installed in
 * logger, and does nothing while logger is null. Messages sent before a logger is installed are
 * dropped, not queued. The level shorthands d, i, w and e choose an android.util.Log priority and
 * go through log, so an ELogger that implements only the four-argument log still receives them.
 */
package com.tencent.calvaza.easylog

object ELog {

    /**
     * Replacing it redirects all later calls; setting it back to null silences every method here.
     */
    var logger: ELogger? = null


    fun dnsLog(type: Int, tag: String, msg: String?) {
        logger?.dnsLog(type, tag, msg)
    }

    fun imageLog(type: Int, tag: String?, msg: String?) {
        logger?.imageLog(type, tag, msg)
    }

    fun imageLog(type: Int, tag: String?, msg: String?, throwable: Throwable?) {
        logger?.imageLog(type, tag, msg, throwable)
    }

    fun log(type: Int, tag: String?, msg: String?) {
        logger?.log(type, tag, msg)
    }

    fun log(type: Int, tag: String?, msg: String?, throwable: Throwable?) {
        logger?.log(type, tag, msg, throwable)
    }

    // Level shorthands in the style of android.util.Log; each forwards to log with its level.
    fun d(tag: String?, msg: String?, throwable: Throwable? = null) {
        log(android.util.Log.DEBUG, tag, msg, throwable)
    }

    fun i(tag: String?, msg: String?, throwable: Throwable? = null) {
        log(android.util.Log.INFO, tag, msg, throwable)
    }

    fun w(tag: String?, msg: String?, throwable: Throwable? = null) {
        log(android.util.Log.WARN, tag, msg, throwable)
    }

    fun e(tag: String?, msg: String?, throwable: Throwable? = null) {
        log(android.util.Log.ERROR, tag, msg, throwable)
    }

    fun logCheck(message: String?) {
        logger?.logCheck(message)
    }

    fun logRealTime(key: Long) {
        logger?.logRealTime(key)
    }

    fun longLog(tag: String?, message: String?) {
        logger?.longLog(tag, message)
    }

    fun push(type: Int, tag: String?, msg: String?) {
        // Routes to the installed logger's log with the same arguments, so these messages end up
        // wherever log sends them.
        logger?.log(type, tag, msg)
    }

    fun push(type: Int, tag: String?, msg: String?, throwable: Throwable?) {
        logger?.log(type, tag, msg, throwable)
    }

    fun report(message: String?) {
        logger?.report(message)
    }

    fun report(message: String?, throwable: Throwable?) {
        logger?.report(message, throwable)
    }

    fun reportOnce(message: String?) {
        logger?.reportOnce(message)
    }

    /**
     * duration is passed through as given; nothing here interprets it.
     */
    fun toast(text: String, duration: Int) {
        logger?.toast(text, duration)
    }

    fun tts(type: Int, tag: String?, msg: String?) {
        logger?.tts(type, tag, msg)
    }

    fun tts(type: Int, tag: String?, msg: String?, throwable: Throwable?) {
        logger?.tts(type, tag, msg, throwable)
    }

}
