/*
 * Implements Logger by handing each call straight to the matching function given at construction,
 * with no filtering or formatting of its own.
 */
package com.tencent.calvaza.ds.log

/**
 * The three-argument debug is not overridden, so the interface default appends the error's stack
 * trace to the message and sends it through the two-argument debug function.
 */
internal class LoggerWrapper(
    private val debug: (tag: String, msg: String) -> Unit,
    private val info: (tag: String, msg: String) -> Unit,
    private val infoWithError: (tag: String, msg: String, error: Throwable?) -> Unit,
    private val warn: (tag: String, msg: String) -> Unit,
    private val warnWithError: (tag: String, msg: String, error: Throwable?) -> Unit
) : Logger {

    override fun debug(tag: String, msg: String) {
        debug.invoke(tag, msg)
    }

    override fun info(tag: String, msg: String) {
        info.invoke(tag, msg)
    }

    override fun warn(tag: String, msg: String) {
        warn.invoke(tag, msg)
    }

    override fun info(tag: String, msg: String, error: Throwable?) {
        infoWithError.invoke(tag, msg, error)
    }

    override fun warn(tag: String, msg: String, error: Throwable?) {
        warnWithError.invoke(tag, msg, error)
    }
}
