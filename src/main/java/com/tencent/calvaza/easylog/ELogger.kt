/*
 * Receiving side of ELog: the implementation installed as ELog.logger gets each forwarded call.
 * Every method has an empty default body, so an implementation overrides only the channels it
 * needs and the rest are discarded silently.
 */
package com.tencent.calvaza.easylog

/**
 * 这里面的函数是对接WRLog的
 *
 *
 * 注意这里的type不要使用缩写, W, S等
 */
interface ELogger {
    fun dnsLog(type: Int, tag: String, msg: String?) {}

    fun imageLog(type: Int, tag: String?, msg: String?) {}

    fun imageLog(type: Int, tag: String?, msg: String?, throwable: Throwable?) {}

    fun log(type: Int, tag: String?, msg: String?) {}

    /**
     * ELog's d, i, w and e shorthands arrive here with an android.util.Log priority as type and a
     * throwable that may be null.
     */
    fun log(type: Int, tag: String?, msg: String?, throwable: Throwable?) {}

    fun logCheck(message: String?)  {}

    fun logRealTime(key: Long)  {}

    fun longLog(tag: String?, message: String?) {}

    fun push(type: Int, tag: String?, msg: String?) {}

    fun push(type: Int, tag: String?, msg: String?, throwable: Throwable?) {}

    fun report(message: String?)  {}

    fun report(message: String?, throwable: Throwable?) {}

    fun reportOnce(message: String?) {}

    fun toast(text: String?, duration: Int)  {}

    fun tts(type: Int, tag: String?, msg: String?)  {}

    fun tts(type: Int, tag: String?, msg: String?, throwable: Throwable?)  {}
}
